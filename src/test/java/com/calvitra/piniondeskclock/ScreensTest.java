/*
 * Drives the app's activities with Robolectric and checks what each click starts, saves, toasts
 * and reports. Analytics is observed through the stub GAServiceManager, which logs dispatched hits
 * under its own tag, and analytics() gathers those log lines. The helpers build a fully set-up
 * MainActivity, open the time zone dialog by clicking its button and take the newest dialog's
 * spinner, and read the saved zone straight from the shared preferences. Tests run each screen
 * from a fresh activity, so state passes between screens only through intents and preferences.
 */
package com.calvitra.piniondeskclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The app's screens as the launcher and the user reach them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * One log message per line, so tests can search the joined text for a hit.
     */
    private static String analytics() {
	StringBuilder hits = new StringBuilder();
	for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAServiceManager")) {
	    hits.append(item.msg).append('\n');
	}
	return hits.toString();
    }

    private static MainActivity menu() {
	// setup() takes the activity through create, start and resume, so its views and click
	// listeners exist.
	return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Spinner openTimezones(MainActivity menu) {
	menu.findViewById(R.id.buttonSetTimezone).performClick();
	// Relies on the click showing the dialog at once; getLatestDialog gives the most recent one
	// shown.
	return (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_spinner);
    }

    /**
     * -1 marks a zone never saved, since spinner positions start at 0.
     */
    private static int savedGmt() {
	return RuntimeEnvironment.getApplication()
	   .getSharedPreferences(MainActivity.PREF_STORE, Context.MODE_PRIVATE)
	   .getInt(MainActivity.PREF_GMT, -1);
    }

    @Test
    public void splashOpensTheMenuAfterTwoSeconds() {
	SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
	// 1900 ms is just short of the splash delay, so nothing has started yet; 100 ms more reaches
	// two seconds.
	ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
	assertNull(shadowOf(splash).getNextStartedActivity());
	ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	Intent next = shadowOf(splash).getNextStartedActivity();
	assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	// The flags must be exactly these two, no more.
	assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
	assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftOrTurnedWithinTheDelayOpensTheMenuOnlyOnce() {
	// One splash is recreated a second in and another is destroyed at once; after the full delay
	// exactly one start is recorded, and a second read finds none.
	ActivityController<SplashActivity> turned = Robolectric.buildActivity(SplashActivity.class).setup();
	ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
	turned.recreate();
	ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
	left.pause().stop().destroy();
	ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
	assertNotNull(shadowOf(turned.get()).getNextStartedActivity());
	assertNull(shadowOf(turned.get()).getNextStartedActivity());
    }

    @Test
    public void menuIsFullScreenAndReadsTheSavedZone() {
	// Saved before the menu is built, so the menu must read it at startup.
	RuntimeEnvironment.getApplication()
	   .getSharedPreferences(MainActivity.PREF_STORE, Context.MODE_PRIVATE).edit()
	   .putInt(MainActivity.PREF_GMT, 5).commit();
	MainActivity menu = menu();
	assertNotEquals(0, menu.getWindow().getAttributes().flags
	   & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	assertEquals(5, openTimezones(menu).getSelectedItemPosition());
    }

    @Test
    public void setWallpaperOpensThisLiveWallpaper() {
	MainActivity menu = menu();
	menu.findViewById(R.id.buttonSetWallpaper).performClick();
	Intent intent = shadowOf(menu).getNextStartedActivity();
	assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
	assertEquals(new ComponentName(menu, ClockLiveWallpaper.class),
	   intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	// With activity checking off, the picker launch is recorded and the success toast follows.
	assertEquals(menu.getString(R.string.set_wallpaper_toast_auto), ShadowToast.getTextOfLatestToast());
	// The hit text follows the Tracker stub's format: tracking id, then category, action and
	// label.
	assertTrue(analytics().contains("UA-XXXX-Y event category=wallpaper action=install label=desk clock"));
    }

    @Test
    public void setWallpaperWithNoPickerShowsTheFailToast() {
	// With checking on, startActivity throws when no activity resolves the intent, which drives
	// the menu into its failure toast.
	shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	MainActivity menu = menu();
	menu.findViewById(R.id.buttonSetWallpaper).performClick();
	assertNull(shadowOf(menu).getNextStartedActivity());
	assertEquals(menu.getString(R.string.fail_wallpaper_toast), ShadowToast.getTextOfLatestToast());
	// The install event is sent even when the picker is missing.
	assertTrue(analytics().contains("action=install"));
    }

    @Test
    public void timezoneOkSavesTheChoiceAndCancelSavesNothing() {
	MainActivity menu = menu();
	Spinner spinner = openTimezones(menu);
	// 25 zones with GMT in the middle at 12, which is also the default when nothing is saved.
	assertEquals(25, spinner.getCount());
	assertEquals("GMT", spinner.getItemAtPosition(12));
	assertEquals(12, spinner.getSelectedItemPosition());
	spinner.setSelection(15);
	ShadowDialog.getLatestDialog().findViewById(R.id.dialogOK).performClick();
	// OK saves 15 and closes the dialog.
	assertEquals(15, savedGmt());
	assertFalse(ShadowDialog.getLatestDialog().isShowing());

	spinner = openTimezones(menu);
	// The reopened dialog starts from the saved 15.
	assertEquals(15, spinner.getSelectedItemPosition());
	spinner.setSelection(3);
	ShadowDialog.getLatestDialog().findViewById(R.id.dialogCancel).performClick();
	// Moving to 3 and cancelling leaves 15 saved.
	assertEquals(15, savedGmt());
	assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aboutOpensAndBackCloses() {
	MainActivity menu = menu();
	menu.findViewById(R.id.buttonAbout).performClick();
	Intent intent = shadowOf(menu).getNextStartedActivity();
	assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
	// Robolectric only records the start, so the About screen is built from that intent here.
	Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
	assertNotNull(about.findViewById(R.id.imageView1));
	about.findViewById(R.id.button1).performClick();
	assertTrue(about.isFinishing());
    }

    @Test
    public void linksOpenTheirPagesAndSendTheWebsiteEvent() {
	MainActivity menu = menu();
	// Pairs of clickable view id and the URL string it must open.
	int[][] links = { { R.id.imageView2, R.string.facebook_url },
	   { R.id.imageView3, R.string.twitter_url }, { R.id.logoImage, R.string.pinion_url } };
	for (int[] link : links) {
	    menu.findViewById(link[0]).performClick();
	    Intent intent = shadowOf(menu).getNextStartedActivity();
	    assertEquals(Intent.ACTION_VIEW, intent.getAction());
	    assertEquals(menu.getString(link[1]), intent.getDataString());
	}
	// Splitting gives one more piece than there are matches: three website events make four
	// pieces.
	assertEquals(3, analytics().split("action=website").length - 1);
    }

    @Test
    public void shareOffersAChooserWithTheText() {
	MainActivity menu = menu();
	ArrayList<View> found = new ArrayList<View>();
	// The share control is found by its label text.
	menu.getWindow().getDecorView().findViewsWithText(found, menu.getString(R.string.share_title),
	   View.FIND_VIEWS_WITH_TEXT);
	found.get(0).performClick();
	Intent chooser = shadowOf(menu).getNextStartedActivity();
	assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	assertEquals(menu.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
	// The chooser carries the SEND intent in EXTRA_INTENT.
	Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	assertEquals(Intent.ACTION_SEND, send.getAction());
	assertEquals("text/plain", send.getType());
	assertEquals(menu.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
	// The text is share_text and share_url joined by one space.
	assertEquals(menu.getString(R.string.share_text) + " " + menu.getString(R.string.share_url),
	   send.getStringExtra(Intent.EXTRA_TEXT));
	assertTrue(analytics().contains("action=share"));
    }

    @Test
    public void everyScreenStartAndStopReachesTheTracker() {
	// stop() runs onStop; the stub EasyTracker queues the stop hit and dispatches, so both hits
	// reach the log.
	Robolectric.buildActivity(AboutActivity.class).setup().stop();
	String hits = analytics();
	assertTrue(hits.contains("activityStart " + AboutActivity.class.getName()));
	assertTrue(hits.contains("activityStop " + AboutActivity.class.getName()));
    }
}
