/*
 * Caches one PushDbOpenHelper keyed by the application context. A call with a different
 * application context replaces it, and synchronized keeps concurrent first calls from creating two
 * helpers.
 */
package com.telletra.spb_android.db;

import android.content.Context;

/** Access to the app's push-message store: one helper for the application. */
public class DBUtils {
    private static Context owner;
    private static PushDbOpenHelper helper;

    public static synchronized PushDbOpenHelper getDbOpenHelper(Context context) {
        if (owner != context.getApplicationContext()) {
            owner = context.getApplicationContext();
            helper = new PushDbOpenHelper(owner);
        }
        return helper;
    }
}
