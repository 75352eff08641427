package com.data.wtfclientproject;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
