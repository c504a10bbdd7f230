package com.lantatix.musicB;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
