/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.zalbevan.android.app.sportsnews;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalbevan.android.app.nba.nuggetsnews.permission.C2D_MESSAGE";
    }
}
