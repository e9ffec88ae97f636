/*
 * Writes info and error lines to logcat under one fixed tag. A caller's tag or extra values are
 * folded into the message text.
 */
package com.midatec.omni.logger;

import android.util.Log;

import java.util.Arrays;

/**
 * The RTC wrappers' log, written to logcat under the tag "omni".
 */
public class Logger {
    private static final String TAG = "omni";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void i(String tag, String message) {
        // The caller's tag becomes a prefix of the message, so i("net", "up") logs "net: up" under
        // the tag omni.
        Log.i(TAG, tag + ": " + message);
    }

    /**
     * The values are written after the message.
     */
    public static void i(String message, Object... values) {
        // Arrays.toString renders each value with its toString, so i("join", 1, "a") logs "join
        // [1, a]". A call with exactly one String value picks the two-string overload instead.
        Log.i(TAG, message + " " + Arrays.toString(values));
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
