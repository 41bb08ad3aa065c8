// Stand-in for Google Analytics' GoogleAnalytics: hands out a Tracker for a tracking id.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
	if (sInstance == null) {
	    sInstance = new GoogleAnalytics();
	}
	return sInstance;
    }

    public Tracker getTracker(String trackingId) {
	return new Tracker(trackingId);
    }
}
