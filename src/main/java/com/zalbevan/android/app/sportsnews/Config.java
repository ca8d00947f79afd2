/*
 * Two compile-time log flags, both copied from BuildConfig.DEBUG.
 */
package com.zalbevan.android.app.sportsnews;

/**
 * Log switches. Both follow the build type, so a release build logs nothing.
 */
public final class Config {
	public static final boolean DEBUG = BuildConfig.DEBUG;
	public static final boolean INFO = BuildConfig.DEBUG;
}
