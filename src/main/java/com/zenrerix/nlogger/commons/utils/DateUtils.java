/*
 * Wall-clock millisecond helpers. intervalSince(now() - 1500) gives about 1500, and the result can
 * be negative if the clock moves back.
 */
package com.zenrerix.nlogger.commons.utils;

public class DateUtils {
    /**
     * Milliseconds since the epoch.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds from then (a now() value) until now.
     */
    public static long intervalSince(final long then) {
        return now() - then;
    }
}
