/*
 * Each getter formats the current clock time with its own pattern, in the default time zone.
 */
package com.elbevio.cloudlearning.classlearn.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Parts of today's date, as "2024", "03", "07". */
public class TimeUtils {

    public static String getCurrentYear() {
        return today("yyyy");
    }

    public static String getCurrentMonth() {
        return today("MM");
    }

    public static String getCurrentDay() {
        return today("dd");
    }

    private static String today(String pattern) {
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
