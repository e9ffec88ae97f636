/*
 * Boolean reads and writes on private SharedPreferences files. getBoolFalse and isSaasApp use the
 * application context held by NetBusinessHelper, so NetBusinessHelper.init must run before them.
 */
package com.garrora.xes.app.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrora.xes.app.netbusiness.NetBusinessHelper;

/**
 * Values kept in SharedPreferences; the calls without a file name use "my_sp".
 */
public class PreferenceUtil {

    private static final String SP_NAME = "my_sp";
    private static final String SP_SAAS_APP = "is_saas_app";

    public static boolean isSaasApp() {
        // Reads false until true is stored under is_saas_app.
        return getBoolFalse(SP_SAAS_APP);
    }

    public static boolean getBoolFalse(String key) {
        return sp(NetBusinessHelper.getContext(), SP_NAME).getBoolean(key, false);
    }

    public static boolean getBoolTrue(Context context, String spName, String key) {
        // Unlike getBoolFalse, an absent key here reads as true.
        return sp(context, spName).getBoolean(key, true);
    }

    public static void put(Context context, String spName, String key, boolean value) {
        // apply writes to disk in the background, and the new value is readable from this
        // SharedPreferences at once.
        sp(context, spName).edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences sp(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }
}
