package org.renralor.android.g4partner.util;

import android.util.Log;

/**
 * Log shortcuts under one tag. Messages may be null (many callers pass e.getMessage()).
 */
public class Logger {

    private static final String TAG = "g4partner";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
