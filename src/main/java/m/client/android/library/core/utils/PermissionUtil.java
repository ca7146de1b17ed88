/*
 * Checks the grant results that Android passes to a permission-request callback.
 */
package m.client.android.library.core.utils;

import android.content.pm.PackageManager;

public class PermissionUtil {
    /** True when every requested permission was granted (and there was at least one). */
    public static boolean verifyPermissions(int[] grantResults) {
        // A cancelled request delivers an empty array, and that counts as not granted.
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
