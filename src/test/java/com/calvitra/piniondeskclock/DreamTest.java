/*
 * Runs ClockDreamService under Robolectric: the service borrows a real activity's window, and
 * every SurfaceView gets a shadow holder whose posted canvases are counted when they drew the day
 * clock base. The test then walks the surface and dream lifecycle in order. It checks that nothing
 * is drawn before the surface has a size, that frames keep coming in every 20 ms of looper time
 * once dreaming starts, that stopping the dream empties the bitmap cache, and that destroying the
 * surface unregisters the battery receiver and stops drawing.
 */
package com.calvitra.piniondeskclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The daydream as Android runs it; the test gives it a window and a surface to draw on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DreamTest.ShadowDrawableSurface.class)
public class DreamTest {

    /** The host's part: a surface whose canvas can be locked. */
    @Implements(SurfaceView.class)
    public static class ShadowDrawableSurface extends ShadowSurfaceView {
	/**
	 * Static and never reset, so it counts every frame posted since the class loaded; the test
	 * compares it with values read during the run.
	 */
	static int sClockFrames;

	private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
	    @Override
	    public Canvas lockCanvas() {
		return new Canvas();
	    }

	    @Override
	    public void unlockCanvasAndPost(Canvas canvas) {
		// The canvas is Robolectric's recording canvas, whose description names each drawn bitmap,
		// so a frame counts only if it drew the day clock base.
		if (shadowOf(canvas).getDescription().contains("drawable/clock_base_day")) {
		    sClockFrames++;
		}
	    }
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
	    // Every SurfaceView, the ClockDrawSurface included, returns this holder, so the test can
	    // fire its callbacks by hand.
	    return mHolder;
	}
    }

    @Test
    public void dreamDrawsTheClockWhileItsSurfaceLasts() {
	Application app = RuntimeEnvironment.getApplication();
	// Sticky, so the receiver the surface registers is handed a 50% level at once.
	app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
	   .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
	Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
	ClockDreamService dream = Robolectric.setupService(ClockDreamService.class);
	Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	// DreamService draws its content into this field's window; setting it to the activity's makes
	// onAttachedToWindow's layout land in the host, where findViewById below finds the surface.
	ReflectionHelpers.setField(dream, "mWindow", host.getWindow());
	dream.onAttachedToWindow();

	ClockDrawSurface surface = (ClockDrawSurface) host.findViewById(R.id.dreamSurfaceView);
	ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder();
	// The host's vsync, paused so that the endless animator lets the looper idle: each step of
	// the looper's clock brings a frame.
	ShadowChoreographer.setPaused(true);
	// The fake holder has no real surface, so creation is announced by calling each callback
	// directly.
	for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
	    callback.surfaceCreated(holder);
	}
	assertEquals(0, ShadowDrawableSurface.sClockFrames);
	// The surface gets its size only now; by this point the battery receiver must be registered.
	holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
	assertEquals(1, shadowOf(app).getReceiversForIntent(battery).size());

	dream.onDreamingStarted();
	int drawn = ShadowDrawableSurface.sClockFrames;
	// Each 20 ms step must add at least one frame, ten times in a row.
	for (int i = 0; i < 10; i++) {
	    ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	    assertTrue(ShadowDrawableSurface.sClockFrames > drawn);
	    drawn = ShadowDrawableSurface.sClockFrames;
	}

	dream.onDreamingStopped();
	Object player = ReflectionHelpers.getField(surface, "mPlayer");
	// mMemoryCache is the player's LruCache, which must be empty once the dream stops.
	assertEquals(0, ((android.support.v4.util.LruCache<?, ?>) ReflectionHelpers.getField(player, "mMemoryCache")).size());

	for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
	    callback.surfaceDestroyed(holder);
	}
	assertEquals(0, shadowOf(app).getReceiversForIntent(battery).size());
	drawn = ShadowDrawableSurface.sClockFrames;
	// Half a second with no new frame shows the animation ended with the surface.
	ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	assertEquals(drawn, ShadowDrawableSurface.sClockFrames);
    }
}
