/* Stand-in for AdMob's AdListener, which no public registry serves. */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
