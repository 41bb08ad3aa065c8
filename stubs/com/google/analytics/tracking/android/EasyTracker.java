// Stand-in for Google Analytics' EasyTracker: an activity's start and stop become hits, and a stop
// dispatches what GAServiceManager keeps.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();

    public static EasyTracker getInstance() {
	return INSTANCE;
    }

    public void activityStart(Activity activity) {
	GAServiceManager.getInstance().queue("activityStart " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
	GAServiceManager.getInstance().queue("activityStop " + activity.getClass().getName());
	GAServiceManager.getInstance().dispatch();
    }
}
