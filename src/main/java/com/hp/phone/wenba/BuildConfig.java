package com.hp.phone.wenba;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
