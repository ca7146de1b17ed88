/*
 * Static helpers shared across the framework, whose only state is two in-memory variable maps.
 * Variables live in ConcurrentHashMaps for the life of the process. Storage, user config and
 * config values live in three separate private SharedPreferences files, and the storage file can
 * be encrypted through AESUtil. Orientation and animation names map to platform constants and to
 * resource ids found by name through Utils.getDynamicID. Media helpers turn a picked Uri into a
 * file path and a JSON description, and the socket helpers pick the factory for a connection.
 */
package m.client.android.library.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import m.client.android.library.core.customview.MPWebView;
import m.client.android.library.core.networks.http.EasyX509TrustManager;
import m.client.android.library.core.view.MainActivity;

/** Framework helpers: variables and stored settings, resources, orientation, animations, loading progress. */
public class CommonLibUtil {
    /**
     * Names of the three SharedPreferences files; each keeps its own keys, so one key can hold a
     * different value in each.
     */
    private static final String STORAGE = "mcore_storage";
    private static final String USER_CONFIG = "mcore_user_config";
    private static final String CONFIG = "mcore_config";
    /** Action types of a page move, by their index. */
    private static final String[] ACTION_TYPES = {"NEW_SCR"};

    /**
     * Plain and session values sit in separate maps, so a key set with and without useSession
     * holds two independent values.
     */
    private static final Map<String, String> variables = new ConcurrentHashMap<>();
    private static final Map<String, String> sessionVariables = new ConcurrentHashMap<>();

    // ---- in-memory variables ------------------------------------------------------------------

    public static void setVariable(String key, String value) {
        setVariable(key, value, false);
    }

    /** Keeps a value for the run of the app; useSession keeps it among the session values (cookies). */
    public static void setVariable(String key, String value, boolean useSession) {
        Map<String, String> map = useSession ? sessionVariables : variables;
        // A null value removes the key, because ConcurrentHashMap cannot store null; a later
        // getVariable then returns "".
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    /** The value, or "" when none is set. */
    public static String getVariable(String key) {
        return getVariable(key, false);
    }

    public static String getVariable(String key, boolean useSession) {
        // A null key throws NullPointerException from ConcurrentHashMap.get.
        String value = (useSession ? sessionVariables : variables).get(key);
        return value == null ? "" : value;
    }

    public static String getSessionKey(Context context) {
        return "MCORE_SESSION_COOKIE";
    }

    // ---- stored values ------------------------------------------------------------------------

    private static SharedPreferences prefs(Context context, String name) {
        // MODE_PRIVATE makes the file readable only by this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getVariableFromStorage(String key, Context context) {
        return prefs(context, STORAGE).getString(key, "");
    }

    /** A stored value; encrypted values (stored with AESUtil) come back decrypted, or "" when they can't be. */
    public static String getVariableFromStorage(String key, Context context, boolean encrypted) {
        String value = getVariableFromStorage(key, context);
        // An empty value means either nothing stored or an empty value stored, and is returned as
        // is without trying to decrypt.
        if (!encrypted || value.isEmpty()) {
            return value;
        }
        try {
            // Each call builds a new AESUtil and so derives the key again; a value encrypted under
            // another package or device fails here and yields "".
            return new AESUtil(context).decrypt(value);
        } catch (Exception e) {
            PLog.printTrace(e);
            return "";
        }
    }

    /** A stored encrypted value as it is kept. */
    public static String getVariableFromStorageEncValue(String key, Context context) {
        return getVariableFromStorage(key, context);
    }

    /** Stores a value, encrypted with AESUtil when asked (read back with getVariableFromStorage(key, context, true)). */
    public static void setVariableToStorage(String key, String value, Context context, boolean encrypted) {
        try {
            // commit writes synchronously, unlike apply in the other setters, so the value is on
            // disk when this returns. If encryption throws, for example on a null value, nothing
            // is written.
            prefs(context, STORAGE).edit().putString(key, encrypted ? new AESUtil(context).encrypt(value) : value).commit();
        } catch (Exception e) {
            PLog.printTrace(e);
        }
    }

    public static void removeVariableToStorage(String key, Context context, boolean encrypted) {
        prefs(context, STORAGE).edit().remove(key).apply();
    }

    public static void setUserConfigInfomation(String key, String value, Context context) {
        prefs(context, USER_CONFIG).edit().putString(key, value).apply();
    }

    public static String getUserConfigInfomation(String key, Context context) {
        return prefs(context, USER_CONFIG).getString(key, "");
    }

    public static String getConfigInfomation(String key, Context context) {
        return prefs(context, CONFIG).getString(key, "");
    }

    // ---- resources and screen -----------------------------------------------------------------

    public static String getResourceString(Context context, String name) {
        int id = Utils.getDynamicID(context, "string", name);
        // A resource is loaded only for a positive id, so an unknown name gives "" instead of a
        // Resources exception.
        return id > 0 ? context.getString(id) : "";
    }

    /** 1 portrait, 2 landscape, 3 sensor, 4 sensor landscape, 5 sensor portrait, 0 unspecified. */
    public static int getOrientation(String orientType) {
        // The match is case-sensitive, so "port" falls to the default and gives 0.
        if (orientType == null) {
            return 0;
        }
        switch (orientType) {
            case "PORT": return 1;
            case "LAND": return 2;
            case "SENSOR": return 3;
            case "SENSOR_LAND": return 4;
            case "SENSOR_PORT": return 5;
            default: return 0;
        }
    }

    public static void setOrientation(Activity activity, String orientType) {
        // This array is indexed by getOrientation's result, so its order must follow that switch;
        // for example "LAND" gives index 2, SCREEN_ORIENTATION_LANDSCAPE.
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT};
        activity.setRequestedOrientation(orientations[getOrientation(orientType)]);
    }

