/*
 * Reads the app's package name and version, and the device's OS release, model, build id and
 * default locale. userAgent() packs them into one string and info() into "nth_" keys; info()
 * builds a HashMap, so its keys come in no fixed order. Both use appVersion(), which gives "" when
 * the version name is null or the package cannot be found.
 */
package com.zenrerix.nlogger.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The device and app facts sent with each log: the user agent and the info cookies.
 */
public class SystemManager {
    private final Context context;

    public SystemManager(final Context context) {
        this.context = context;
    }

    public String userAgent() {
        // With package P, version 1.0 and release 14 this reads "P/1.0 (Linux; Android 14; MODEL
        // Build/ID)", where MODEL and ID are the device's Build values.
        return String.format("%s/%s (Linux; Android %s; %s Build/%s)", context.getPackageName(), appVersion(),
                Build.VERSION.RELEASE, Build.MODEL, Build.ID);
    }

    public Map<String, String> info() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("nth_os", "android");
        info.put("nth_os_ver", Build.VERSION.RELEASE);
        info.put("nth_model", Build.MODEL);
        info.put("nth_app_id", context.getPackageName());
        info.put("nth_app_ver", appVersion());
        info.put("nth_lang", Locale.getDefault().toString());
        return info;
    }

    private String appVersion() {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
