package com.quataro.tkozove;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