    public static int getActionType(String actionType) {
        for (int i = 0; i < ACTION_TYPES.length; i++) {
            if (ACTION_TYPES[i].equals(actionType)) {
                return i;
            }
        }
        // Unknown or null types give -1, and getActionTypeString turns -1 back into "".
        return -1;
    }

    public static String getActionTypeString(int actionType) {
        return actionType >= 0 && actionType < ACTION_TYPES.length ? ACTION_TYPES[actionType] : "";
    }

    /** The animation pair core_<type>_in / core_<type>_out, e.g. SLIDE_RIGHT; DEFAULT and unknown types give 0. */
    private static int[] animations(Context context, String aniType) {
        // toLowerCase matches the upper-case type to resource naming. String.valueOf turns a null
        // type into "null", so no resource is found instead of an exception being thrown.
        String base = "core_" + String.valueOf(aniType).toLowerCase();
        return new int[] {Utils.getDynamicID(context, "anim", base + "_in"), Utils.getDynamicID(context, "anim", base + "_out")};
    }

    public static void activityAnimation(String aniType, Activity activity) {
        int[] anim = animations(activity, aniType);
        // The transition is replaced only when both resources exist; otherwise the platform
        // default stays.
        if (anim[0] > 0 && anim[1] > 0) {
            activity.overridePendingTransition(anim[0], anim[1]);
        }
    }

    public static void setTabPageAnimation(MainActivity activity, ViewFlipper flipper, String aniType, MPWebView webView, int index) {
        int[] anim = animations(activity, aniType);
        // A missing resource sets null, which clears any animation left on this flipper by an
        // earlier call.
        flipper.setInAnimation(anim[0] > 0 ? AnimationUtils.loadAnimation(activity, anim[0]) : null);
        flipper.setOutAnimation(anim[1] > 0 ? AnimationUtils.loadAnimation(activity, anim[1]) : null);
    }

    public static void showLoadingProgress(Activity activity) {
        // The dialog is shown only when the global g_bShowProgressDialog flag is on and the
        // activity is a MainActivity, which keeps a reference to it.
        if (activity instanceof MainActivity && m.client.android.library.core.common.CommonLibHandler.getInstance().g_bShowProgressDialog) {
            LoadingProgressDialog dialog = new LoadingProgressDialog(activity);
            ((MainActivity) activity).setLoadingProgressDialog(dialog);
            dialog.show();
        }
    }

