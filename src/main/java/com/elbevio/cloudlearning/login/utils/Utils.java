/*
 * Adds date getters that forward to TimeUtils; the capture and blur helpers come from the parent
 * class and can be called through this name too.
 */
package com.elbevio.cloudlearning.login.utils;

import com.elbevio.cloudlearning.classlearn.util.TimeUtils;

/** The login module's name for the classlearn {@link com.elbevio.cloudlearning.classlearn.util.Utils} and its dates. */
public class Utils extends com.elbevio.cloudlearning.classlearn.util.Utils {

    public static String getCurrentYear() {
        return TimeUtils.getCurrentYear();
    }

    public static String getCurrentMonth() {
        return TimeUtils.getCurrentMonth();
    }

    public static String getCurrentDay() {
        return TimeUtils.getCurrentDay();
    }
}
