/*
 * Base activity that sets up Google Analytics and offers three user actions: installing the clock
 * as live wallpaper, opening a web page and sharing text. onCreate fills the tracker, category and
 * label fields that the action methods share, so those methods rely on onCreate having run first.
 * Each action starts an intent, then sends one analytics event with value 0 and dispatches it at
 * once.
 */
package com.calvitra.piniondeskclock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Abstract class to be used for activities
 *
 */
public abstract class AbstractMainWallpaperActivity extends Activity {

    private static final String LOG_TAG = AbstractMainWallpaperActivity.class
	   .getSimpleName();

    /**
     * Google analytic tracker
     */
    protected Tracker mTracker;

    /**
     * Analytics category
     */
    protected String mAnalyticsCategory;
    /**
     * Analytics label
     */
    protected String mAnalyticsLabel;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	GoogleAnalytics ga = GoogleAnalytics.getInstance(this);

	// The tracking id, category and label come from string resources, so every event this activity
	// sends carries the same category and label.
	mTracker = ga.getTracker(getString(R.string.ga_trackingId));
	mAnalyticsCategory = getString(R.string.analytics_catgeory);
	mAnalyticsLabel = getString(R.string.analytics_label);
    }

    /**** Easy Tracker - Google ANalytics ******/
    @Override
    protected void onStart() {
	super.onStart();
	// EasyTracker records the activity start here, and onStop records the matching stop.
	EasyTracker.getInstance().activityStart(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
	super.onStop();
	EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Set as the wallpaper
     * 
     * @param v
     */
    public void doSetWallpaper(View v) {
	try {
	    Intent intent = new Intent();
	    // From Jelly Bean on, the intent names ClockLiveWallpaper directly so the system shows
	    // that wallpaper's preview; older versions only open the general live wallpaper list, and
	    // the toast tells the user what to pick.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		quickSetWallpaper(intent);
	    } else {
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		Toast.makeText(this, R.string.set_wallpaper_toast,
		   Toast.LENGTH_LONG).show();
	    }
	    // Both branches leave this one intent ready to launch; if the launch throws, the failure
	    // toast below is shown instead.
	    startActivity(intent);

	} catch (Exception e) {
	    String failWallpaper = getString(R.string.fail_wallpaper_toast);
	    Toast toast = Toast.makeText(this, failWallpaper, Toast.LENGTH_LONG);
	    toast.show();

	}
	// The install event is sent even when starting the activity failed, so it counts attempts
	// rather than successful installs.
	mTracker.sendEvent(mAnalyticsCategory,
	   getString(R.string.analytics_event_install), mAnalyticsLabel, 0L);

	// Dispatching sends queued hits now instead of waiting for the next scheduled send.
	GAServiceManager.getInstance().dispatch();
    }

    /**
     * Set wallpaper without user input required
     * 
     * @param intent
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void quickSetWallpaper(Intent intent) {
	intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
	intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
	   new ComponentName(this, ClockLiveWallpaper.class));

	String auto = getString(R.string.set_wallpaper_toast_auto);
	// The automatic-install toast is skipped when this string resource is empty.
	if (auto.length() > 0) {
	    Toast.makeText(this, auto, Toast.LENGTH_LONG).show();
	}
    }

    /**
     * Navigates to another website.
     * 
     * @param v
     */
    protected void doGotoURL(View v, int url_resource) {

	// The caller passes a string resource id, not a URL, and that string is parsed as the page
	// address.
	String url = getString(url_resource);
	Intent i = new Intent(Intent.ACTION_VIEW);
	i.setData(Uri.parse(url));
	startActivity(i);
	mTracker.sendEvent(mAnalyticsCategory,
	   getString(R.string.analytics_event_website), mAnalyticsLabel, 0L);
	GAServiceManager.getInstance().dispatch();
    }

    /**
     * Share via other clients
     * 
     * @param view
     */
    public void doShare(View view) {

	String title = getString(R.string.share_title);
	String sub = getString(R.string.share_subject);
	String text = getString(R.string.share_text);

	String share_url = getString(R.string.share_url);

	Intent shareIntent = new Intent(Intent.ACTION_SEND);
	shareIntent.setType("text/plain");
	// The URL follows the text after one space, so text "Try it" and URL "u" give the body "Try it
	// u".
	String body = text + " " + share_url;
	shareIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
	shareIntent.putExtra(Intent.EXTRA_TEXT, body);
	// A chooser is always shown, titled by share_title, so no default app is picked silently.
	startActivity(Intent.createChooser(shareIntent, title));
	mTracker.sendEvent(mAnalyticsCategory,
	   getString(R.string.analytics_event_share), mAnalyticsLabel, 0L);
	GAServiceManager.getInstance().dispatch();
    }

}
