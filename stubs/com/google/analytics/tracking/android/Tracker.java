// Stand-in for Google Analytics' Tracker: each event becomes a hit that GAServiceManager keeps until
// it dispatches.
package com.google.analytics.tracking.android;

public class Tracker {

    private final String mTrackingId;

    Tracker(String trackingId) {
	mTrackingId = trackingId;
    }

    public void sendEvent(String category, String action, String label, Long value) {
	GAServiceManager.getInstance().queue(mTrackingId + " event category=" + category
	   + " action=" + action + " label=" + label + " value=" + value);
    }
}
