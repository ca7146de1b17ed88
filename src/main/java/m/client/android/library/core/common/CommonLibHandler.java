/*
 * Keeps the framework's process-wide settings in one lazily created instance, filled from the
 * manifest asset. These cover app identity, web dir, start page and activity, flags, and one entry
 * per HTTP server. getInstance and processAppInit load the manifest when it has not been read yet.
 * processAppInit then records device values and launch data and opens the start page.
 * requestDataUsingNetworkInfo uses the server table to create a server's manager class and call
 * its requestData by reflection.
 */
package m.client.android.library.core.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.FileUtil;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.AbstractActivity;

/**
 * The framework's globals, filled from the app manifest (asset app_manifest.json), and the app start.
 */
public class CommonLibHandler {
    private static final String CLASS_TAG = "CommonLibHandler";
    /** The asset that holds the app manifest. */
    public static final String APP_MANIFEST_ASSET = "app_manifest.json";

    private static CommonLibHandler instance;

    public boolean willMoveOtherActivity = false;
    public boolean g_bIsDiaplayStackInfo = false;
    public boolean g_bIsSelfCertificated = false;
    public boolean g_bShowProgressDialog = false;
    public boolean m_bIsOldVersion = false;
    public boolean isNotPageLoadFinished = true;
    public boolean startPageUpdateFlag = false;

    public int g_nPageLoadStatus = 0;
    public int g_nPort = 0;

    public String g_strAddUserAgent = "";
    public String g_strHTMLDirForWeb = "";
    public String g_strStartPageName = "";
    public String g_strStartOrientation = "";
    public String g_strStartActivity = "";
    public String g_strExtWNIClassPackageName = "";
    public String g_strNetworkDataType = "";
    public String g_strAppVersion = "";
    public String g_strAppName = "";
    public String g_strAppID = "";
    public String g_strDeviceOsVersion = "";
    public String g_strAppSystemName = "Android";
    public String g_strDeviceID = "";
    public String g_strDeviceModelName = "";

    /**
     * The parsed manifest root. It stays null until a load succeeds, and getInstance and
     * processAppInit test it.
     */
    public JSONObject g_morpheus_appmanifest = null;

    /** Per server name: NAME, ADDRESS, NETWORK_MANAGER and, where the manifest gives them, ENCODING, TIMEOUT, RESOURCEUPDATEURI. */
    public HashMap<String, HashMap<String, String>> netConnInfos = new HashMap<>();

    private Context applicationContext;
    private String backParameter = "";
    private boolean onOpenFlag = false;
    private boolean powerSaveMode = false;
    /**
     * A CopyOnWriteArrayList lets readers iterate while others add. getLoadUrls hands out this
     * live list, not a copy.
     */
    private final CopyOnWriteArrayList<String> loadUrls = new CopyOnWriteArrayList<>();

    private CommonLibHandler() {
    }

    /** The handler; the first call loads the app manifest, so its globals are there before any screen reads them. */
    public static synchronized CommonLibHandler getInstance() {
        // Being synchronized makes concurrent first calls share one instance.
        if (instance == null) {
            instance = new CommonLibHandler();
        }
        // Tried again on every call until a load succeeds, so a manifest that fails to parse is
        // read again each time.
        if (instance.g_morpheus_appmanifest == null) {
            Context app = currentApplication();
            if (app != null) {
                instance.loadAppManifest(app);
            }
        }
        return instance;
    }

