/*
 * Simulates a cold start under Robolectric: it resolves the package's launch intent, builds that
 * activity, and runs the main looper two seconds so a delayed start can be posted. If one was
 * recorded, that activity is built from its intent. It then prints the final screen's class and
 * walks its view tree depth first, listing each clickable view's class, resource entry name and
 * text. Its output is meant for a person reading it, as nothing is asserted.
 */
package com.calvitra.piniondeskclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would: the manifest's launcher activity, then the screen it opens once
 * its delay has run out. Prints that screen and its clickable views. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
	Context app = RuntimeEnvironment.getApplication();
	Activity screen = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	System.out.println("Launched: " + screen.getClass().getName());
	// Two seconds matches the splash delay that ScreensTest checks; less would leave the splash on
	// screen.
	ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	Intent next = shadowOf(screen).getNextStartedActivity();
	if (next != null) {
	    screen = launch(next);
	}
	System.out.println("On screen: " + screen.getClass().getName());
	print(screen.getWindow().getDecorView());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
	// The intent must name an explicit component; an implicit one has no component and this
	// throws.
	Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
	   .asSubclass(Activity.class);
	return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
	if (view.isClickable()) {
	    // A view without an id cannot be looked up by name, since getResourceEntryName throws for
	    // an unknown id.
	    String id = view.getId() == View.NO_ID ? "(no id)"
	       : view.getResources().getResourceEntryName(view.getId());
	    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
	    System.out.println("  clickable " + view.getClass().getSimpleName() + " " + id + text);
	}
	// Children are walked even under a clickable parent, so nested clickable views are listed too.
	if (view instanceof ViewGroup) {
	    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		print(((ViewGroup) view).getChildAt(i));
	    }
	}
    }
}
