/*
 * Static wrappers over android.util.Log that write every level under the one tag mcore.
 * String.valueOf turns a null message into the text "null", so these methods never pass null to
 * Log.
 */
package m.client.android.library.core.utils;

import android.util.Log;

/** Untagged framework log. */
public class Logger {
    private static final String TAG = "mcore";

    public static void i(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }

    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void w(String msg) { Log.w(TAG, String.valueOf(msg)); }

    public static void v(String msg) { Log.v(TAG, String.valueOf(msg)); }

    public static void versionInfo(String name, String version, String date) {
        // For example, name core, version 2 and date d log "core v2 (d)".
        Log.i(TAG, name + " v" + version + " (" + date + ")");
    }
}
