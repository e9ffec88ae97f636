/*
 * One default Gson shared by the whole app; Gson instances are thread-safe.
 */
package com.garrora.xes.app.common.utils;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }
}
