package com.calvitra.piniondeskclock;

import android.animation.TimeAnimator;
import android.annotation.TargetApi;
import android.service.dreams.DreamService;

/**
 * The daydream: shows the clock on a ClockDrawSurface, which a TimeAnimator drives while dreaming.
 */
@TargetApi(17)
public class ClockDreamService extends DreamService {

    private ClockDrawSurface mSurface;

    private TimeAnimator mAnimator;

    @Override
    public void onAttachedToWindow() {
	super.onAttachedToWindow();
	setContentView(R.layout.dream);
	mSurface = (ClockDrawSurface) findViewById(R.id.dreamSurfaceView);
    }

    @Override
    public void onDreamingStarted() {
	super.onDreamingStarted();
	mAnimator = new TimeAnimator();
	mAnimator.setTimeListener(mSurface);
	mAnimator.start();
    }

    @Override
    public void onDreamingStopped() {
	mAnimator.cancel();
	mSurface.clearBitmaps();
	super.onDreamingStopped();
    }
}
