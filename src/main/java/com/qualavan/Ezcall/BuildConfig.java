package com.qualavan.Ezcall;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
