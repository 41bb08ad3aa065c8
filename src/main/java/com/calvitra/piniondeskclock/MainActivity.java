/*
 * Runs the main screen fullscreen, locked to portrait unless the screen is extra large, and
 * handles its buttons. doTimezone opens a GMTDialog over the gmt_timezones string array at the
 * saved position. When the user confirms, it stores the chosen index under PREF_GMT, which
 * ClockPlayer reads back minus 12 as an hour offset. The other handlers open the about screen or
 * pass a URL string resource to doGotoURL.
 */
package com.calvitra.piniondeskclock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends AbstractMainWallpaperActivity 
{
	/**
	 * Holds the list index, not an hour count; index i becomes an offset of i - 12 in ClockPlayer.
	 */
	public static final String PREF_GMT = "com.calvitra.piniondeskclock.gmt";
	public static final String PREF_STORE = "com.calvitra.piniondeskclock";
	
	private GMTDialog mSpinnerDialog;
	
	/**
	 * Copy of the saved index, so the dialog opens on the current choice.
	 */
	private int mGMTPos = 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window rejects the feature request.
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

		setContentView(R.layout.activity_main);
		SharedPreferences prefs = getSharedPreferences(MainActivity.PREF_STORE, Context.MODE_PRIVATE);
	    mGMTPos = prefs.getInt(MainActivity.PREF_GMT, 12);
	}   

	public void doTimezone(View v)
	{
		String[] timezones = getResources().getStringArray(R.array.gmt_timezones);
		List<String> tzArr = Arrays.asList(timezones);
		
		mSpinnerDialog = new GMTDialog(this, tzArr, mGMTPos, new GMTDialog.DialogListener() 
		{
		    @Override
		    public void ready(int position) 
		    {
		    	SharedPreferences prefs = getSharedPreferences(MainActivity.PREF_STORE, Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = prefs.edit();
		    	editor.putInt(PREF_GMT, position);
		    	// A synchronous write; ClockPlayer only reads the value in initialiseScene, so the
		    	// new offset shows on its next initialisation.
		    	editor.commit();
		    	mGMTPos = position;
		    }

		    @Override
		    public void cancelled() 
		    {
		    }
		});
		mSpinnerDialog.setTitle(R.string.select_timezone_title);
		mSpinnerDialog.show();		
	}
	
	public void doAbout(View v)
	{
		Intent intent = new Intent();
		intent.setClassName(this, AboutActivity.class.getName());
		startActivity(intent);
	}
	
	public void doFacebook(View v)
	{
		doGotoURL(v, R.string.facebook_url);
	}
	
	public void doTwitter(View v)
	{
		doGotoURL(v, R.string.twitter_url);
	}
	
	public void doWebsite(View v)
	{
		doGotoURL(v, R.string.pinion_url);
	}
}
