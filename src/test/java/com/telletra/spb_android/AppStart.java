/*
 * Helpers that start the app in Robolectric the way a user does and then call a page's native
 * bridge. open reloads the app manifest, optionally points the servers at baseUrl, grants the
 * Bluetooth permissions, builds Startup and collects every screen it started. webHost builds
 * BaseActivity from the Intent Startup sent it, and page calls the Native interface of a screen's
 * current WebView.
 */
package com.telletra.spb_android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import m.client.android.library.core.bridge.InterfaceJavascript;
import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.view.MainActivity;

/** The app's start as a user makes it, for the tests, and the page's calls on the screen it opens. */
public class AppStart {
    /**
     * Starts the app as a fresh process does, with the app manifest's servers at baseUrl (null: as the manifest
     * names them) and the lock permissions granted; the screens that Startup opened, by class name.
     */
    public static Map<String, Intent> open(String baseUrl) throws Exception {
        // The manifest is reloaded first so that pointServersAt below overrides freshly loaded
        // values rather than ones a previous test left.
        CommonLibHandler.getInstance().loadAppManifest(RuntimeEnvironment.getApplication());
        if (baseUrl != null) {
            StartRunner.pointServersAt(baseUrl);
        }
        // The Bluetooth permissions are granted before Startup is built, so Startup finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
        Map<String, Intent> opened = new HashMap<>();
        // This loop drains every recorded start. Keyed by class name, a second start of the same
        // class would replace the first in the map.
        for (Intent next; (next = shadowOf(startup).getNextStartedActivity()) != null; ) {
            opened.put(next.getComponent().getClassName(), next);
        }
        return opened;
    }

    /** The web host (BaseActivity) with the start page, as the app's start opens it. */
    public static BaseActivity webHost(String baseUrl) throws Exception {
        return Robolectric.buildActivity(BaseActivity.class, open(baseUrl).get(BaseActivity.class.getName())).setup().get();
    }

    /** Calls a native function as the screen's page does: Native.wnCommonInterface(name, [args]). */
    public static String page(MainActivity screen, String name, Object... args) {
        InterfaceJavascript bridge = (InterfaceJavascript) shadowOf(screen.getCurrentWebView()).getJavascriptInterface("Native");
        // The arguments become one JSON array string; for example, page(host, "wnSetVariable",
        // "PG_URL", url) sends ["PG_URL", url]. The looper is idled after the call so that work
        // posted to the main thread has run before the result is returned.
        String result = bridge.wnCommonInterface(name, new JSONArray(Arrays.asList(args)).toString());
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }
}
