/*
 * Draws an analogue clock onto a Canvas from stacked bitmaps: a face, hour, minute and second
 * hands, a 24-hour GMT hand, a power reserve hand driven by the battery level, and a day-of-month
 * window cut from a strip image. setSize must be called before initialiseScene, which measures
 * each day image once to fix the layout sizes and scale, registers the battery receiver, picks the
 * day or night image table from the last network location and reads the saved GMT offset. draw
 * then fetches each layer through an LRU cache keyed by string, decoding with one shared
 * BitmapFactory.Options on a miss. reset and removeScene evict the cache and recycle the tracked
 * bitmaps and the face.
 */
package com.calvitra.piniondeskclock;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.MotionEvent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ClockPlayer
{
	private static final String LOG_TAG = ClockPlayer.class.getSimpleName();
	
	/**
	 * Cache keys, one per drawn layer; the face is held in mBackground and has no key.
	 */
	private static final String KEY_POWER_CENT = "powercent";
	private static final String KEY_POWER = "power";
	private static final String KEY_HANDCENT = "handcent";
	private static final String KEY_HANDSEC = "handsec";
	private static final String KEY_HANDMIN = "handmin";
	private static final String KEY_HANDHOUR = "handhour";
	private static final String KEY_DATEFONT = "datefont";
	private static final String KEY_GMT = "gmt";
	
	/**
	 * Indexes into DAY_IMAGES and NIGHT_IMAGES, so both arrays must list their resources in this
	 * order.
	 */
	private static final int FACE = 0;
	private static final int HOURHAND = 1;
	private static final int MINHAND = 2;
	private static final int SECHAND = 3;
	private static final int CENTHAND = 4;
	private static final int PRHAND = 5;
	private static final int PRCENT = 6;
	private static final int DATEFONT = 7;
	private static final int GMTHAND = 8;

	private static final int[] DAY_IMAGES = new int[] {
		R.drawable.clock_base_day,
		R.drawable.hands_hour_day,
		R.drawable.hands_min_day,
		R.drawable.hands_sec_day,
		R.drawable.hands_centre_day,
		R.drawable.pr_hand_day,
		R.drawable.pr_centre_day,
		R.drawable.dates_day,
		R.drawable.gmt_day,
	};
	
	private static final int[] NIGHT_IMAGES = new int[] {
		R.drawable.clock_base_night,
		R.drawable.hands_hour_night,
		R.drawable.hands_min_night,
		R.drawable.hands_sec_night,
		R.drawable.hands_centre_night,
		R.drawable.pr_hand_night,
		R.drawable.pr_centre_night,
		R.drawable.dates_night,
		R.drawable.gmt_night
	};
	
	/**
	 * Hours added to the 24-hour hand at 15 degrees each; it is the saved preference minus 12, so
	 * a saved 12 gives 0 and a saved 14 gives +2.
	 */
	private int mGMTOffset = 0;
	
	/**
	 * Bitmaps decoded with recycle set to true; recycleImages recycles and clears them.
	 */
	private List<Bitmap> mImages = null;	
	
	private Context mContext;
	
	/**
	 * Sized in kilobytes by sizeOf, not by entry count.
	 */
	protected LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Stays null before Honeycomb, in which case getBitmapFromReusableSet finds nothing to reuse.
	 */
	protected HashSet<SoftReference<Bitmap>> mReusableBitmaps;
	
	protected Paint mPaint;
	
	/**
	 * Uniform scale that draw applies around the view centre, set by initialiseScene.
	 */
	private float mBGScale;
	/**
	 * View size from setSize; every position in draw is measured from its centre, mWidth/2 and
	 * mHeight/2.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Height of one day row, the strip height divided by 31.
	 */
	private int mDateRowHeight;
	/**
	 * Sizes measured from the day images only, and used for the night images as well.
	 */
	private int mHHHeight;
	private int mMHHeight;
	private int mSHHeight;
	private int mCHHeight;
	private int mBackgroundHeight;
	private int mBackgroundWidth;
	private int mDatesHeight;
	private int mDatesWidth;

	private int mHHWidth;
	private int mMHWidth;
	private int mSHWidth;
	private int mCHWidth;

	private int mPRHeight;
	private int mPRWidth;

	private int mPRCHeight;
	private int mPRCWidth;

	private int mGMTHeight;
	private int mGMTWidth;

	/**
	 * Translation that centres the face on the view.
	 */
	private Matrix mBackgroundMatrix;
	private Bitmap mBackground;

    /**
     * Shared by every decode, so the inSampleSize that getScaledImage leaves here also applies to
     * the later decodes.
     */
    protected BitmapFactory.Options mOptions;
	
	/**
	 * The image table in use, either DAY_IMAGES or NIGHT_IMAGES.
	 */
	private int[] mBitmaps;
	
	public ClockPlayer(Context ctx)
	{
		mContext = ctx;
	    mOptions = new BitmapFactory.Options();
	    mImages = new ArrayList<Bitmap>();
	    
	    mPaint = new Paint();
	    mPaint.setFilterBitmap(true);
	    
	    mBitmaps = DAY_IMAGES;
	    
	    // The heap limit in kilobytes; the cache gets an eighth, so a 64 MB heap gives 65536 KB
	    // and an 8192 KB cache.
	    int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	    final int cacheSize = maxMemory / 8;
		if (Utils.hasHoneycomb()) 
		{
			mReusableBitmaps = new HashSet<SoftReference<Bitmap>>();
		}
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
		{
	        // For example, a 400 by 400 ARGB_8888 bitmap has 1600 row bytes and counts as 1600 *
	        // 400 / 1024 = 625 KB.
	        @Override
	        protected int sizeOf(String key, Bitmap bitmap) 
	        {
	            // The cache size will be measured in kilobytes rather than
	            // number of items.
	            return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
	        }

	        @Override
	        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) 
	        {
	            Utils.hasHoneycomb();
	        }		
		};
	}
	
	/**
	 * Must run before initialiseScene, since the scale and every translation use these values.
	 */
	public void setSize(int width, int height)
	{
	    mWidth = width;
	    mHeight = height;		
	}
	
	/**
	 * Errors are logged, not thrown. Afterwards draw reloads the face because it is null, and
	 * getImage decodes again because the cached bitmaps are gone.
	 */
	public void reset()
	{
		try
		{
			if(mMemoryCache != null)
				mMemoryCache.evictAll();
			recycleImages();
			if(mBackground != null)
			{
				mBackground.recycle();
				mBackground = null;
			}			
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG,"Failed during reset",e);
		}
	}
	
	/**
	 * Filled from the latest ACTION_BATTERY_CHANGED broadcast, with each extra read as 0 when it
	 * is missing.
	 */
	private int mBatteryLevel;
	private int mBatteryScale;
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver()
	{
	  @Override
	  public void onReceive(Context context, Intent intent)
	  {
		  mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	      mBatteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
	  }
	};
	
	/**
	 * Paints the face, date, power reserve hand and centre, hour, minute and second hands, hand
	 * centre, then the GMT hand, so each later layer covers the earlier ones. Always returns true.
	 */
	public boolean draw(Canvas canvas, int height, int width, long delta)
	{
		// Draw the main clock                	
		canvas.scale(mBGScale, mBGScale, mWidth/2,mHeight/2);
		
        Calendar cal = Calendar.getInstance();
        
        if(mBitmaps == null)
        {
        	mBitmaps = DAY_IMAGES;
        }
       
        // The face is loaded lazily again after reset or after it has been recycled.
        if(mBackground == null || mBackground.isRecycled())
        {
        	// Load the clock face
		    mBackground = getBitmapUsingPreviousSettings(mBitmaps[FACE],false);
        }
        
        // Draw the background
        canvas.drawBitmap(mBackground, mBackgroundMatrix, mPaint);
        
        // Draw the date
        Bitmap date = getImage(KEY_DATEFONT,DATEFONT);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // The date window is centred horizontally, with its top 1.57 power reserve hand heights
        // below the view centre.
        float dx = mWidth/2 - mDatesWidth/2;
        float dy = mHeight/2 + mPRHeight*1.57f;
        RectF dest = new RectF(dx,dy,dx+mDatesWidth,dy+mDateRowHeight);
        // The date bitmap is a strip of 31 equal rows, and day 1 is the top row. With
        // mDateRowHeight 40, day 5 copies rows 160 to 200.
        Rect src = new Rect(0,(day-1)*mDateRowHeight,mDatesWidth,(day*mDateRowHeight));        
        canvas.drawBitmap(date, src, dest, mPaint);
		
		// Draw power reserve hand
        Bitmap prhand = getImage(KEY_POWER,PRHAND);
        Matrix prRot = new Matrix();
        dx = mWidth/2 - mPRWidth/2;
        dy = mHeight/2+mPRHeight*0.495f;
		prRot.setTranslate(dx,dy);
		// The battery fraction maps to an angle of bat * 180 - 90: empty gives -90, full gives
		// +90, and level 50 of scale 100 gives 0, pointing straight up.
		float bat = (float)mBatteryLevel/mBatteryScale;
		// The pivot sits on the horizontal centre, 0.7358 of the hand height below the hand's top.
		prRot.postRotate(bat * 180 - 90, mWidth/2, dy+mPRHeight*0.7358f);
		canvas.drawBitmap(prhand, prRot, mPaint);			
		
		// Draw power reserve centre
        Bitmap prcentre = getImage(KEY_POWER_CENT,PRCENT);
        Matrix prcentRot = new Matrix();
        // The centre cap reuses the hand's dx and dy and is not rotated, so it stays over the
        // pivot.
        prcentRot.setTranslate(dx,dy);
		canvas.drawBitmap(prcentre, prcentRot, mPaint);		
		
        Bitmap hourhand = getImage(KEY_HANDHOUR,HOURHAND); // HOURHAND
		Matrix hourRot = new Matrix();		
		// The hand's top is placed so that 15.197% of its length reaches below the view centre,
		// the point it rotates about.
		hourRot.setTranslate(mWidth/2 - mHHWidth/2, mHeight/2 - mHHHeight + mHHHeight*0.15197f);
		// 30 degrees per hour plus 0.5 per minute on the 0 to 11 HOUR field, so 3:30 gives 90 + 15
		// = 105 degrees.
		float hour = (cal.get(Calendar.HOUR) * 30) + (cal.get(Calendar.MINUTE) * 0.5f);
		hourRot.postRotate(hour, mWidth/2, mHeight/2);
		canvas.drawBitmap(hourhand, hourRot, mPaint);			
		
		Bitmap minhand = getImage(KEY_HANDMIN,MINHAND);// MINHAND
		Matrix minRot = new Matrix();		
		minRot.setTranslate(mWidth/2 - mMHWidth/2, mHeight/2 - mMHHeight + mMHHeight*0.15197f);
		// 6 degrees per minute plus 0.1 per second, so 20 minutes 20 seconds gives 120 + 2 = 122
		// degrees.
		float min = (cal.get(Calendar.MINUTE) * 6) + (cal.get(Calendar.SECOND) * 0.1f);
		minRot.postRotate(min, mWidth/2, mHeight/2);
		canvas.drawBitmap(minhand, minRot, mPaint);			
		
        Bitmap sechand = getImage(KEY_HANDSEC,SECHAND);// SECHAND
		Matrix secRot = new Matrix();		
		secRot.setTranslate(mWidth/2 - mSHWidth/2, mHeight/2 - mSHHeight + mSHHeight*0.15197f);
		// Milliseconds add 0.006 degrees each so the hand sweeps smoothly; 30.500 seconds gives
		// 180 + 3 = 183 degrees.
		float sec = (cal.get(Calendar.SECOND) * 6) + (cal.get(Calendar.MILLISECOND) * 0.006f);
		secRot.postRotate(sec, mWidth/2, mHeight/2);
		canvas.drawBitmap(sechand, secRot, mPaint);			

        Bitmap handcentre = getImage(KEY_HANDCENT,CENTHAND);// CENTHAND
		Matrix centRot = new Matrix();		
		// Same offset as the hands but with no rotation, so the cap stays on the pivot.
		centRot.setTranslate(mWidth/2 - mCHWidth/2, mHeight/2 - mCHHeight + mCHHeight*0.15197f);
		canvas.drawBitmap(handcentre, centRot, mPaint);		
		
        Bitmap gmtimg = getImage(KEY_GMT,GMTHAND);// GMTHAND
		Matrix gmtRot = new Matrix();		
		// The GMT hand's top is placed 0.508 face heights above the centre.
		gmtRot.setTranslate(mWidth/2 - mGMTWidth/2, mHeight/2 - mBackgroundHeight*0.508f);
		// 15 degrees per hour of the 24-hour day plus 0.25 per minute; 18:00 with an offset of +2
		// gives 270 + 30 = 300 degrees.
		float tfhour = (cal.get(Calendar.HOUR_OF_DAY) * 15) + (cal.get(Calendar.MINUTE) * 0.25f);
		tfhour += mGMTOffset*15;
		gmtRot.postRotate(tfhour, mWidth/2, mHeight/2);
		canvas.drawBitmap(gmtimg, gmtRot, mPaint);					
		
		return true;
	}

	/**
	 * Returns the cached bitmap for key, or decodes the entry from the current table, tracks it
	 * for recycling and caches it.
	 */
	private Bitmap getImage(String key, int imageid)
	{
		// Check our cache first
        Bitmap bitmap = getBitmapFromMemCache(key);
        if (bitmap == null || bitmap.isRecycled()) 
        {
            // If not in cache, process and put in cache
        	bitmap = getBitmapUsingPreviousSettings(mBitmaps[imageid],true);
            addBitmapToMemoryCache(key, bitmap);
        }			
        return bitmap;
	}

	public void initialiseScene()
	{
		// Only the face is subsampled, by its width; its sampled size drives the layout and the
		// scale below.
		Bitmap background = getScaledImage(R.drawable.clock_base_day,true,true);
		mBackgroundWidth = background.getWidth();
		mBackgroundHeight = background.getHeight();
		mBackgroundMatrix = new Matrix();
	    mBackgroundMatrix.setTranslate(mWidth/2 - mBackgroundWidth/2, mHeight/2-mBackgroundHeight/2);
	    
	    // Portrait with the face at least as wide as the view fits the width: 1080 wide with a
	    // 1200 face gives 0.9. Landscape fits 1.2 face heights into the view height. Any other
	    // case keeps 1.
	    if((mHeight > mWidth) && (mBackgroundWidth >= mWidth))
	    	mBGScale = (float)mWidth/mBackgroundWidth;
	    else if((mWidth > mHeight) && ((mBackgroundHeight * 1.2f) >= mHeight))
	    	mBGScale = mHeight/(mBackgroundHeight * 1.2f);
	    else
	    	mBGScale = 1;
	    
	    // These decodes reuse the sample size left by getScaledImage, so the hands shrink by the
	    // same factor as the face.
	    Bitmap hourhand = getBitmapUsingPreviousSettings(R.drawable.hands_hour_day,true);
	    mHHWidth = hourhand.getWidth();
	    mHHHeight= hourhand.getHeight();
	    Bitmap minhand = getBitmapUsingPreviousSettings(R.drawable.hands_min_day,true);
	    mMHWidth = minhand.getWidth();
	    mMHHeight = minhand.getHeight();
	    Bitmap sechand = getBitmapUsingPreviousSettings(R.drawable.hands_sec_day,true);
	    mSHWidth = sechand.getWidth();
	    mSHHeight = sechand.getHeight();
	    Bitmap handcent = getBitmapUsingPreviousSettings(R.drawable.hands_centre_day,true);
	    mCHWidth = handcent.getWidth();
	    mCHHeight = handcent.getHeight();

	    Bitmap prhand = getBitmapUsingPreviousSettings(R.drawable.pr_hand_day,true);
	    mPRWidth = prhand.getWidth();
	    mPRHeight = prhand.getHeight();
	    Bitmap prcent = getBitmapUsingPreviousSettings(R.drawable.pr_centre_day,true);
	    mPRCWidth = prcent.getWidth();
	    mPRCHeight = prcent.getHeight();
	    
	    Bitmap dates = getBitmapUsingPreviousSettings(R.drawable.dates_day,true);
	    mDatesHeight = dates.getHeight();
	    mDatesWidth = dates.getWidth();	
	    // Integer division, so a 1240 pixel strip gives 40 pixel rows.
	    mDateRowHeight = mDatesHeight/31;	
	    
	    Bitmap gmt = getBitmapUsingPreviousSettings(R.drawable.gmt_day,true);
	    mGMTHeight = gmt.getHeight();
	    mGMTWidth = gmt.getWidth();	    	
	    
		// Clear any cached images
		recycleImages();
		
		// The measuring bitmaps above were recycled just before this, and only their sizes are
		// kept.
		mContext.registerReceiver(mBatteryInfoReceiver, 
		        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		// The day or night table is chosen once for each initialiseScene call, not on every frame.
		checkBitmaps();
		
	    SharedPreferences prefs = mContext.getSharedPreferences(MainActivity.PREF_STORE, Context.MODE_PRIVATE);
	    
	    // A missing preference reads as 12, which gives an offset of 0.
	    mGMTOffset = prefs.getInt(MainActivity.PREF_GMT, 12);
	    mGMTOffset -= 12;
	}
	
	/**
	 * Uses only the last known network location; with no fix the day images are used.
	 */
	private void checkBitmaps()
	{
	    LocationManager locationManager;
	    String locationProvider = LocationManager.NETWORK_PROVIDER;
	    locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	    Location location = locationManager.getLastKnownLocation(locationProvider);
		if(location != null)
		{
		    int sunsetState = SunsetCalc.calculateTwilight(System.currentTimeMillis(),location.getLatitude(),location.getLongitude());
		    // 0 selects the day images, anything else the night images
		    if(sunsetState == 0)
		    	mBitmaps = DAY_IMAGES;
		    else
		    	mBitmaps = NIGHT_IMAGES;
		}
		else
			mBitmaps = DAY_IMAGES;
	}

	/**
	 * Exceptions are swallowed, so unregistering a receiver that was never registered fails
	 * silently.
	 */
	public void removeScene()
	{
		try
		{
			reset();
			if(mBatteryInfoReceiver != null)
				mContext.unregisterReceiver(mBatteryInfoReceiver);
		}
		catch(Exception e)
		{
		}
	}

	public void onTouchEvent(MotionEvent event)
	{
	}
	
	/**
	 * Recycles every tracked bitmap, including any still held by the cache, then empties the list.
	 */
	protected void recycleImages()
	{
		if(mImages != null)
		{
			for(Bitmap bitmap:mImages)
			{
				if(bitmap != null)
					bitmap.recycle();
			}
			mImages.clear();
		}		
	}
    
	/**
	 * Decodes the bounds only, then sets inSampleSize to the rounded ratio of the image's width,
	 * or height, to the view's. For example, 2000 pixels into 1080 gives round(1.85) = 2; an image
	 * that fits keeps 1.
	 */
	protected Bitmap getScaledImage(int drawable,boolean width,boolean recycle)
	{
	    // Turns off density scaling so that out sizes and decodes are in raw resource pixels.
	    mOptions.inTargetDensity = 0;
	    mOptions.inScaled = false;
	    mOptions.inSampleSize = 1;   		
		
	    // Get the dimensions of the bitmap
	    mOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(mContext.getResources(), drawable, mOptions);
	    
	    if(width)
	    {
		    // Determine how much to scale down the image
			if (mOptions.outWidth > mWidth)
		    {
		    	mOptions.inSampleSize = Math.round((float)mOptions.outWidth / mWidth);
		    }
	    }
	    else
	    {
			if (mOptions.outHeight > mHeight)
		    {
		    	mOptions.inSampleSize = Math.round((float)mOptions.outHeight / mHeight);
		    }	    	
	    }

	    // Decode bitmap with inSampleSize set
	    return getBitmapUsingPreviousSettings(drawable,recycle);
	}

	/**
	 * Decodes with whatever settings mOptions holds from earlier calls; on Honeycomb and later it
	 * first asks for a mutable bitmap and a reusable one.
	 */
	protected Bitmap getBitmapUsingPreviousSettings(int drawable,boolean recycle)
	{
        mOptions.inJustDecodeBounds = false;
        if (Utils.hasHoneycomb()) 
        {
            addInBitmapOptions(mOptions);
        }
        Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), drawable, mOptions);
        if(recycle)
        	mImages.add(b);
        return b;
	}
	
	/**
	 * @param options - BitmapFactory.Options with out* options populated
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void addInBitmapOptions(BitmapFactory.Options options) 
	{
	    // inBitmap only works with mutable bitmaps so force the decoder to
	    // return mutable bitmaps.
	    options.inMutable = true;

	    // Try and find a bitmap to use for inBitmap
	    Bitmap inBitmap = getBitmapFromReusableSet(options);

	    if (inBitmap != null) 
	    {
	        options.inBitmap = inBitmap;
	    }
	}
	   /**
	    * Get a bitmap from the reusable set if one exists.
	    *
	    * @param options - BitmapFactory.Options with out* options populated
	    * @return Bitmap drawable that can be reused for inBitmap
	    */
	   protected Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) 
	   {
	        // Takes the first mutable bitmap of the right size out of the set, dropping cleared or
	        // immutable entries while scanning.
	        Bitmap bitmap = null;
	        if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) 
	        {
	            final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
	            Bitmap item;
	            while (iterator.hasNext()) 
	            {
	                item = iterator.next().get();
	                if (null != item && item.isMutable()) 
	                {
	                    // Check to see it the item can be used for inBitmap
	                    if (canUseForInBitmap(item, options))
	                    {
	                        bitmap = item;
	                        // Remove from reusable set so it can't be used again
	                        iterator.remove();
	                        break;
	                    }
	                }
	                else 
	                {
	                    // Remove from the set if the reference has been cleared
	                    iterator.remove();
	                }
	            }
	        }
	        return bitmap;
	    }
	   
	   /**
	     * Return true if a bitmap can be reused inside another bitmap
	     * by using inBitmap
	     *
	     * @param candidate - Bitmap to check
	     * @param targetOptions - Options that have the out* value populated
	     * @return true if <code>candidate</code> can be used for inBitmap re-use with 
	     *         <code>targetOptions</code>
	     */
	   private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) 
	   {
		   
		   // The size must match exactly after sampling; an 800 by 600 image at sample size 2
		   // needs a 400 by 300 candidate.
		   int width = targetOptions.outWidth / targetOptions.inSampleSize;
		   int height = targetOptions.outHeight / targetOptions.inSampleSize;
		   return candidate.getWidth() == width && candidate.getHeight() == height;	               

	   }
	   
	   protected void addBitmapToMemoryCache(String key, Bitmap bitmap) 
	   {
	       // Keeps the bitmap stored under a key unless recycleImages has recycled it.
	       Bitmap cached = getBitmapFromMemCache(key);
	       if (cached == null || cached.isRecycled()) 
	       {
	           mMemoryCache.put(key, bitmap);
	       }
	   }

	   /**
	    * Returns null on a miss.
	    */
	   protected Bitmap getBitmapFromMemCache(String key) 
	   {
	       return mMemoryCache.get(key);
	   }
}
