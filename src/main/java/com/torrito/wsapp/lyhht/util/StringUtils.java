/*
 * Blank checks for strings: null, empty and whitespace-only text all count as blank.
 */
package com.torrito.wsapp.lyhht.util;

public class StringUtils {

    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }

    /**
     * 任一参数为空即返回true
     */
    public static boolean hasBlank(String... strs) {
        // Stops at the first blank value; with no arguments the loop never runs and the answer is
        // false.
        for (String str : strs) {
            if (!isNotBlank(str)) {
                return true;
            }
        }
        return false;
    }
}
