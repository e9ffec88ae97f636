/*
 * Sets one option on a passed-in WebSettings and keeps no state.
 */
package com.garrora.xes.app.web.utils;

import com.tencent.smtt.sdk.WebSettings;

public class SettingsUtil {

    /**
     * Turns JavaScript on.
     */
    public static void setJE(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
    }
}
