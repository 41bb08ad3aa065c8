package com.calvitra.piniondeskclock;

import android.animation.TimeAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView subclass for playing a clock scene onto a Canvas.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ClockDrawSurface extends SurfaceView implements
	TimeAnimator.TimeListener, SurfaceHolder.Callback {


    private ClockPlayer mPlayer;

    private int mHeight;

    private int mWidth;

    private TimeAnimator mAnimator;

    /**
     * @param context
     * @param attrs
     */
    public ClockDrawSurface(final Context context, final AttributeSet attrs) {
	super(context, attrs);
	setup(context);

    }

    public ClockDrawSurface(final Context context, final AttributeSet attrs,
	   final int defStyle) {
	super(context, attrs, defStyle);
	setup(context);
    }

    private void setup(final Context context) {   
    mPlayer = new ClockPlayer(context);
    mAnimator = new TimeAnimator();
    mAnimator.setTimeListener(this);
    getHolder().addCallback(this);
    }


    @Override
    public void onTimeUpdate(final TimeAnimator animation, final long totalTime,
	   final long deltaTime) {
	final SurfaceHolder holder = getHolder();

	// Lock the Canvas and draw a frame
	Canvas canvas = null;
	try {
	    // Lock the Canvas
	    canvas = holder.lockCanvas();
	    // lockCanvas returns null when the surface is not ready. That frame is skipped, and only a
	    // locked canvas is posted.
	    if (canvas != null) {
		canvas.drawColor(Color.BLACK);
		// deltaTime is the milliseconds since the previous animator frame.
		mPlayer.draw(canvas, mHeight, mWidth, deltaTime);
	    }
	} finally {
	    // Prevent crashes if Canvas was not locked correctly
	    if (canvas != null) {
		holder.unlockCanvasAndPost(canvas);
	    }
	}
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format,
	   final int width, final int height) {
	// The old scene is dropped and rebuilt only after the new size is stored, so it is always laid
	// out for the current surface.
	mPlayer.removeScene();
	mWidth = width;
	mHeight = height;
	mPlayer.setSize(width, height);
	mPlayer.initialiseScene();
	// The animator draws a frame at once and then one each display frame.
	mAnimator.start();
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
	// Intentionally empty
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
	// The frames and the scene go with the surface, and surfaceChanged starts them again.
	mAnimator.cancel();
	mPlayer.removeScene();
    }

    public void clearBitmaps() {
        mPlayer.reset();	
    }

}
