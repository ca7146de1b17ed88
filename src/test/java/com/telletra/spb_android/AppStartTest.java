/*
 * Robolectric tests of the app's start through Startup. They cover the permission requests and the
 * answers to them, the GPS and Bluetooth flags stored as CommonLibUtil variables, the order in
 * which screens are started, and a push link reaching the native web screen. Each test reloads the
 * app manifest before building Startup. Started screens are read from Robolectric's record with
 * getNextStartedActivity.
 */
package com.telletra.spb_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.webkit.JavascriptInterface;

import com.telletra.spb_android.activity.SubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.library.addon.net.NetDefine;

/** The app start: Startup, once the user grants the lock's permissions, opens the start page in BaseActivity with the app's bridge. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startupOpensTheStartPageWithTheAppBridgeThatPagesCallByName() throws Exception {
        // as a fresh app process: other tests in this JVM re-point the manifest's start activity and servers
        CommonLibHandler.getInstance().loadAppManifest(RuntimeEnvironment.getApplication());
        // Startup is expected to request permissions as soon as it is set up. Granting them in the
        // shadow application and then reporting both as granted to onRequestPermissionsResult
        // reproduces a user accepting the request.
        Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(startup);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        startup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // the notice popup opens over the web host: the latest started first
        assertEquals(SubActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        Intent next = shadow.getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(startup.isFinishing());
        // BaseActivity is built from the exact Intent Startup sent. It must load index.html from
        // the files directory and publish its WebView in the static BaseActivity.mWeb.
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, next).setup().get();
        ShadowWebView web = Shadows.shadowOf(base.getCurrentWebView());
        assertEquals("file://" + base.getFilesDir().getAbsolutePath() + "/res/www/html/index.html", web.getLastLoadedUrl()); // the copy of the assets' res/
        assertSame(base.getCurrentWebView(), BaseActivity.mWeb);

        // The Native interface must be an instance of the class named by the manifest's
        // g_strExtWNIClassPackageName. Its wnCommonInterface must carry @JavascriptInterface,
        // which a page needs in order to call it.
        Object bridge = web.getJavascriptInterface("Native");
        assertEquals(CommonLibHandler.getInstance().g_strExtWNIClassPackageName, bridge.getClass().getName());
        Method entry = bridge.getClass().getMethod("wnCommonInterface", String.class, String.class);
        assertTrue(entry.isAnnotationPresent(JavascriptInterface.class));
        // The arguments travel as a JSON array string, and exWNTestReturnString answers with the
        // first element inside its reply.
        assertEquals("I received [abc]", entry.invoke(bridge, "exWNTestReturnString", "[\"abc\"]"));
    }

    @Test
    public void aStartThatAsksForTheLockPermissionsStillKeepsTheGpsAndBluetoothState() {
        CommonLibHandler.getInstance().loadAppManifest(RuntimeEnvironment.getApplication());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS and Bluetooth are off before Startup runs. While the Bluetooth permission request is
        // still unanswered, GPS_ENABLE and BLE_ENABLE must already be N.
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, Shadows.shadowOf(startup).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("N", CommonLibUtil.getVariable("GPS_ENABLE"));
        assertEquals("N", CommonLibUtil.getVariable("BLE_ENABLE"));

        // started again before the user answers, with GPS and Bluetooth on
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The second Startup is built with the first request still unanswered. It must overwrite
        // both flags with Y and leave NetDefine.useTimeout false.
        Robolectric.buildActivity(Startup.class).setup();
        assertEquals("Y", CommonLibUtil.getVariable("GPS_ENABLE"));
        assertEquals("Y", CommonLibUtil.getVariable("BLE_ENABLE"));
        assertFalse(NetDefine.useTimeout);
    }

    @Test
    public void theAppStartsWhenTheUserDeniesNotifications() {
        CommonLibHandler.getInstance().loadAppManifest(RuntimeEnvironment.getApplication());
        // The Bluetooth permissions are held and notifications are disabled, so the first request
        // is expected to be POST_NOTIFICATIONS.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(startup);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        // A denial must not stop the start: SubActivity and then BaseActivity are still started.
        startup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(new ComponentName(startup, SubActivity.class), shadow.getNextStartedActivity().getComponent());
        assertEquals(new ComponentName(startup, BaseActivity.class), shadow.getNextStartedActivity().getComponent());
    }

    @Test
    public void aPushLinkOpensTheNativeWebScreenOverTheWebHost() {
        CommonLibHandler.getInstance().loadAppManifest(RuntimeEnvironment.getApplication());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        // The Startup Intent carries a url extra, as a push link opens the app.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), Startup.class).putExtra("url", "http://127.0.0.1:1/notice.do");
        ShadowActivity shadow = Shadows.shadowOf(Robolectric.buildActivity(Startup.class, link).setup().get());

        Intent web = null;
        // Every recorded start is drained and the last one for the native MainActivity is kept. It
        // must carry the url and the extra push set to "push".
        for (Intent next = shadow.getNextStartedActivity(); next != null; next = shadow.getNextStartedActivity()) {
            if (com.telletra.spb_android.activity.MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                web = next;
            }
        }
        assertEquals("http://127.0.0.1:1/notice.do", web.getStringExtra("url"));
        assertEquals("push", web.getStringExtra("push"));
    }
}
