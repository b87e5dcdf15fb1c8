/*
 * Stand-in for Google Analytics' EasyTracker, which no public registry serves: the calls that
 * the app makes are here, and they report nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static EasyTracker INSTANCE;

	public static EasyTracker getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new EasyTracker();
		}
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
