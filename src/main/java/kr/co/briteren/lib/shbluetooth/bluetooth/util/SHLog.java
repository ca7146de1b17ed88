/*
 * Sends the lock library's debug messages to Logcat; String.valueOf writes a null message as the
 * text null.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.util;

import android.util.Log;

/** The lock library's debug log. */
public class SHLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
