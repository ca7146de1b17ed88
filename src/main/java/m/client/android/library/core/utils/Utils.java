/*
 * Stateless helpers: resource id lookup, JSON and URL string handling, MIME and EXIF queries,
 * cache clearing, dialog theming and building share intents. PathUtils relies on
 * getFileNameFromUrl to drop the query and fragment from page URLs.
 */
package m.client.android.library.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.ExifInterface;
import android.view.ContextThemeWrapper;
import android.webkit.MimeTypeMap;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    /** The id of a resource looked up by type and name in the app package; 0 when there is none. */
    public static int getDynamicID(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getJsonObjectToString(JSONObject json, String key, String def) {
        // Gives def when json is null, when the key is absent or when its value is JSON null;
        // otherwise it gives the value coerced to a string.
        return json != null && json.has(key) && !json.isNull(key) ? json.optString(key, def) : def;
    }

    public static String getMimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        // Lower-casing lets photo.JPG resolve like photo.jpg, to image/jpeg.
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        // Unknown or missing extensions fall back to text/html, so a path without an extension is
        // treated as HTML.
        return type == null ? "text/html" : type;
    }

    /** The rotation in degrees that the image's EXIF orientation asks for. */
    public static int getImageExifOrientation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                // Flipped and transposed orientations also give 0; only pure rotations are
                // reported.
                default: return 0;
            }
        } catch (Exception e) {
            // A missing or unreadable file reports no rotation instead of failing.
            return 0;
        }
    }

    /** The file path of a URL: without "file://", query and fragment. */
    public static String getFileNameFromUrl(String url) {
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        int cut = path.indexOf('?');
        path = cut < 0 ? path : path.substring(0, cut);
        cut = path.indexOf('#');
        return cut < 0 ? path : path.substring(0, cut);
    }

    public static void clearCache(Context context) {
        // listFiles gives null when the cache dir can't be listed. Only its top-level entries are
        // passed to removeFile.
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                FileIoUtil.removeFile(file.getAbsolutePath());
            }
        }
    }

    public static Context getTheme(Activity activity) {
        // Dialogs built from the returned context use the device default light alert theme.
        return new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    /** One intent per activity of the given packages that handles action/type. */
    public static List<Intent> getShareIntent(Context context, String action, String type, List<String> packages) {
        List<Intent> intents = new ArrayList<>();
        Intent query = new Intent(action);
        query.setType(type);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(query, 0)) {
            // A null package list keeps every matching activity.
            if (packages == null || packages.contains(info.activityInfo.packageName)) {
                Intent intent = new Intent(action);
                intent.setType(type);
                // Naming the exact activity makes each intent explicit, so it goes to that one
                // activity.
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                intents.add(intent);
            }
        }
        return intents;
    }

    /** Turns a JSON text that arrived quoted and escaped ("{\"a\":1}") back into plain JSON. */
    public static String convertStandardJSONString(String data) {
        String json = data.trim();
        if (json.length() > 1 && json.startsWith("\"") && json.endsWith("\"")) {
            json = json.substring(1, json.length() - 1);
        }
        // Example: "{\"a\":1}" with its outer quotes first loses them; then \" becomes " and \\
        // becomes \, giving {"a":1}.
        return json.replace("\\\"", "\"").replace("\\\\", "\\");
    }
}
