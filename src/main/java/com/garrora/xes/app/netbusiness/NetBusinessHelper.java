/*
 * getContext returns null until init has run, and PreferenceUtil's context-free reads depend on
 * it.
 */
package com.garrora.xes.app.netbusiness;

import android.content.Context;

/**
 * Holds the application context, set by the app's start.
 */
public class NetBusinessHelper {

    private static Context context;

    public static void init(Context context) {
        // The application context is stored instead of the one passed, so no activity is held
        // beyond its life.
        NetBusinessHelper.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
