/*
 * True when the device runs API level 11 (Honeycomb) or newer.
 */
package com.calvitra.piniondeskclock;

import android.os.Build;

/**
 * Checks of the platform version
 */
public class Utils {

    public static boolean hasHoneycomb() {
	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
