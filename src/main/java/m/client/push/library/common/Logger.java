/*
 * Writes the push library's info messages under one shared log tag.
 */
package m.client.push.library.common;

import android.util.Log;

/** The push library's log. */
public class Logger {
    private static final String TAG = "PushLibrary";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
