/*
 * Robolectric tests that drive LockStandIn through bridge calls. LockStandIn advertises under a
 * lock id and records whether it is open and its couponTime. Answers reach the page as JavaScript
 * evaluated on the WebView. Each evaluated script's callback is answered with "null" and the
 * looper idled before the next script appears, so the tests alternate between advancing time and
 * answering. Several steps share one host and one lock, so later steps depend on the state earlier
 * ones leave.
 */
package com.telletra.spb_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.telletra.spb_android.activity.MainActivity;

import java.lang.reflect.Method;
import java.time.Duration;

import kr.co.briteren.lib.shbluetooth.bluetooth.DeviceMainActivity;
import m.client.android.library.core.bridge.InterfaceJavascript;
import m.client.android.library.core.common.CommonLibHandler;
import standin.lock.LockStandIn;

/**
 * From the page's calls (exSetUser, exUnlock, exReturnCheck, moveToDeviceMain) through the web host: Bluetooth
 * enabled on request (10003) goes on to the lock, the page's userSeq reaches it (both stores), and the results
 * reach the page, also after the device test screen was opened and left; with no user the lock is not opened.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPageCallsTest {
    @Test
    public void unlockAfterBluetoothIsEnabledThenReturnCheckReachThePage() throws Exception {
        // The start activity is set to BaseActivity and processAppInit is run from a bare
        // Activity, so the host is reached without going through Startup.
        CommonLibHandler.getInstance().g_strStartActivity = BaseActivity.class.getName();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        CommonLibHandler.getInstance().processAppInit(launcher);
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class, shadowOf(launcher).getNextStartedActivity())
                .setup().get();
        // Permissions are granted once the host exists. Bluetooth is then switched off, so
        // exUnlock has to ask for it.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LockStandIn lock = new LockStandIn(host, "SPB-000321", "00:11:22:AA:BB:EE", new byte[7]);
        lock.startAdvertising();

        ShadowWebView web = shadowOf((WebView) host.getCurrentWebView());
        InterfaceJavascript page = (InterfaceJavascript) web.getJavascriptInterface("Native");
        // bleMgr is static, so it is cleared here in case an earlier test in the same JVM set it.
        BaseActivity.bleMgr = null;
        // exSetUser takes a JSON array whose single element is the user as a JSON string. userseq
        // 4321 later reaches the lock padded to ten digits, 0000004321.
        page.wnCommonInterface("exSetUser", "[\"{\\\"isuser\\\":true,\\\"userseq\\\":\\\"4321\\\"}\"]");
        page.wnCommonInterface("exUnlock", "[\"SPB-000321\"]");

        // With Bluetooth off, exUnlock starts an enable request with code 10003. Turning Bluetooth
        // on before delivering RESULT_OK lets the unlock go on, and one second of looper time lets
        // the scan and connection run.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(10003, request.requestCode);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The first script is the LOCK_STATUS update. Only after its callback is answered does the
        // LOCK_OPEN response follow, with the lock then open.
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript()
                .startsWith("javascript:rentStatusUpdate('{\"command\":\"LOCK_STATUS\""));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:lockerResponse('{\"command\":\"LOCK_OPEN\",\"result\":{\"userType\":\"UT_USER\","
                + "\"userSeq\":\"0000004321\",\"lockStatus\":\"OPEN\"}}')", web.getLastEvaluatedJavascript());
        assertTrue(lock.open);

        // Closing the lock first means exReturnCheck finds it returned, which is answered as
        // LOCK_RETURN_STATUS for the same user.
        lock.close();
        page.wnCommonInterface("exReturnCheck", "[\"SPB-000321\"]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().startsWith("javascript:"
                + "lockerResponse('{\"command\":\"LOCK_RETURN_STATUS\",\"result\":{\"userType\":\"UT_USER\","
                + "\"userSeq\":\"0000004321\""));

        // a lock id that no lock has, after those jobs: the scan times out and the page is told
        page.wnCommonInterface("exReturnCheck", "[\"SPB-000999\"]");
        // Eleven seconds of looper time let the scan for the unknown id run out, after which
        // bleScanFinish reports isConnected false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("javascript:bleScanFinish('{\"isConnected\":false}')", web.getLastEvaluatedJavascript());

        // the device test screen, opened and left: the page's next unlock still gets the lock's answers
        page.wnCommonInterface("moveToDeviceMain", "[]");
        Intent testScreen = shadowOf(host).getNextStartedActivity();
        assertEquals(DeviceMainActivity.class.getName(), testScreen.getComponent().getClassName());
        // The test screen is driven all the way to destroy before the next call, so exUnlock2 runs
        // with that screen gone. The second argument, 30, must reach the lock as couponTime.
        Robolectric.buildActivity(DeviceMainActivity.class, testScreen).setup().pause().stop().destroy();
        page.wnCommonInterface("exUnlock2", "[\"SPB-000321\",\"30\"]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript()
                .startsWith("javascript:lockerResponse('{\"command\":\"LOCK_OPEN\""));
        assertEquals(30, lock.couponTime);

        // the page's user without a userseq (no user): the lock gets no open, the page the user-missing error
        lock.close();
        // An empty userseq counts as no user: the str_user_seq_is_null toast shows and the lock
        // stays closed.
        page.wnCommonInterface("exSetUser", "[\"{\\\"isuser\\\":true,\\\"userseq\\\":\\\"\\\"}\"]");
        page.wnCommonInterface("exUnlock", "[\"SPB-000321\"]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(host.getString(kr.co.briteren.lib.shbluetooth.R.string.str_user_seq_is_null),
                ShadowToast.getTextOfLatestToast());
        assertFalse(lock.open);
    }

    /** The native web screen's "android" bridge: setUser, then unLock (coupon time 0). */
    @Test
    public void theNativeScreensUnlockReachesThePage() throws Exception {
        // Bluetooth is on and the network location provider is enabled before the screen is built,
        // so this unlock is never held up by an enable request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = screen.findViewById(R.id.webview);
        LockStandIn lock = new LockStandIn(screen, "SPB-000555", "00:11:22:AA:BB:FF", new byte[7]);
        lock.startAdvertising();

        // setAccessible lets invoke succeed whatever the interface class's access level. setUser
        // is called before unLock, in the same order the page uses.
        Object android = shadowOf(web).getJavascriptInterface("android");
        Method setUser = android.getClass().getMethod("setUser", String.class);
        Method unLock = android.getClass().getMethod("unLock", String.class);
        setUser.setAccessible(true);
        unLock.setAccessible(true);
        setUser.invoke(android, "{\"isuser\":true,\"userseq\":\"555\"}");
        unLock.invoke(android, "SPB-000555");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        shadowOf(Looper.getMainLooper()).idle();
        // The evaluated script escapes its quotes, so they are unescaped before comparing. userSeq
        // 555 arrives padded as 0000000555, and unLock gives the lock a coupon time of 0.
        assertEquals("javascript:lockerResponse('{\"command\":\"LOCK_OPEN\",\"result\":{\"userType\":\"UT_USER\","
                + "\"userSeq\":\"0000000555\",\"lockStatus\":\"OPEN\"}}')",
                shadowOf(web).getLastEvaluatedJavascript().replace("\\\"", "\""));
        assertTrue(lock.open);
        assertEquals(0, lock.couponTime);
    }
}
