package com.hp.newsstand;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
