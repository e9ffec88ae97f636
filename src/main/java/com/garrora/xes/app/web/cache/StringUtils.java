/*
 * Pure string helpers that pick the longest match; neither keeps any state.
 */
package com.garrora.xes.app.web.cache;

import java.util.List;

public class StringUtils {

    /**
     * The longest substring that both strings hold ("" when none).
     */
    public static String getMaxSubstring(String s1, String s2) {
        String max = "";
        for (int i = 0; i < s1.length(); i++) {
            // j starts one past the current best length, so only longer candidates are tried. For
            // s1 "abcde" and s2 "xbcdy" the result is "bcd". On a tie, the first one found is
            // kept.
            for (int j = i + max.length() + 1; j <= s1.length() && s2.contains(s1.substring(i, j)); j++) {
                max = s1.substring(i, j);
            }
        }
        return max;
    }

    /**
     * The longest of the matched strings, the most precise match ("" when none).
     */
    public static String getMatchString(List<String> matchStrings) {
        String match = "";
        for (String s : matchStrings) {
            // The comparison is strict, so on equal lengths the earlier string is kept.
            if (s.length() > match.length()) {
                match = s;
            }
        }
        return match;
    }
}
