package com.telvevel.gundam.wingzero;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
