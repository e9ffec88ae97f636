package com.elbevio.basedatasupport.asm;

import android.app.Activity;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the click and page tracking hooks of the tracking SDK (not served): logs each hook.
 * While {@link #trackSwitch} is on, screens only report clicks here and do nothing else.
 */
public class MethodAgent {
    private static final String TAG = "MethodAgent";

    public static boolean trackSwitch;

    public static void onViewClicked(View view) {
        Log.i(TAG, "click " + view.getId());
    }

    public static void visualizedOnViewClicked(View view) {
        Log.i(TAG, "visualized click " + view.getId());
    }

    public static void ActivityManager(Activity activity, int state) {
        Log.i(TAG, "page " + activity.getClass().getSimpleName() + " " + state);
    }
}
