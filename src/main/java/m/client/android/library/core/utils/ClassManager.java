package m.client.android.library.core.utils;

import android.content.Context;

import org.json.JSONArray;

import m.client.android.library.core.common.CommonLibHandler;

/** Finds a screen class by its simple name in the packages of the plugins that the app manifest lists, then the app's. */
public class ClassManager {
    public static Class<?> getClass(Context context, String simpleName) {
        JSONArray plugins = CommonLibHandler.getInstance().g_morpheus_appmanifest == null ? null
                : CommonLibHandler.getInstance().g_morpheus_appmanifest.optJSONObject("manifest").optJSONArray("plugins");
        for (int i = 0; plugins != null && i <= plugins.length(); i++) {
            String pkg = i < plugins.length() ? plugins.optString(i).replaceAll("\\.[^.]*$", "") : context.getPackageName();
            try {
                return Class.forName(pkg + "." + simpleName);
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        PLog.e("ClassManager", "no class " + simpleName);
        return null;
    }
}
