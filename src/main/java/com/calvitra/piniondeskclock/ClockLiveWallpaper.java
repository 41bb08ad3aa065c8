package com.calvitra.piniondeskclock;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Handles the drawing of the clock on the live wallpaper Includes the drawing
 * of the animated clock pieces and their scene.
 * 
 */
public class ClockLiveWallpaper extends WallpaperService {

    private static final String LOG_TAG = ClockLiveWallpaper.class
	   .getSimpleName();

    // Pause between frames in milliseconds
    private int mFramePause = 10;
    // Whether the setup has changed
    private boolean mSetupChange = false;

    private ClockPlayer mPlayer;

    private int mBackgroundColor;
    private int mFadeColor;


    /**
     * @param frame_pause pause between frames in milliseconds
     */
    public void setFramePause(final int frame_pause) {
	this.mFramePause = frame_pause;
    }

    /**
     * @param setupChange whether the setup has changed
     */
    public void markSetupChanged(final boolean setupChange) {
	this.mSetupChange = setupChange;
    }

    @Override
    public Engine onCreateEngine() {
	return new WallpaperEngine();
    }

    /**
     * Handles the direct drawing on the live wallpaper
     */
    public class WallpaperEngine extends Engine implements
	SharedPreferences.OnSharedPreferenceChangeListener {

    	// The intent receiver
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
		// Unlocking the device replays the titles with a fresh fade.
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
		    Log.d(LOG_TAG, "User present");
		    playTitles();
		}
	    }
	};

	private Context mContext;

	private final Handler mHandler = new Handler();
	private WallpaperManager mWM;

	private boolean mVisible = true;
	private boolean mTouchEnabled = true;
	// Set to true to restart the fade-in
	private boolean mFromRestart = false;
	private boolean mRunning = false;

	private Bitmap mBackground;
	private int mDesiredWidth;


	private final DrawRunner mDrawRunner = new DrawRunner();
	private long mLastDrawTime;

	private int mWidth;
	private int mHeight;
	private int mFadeAlpha = 255;

	public WallpaperEngine() {
	}

	@Override
	public void onCreate(final SurfaceHolder surfaceHolder) {

	    mContext = ClockLiveWallpaper.this.getBaseContext();
	    if (mTouchEnabled) {
		setTouchEventsEnabled(true);
	    }
	    mPlayer = new ClockPlayer(mContext);

	    SharedPreferences prefs = PreferenceManager
		   .getDefaultSharedPreferences(ClockLiveWallpaper.this);
	    // The listener is registered before the first setupPrefs, and any key change re-reads all
	    // preferences.
	    prefs.registerOnSharedPreferenceChangeListener(this);

	    setupPrefs(prefs);

	    super.onCreate(surfaceHolder);

	}

	@Override
	public void onVisibilityChanged(final boolean visible) {

	    Log.d(LOG_TAG, "onVisibilityChanged: " + visible + " change: "
		   + mSetupChange);

	    // Set visibility
	    mVisible = visible;

	    if (visible) {
		// In preview the flag is never cleared, so the player is resized every time the preview
		// reappears.
		if (mSetupChange) {

		    // Reset the settings flag if the preview is not being shown
		    if (!isPreview()) {
			mSetupChange = false;
		    }

		    mPlayer.setSize(mWidth, mHeight);

		}
		// Register intent to listen for user present
		registerReceiver(mReceiver, new IntentFilter(
		   Intent.ACTION_USER_PRESENT));
		restart();

	    } else {
		// Clearing mRunning first turns an already queued draw into a no-op.
		mRunning = false;
		mHandler.removeCallbacks(mDrawRunner);
		try {
		    // Stop listening for user present while invisible
		    unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException iae) {
		    // Swallow: Trying to unregister a receiver when you've
		    // already unregistered it.
		}
		removeScene();
		clearScreen();
	    }

	}

	@Override
	public void onSurfaceDestroyed(final SurfaceHolder holder) {

	    super.onSurfaceDestroyed(holder);

	    mVisible = false;
	    mHandler.removeCallbacks(mDrawRunner);

	}

	@Override
	public void onSurfaceChanged(final SurfaceHolder holder, final int format,
	   final int width, final int height) {
	    Log.d(LOG_TAG, "onSurfaceChanged: (" + width + "x" + height + ")");
	    mWM = WallpaperManager.getInstance(mContext);
	    mDesiredWidth = mWM.getDesiredMinimumWidth();

	    mWidth = width;
	    mHeight = height;

	    if (mDesiredWidth <= mWidth) {
		// If the desired width is not wider than the surface, it is forced to twice the surface
		// width; for example, 720 px gives 1440.
		mDesiredWidth = mWidth * 2;
	    }

	    mPlayer.setSize(width, height);

	    if (mBackground != null) {
		// Recycle before replacing to release the old bitmap's pixel memory without waiting for
		// garbage collection.
		mBackground.recycle();
		mBackground = null;
	    }

	    mBackground = Bitmap.createBitmap(width, height,
		   Bitmap.Config.ARGB_8888);

	    restart();

	    super.onSurfaceChanged(holder, format, width, height);
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset,
	   float xOffsetStep, float yOffsetStep, int xPixelOffset,
	   int yPixelOffset) {
	    super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
		   xPixelOffset, yPixelOffset);
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
	    if (mTouchEnabled) {
		mPlayer.onTouchEvent(event);
		super.onTouchEvent(event);
	    }
	}

	/**
	 * Play the title scene
	 */
	private void playTitles() {

	    Log.d(LOG_TAG, "playTitles");
	    // The preview never shows the titles or the fade.
	    if (!isPreview()) {
		mPlayer.reset();
		mHandler.removeCallbacks(mDrawRunner);
		mFromRestart = true;
		mHandler.post(mDrawRunner);
	    }
	}

	/**
	 * Draw the player's playback scene to the canvas
	 */
	private void draw() {

	    if (mRunning) {
		// Clearing pending runs first means the double post from playTitles and restart still
		// drives a single frame loop.
		mHandler.removeCallbacks(mDrawRunner);

		long drawtime = System.currentTimeMillis();
		// delta covers any gap since the last drawn frame, including time spent hidden.
		long delta = drawtime - mLastDrawTime;
		mLastDrawTime = drawtime;

		final SurfaceHolder holder = getSurfaceHolder();
		Canvas canvas = null;
		try {
		    canvas = holder.lockCanvas();
		    if (canvas != null) {
			canvas.drawColor(mBackgroundColor);
			mPlayer.draw(canvas, mHeight, mWidth, delta);
		  

			// Fade out
			if (mFromRestart) {
			    mFadeAlpha = 255;
			}

			if (mFadeAlpha > 0 && !isPreview()) {
			    // Alpha goes in the top byte over mFadeColor's RGB. For example, 255, 239, ... 15
			    // gives 16 overlay frames before the value turns negative and the fade stops. The
			    // overlay is drawn after the scene so it covers it.
			    canvas.drawColor((mFadeAlpha << 24) | (0x00FFFFFF & mFadeColor));
			    mFadeAlpha -= 16;
			    mFromRestart = false;
			}
		    }
		} finally {
		    if (canvas != null) {
			holder.unlockCanvasAndPost(canvas);
		    }
		}

		if (mVisible) {
		    // Only reschedule while visible; hiding or losing the surface ends the loop. The pause
		    // follows drawing, so one frame period is draw time plus mFramePause (10 ms by default).
		    mHandler.postDelayed(mDrawRunner, mFramePause);
		}
	    }

	}

	@Override
	public void onSharedPreferenceChanged(
	   final SharedPreferences sharedPreferences, final String key) {
	    setupPrefs(sharedPreferences);
	}

	protected void setupPrefs(SharedPreferences shared_prefs) {
	    
	}

	/**
	 * Restart the animation
	 */
	private void restart() {
	    Log.d(LOG_TAG, "Restarting");
	    // Order matters: drawing is halted while the scene is reset and rebuilt, then resumed with
	    // a fresh post.
	    mRunning = false;
	    mPlayer.reset();
	    removeScene();
	    initialiseScene();
	    playTitles();

	    mRunning = true;
	    mHandler.post(mDrawRunner);

	    Log.d(LOG_TAG, "Restarted");
	}

	/**
	 * Creates the player's scene
	 */
	private void initialiseScene() {

	    Log.d(LOG_TAG, "Initialising scene");
	    clearScreen();
	    mPlayer.initialiseScene();

	}

	/**
	 * Removes the player's scene
	 */
	private void removeScene() {
	    clearScreen();
	    Log.d(LOG_TAG, "Stopping");
	    mPlayer.removeScene();

	}

	/**
	 * Clears the screen by drawing a black canvas. Used when clear the scene.
	 */
	private void clearScreen() {

	    final SurfaceHolder holder = getSurfaceHolder();
	    Canvas canvas = null;
	    try {
		canvas = holder.lockCanvas();
		if (canvas != null) {
		    // Always black, whatever mBackgroundColor is.
		    canvas.drawColor(Color.BLACK);
		}
	    } finally {
		if (canvas != null) {
		    holder.unlockCanvasAndPost(canvas);
		}
	    }

	}

	/**
	 * Runs the draw method, or restarts the drawing if a restart was
	 * requested.
	 */
	public class DrawRunner implements Runnable {
	    private boolean mRestart = false;

	    @Override
	    public void run() {
		// A requested restart runs once and replaces that frame's draw.
		if (mRestart) {
		    mRestart = false;
		    restart();
		} else {
		    draw();
		}
	    }

	    public void setRestart(boolean restart) {
		this.mRestart = restart;
	    }

	}

    }

}
