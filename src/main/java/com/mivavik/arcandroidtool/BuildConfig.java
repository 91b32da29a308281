package com.mivavik.arcandroidtool;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
