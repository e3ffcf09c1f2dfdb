package com.galsadex.mRescue;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
