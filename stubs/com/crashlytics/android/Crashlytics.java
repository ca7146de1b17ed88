/*
 * Stand-in for the Crashlytics crash-reporting SDK (com.crashlytics.android), a monitoring service that can't be
 * had here: what the app reports is written to the log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
