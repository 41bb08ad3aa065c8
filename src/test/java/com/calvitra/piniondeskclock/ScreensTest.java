package com.calvitra.piniondeskclock;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void splashOpensTheMenuAfterTwoSeconds() {
	ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
	SplashActivity splash = c.get();
	assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
	ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
	Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
	assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	assertTrue(splash.isFinishing());
    }
}
