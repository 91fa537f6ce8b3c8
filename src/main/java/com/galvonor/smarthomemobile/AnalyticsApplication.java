package com.galvonor.smarthomemobile;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one analytics tracker that the screens report to.
 */
public class AnalyticsApplication extends Application {

	private Tracker mTracker;

	/**
	 * Synchronized so that two callers at once can't each create a tracker.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		}
		return mTracker;
	}
}
