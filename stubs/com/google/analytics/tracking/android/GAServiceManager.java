// Stand-in for Google Analytics' GAServiceManager: it keeps the hits handed to it and dispatch writes
// them to the log. It sends nothing anywhere.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GAServiceManager {

    private static final String LOG_TAG = "GAServiceManager";

    private static final GAServiceManager INSTANCE = new GAServiceManager();

    private final List<String> mHits = new ArrayList<String>();

    public static GAServiceManager getInstance() {
	return INSTANCE;
    }

    synchronized void queue(String hit) {
	mHits.add(hit);
    }

    public synchronized void dispatch() {
	// Logs here, where the real dispatch sends queued hits to Google Analytics.
	for (String hit : mHits) {
	    Log.i(LOG_TAG, hit);
	}
	mHits.clear();
    }
}
