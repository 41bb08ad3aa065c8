package com.calvitra.piniondeskclock;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
