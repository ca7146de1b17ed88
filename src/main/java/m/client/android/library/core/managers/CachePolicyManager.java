/*
 * Package-private holder of a process-wide cleared flag and a reader of the stored CACHE_ENABLE
 * setting.
 */
package m.client.android.library.core.managers;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.utils.CommonLibUtil;

/** Whether pages may use the browser cache (stored CACHE_ENABLE), told to the first page once. */
class CachePolicyManager {
    /**
     * Static, so one value is shared for the life of the process; access isn't synchronized.
     */
    private static boolean cleared = false;

    static boolean isCleared() {
        return cleared;
    }

    static void setCleared(boolean value) {
        cleared = value;
    }

    static boolean isCacheEnabled() {
        // parseBoolean is true only for "true" in any letter case, so a missing setting or any
        // other text means disabled.
        return Boolean.parseBoolean(CommonLibUtil.getVariableFromStorage("CACHE_ENABLE",
                CommonLibHandler.getInstance().getApplicationContext()));
    }
}
