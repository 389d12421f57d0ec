/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which no registry serves: with no
 * crash-report service here, log lines and caught exceptions go to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Caught exception", throwable);
    }
}
