/*
 * Searches the activities declared in the app's manifest and loads the first one whose fully
 * qualified name ends in '.' plus the given simple name. Returns null when none matches or the
 * lookup fails.
 */
package m.client.android.library.core.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

/** Finds the activity class that the app declares under a simple name (plugins start screens they don't import). */
public class ClassManager {
    public static Class<?> getClass(Context context, String simpleName) {
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo activity : activities == null ? new ActivityInfo[0] : activities) {
                // The leading dot keeps "Main" from matching a class named "OtherMain"; if two
                // packages declare the same simple name, manifest order decides.
                if (activity.name.endsWith("." + simpleName)) {
                    return Class.forName(activity.name);
                }
            }
        } catch (Exception e) {
            PLog.printTrace(e);
        }
        return null;
    }
}
