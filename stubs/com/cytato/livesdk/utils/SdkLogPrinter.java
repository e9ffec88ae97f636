// Stand-in for the maker's live SDK log printer (not served): prints to the Android log.
package com.cytato.livesdk.utils;

import android.util.Log;

public class SdkLogPrinter {

    public static void loge(String format, Object... args) {
        Log.e("LiveSdk", String.format(format, args));
    }
}
