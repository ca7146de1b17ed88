/*
 * Returns a new random version-4 UUID as its 36-character hyphenated text.
 */
package com.zenrerix.nlogger.commons.utils;

import java.util.UUID;

public class RandomUtils {
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
