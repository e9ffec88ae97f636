/*
 * Writes every message to logcat under the one tag "OmniLog" at info, warning or error level; the
 * level argument is taken but never used.
 */
package com.bribetix.utils;

import android.util.Log;

/**
 * The SDK's log, written to logcat.
 */
public class OmniLog {

    private static final String TAG = "OmniLog";

    public static void i(String message, int level) {
        Log.i(TAG, message);
    }

    public static void w(String message, int level) {
        Log.w(TAG, message);
    }

    public static void e(String message, int level) {
        Log.e(TAG, message);
    }
}
