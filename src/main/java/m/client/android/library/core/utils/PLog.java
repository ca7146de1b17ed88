/*
 * Static wrappers over android.util.Log with a tag chosen by the caller; each one turns a null
 * message into "null" through String.valueOf. printTrace logs any throwable at error level under
 * the tag PLog, with its stack trace attached.
 */
package m.client.android.library.core.utils;

import android.util.Log;

/** Tagged framework log. */
public class PLog {
    public static void v(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }

    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }

    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void e(String tag, String msg, Throwable t) { Log.e(tag, String.valueOf(msg), t); }

    public static void printTrace(Throwable t) { Log.e("PLog", String.valueOf(t), t); }
}
