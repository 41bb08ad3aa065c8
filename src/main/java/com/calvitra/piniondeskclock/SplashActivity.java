package com.calvitra.piniondeskclock;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows the splash layout for 2000 ms, then opens MainActivity and finishes itself.
 */
public class SplashActivity extends AbstractMainWallpaperActivity
{
	private Handler mHandler = new Handler();
	
	private Runnable mFinished = new Runnable()
    {
        @Override
        public void run() 
        {
        	onSplashDone();
        }
    };	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		WindowManager.LayoutParams.FLAG_FULLSCREEN); 	
		
		// Lock to portrait unless the screen is extra large
		boolean portrait = (getResources().getConfiguration().screenLayout & 
		Configuration.SCREENLAYOUT_SIZE_XLARGE) == 0;
		if(portrait)
		{
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}		
		
		setContentView(R.layout.activity_splash);
		
	    // Hold the splash screen for a while
        mHandler.postDelayed(mFinished, 2000);
	}

	@Override
	protected void onDestroy()
	{
		// Leaving or turning the screen within the delay must not open the menu from this instance.
		mHandler.removeCallbacks(mFinished);
		super.onDestroy();
	}

	private void onSplashDone()
	{
		Intent intent = new Intent();
		intent.setClassName(this, MainActivity.class.getName());
		// CLEAR_TOP reuses an existing MainActivity and clears anything above it. finish keeps the
		// splash screen out of the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
