/*
 * Puts the dream layout into the dream's window once it is attached and keeps its
 * ClockDrawSurface. Stopping the dream then empties that surface's bitmap cache, so
 * onAttachedToWindow must have run first; drawing itself is left to the surface.
 */
package com.calvitra.piniondeskclock;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.dreams.DreamService;

/**
 * The daydream: shows the clock on a ClockDrawSurface, which draws it while its surface exists.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ClockDreamService extends DreamService {

    private ClockDrawSurface mSurface;

    @Override
    public void onAttachedToWindow() {
	super.onAttachedToWindow();
	setContentView(R.layout.dream);
	mSurface = (ClockDrawSurface) findViewById(R.id.dreamSurfaceView);
    }

    @Override
    public void onDreamingStopped() {
	mSurface.clearBitmaps();
	super.onDreamingStopped();
    }
}