    private static Context currentApplication() {
        try {
            // ActivityThread is a hidden platform class reached by reflection, and any failure
            // gives null. The manifest then waits for loadAppManifest or processAppInit with a
            // real context.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads the app manifest asset and fills the globals and the server table from it. */
    public void loadAppManifest(Context context) {
        // Set before parsing, so the context is kept even when the manifest fails.
        setApplicationContext(context.getApplicationContext());
        try (InputStream in = context.getAssets().open(APP_MANIFEST_ASSET)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end, which stops the loop; the whole asset is buffered before
            // it is parsed.
            for (int n; (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
            JSONObject root = new JSONObject(text.toString("UTF-8"));
            JSONObject mf = root.getJSONObject("manifest");
            JSONObject app = mf.getJSONObject("app");
            JSONObject start = mf.getJSONObject("startpage");
            // settings may be absent; an empty object makes every flag below take its default.
            JSONObject settings = mf.optJSONObject("settings") == null ? new JSONObject() : mf.optJSONObject("settings");
            JSONObject network = mf.getJSONObject("network");

            // The get calls throw on a missing required key, which ends the load in the catch.
            // Fields assigned before that key keep their new values.
            g_strAppID = app.optString("id", context.getPackageName());
            g_strAppName = app.optString("name");
            g_strAppVersion = app.optString("version");
            g_strHTMLDirForWeb = webDir(context, mf.getString("webdir"));
            g_strStartPageName = start.getString("name");
            g_strStartOrientation = start.optString("orientation", "PORT");
            g_strStartActivity = mf.getString("activity");
            g_strExtWNIClassPackageName = mf.getString("extern_interface");
            g_strAddUserAgent = mf.optString("user_agent");
            g_nPort = mf.optInt("local_port", 0);
            g_bShowProgressDialog = settings.optBoolean("show_progress", false);
            g_bIsDiaplayStackInfo = settings.optBoolean("display_stack_info", false);
            g_bIsSelfCertificated = settings.optBoolean("self_certificated", false);
            m_bIsOldVersion = settings.optBoolean("old_version", false);
            powerSaveMode = settings.optBoolean("power_save", false);
            g_strNetworkDataType = network.optString("data_type", "json");

            // The table is rebuilt on each load, not merged.
            netConnInfos.clear();
            JSONObject http = network.getJSONObject("http");
            for (Iterator<String> it = http.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONObject server = http.getJSONObject(name);
                HashMap<String, String> info = new HashMap<>();
                info.put("NAME", name);
                info.put("ADDRESS", server.getString("address"));
                info.put("NETWORK_MANAGER", server.getString("manager"));
                // Optional keys are copied only when present, so a reader sees absence as a
                // missing key. getString turns a number such as timeout 30 into "30".
                String[][] optional = {{"encoding", "ENCODING"}, {"timeout", "TIMEOUT"}, {"resource_update_uri", "RESOURCEUPDATEURI"}};
                for (String[] key : optional) {
                    if (server.has(key[0])) {
                        info.put(key[1], server.getString(key[0]));
                    }
                }
                netConnInfos.put(name, info);
            }
            // Set last, so a non-null value means every step above succeeded.
            g_morpheus_appmanifest = root;
        } catch (Exception e) {
            // A failed load is only logged; g_morpheus_appmanifest stays null.
            PLog.e(CLASS_TAG, "app manifest: " + e);
        }
    }

    /**
     * The web dir that pages load from. An asset web dir is copied into the files dir on the first start, and the
     * copy, where resource updates unpack, is the web dir.
     */
    private static String webDir(Context context, String webdir) throws IOException {
        String assetRoot = "file:///android_asset/";
        if (!webdir.startsWith(assetRoot)) {
            return webdir;
        }
        String path = webdir.substring(assetRoot.length()).replaceAll("/+$", "");
        File copy = new File(context.getFilesDir(), path);
        // A copy already present is kept, so assets that change later are not copied over it.
        if (!copy.isDirectory()) {
            copyAssets(context.getAssets(), path, copy);
        }
        return "file://" + copy.getAbsolutePath() + "/";
    }

    private static void copyAssets(AssetManager assets, String path, File to) throws IOException {
        String[] names = assets.list(path);
        // An empty listing means a file: its parent directories are made and its bytes copied. A
        // directory recurses into a matching directory under to.
        if (names == null || names.length == 0) {
            to.getParentFile().mkdirs();
            try (InputStream in = assets.open(path)) {
                Files.copy(in, to.toPath());
            }
            return;
        }
        for (String name : names) {
            copyAssets(assets, path + "/" + name, new File(to, name));
        }
    }

    /**
     * Starts the app: fills the device globals, keeps what the app was opened with (a link's query, a push's
     * extras) for the start page's onOpen(data), and
     * opens the start page in the web host activity that the manifest names. The calling activity finishes.
     */
    public void processAppInit(Activity activity) {
        setApplicationContext(activity.getApplicationContext());
        if (g_morpheus_appmanifest == null) {
            loadAppManifest(activity);
        }
        g_strDeviceOsVersion = Build.VERSION.RELEASE;
        g_strDeviceModelName = Build.MODEL;
        g_strDeviceID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        JSONObject open = new JSONObject();
        Intent launch = activity.getIntent();
        try {
            Uri data = launch == null ? null : launch.getData();
            // Only hierarchical URIs have a query; getQueryParameterNames throws on opaque ones
            // such as mailto:.
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) {
                    open.put(name, data.getQueryParameter(name));
                }
            }
            Bundle extras = launch == null ? null : launch.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // Extras are added after the link's query, so an extra with the same name
                    // replaces the query value. JSONObject.wrap turns collections and arrays into
                    // JSON arrays.
                    open.put(key, JSONObject.wrap(extras.get(key)));
                }
            }
        } catch (Exception e) {
            PLog.printTrace(e);
        }
        // With nothing to hand over, the onOpen flag keeps its earlier value. Example: a link
        // ending in ?id=7 stores {"id":"7"} under m_parseIntentUri.
        if (open.length() > 0) {
            CommonLibUtil.setVariable("m_parseIntentUri", open.toString());
            setonOpenFlag(true);
        }

        Parameters params = new Parameters();
        params.putParam("TARGET_URL", g_strHTMLDirForWeb + g_strStartPageName);
        params.putParam("ORIENT_TYPE", g_strStartOrientation);
        params.putParam("ACTION_TYPE", "0");
        params.putParam("ANI_TYPE", "DEFAULT");
        try {
            Intent intent = new Intent(activity, Class.forName(g_strStartActivity));
            intent.putExtra("PARAMS", params);
            activity.startActivity(intent);
            // The caller finishes only after the start activity has launched. An unknown class is
            // logged and leaves the caller open.
            activity.finish();
        } catch (ClassNotFoundException e) {
            PLog.e(CLASS_TAG, "start activity not found: " + g_strStartActivity);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context context) {
        applicationContext = context;
    }

    /**
     * Always 0 whatever the metrics, as is calculateBottomPx.
     */
    public int calculateHeaderPx(DisplayMetrics metrics) {
        return 0;
    }

    public int calculateBottomPx(DisplayMetrics metrics) {
        return 0;
    }

    public boolean getIsUserTheme() {
        return false;
    }

    public String getHardWareAccelerated() {
        return "hardware";
    }

    public String getBackParameter() {
        return backParameter;
    }

    public void setBackParameter(String backParameter) {
        // A null parameter is stored as "", so getBackParameter never returns null.
        this.backParameter = backParameter == null ? "" : backParameter;
    }

    public String getExternalFilesDir() {
        File dir = applicationContext == null ? null : applicationContext.getExternalFilesDir(null);
        // Null when no context is set yet or external storage is not available.
        return dir == null ? null : dir.getAbsolutePath();
    }

    public String getInternalFilesDir() {
        // Null until a context has been set.
        return applicationContext == null ? null : applicationContext.getFilesDir().getAbsolutePath();
    }

    public boolean getonOpenFlag() {
        return onOpenFlag;
    }

    public void setonOpenFlag(boolean flag) {
        onOpenFlag = flag;
    }

    public boolean getIsUseYouTube() {
        return false;
    }

    /** Power-save mode: pages are served through shouldInterceptRequest and copied files removed after loading. */
    public boolean isPowerSaveMode() {
        return powerSaveMode;
    }

    /** The bytes of a page file; resource files are kept plain, so nothing is decrypted. */
    public byte[] decryptHtmlFromFilePathBytes(String path) {
        return FileUtil.readFile(path);
    }

    public CopyOnWriteArrayList<String> getLoadUrls() {
        return loadUrls;
    }

    public boolean getMd5Validation() {
        return true;
    }

    public String getOpenSSLHostName() {
        return "";
    }

    public boolean isOpenSSLHostName(String host) {
        return false;
    }

    public HashMap<String, Object> getSelectedNetInfo(String serverName) {
        HashMap<String, String> info = serverName == null ? null : netConnInfos.get(serverName);
        // Returns a copy, so changing the map leaves netConnInfos as it is. An unknown or null
        // name gives null.
        return info == null ? null : new HashMap<String, Object>(info);
    }

    /** A new instance of the network manager class that the server's entry names. */
    public Object getNetworkManager(HashMap<String, String> connInfo) {
        try {
            // Needs a no-argument constructor that can be called. Otherwise, or when connInfo or
            // its NETWORK_MANAGER is missing, the exception is logged and null returned. Every
            // call makes a new instance.
            return Class.forName(connInfo.get("NETWORK_MANAGER")).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            PLog.e(CLASS_TAG, "network manager: " + e);
            return null;
        }
    }

    /**
     * Sends a data request to the named server through its network manager. The manager posts to
     * options.retargetUrl, which is the server's address unless the caller set another, and answers the page
     * function that options.userData names under "callback" (as it names the error function under "errorHandler").
     * False when the server or its manager is unknown.
     */
    private static String callbackName(String userData) {
        // Reads userData as JSON text. The result is its callback string, or "" when userData is
        // null, is not JSON or has no callback key.
        try {
            return new JSONObject(userData).optString("callback", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The options passed in are changed in place: the server name and trCode are set, and
     * retargetUrl too when it is empty. requestData is looked up by its exact parameter types. Any
     * exception from that lookup, or from the manager's own requestData, makes the result false.
     */
    public boolean requestDataUsingNetworkInfo(String serverName, String trCode, DataHandler data, AbstractActivity caller, NetReqOptions options) {
        HashMap<String, String> info = serverName == null ? null : netConnInfos.get(serverName);
        Object manager = info == null ? null : getNetworkManager(info);
        if (manager == null) {
            return false;
        }
        NetReqOptions opt = options == null ? new NetReqOptions() : options;
        opt.targetServerName = serverName;
        opt.trCode = trCode;
        if (TextUtils.isEmpty(opt.retargetUrl)) {
            opt.retargetUrl = info.get("ADDRESS");
        }
        try {
            manager.getClass().getMethod("requestData", String.class, DataHandler.class, String.class, Object.class, NetReqOptions.class)
                    .invoke(manager, trCode, data, callbackName(opt.userData), caller, opt);
            return true;
        } catch (Exception e) {
            PLog.printTrace(e);
            return false;
        }
    }
}
