package com.dy.rcp;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
