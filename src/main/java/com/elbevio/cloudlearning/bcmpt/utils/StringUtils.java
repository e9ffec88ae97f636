/*
 * Treats null and zero-length text alike; whitespace-only text counts as non-empty.
 */
package com.elbevio.cloudlearning.bcmpt.utils;

public class StringUtils {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
