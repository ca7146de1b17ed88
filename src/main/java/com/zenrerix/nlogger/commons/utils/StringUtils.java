/*
 * Small null-safe string helpers: ensureSuffix("a", "/") gives "a/", and "a/" stays as it is.
 */
package com.zenrerix.nlogger.commons.utils;

public class StringUtils {
    public static boolean isNullOrEmpty(final String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The text with the suffix at its end, added when missing; null stays null.
     */
    public static String ensureSuffix(final String text, final String suffix) {
        return text == null || text.endsWith(suffix) ? text : text + suffix;
    }
}
