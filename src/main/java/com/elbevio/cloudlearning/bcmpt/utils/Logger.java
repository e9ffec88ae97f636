/*
 * Writes verbose-level messages to logcat under one fixed tag.
 */
package com.elbevio.cloudlearning.bcmpt.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "bcmpt";

    public static void v(String message) {
        Log.v(TAG, message);
    }
}
