/*
 * Hosts the web page and forwards the bike lock library's listener callbacks to page JavaScript
 * functions. Each callback builds or takes a JSONObject, and evalJS posts a javascript: call to
 * the WebView held in mWeb. onCreate and onResume refresh mWeb, so the screen shown most recently
 * receives the calls. Static fields share state across screens: the BLE manager, the signed-in
 * user (which also serves as the BLE parameters) and the current SNS type. The Bluetooth enable
 * result either resumes pairing or tells the page that the connection failed.
 */
package com.telletra.spb_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.telletra.spb_android.model.UserInfo;
import com.telletra.spb_android.sns.SNSType;

import org.json.JSONException;
import org.json.JSONObject;

import kr.co.briteren.lib.shbluetooth.bluetooth.BLEManager;
import kr.co.briteren.lib.shbluetooth.bluetooth.listener.IBluetoothListener;
import kr.co.briteren.lib.shbluetooth.bluetooth.model.BleParam;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.view.MainActivity;

/**
 * The app's web screen: the framework's web host, which also takes the bike lock's callbacks and passes them
 * to the page (bleScanFinish, lockerResponse, rentStatusUpdate).
 */
public class BaseActivity extends MainActivity implements IBluetoothListener {
    /**
     * Request code for the Bluetooth enable prompt, which onActivityResult matches in order to
     * resume pairing or report a failure.
     */
    private static final int REQUEST_ENABLE_BT = 10003;

    public static BLEManager bleMgr = null;
    /** The WebView of the web screen in front. */
    public static WebView mWeb = null;
    public static UserInfo mUser = null;
    public static SNSType mCurrentSnsType = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeb = getCurrentWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so that, after returning from another screen, page calls go to
        // this screen's WebView rather than to the one created last.
        mWeb = getCurrentWebView();
    }

    private static void evalJS(final String function, JSONObject data, final ValueCallback<String> callback) {
        // Copied to a local so that the posted lambda uses the same view even if mWeb changes
        // before it runs; when no view is set, the call is dropped without error.
        final WebView web = mWeb;
        if (web != null) {
            // The JSON is inlined as a single-quoted string argument, so the page function
            // receives text such as bleScanFinish('{"isConnected":false}') and must parse it
            // itself.
            final String script = "javascript:" + function + "('" + data + "')";
            // Posted to the view's thread because WebView methods must run on the UI thread, so
            // callers on any thread can use this; the callback receives the script's result.
            web.post(() -> web.evaluateJavascript(script, callback));
        }
    }

    public static void evalJSBleScanFinish(boolean isConnected, String deviceName) {
        try {
            JSONObject data = new JSONObject();
            data.put("isConnected", isConnected);
            // An unknown device name is left out of the JSON rather than sent as null, as happens
            // after a refused Bluetooth prompt.
            if (deviceName != null) {
                data.put("deviceName", deviceName);
            }
            evalJS("bleScanFinish", data, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void evalJSLockerResponse(JSONObject lockerStatus) {
        evalJS("lockerResponse", lockerStatus, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_ENABLE_BT) {
            // A granted prompt with no manager set does nothing; RESULT_CANCELED shows a toast and
            // reports a failed connection to the page; any other result code is ignored.
            if (resultCode == Activity.RESULT_OK && bleMgr != null) {
                bleMgr.invokeParingOnEnableResult();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                onShowToastUIThread(R.string.str_please_enable_bluetooth);
                evalJSBleScanFinish(false, null);
            }
        } else if (resultCode == 1028) {
            // the access queue (exWNGoNaverMapAct → TracerActivity) let the user in: the station map, as in Startup
            startActivity(new Intent(this, NaverMapActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
    }

    @Override
    public void onShowToastUIThread(final String text) {
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onShowToastUIThread(int strId) {
        onShowToastUIThread(getString(strId));
    }

    @Override
    public BleParam getBleParams() {
        // The user object doubles as the BLE parameters, so this returns null until mUser is set.
        return mUser;
    }

    /** Passes the lock's status to the page, then lets the lock go on with its command. */
    @Override
    public void onRentStatusUpdate(JSONObject status, final ILockerStatusListener listener) {
        // listener.onCurrentCommand runs only after the page's rentStatusUpdate has been
        // evaluated, so the lock's next command waits for the page; with no WebView set, the
        // script is not posted and the listener is not called.
        evalJS("rentStatusUpdate", status, value -> {
            if (listener != null) {
                listener.onCurrentCommand();
            }
        });
    }

    @Override
    public void onLockerResponse(JSONObject lockerStatus) {
        evalJSLockerResponse(lockerStatus);
    }

    @Override
    public void onBLEScanFinish(boolean foundBLE, String lockId) {
        evalJSBleScanFinish(foundBLE, lockId);
    }

    @Override
    public void onDismissLoading() {
        CommonLibUtil.hideLoadingProgress(this);
    }
}
