/*
 * Thin wrappers over android.util.Log; d always uses the fixed tag "LogUtil", while i and e take
 * the caller's tag.
 */
package com.garrora.xes.app.common.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
