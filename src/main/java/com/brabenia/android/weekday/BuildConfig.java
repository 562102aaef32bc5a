package com.brabenia.android.weekday;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
