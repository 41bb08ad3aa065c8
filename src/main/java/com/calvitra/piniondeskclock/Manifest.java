package com.calvitra.piniondeskclock;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Name of the permission needed to set the wallpaper.
     */
    public static final class permission {
        public static final String SET_WALLPAPER="android.permission.SET_WALLPAPER";
    }
}
