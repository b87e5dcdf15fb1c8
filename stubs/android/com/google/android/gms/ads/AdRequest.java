/* Stand-in for AdMob's AdRequest, which no public registry serves: a request carries nothing. */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
