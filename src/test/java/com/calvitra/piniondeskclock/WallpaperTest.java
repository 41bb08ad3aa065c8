/*
 * Runs ClockLiveWallpaper's engine under Robolectric and reads what it drew from the shadow
 * canvas's text description. start() creates the service and engine, allows drawing, gives the
 * surface its size and makes it visible, then keeps the holder's canvas. drawn() advances the main
 * looper and returns only the description added since its last call, which the regex helpers parse
 * for hand angles, fade alpha and date strip rows. Each test first posts a 75% battery as a sticky
 * broadcast and finally hides the engine, so its frames and receiver stop.
 */
package com.calvitra.piniondeskclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The live wallpaper as Android runs it; the test attaches the surface and answers isPreview. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.ShadowEngine.class)
public class WallpaperTest {

    /** The host's part: no IWallpaperEngine is attached under Robolectric. */
    @Implements(WallpaperService.Engine.class)
    public static class ShadowEngine {
	/**
	 * Static so the shadow reads what the test set before start; each test resets it to false.
	 */
	static boolean sPreview;

	@Implementation
	protected boolean isPreview() {
	    return sPreview;
	}
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ClockLiveWallpaper mService;
    private WallpaperService.Engine mEngine;
    private Canvas mCanvas;
    /**
     * Length of the canvas description already handed out, so each drawn() call returns only its
     * own slice of the one growing text.
     */
    private int mSeen;

