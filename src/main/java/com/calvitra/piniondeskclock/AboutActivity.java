/*
 * Shows the about layout over the AbstractMainWallpaperActivity base; doBack, which ScreensTest
 * reaches through button1, finishes the screen.
 */
package com.calvitra.piniondeskclock;

import android.os.Bundle;
import android.view.View;

/**
 * Tells what the app is and links to its website.
 */
public class AboutActivity extends AbstractMainWallpaperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_about);
    }

    public void doBack(View v) {
	finish();
    }
}
