package com.zalbevan.android.app.sportsnews;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zalbevan.android.app.nba.nuggetsnews";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "nbaNuggets";
    public static final int VERSION_CODE = 27;
    public static final String VERSION_NAME = "4.1.0";
}