    @Before
    public void battery() {
	ShadowEngine.sPreview = false;
	mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
	   .putExtra(BatteryManager.EXTRA_LEVEL, 75).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @After
    public void hide() {
	if (mEngine != null) {
	    mEngine.onVisibilityChanged(false);
	}
    }

    private void start(int width, int height) {
	mService = Robolectric.setupService(ClockLiveWallpaper.class);
	mEngine = mService.onCreateEngine();
	SurfaceHolder holder = mEngine.getSurfaceHolder();
	ReflectionHelpers.setField(mEngine, "mDrawingAllowed", true);
	mEngine.onCreate(holder);
	mEngine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
	mEngine.onVisibilityChanged(true);
	// Kept as the canvas whose description holds later frames; mSeen starts at 0, so the first
	// drawn() returns all of it, which tests throw away with drawn(0).
	mCanvas = holder.lockCanvas();
	holder.unlockCanvasAndPost(mCanvas);
	mSeen = 0;
    }

    /** What was drawn since the last call, after the looper ran for the given time. */
    private String drawn(long millis) {
	if (millis == 0) {
	    // 0 runs only what is already due without moving the clock, flushing the frame that a
	    // start or broadcast posted.
	    ShadowLooper.idleMainLooper();
	}
	ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	String all = shadowOf(mCanvas).getDescription();
	String since = all.substring(mSeen);
	mSeen = all.length();
	return since;
    }

    private static int count(String drawn, String what) {
	// Limit -1 keeps trailing empty pieces, so a match at the very end counts: "a|b|" split on "|"
	// gives 3 pieces, 2 matches.
	return drawn.split(Pattern.quote(what), -1).length - 1;
    }

    private static double angle(String frame, String drawable) {
	// The number after "rotate " on the first line naming the drawable; \b stops a name from
	// matching a longer one that starts with it.
	Matcher m = Pattern.compile("drawable/" + drawable + "\\b[^\\n]*rotate (\\S+) ").matcher(frame);
	assertTrue(drawable, m.find());
	return Double.parseDouble(m.group(1));
    }

    private List<Integer> fadeAlphas(int frames) {
	List<Integer> alphas = new ArrayList<Integer>();
	for (int i = 0; i < frames; i++) {
	    // The first frame is a flush; each later call advances 10 ms, one frame.
	    String frame = drawn(i == 0 ? 0 : 10);
	    assertEquals(1, count(frame, "drawable/clock_base_day"));
	    // The color drawn just after the gmt_day entry; >>> 24 takes its top byte without sign, so
	    // -16777216 gives 255.
	    Matcher m = Pattern.compile("gmt_day[^\\n]*\\]\\]draw color (-?\\d+)").matcher(frame);
	    if (m.find()) {
		alphas.add(Integer.parseInt(m.group(1)) >>> 24);
	    }
	}
	return alphas;
    }

    @Test
    public void framesRunWhileVisibleAndStopWhenHidden() {
	start(480, 800);
	Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
	assertEquals(1, shadowOf(mApp).getReceiversForIntent(battery).size());
	drawn(0);
	// 100 ms brings exactly 10 frames, one per 10 ms.
	assertEquals(10, count(drawn(100), "drawable/clock_base_day"));

	mEngine.onVisibilityChanged(false);
	assertEquals(0, shadowOf(mApp).getReceiversForIntent(battery).size());
	// Hidden: the receiver is gone and nothing at all is drawn.
	assertEquals(0, count(drawn(100), "drawable/"));

	mEngine.onVisibilityChanged(true);
	drawn(0);
	assertEquals(10, count(drawn(100), "drawable/clock_base_day"));
    }

    @Test
    public void fadeInFallsAfterAStartAndAgainWhenTheUserIsPresent() {
	start(480, 800);
	List<Integer> expected = new ArrayList<Integer>();
	// 255 falling by 16 gives 255, 239, down to 15: 16 values, so of 20 frames the last four draw
	// no fade.
	for (int alpha = 255; alpha > 0; alpha -= 16) {
	    expected.add(alpha);
	}
	assertEquals(expected, fadeAlphas(20));

	// User presence restarts the same fade from 255.
	mApp.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
	assertEquals(expected, fadeAlphas(20));
    }

    @Test
    public void previewDrawsNoFade() {
	ShadowEngine.sPreview = true;
	start(480, 800);
	// Preview draws the face but never the fade color.
	assertEquals(0, fadeAlphas(5).size());
    }

    @Test
    public void faceShowsTheTimeDateBatteryAndZone() {
	// Position 15 is three past GMT at 12, so the zone hand runs 3 × 15 degrees ahead of local
	// time.
	mApp.getSharedPreferences(MainActivity.PREF_STORE, Context.MODE_PRIVATE).edit()
	   .putInt(MainActivity.PREF_GMT, 15).commit();
	start(480, 800);
	drawn(0);
	Calendar before;
	Calendar after;
	String frame;
	// Retried until the frame falls within one minute, so the hour and minute angles can be worked
	// from before.
	do {
	    before = Calendar.getInstance();
	    frame = drawn(10);
	    after = Calendar.getInstance();
	} while (before.get(Calendar.MINUTE) != after.get(Calendar.MINUTE));

	int minute = before.get(Calendar.MINUTE);
	// 30 degrees an hour on the 12-hour dial plus 0.5 a minute: 3:20 gives 100.
	assertEquals(before.get(Calendar.HOUR) * 30 + minute * 0.5, angle(frame, "hands_hour_day"), 1e-3);
	// 15 degrees an hour on 24 hours, 0.25 a minute, plus 45 for the zone: 13:20 gives 195 + 5 +
	// 45 = 245.
	assertEquals(before.get(Calendar.HOUR_OF_DAY) * 15 + minute * 0.25 + 3 * 15,
	   angle(frame, "gmt_day"), 1e-3);
	double sec = angle(frame, "hands_sec_day");
	// The second hand sweeps, 6 degrees a second plus 0.006 a millisecond, so it must lie between
	// the two readings.
	assertTrue(sec >= before.get(Calendar.SECOND) * 6 + before.get(Calendar.MILLISECOND) * 0.006 - 1e-3);
	assertTrue(sec <= after.get(Calendar.SECOND) * 6 + after.get(Calendar.MILLISECOND) * 0.006 + 1e-3);
	// 6 degrees a minute plus a sixtieth of the second hand's angle: 30 seconds (180 degrees) adds
	// 3.
	assertEquals(minute * 6 + sec / 60, angle(frame, "hands_min_day"), 0.1 + 1e-3);
	// 75% battery turns the reserve hand 45 degrees right of straight up
	assertEquals(45.0, angle(frame, "pr_hand_day"), 1e-3);
	// the date strip is 31 rows of 20 pixels
	int day = before.get(Calendar.DAY_OF_MONTH);
	// Day 5 takes rows 80 to 100 of the strip: (5 - 1) × 20 to 5 × 20.
	assertTrue(frame, frame.contains("dates_day at (209.0,494.2) with height=20.0 and width=62.0 taken from Rect(0, "
	   + (day - 1) * 20 + " - 62, " + day * 20 + ")"));
    }

    private String faceAt(Double longitude) {
	// Null leaves the device with no last known location.
	if (longitude != null) {
	    Location here = new Location(LocationManager.NETWORK_PROVIDER);
	    // On the equator, day and night follow local noon and midnight closely.
	    here.setLatitude(0);
	    here.setLongitude(longitude);
	    shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
	       .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}
	start(480, 800);
	return drawn(0);
    }

    @Test
    public void dayOrNightFollowsTheSunWhereTheDeviceIs() {
	Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	// On the equator the sun is up where it is noon and down where it is midnight.
	double noon = (12 - utc.get(Calendar.HOUR_OF_DAY) - utc.get(Calendar.MINUTE) / 60.0) * 15;
	String frame = faceAt(noon);
	assertTrue(frame.contains("drawable/clock_base_day"));
	assertTrue(frame.contains("drawable/hands_hour_day"));
	// Stops the first engine before a second one is started.
	hide();
	// The opposite side of the earth, where it is midnight.
	frame = faceAt(noon + 180);
	assertTrue(frame, frame.contains("drawable/clock_base_night"));
	assertTrue(frame.contains("drawable/hands_hour_night"));
	assertFalse(frame.contains("_day"));
    }

    @Test
    public void withNoLocationTheFaceIsTheDayOne() {
	assertTrue(faceAt(null).contains("drawable/clock_base_day"));
    }

    @Test
    public void sunsetRuleCoversSummerNoonMidnightAndThePolarSeasons() {
	long june21 = 1782000000000L - 1782000000000L % 86400000L; // 2026-06-21 00:00 UTC
	long dec21 = june21 + 183L * 86400000L;
	// At latitude 51.5 in June it is day at noon UTC and night at midnight; at 69.65 the sun stays
	// up at June midnight and down at December noon.
	assertEquals(0, SunsetCalc.calculateTwilight(june21 + 12 * 3600000L, 51.5, -0.13));
	assertEquals(1, SunsetCalc.calculateTwilight(june21, 51.5, -0.13));
	assertEquals(0, SunsetCalc.calculateTwilight(june21, 69.65, 18.96));
	assertEquals(1, SunsetCalc.calculateTwilight(dec21 + 12 * 3600000L, 69.65, 18.96));
    }

    private float scale(int width, int height) {
	start(width, height);
	// mBGScale is the factor the player scales the face by for this surface size.
	return ReflectionHelpers.getField(ReflectionHelpers.getField(mService, "mPlayer"), "mBGScale");
    }

    @Test
    public void faceFitsThePortraitWidthOrTheLandscapeHeight() {
	// Portrait 400 wide gives 400/480 ≈ 0.833 and landscape 500 tall gives 500/576 ≈ 0.868; 600
	// wide would give 1.25 by width, yet 1 is expected.
	assertEquals(400 / 480f, scale(400, 800), 1e-4);
	hide();
	assertEquals(500 / (480 * 1.2f), scale(800, 500), 1e-4);
	hide();
	assertEquals(1f, scale(600, 1000), 1e-4);
    }
}
