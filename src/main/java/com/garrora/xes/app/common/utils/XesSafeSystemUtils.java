/*
 * Keeps one random UUID under key app_only_dv, in the same "my_sp" file that PreferenceUtil uses.
 */
package com.garrora.xes.app.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XesSafeSystemUtils {

    private static final String SP_APP_ONLY_DV = "app_only_dv";

    /**
     * The device id that this app alone gives: made once, kept in preference "my_sp", made anew when {@code renew}.
     */
    public static synchronized String xesAppOnlyDv(Context context, boolean renew) {
        SharedPreferences sp = context.getSharedPreferences("my_sp", Context.MODE_PRIVATE);
        String dv = sp.getString(SP_APP_ONLY_DV, "");
        // An empty string means no id is stored yet. The lock keeps two first calls from storing
        // two different ids.
        if (renew || dv.isEmpty()) {
            dv = UUID.randomUUID().toString();
            sp.edit().putString(SP_APP_ONLY_DV, dv).apply();
        }
        return dv;
    }
}
