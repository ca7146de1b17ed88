/*
 * Wraps android.util.Log; String.valueOf turns a null message into the text "null", so callers may
 * pass null.
 */
package com.zenrerix.nlogger.commons;

import android.util.Log;

/**
 * The library's log lines, written to logcat under the tag "NLogger".
 */
public class ConsoleLog {
    private static final String TAG = "NLogger";

    public static void debug(final String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(final String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