    public static void hideLoadingProgress(Activity activity) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setLoadingProgressDialog(null);
        }
    }

    // ---- media --------------------------------------------------------------------------------

    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        // Queries the DATA column. A provider that returns no row, a null value or an exception
        // falls through to uri.getPath(), and try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            PLog.printTrace(e);
        }
        // Fallback: the path part of the URI, which for a file URI is the file path itself.
        return uri.getPath();
    }

    /** One file entry {source, alias, path, size, created, updated, name, type} for the picked media. */
    public static JSONArray getJSONdata(Context context, Uri uri, String mediaType) {
        JSONArray files = new JSONArray();
        String path = getRealPathFromURI(context, uri);
        File file = path == null ? null : new File(path);
        // When no file exists on disk, the result is an empty array, not an error.
        if (file == null || !file.exists()) {
            return files;
        }
        try {
            // created and updated both come from lastModified, since File gives no creation time;
            // the format is fourteen digits, year down to seconds.
            String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(file.lastModified()));
            JSONObject item = new JSONObject();
            item.put("source", file.getAbsolutePath());
            item.put("alias", IOUtils.getSchemeFromFullpath(file.getAbsolutePath()));
            item.put("path", IOUtils.getRelativePathFromFullpath(file.getAbsolutePath()));
            item.put("size", String.valueOf(file.length()));
            item.put("created", date);
            item.put("updated", date);
            item.put("name", file.getName());
            String mime = Utils.getMimeType(path);
            // A mime type starting with video/ or image/ overrides the caller's mediaType; any
            // other type keeps it.
            item.put("type", mime.startsWith("video/") ? "MOVIE" : mime.startsWith("image/") ? "PHOTO" : mediaType);
            files.put(item);
        } catch (Exception e) {
            PLog.printTrace(e);
        }
        return files;
    }

    /** Writes <video>.jpg beside the video; returns its path or null. */
    public static String createVideoThumbnail(Context context, String videoPath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        // Cuts at the last dot, so /a/clip.mp4 becomes /a/clip.jpg; a path without a dot just gets
        // .jpg appended.
        String thumbPath = videoPath.substring(0, videoPath.lastIndexOf('.') < 0 ? videoPath.length() : videoPath.lastIndexOf('.')) + ".jpg";
        try (FileOutputStream out = new FileOutputStream(thumbPath)) {
            // Writes JPEG at quality 90, and try-with-resources closes the stream before the path
            // is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return thumbPath;
        } catch (Exception e) {
            PLog.printTrace(e);
            return null;
        }
    }

    // ---- sockets ------------------------------------------------------------------------------

    /** A process-wide factory that wins over the per-URL one; none is set. */
    public static SocketFactory getSocketFactory() {
        return null;
    }

    /** Plain for http; for https, TLS (1.2 when asked) checked by EasyX509TrustManager, which honours self_certificated. */
    public static SocketFactory getSocketFactory(URL url, boolean isTLSv1_2Upgrade) {
        // Only the exact protocol "http" gets plain sockets; a null url or any other protocol
        // falls through to the TLS branch.
        if (url != null && "http".equals(url.getProtocol())) {
            return PlainSocketFactory.getSocketFactory();
        }
        try {
            // "TLSv1.2" asks for that specific protocol version, while "TLS" lets the provider
            // choose.
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance(isTLSv1_2Upgrade ? "TLSv1.2" : "TLS");
            // Null key managers and a null random source mean the platform defaults are used for
            // them.
            context.init(null, new javax.net.ssl.TrustManager[] {new EasyX509TrustManager(null)}, null);
            return new SSLSocketFactory(context.getSocketFactory());
        } catch (Exception | LinkageError e) {
            PLog.printTrace(e);
            // Any failure, including a missing class (LinkageError), falls back to the library's
            // default SSLSocketFactory.
            return SSLSocketFactory.getSocketFactory();
        }
    }
}
