package com.telletra.spb_android.db;

import android.content.Context;

/** Access to the app's push-message store. */
public class DBUtils {
    public static PushDbOpenHelper getDbOpenHelper(Context context) {
        return new PushDbOpenHelper(context.getApplicationContext());
    }
}
