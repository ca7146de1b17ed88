/*
 * Checks the system's running-process list for this app's process and reports whether it is in the
 * foreground.
 */
package m.client.push.library.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class PushUtils {
    /** True while this app's process runs in the foreground (a push is then ACTIVE, else BACKGROUND). */
    public static boolean isRunningPushApps(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // The system may give no list, and that counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches the process named exactly like the package, so only the app's main process
            // is considered.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // Not listed means not running, so not in the foreground.
        return false;
    }
}
