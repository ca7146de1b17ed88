/*
 * Bridges a hybrid web page to native Android features of the hosting activity: barcode scanning,
 * rental eligibility checks, Bluetooth lock commands, social login, location fixes, notification
 * clearing, map and web screens, and image resizing on disk. Public methods act on callerObject,
 * and results go back to the page by evaluating JavaScript calls of the form name('json') on
 * BaseActivity.mWeb, always posted to the UI thread. Lock commands share static state with
 * BaseActivity: mUser holds the user parameters and bleMgr holds the lazily created BLEManager.
 * setUserData must run before unLock, returnCheck or noReturnDataReset, because those paths
 * rebuild mUser from the userSeq value it stores. Scanner, Bluetooth and permission results come
 * back through onExtendActivityResult or the activity, matched by the request codes declared here.
 */
package com.telletra.spb_android.implementation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.telletra.spb_android.BaseActivity;
import com.telletra.spb_android.CJDaumMapActivity;
import com.telletra.spb_android.Const;
import com.telletra.spb_android.NaverMapActivity;
import com.telletra.spb_android.PGActivity;
import com.telletra.spb_android.PushListActivity;
import com.telletra.spb_android.R;
import com.telletra.spb_android.activity.SPBOtherWebViewActivity;
import com.telletra.spb_android.model.UserInfo;
import com.telletra.spb_android.sns.ISnsCallback;
import com.telletra.spb_android.sns.SNSType;
import com.telletra.spb_android.sns.SnsManager;
import com.telletra.spb_android.tracer.TracerActivity;
import com.telletra.spb_android.utills.PermissionUtil;
import com.telletra.spb_android.webview.SHWebView;
import com.telletra.spb_android.webview.SPBWebViewChromClient;
import com.telletra.spb_android.webview.SPBWebViewClient;
import com.google.zxing.client.android.CaptureActivity4;
import com.google.zxing.client.android.integration.IntentIntegrator;
import com.google.zxing.client.android.integration.IntentResult;

import io.imqa.core.http.ConnectionWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kr.co.briteren.lib.shbluetooth.bluetooth.BLEManager;
import kr.co.briteren.lib.shbluetooth.bluetooth.DeviceMainActivity;
import kr.co.briteren.lib.shbluetooth.bluetooth.listener.IBluetoothListener;
import kr.co.briteren.lib.shbluetooth.bluetooth.model.BleParam;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.ShowPopup;

import m.client.android.library.core.bridge.InterfaceJavascript;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.AbstractActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the library bridge so the hooks it overrides (page start and finish, activity results,
 * key and URL overrides) and the public ex/wn methods all run against the same activity and
 * WebView passed to the constructor.
 */
public class ExtendWNInterface extends InterfaceJavascript {
    private final static String TAG = ExtendWNInterface.class.getSimpleName();
    /**
     * Names of page-side JavaScript functions; evalJSFuncWithName turns each into a call such as
     * chkGpsInfo('{...}'), so the page must define a global function with exactly this name.
     */
    private static final String JS_FUNC_ChkGpsInfo = "chkGpsInfo";
    private static final String JS_FUNC_OsInfo = "osInfo";
    private static final String JS_FUNC_RentStatusUpdate = "rentStatusUpdate";
    private static final String JS_FUNC_LockerResponse = "lockerResponse";
    private static final String JS_FUNC_ScanInfo = "scanInfo";
    private static final String JS_FUNC_ScanInfo_Direct = "scanInfoDirect";
    private static final String JS_FUNC_BleScanFinish = "bleScanFinish";
    private static final String JS_FUNC_LoginSetSuccess = "loginSetSuccess";
    private static final String JS_FUNC_LoginSnsUser = "loginSnsUser";
    private static final String JS_FUNC_LoginResultInfo = "loginResultInfo";  // 로그인 결과 callback

    /**
     * Shared by the scanner launches in exWNCallQR and performRent and by the check in
     * onExtendActivityResult, so every scan result is routed to the same branch.
     */
    private static final int REQUSET_CODE_SCAN_BARCODE = IntentIntegrator.REQUEST_CODE;

    /**
     * Passed as the minimum time between location updates in milliseconds, so each provider
     * reports at most about once per second.
     */
    private static final int LOCATION_UPDATE_TERM = 1000;
    private static final int LOADING_SHOW_DEFAULT_TIME_SEC = 5;
    /**
     * Request codes that come back to the activity's result handlers; REQUEST_ENABLE_BT is also
     * passed to BLEManager.executeBleManager, so the Bluetooth enable request and the BLE path
     * share one code.
     */
    private final int REQ_CODE_PERMISSION_LOCATION = 10001;
    private final int REQ_CODE_PERMISSION_CAMERA = 10002;
    private final int REQUEST_ENABLE_BT = 10003;

    /**
     * Static, so all instances share one Handler; it is created on the first invokeSnsLogin call
     * and bound to the looper of the thread that made that call.
     */
    private static Handler mSnsHandler;

    private BluetoothAdapter btAdapter;

    /**
     * Rebuilt by each family-voucher path in performRent and handed to the scanner screen as a
     * parcelable extra.
     */
    public ArrayList<CaptureActivity4.FamilyInfo> familyList;

    private String mCouponTime;

    public boolean mScanPage = false;
    public boolean mOtherWebviewPage = false;

    /* Popup */
    private AlertDialog mAlert = null;
    /**
     * One dialog reused by exPopup and gpsOn; it is built on first use, and gpsOn shows it without
     * resetting its message, so it keeps whatever text exPopup set last.
     */
    private android.app.AlertDialog mGpsPopup = null;

    /**
     * Both fields hold the same system LocationManager service, fetched lazily in
     * setLocationManager; one registers the network provider and the other the GPS provider, and
     * gpsOff unregisters the listener from both.
     */
    private LocationManager m_gpsLocationManagr = null;
    private LocationManager m_networkLocationManagr = null;

    /**
     * Static latest fix as text: "0" until the first fix, cleared to "" by gpsOn, and set only by
     * nativeLocationListener when a positive fix arrives.
     */
    public static String g_LatitudeString = "0";       //위도
    public static String g_LongitudeString = "0";      //경도

    // 위치 기반 권한을 체크하기 위한 리스트
    private final String[] PERMISSION_LIST_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Scanning needs fine location as well as the camera, so a missing location grant also blocks
     * the scanner.
     */
    private final String[] PERMISSION_LIST_CAMERA = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
    };

    /**
     * Used instead of PERMISSION_LIST_CAMERA when the device runs Android 13 (TIRAMISU) or later;
     * it holds the same two permissions.
     */
    private final String[] PERMISSION_LIST_CAMERA_33 = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
    };
    /**
     * Overwritten by every checkPermissions call; the callers read it right after a false result
     * to ask only for the missing permissions.
     */
    private List<String> listPermissionsNeeded;

    private SHWebView mWebView = null;
    private SPBWebViewClient mWebViewClient = null;
    private SPBWebViewChromClient mWebViewChromClient = null;

    public ExtendWNInterface(AbstractActivity callerObject, WebView webview) {
        super(callerObject, webview);
        // Sets up the social-login manager for the application and this activity up front, so
        // invokeSnsLogin can request keys later without further setup.
        SnsManager.getInstance(callerObject).initialize(callerObject.getApplication());
        SnsManager.getInstance(callerObject).initOnActivity(callerObject);
    }

    public String exWNTestReturnString(String value) {
        return "I received [" + value + "]";
    }

    @Override
    public void onExtendPageStarted(WebView view, String url, Bitmap favicon) {
        PLog.i("", ">>> 여기는 ExtendWNInterface onPageStarted입니다!!!");
    }

    @Override
    public void onExtendPageFinished(WebView view, String url) {
        PLog.i("", ">>> 여기는 ExtendWNInterface onPageFinished!!!");
    }

    @Override
    public void onExtendActivityResult(Integer requestCode, Integer resultCode, Intent data) {
        PLog.i("", ">>> 여기는 ExtendWNInterface onExtendActivityResult!!!  requestCode => [ " + requestCode + " ], resultCode => [ " + resultCode + " ]");
        // Only scanner results are handled here, and all other request codes are just logged. No
        // data gives {"success":"1"}; otherwise {"scanInfo":contents,"success":0} is sent. The
        // IN_B_DIRECT_INPUT extra chooses scanInfoDirect over scanInfo. Note that "1" is a string
        // and 0 is a number.
        if (requestCode == REQUSET_CODE_SCAN_BARCODE) try { // the scan result to the page, as activity/MainActivity does
            IntentResult scan = data == null ? null : IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            JSONObject info = scan == null ? new JSONObject().put("success", "1") : new JSONObject().put("scanInfo", scan.getContents()).put("success", 0);
            evalJSFuncWithName(scan != null && data.getBooleanExtra("IN_B_DIRECT_INPUT", false) ? JS_FUNC_ScanInfo_Direct : JS_FUNC_ScanInfo, info);
        } catch (JSONException e) {
            Log.e("Err", "예외 발생");
        }
    }

    /**
     * WN_선언 부분
     */
    public void exBadgeInit() {
        // cancelAll removes every notification this app has posted, which clears what the page
        // treats as a badge; when the service is unavailable, nothing happens.
        NotificationManager notificationManager = (NotificationManager)callerObject.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    public void wnSendPushMessage(Object jObj) {
        Log.e("===================:", "jObj : "+jObj.toString());
    }

    /**
     * Shows the map screen's static modal layer on the UI thread; when no map screen has set
     * modalLayer, the call does nothing.
     */
    public void modalinfo_17() {
        Log.i("MODAL", "modalinfo_17");
        callerObject.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(NaverMapActivity.modalLayer != null)
                    NaverMapActivity.modalLayer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Counterpart of modalinfo_17: hides the same static layer with GONE, so it takes no layout
     * space.
     */
    public void modalinfo_17_close() {
        Log.i("MODAL", "modalinfo_17_close");
        callerObject.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(NaverMapActivity.modalLayer != null)
                    NaverMapActivity.modalLayer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the given URI only when some installed activity can handle it as a browsable default;
     * when none can, it opens the store page for a fixed package.
     */
    public void exNMap(String uri){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // 설치되어있는 앱이 있는지 확인. 있으면 실행.
        List<ResolveInfo> infos = callerObject.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos != null && !infos.isEmpty()) {
            // 실행할 수 있는 앱이 있으면 앱을 실행한다.
            callerObject.startActivity(intent);
        } else {
            callerObject.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhn.android.nmap")));
        }
    }

    public void exGoPushList(){
        Intent intent = new Intent(callerObject, PushListActivity.class);
        callerObject.startActivity(intent);
    }

    /**
     * Forwards the three strings unchanged as extras; parsing of the coordinates and the POI list
     * is left to the map activity.
     */
    public void exWNGoDaumMapAct(String my_lat, String my_lon, String poi_list){
        Intent intent = new Intent(callerObject, CJDaumMapActivity.class);
        intent.putExtra("my_lat", my_lat);
        intent.putExtra("my_lon", my_lon);
        intent.putExtra("poi_list", poi_list);
        callerObject.startActivity(intent);
    }

    /**
     * The three arguments are only logged. The tracer screen opens without an animation, and its
     * result returns to the activity with request code 1028.
     */
    public void exWNGoNaverMapAct(String success, String fail, String send_callback) {
        Log.w("EX_CALL", "call exWNGoNaverMapAct('" + success + "','" + fail + "','" + send_callback + "')");

        Intent intent = new Intent(callerObject, TracerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Activity 호출
        callerObject.startActivityForResult(intent, 1028);
    }

    // 스테이션 지도 화면으로 이동
    public void exMoveStation(String c_stationId){
        // Besides the extra, this writes Const.c_mode and Const.c_stationId as static values
        // before the screen starts, so code that reads Const sees the chosen station even without
        // the intent.
        Log.w("EX_CALL", "call exMoveStation('" + c_stationId + "')");
        Intent intent = new Intent(callerObject, NaverMapActivity.class);
        intent.putExtra("stationId", c_stationId);
        Const.c_mode = "Y";
        Const.c_stationId = c_stationId;
        callerObject.startActivity(intent);
    }

    /**
     * Same as the one-argument overload, but also passes the caller's coordinates as string
     * extras.
     */
    public void exMoveStation(String c_stationId, String my_lat, String my_lon){
        Log.w("EX_CALL", "call exMoveStation('" + c_stationId + "','"+my_lat+"','"+my_lon+"')");
        Intent intent = new Intent(callerObject, NaverMapActivity.class);
        intent.putExtra("stationId", c_stationId);
        intent.putExtra("my_lat", my_lat);
        intent.putExtra("my_lon", my_lon);
        Const.c_mode = "Y";
        Const.c_stationId = c_stationId;
        callerObject.startActivity(intent);
    }

    public void exWNCallBLE() {
        Log.w("EX_CALL", "call exWNCallBLE()");
        enableBluetooth();
    }

    /**
     * The variable GPS_ENABLE is first written as "N" and then upgraded, so it always matches the
     * returned value. Only the GPS provider counts here, unlike isGPSOn, which also accepts the
     * network provider.
     */
    public String exWNGpsCheck(){
        String GPS_ENABLE ="N";
        CommonLibUtil.setVariable("GPS_ENABLE", "N");
        Log.e("GPS", "GPS ENABLE : N");

        // Gps 연결정보 체크
        LocationManager locationManager = (LocationManager) callerObject.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            GPS_ENABLE ="Y";
            CommonLibUtil.setVariable("GPS_ENABLE", "Y");
            Log.e("GPS", "GPS ENABLE : Y");
        }

        return GPS_ENABLE ;
    }

    /**
     * Mirrors exWNGpsCheck for Bluetooth: BLE_ENABLE is reset to "N", then set to "Y" when the
     * default adapter is enabled, and the same letter is returned.
     */
    public String exWNBleCheck(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String BLE_ENABLE ="N";
        CommonLibUtil.setVariable("BLE_ENABLE", "N");
        Log.e("BLE", "BLE ENABLE : N");

        // ble 연결정보 체크
        if (mBluetoothAdapter.isEnabled()) {
            BLE_ENABLE ="Y";
            CommonLibUtil.setVariable("BLE_ENABLE", "Y");
            Log.e("BLE", "BLE ENABLE : Y");
        }

        return BLE_ENABLE ;
    }

    public void moveToDeviceMain() {
        Intent intent = new Intent(callerObject, DeviceMainActivity.class);
        callerObject.startActivity(intent);
    }

    /**
     * Opens the scanner only when every listed permission is granted. Otherwise it asks for just
     * the missing ones under REQ_CODE_PERMISSION_CAMERA; the scanner is not reopened here after
     * the user answers.
     */
    public void exWNCallQR() {
        SHLog.d(TAG, "moveToQRScanActivity()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkPermissions(PERMISSION_LIST_CAMERA_33)) {
                Intent intent = new Intent(callerObject, CaptureActivity4.class);
                callerObject.startActivityForResult(intent, REQUSET_CODE_SCAN_BARCODE);
            } else {
                ActivityCompat.requestPermissions(callerObject, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQ_CODE_PERMISSION_CAMERA);
            }
        } else {
            if (checkPermissions(PERMISSION_LIST_CAMERA)) {
                Intent intent = new Intent(callerObject, CaptureActivity4.class);
                callerObject.startActivityForResult(intent, REQUSET_CODE_SCAN_BARCODE);
            } else {
                ActivityCompat.requestPermissions(callerObject, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQ_CODE_PERMISSION_CAMERA);
            }
        }
    }

    /**
     * Same permission gate as exWNCallQR, but once it passes, performRent asks the server whether
     * a rental is possible before any scanner opens.
     */
    public void exWNCallQR2025New() {
        SHLog.d(TAG, "exWNCallQR2025New()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkPermissions(PERMISSION_LIST_CAMERA_33)) {
                SHLog.d(TAG, "PERMISSION_LIST_CAMERA_33");
                performRent();

            } else {
                ActivityCompat.requestPermissions(callerObject, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQ_CODE_PERMISSION_CAMERA);
            }
        } else {
            if (checkPermissions(PERMISSION_LIST_CAMERA)) {
                performRent();
            } else {
                ActivityCompat.requestPermissions(callerObject, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQ_CODE_PERMISSION_CAMERA);
            }
        }
    }

    /**
     * Collects every permission not yet granted into listPermissionsNeeded. For example, with
     * camera granted and fine location denied, the list becomes [ACCESS_FINE_LOCATION] and the
     * result is false; an empty input array yields true.
     */
    public boolean checkPermissions(String[] perms) {
        listPermissionsNeeded = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(callerObject, perm) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(perm);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Opens a separate in-app web screen with the URL and title as extras, leaving this page
     * loaded underneath.
     */
    public void exWNCallOtherWeb(String url, String title){
        Intent intent = new Intent(callerObject, SPBOtherWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title",title);
        callerObject.startActivity(intent);
    }

    /**
     * Creates the shared BaseActivity.bleMgr only once and later calls reuse it. The activity must
     * implement IBluetoothListener, or the cast throws ClassCastException.
     */
    private void initBleManager() {
        Log.w("BLE", "ExtendWNInterface initBleManager()");
        if (BaseActivity.bleMgr == null) {
            BaseActivity.bleMgr = new BLEManager(callerObject);
            BaseActivity.bleMgr.initialized((IBluetoothListener) callerObject);
        } else {
            Log.i(TAG, "BaseActivity.bleMgr is Not Null");
        }
    }

    /**
     * WebView calls are posted to the UI thread. The target is the static BaseActivity.mWeb, not
     * the WebView given to the constructor.
     */
    private void evalJSFunc(final String jsStr, final ValueCallback<String> resultCallback) {
        Log.w(TAG, "call ExtendWNInterface evalJSFunc()");

        callerObject.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity.mWeb.evaluateJavascript(jsStr, resultCallback);
            }
        });
    }

    /**
     * Sends bleScanFinish with a body such as {"isConnected":true,"deviceName":"X"}; deviceName is
     * left out when msg is null.
     */
    public void evalJSBleScanFinish(boolean status, String msg) {
        // bleScanFinish({{data}});
        try {
            JSONObject jDataObj = new JSONObject();
            jDataObj.put("isConnected", status);

            // msg
            if (msg != null) {
                jDataObj.put("deviceName", msg);
            }
            evalJSFuncWithName(JS_FUNC_BleScanFinish, jDataObj);
        } catch (JSONException e) {
            Log.e("Err", "예외 발생");
        }
    }

    /**
     * Wraps the JSON text in single quotes, so the page receives one string argument and must
     * parse it itself, for example chkGpsInfo('{"gpsStatus":0}'). A null body becomes the text
     * 'null'.
     */
    private void evalJSFuncWithName(String funcName, JSONObject bodyJson, ValueCallback<String> callback) {
        String sInvoker = "javascript:" + funcName + "('" + bodyJson + "')";
        evalJSFunc(sInvoker, callback);
    }

    private void evalJSFuncWithName(String funcName, JSONObject bodyJson) {
        // Logs the name and body for tracing, then calls the page without a result callback.
        Log.d(TAG, funcName + "" + (bodyJson != null? bodyJson.toString() : ""));
        evalJSFuncWithName(funcName, bodyJson, null);
    }

    /**
     * Convenience form that does not disconnect first; used by the return-check and data-reset
     * paths.
     */
    private void exeBleManagerWithSchema(String deviceName, BLEManager.ReqSchema appSchma) {
        Log.w(TAG, "deviceName : " + deviceName + ", appSchma : " + appSchma);
        exeBleManagerWithSchema(false, deviceName, appSchma);
    }

    /**
     * Makes sure the manager exists first. When lastDisconn is true, loopDisconnect runs before
     * the new command, so an earlier link is dropped before this device is addressed.
     */
    private void exeBleManagerWithSchema(boolean lastDisconn, String deviceName, BLEManager.ReqSchema appSchma) {
        initBleManager();
        if (BaseActivity.bleMgr != null) {
            if (lastDisconn) {
                BaseActivity.bleMgr.loopDisconnect();
            }
            BaseActivity.bleMgr.executeBleManager(deviceName, appSchma, REQUEST_ENABLE_BT);
        }
    }

    // start App
    public void unLock(final String NAME, final String couponTime) {
        Log.d(TAG, "unLock  ::  " + NAME + ", " + couponTime);

        // The validator runs synchronously in invokeCallback. It replaces mUser with a blank user
        // whose userSeq comes from the session variable written by setUserData, stores the coupon
        // time, and then sends toAppUnLock after disconnecting any previous link.
        invokeCallback(new IValidateSendPolicy() {
            @Override
            public void onValidate(BLEManager.ReqSchema reqSchema) {
                BaseActivity.mUser = new UserInfo("", "", "N", "");

                BaseActivity.mUser.setUser(true);
                BaseActivity.mUser.setUserSeq(CommonLibUtil.getVariable("userSeq"));

                if (BaseActivity.mUser != null) {
                    BaseActivity.mUser.setCouponTime(couponTime);
                    exeBleManagerWithSchema(true, NAME, reqSchema);
                } else {
                    Log.w(TAG, "mUser is Null");
                }
            }
        }, BLEManager.ReqSchema.toAppUnLock);

    }

    /**
     * Calls the validator at once on the calling thread and adds no checks of its own; the second
     * log line always reports isGPSStart as true.
     */
    private void invokeCallback(IValidateSendPolicy callback, BLEManager.ReqSchema reqSchema) {
        Log.d("BLE", "BLE schema : " + reqSchema + ", Caller : " + callback.toString());
        callback.onValidate(reqSchema);
        Log.d(TAG, "BLE schema : " + reqSchema + ", isGPSStart : true");
    }

    /**
     * When Bluetooth is already on, this only shows a toast. Otherwise it starts the system enable
     * request, whose answer returns to the activity under REQUEST_ENABLE_BT.
     */
    public void enableBluetooth() {
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        Log.i(TAG, "Check the enabled Bluetooth");
        if (btAdapter.isEnabled()) {
            // Bluetooth 활성화 상태
            Log.d(TAG, "Bluetooth Enable Now");
            showToast("Bluetooth Enable Now");
        } else {
            // Bluetooth 비활성화 상태 (String ACTION_REQUEST_ENABLE = "android.bluetooth.adapter.action.REQUEST_ENABLE")
            Log.d(TAG, "Bluetooth Enable Request");
            Intent intentBluetoothEnable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            callerObject.startActivityForResult(intentBluetoothEnable, REQUEST_ENABLE_BT);
        }

    }

    /**
     * Short-duration toast on callerObject; exToast is the long-duration variant for the page.
     */
    private void showToast(String msg) {
        Toast.makeText(callerObject, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs two chained requests on the shared handler: an auth key, then the user profile. A
     * non-null profile is saved as SNS_ID and SNS_TYPE and reported with code 200. An error at
     * either step reports code 100, and a null profile sends nothing. Each step reads the static
     * mCurrentSnsType when it runs, so a later call can change the type used.
     */
    public void invokeSnsLogin(int typeCode) {
        BaseActivity.mCurrentSnsType = SNSType.parse(typeCode);

        Log.e("SNS", "SNS Type : " + typeCode + ", BaseActivity.mCurrentSnsType : " + BaseActivity.mCurrentSnsType);

        if (mSnsHandler == null) {
            mSnsHandler = new Handler();
        }

        mSnsHandler.post(new Runnable() {
            @Override
            public void run() {
                    try {
                        SnsManager.getInstance(callerObject).requestAuthKey(BaseActivity.mCurrentSnsType, new ISnsCallback() {
                            @Override
                            public void onResponse(Object response) {
                                try {
                                    SnsManager.getInstance(callerObject).requestUserProfile(BaseActivity.mCurrentSnsType, new ISnsCallback() {
                                        @Override
                                        public void onResponse(Object userProfile) {
                                            if (userProfile != null) {
                                                Log.e("SNS", BaseActivity.mCurrentSnsType + ", response : " + userProfile);

                                                String sSnsUserId = String.valueOf(userProfile);
                                                CommonLibUtil.setUserConfigInfomation("SNS_ID", sSnsUserId, callerObject);
                                                CommonLibUtil.setUserConfigInfomation("SNS_TYPE", BaseActivity.mCurrentSnsType.toString(), callerObject);

                                                // snsUserLogin
                                                evalJSSnsUserLogin(BaseActivity.mCurrentSnsType, sSnsUserId);
                                            }
                                        }
                                        @Override
                                        public void onError(Exception exception) {
                                            Log.e("Err", "예외 발생");
                                            evalJSSnsUserLogin(BaseActivity.mCurrentSnsType, null);
                                        }
                                    });
                                } catch (NullPointerException | ClassCastException e) {
                                    Log.e("Err", "예외 발생");
                                    Crashlytics.logException(e);
                                }
                            }

                            @Override
                            public void onError(Exception exception) {
                                Log.e("Err", "예외 발생");
                                evalJSSnsUserLogin(BaseActivity.mCurrentSnsType, null);
                            }
                        });
                    } catch (NullPointerException | ClassCastException e) {
                        Log.e("Err", "예외 발생");
                        Crashlytics.logException(e);
                    }
            }
        });
    }

    /**
     * Builds the loginSnsUser body: {"snsType":type,"userId":id,"code":200} on success, or
     * {"snsType":type,"code":100} when userId is null. The body is sent even if a put fails.
     */
    public void evalJSSnsUserLogin(SNSType stype, String userId) {
        JSONObject jDataObj = new JSONObject();
        try {
            // snsType
            jDataObj.put("snsType", stype.toString());

            // userId
            if (userId != null) {
                jDataObj.put("userId", userId);
                jDataObj.put("code", 200);
            }
            else {
                jDataObj.put("code", 100);
            }
        } catch (JSONException e) {
            Log.e("Err", "예외 발생");
        }
        evalJSFuncWithName(JS_FUNC_LoginSnsUser, jDataObj);
    }
    // end App

    /**
     * start Extend
     */
    public void exGpsStart() {
        // Only logs; neither this nor exGpsStop starts or stops location updates.
        SHLog.d(TAG, "gpsStart");
    }

    public void exGpsStop() {
        SHLog.d(TAG, "gpsStop");
    }

    public void exInitBleManager() {
        initBleManager();
    }

    /**
     * Entry point for the page to hand over the user JSON before any lock command.
     */
    public void exSetUser(String user) {
        SHLog.d(TAG, "setUser!!   ::  " + user);
        setUserData(user);
    }

    public void exUnlock(String name) {
        SHLog.d(TAG, "deviceName : " + name);
        // Uses the fixed coupon time "60"; exUnlock2 lets the page choose the value.
        unLock(name, "60");
    }

    public void exUnlock2(String name, String couponTime) {
        Log.d(TAG, "unLock  ::  " + name + ", " + couponTime);
        unLock(name, couponTime);
    }

    private void setUserData(String userJson) {
        // Parses the same text twice: once into UserInfo and once to read "userseq" (lowercase
        // key), which optString turns into "" when absent. The value is stored both as a session
        // variable, read by unLock, and as persisted user config, read by setMuser.
        try {
            BaseActivity.mUser = new UserInfo(userJson, false);
            String userSeq = new JSONObject(userJson).optString("userseq"); // the page's own value; the lock paths pad it
            CommonLibUtil.setVariable("userSeq", userSeq);
            CommonLibUtil.setUserConfigInfomation("userSeq", userSeq, callerObject);
        } catch (JSONException e) {
            Log.e("Err", "예외 발생");
        }
    }

    /**
     * Rebuilds mUser the same way as unLock, but reads userSeq from the persisted user config
     * instead of the session variable.
     */
    public void setMuser(){
        BaseActivity.mUser = new UserInfo("", "", "N", "");
        BaseActivity.mUser.setUser(true);
        BaseActivity.mUser.setUserSeq(CommonLibUtil.getUserConfigInfomation("userSeq", callerObject));
    }

    public void exReturnCheck(String deviceName){
        Log.w("EX_CALL", "call exReturnCheck('" + deviceName + "')");
        returnCheck(deviceName);
    }

    /**
     * Sends toAppReturnCheck to the named device with a freshly rebuilt mUser; unlike unLock, it
     * does not disconnect first.
     */
    public void returnCheck(final String deviceName) {
        Log.d(TAG, "goBikeReturn  ::  " + deviceName);

        invokeCallback(new IValidateSendPolicy() {
            @Override
            public void onValidate(BLEManager.ReqSchema reqSchema) {
                Log.d(TAG, "BLE Req Schema : " + reqSchema);
                setMuser();
                exeBleManagerWithSchema(deviceName, reqSchema);
            }
        }, BLEManager.ReqSchema.toAppReturnCheck);
    }

    public void exNoReturnDataReset(String deviceName){
        Log.w("EX_CALL", "call exNoReturnDataReset('" + deviceName + "')");
        noReturnDataReset(deviceName);
    }

    // PG 페이지 종료
    public void exPGFinish(){
        // Finishes the payment screen through its static instance; this only works while that
        // screen has set the field.
        PGActivity._pgActivity.finish();
    }

    /**
     * Same flow as returnCheck, but with the toAppNoReturnDataReset schema.
     */
    public void noReturnDataReset(final String deviceName) {
        Log.d(TAG, "selfOpen  ::  " + deviceName);

        invokeCallback(new IValidateSendPolicy() {
            @Override
            public void onValidate(BLEManager.ReqSchema reqSchema) {
                setMuser();
                exeBleManagerWithSchema(deviceName, reqSchema);
            }
        }, BLEManager.ReqSchema.toAppNoReturnDataReset);
    }

    public void exToast(String msg){
        Toast.makeText(callerObject, msg, Toast.LENGTH_LONG).show();
    }

    //알람
    public void exAlert(String msg){
        // Delegates to the map activity's static instance, so it depends on that screen having
        // been created.
        NaverMapActivity.getInstance().showAlert(msg);
    }

    //팝업
    public void exPopup(String msg){
        // The dialog is created once, with OK leading to location settings and Close dismissing
        // it. Later calls only replace the message and show it again.
        if (mGpsPopup == null) {
            String btOk = callerObject.getResources().getString(R.string.alert_ok);
            String btClose = callerObject.getResources().getString(R.string.alert_close);

            mGpsPopup = ShowPopup.showAlertDialog(callerObject, msg, btOk, btClose, dialogClick, dialogCancel);
        }
        mGpsPopup.setMessage(msg);
        mGpsPopup.show();
    }
    //end Extend


    /**
     * start Location
     */
    private void setLocationManager(){
        // Both managers are fetched once and then reused, which lets gpsOff remove updates from
        // the same objects that registered them.
        if (m_networkLocationManagr == null) {
            m_networkLocationManagr = (LocationManager)callerObject.getSystemService(Context.LOCATION_SERVICE);
        }

        if (m_gpsLocationManagr == null) {
            m_gpsLocationManagr = (LocationManager)callerObject.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Accepts a fix only when both latitude and longitude are above zero; other fixes leave
     * updates running. For example, (10.5, 20.25) is stored as "10.5" and "20.25", all updates
     * stop, and chkGpsInfo is sent.
     */
    private LocationListener nativeLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            double dLatitude = location.getLatitude();
            double dLongitude = location.getLongitude();

            SHLog.d(TAG, "onLocationChanged(" + dLatitude + ", " + dLongitude + ")");
            if (dLatitude > 0 && dLongitude > 0) {
                g_LatitudeString = String.valueOf(dLatitude);
                g_LongitudeString = String.valueOf(dLongitude);

                SHLog.d(TAG, "\nlatitude : " + g_LatitudeString + "\nlongitude : " + g_LongitudeString);

                gpsOff();
                invokeGPSResult();
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }

        // Always reports success (bEnable true), because it is only reached after a positive fix
        // was stored.
        private void invokeGPSResult() {
            evalJSCheckGpsInfo(g_LatitudeString, g_LongitudeString, true);
        }

        // 전달 실패 시 true 반환
        public boolean evalJSCheckGpsInfo(String sLatitude, String sLongitude, boolean bEnable) {
            // chkGpsInfo({{scanData}});
            boolean result = false;
            // Returns false when the call was queued and true only when building the JSON failed;
            // queuing does not confirm that the page received it.
            try {
                JSONObject jDataObj = genGPSDataJson(sLatitude, sLongitude, bEnable);
                evalJSFuncWithName(JS_FUNC_ChkGpsInfo, jDataObj);
            }
            catch (JSONException e) {
                Log.e("Err", "예외 발생");
                result = true;
            }
            return result;
        }

        // Null coordinates become empty strings; longitude goes under the key "log", which the
        // page must read by that name.
        private JSONObject genGPSLocationJson(String latitude, String longitude) throws JSONException {
            JSONObject jLocObj = new JSONObject();

            // lat
            jLocObj.put("lat", latitude != null ? latitude : "");

            // log
            jLocObj.put("log", longitude != null ? longitude : "");

            return jLocObj;
        }

        // For success with "10.5" and "20.25", this gives
        // {"gpsLoc":{"lat":"10.5","log":"20.25"},"gpsStatus":0,"errorMsg":""}. A failure sets
        // gpsStatus 1 and errorMsg "time out".
        private JSONObject genGPSDataJson(String latitude, String longitude, boolean bEnable) throws JSONException {
            JSONObject jDataObj = new JSONObject();

            // gpsLoc
            jDataObj.put("gpsLoc", genGPSLocationJson(latitude, longitude));

            // gpsStatus
            jDataObj.put("gpsStatus", /* 0 : 성공 */ bEnable ? 0 : 1);

            // msg
            jDataObj.put("errorMsg", bEnable ? "" : "time out");

            return jDataObj;
        }
    };

    /**
     * OK button of the shared popup: closes it first, then opens the system location settings.
     */
    private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            callerObject.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    };

    private DialogInterface.OnClickListener dialogCancel = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Stops any earlier updates and clears the stored coordinates, so a stale fix is never
     * reported. When a provider is on, it registers updates and returns true even if permission
     * was missing and only requested. Otherwise it shows the shared popup and returns false.
     */
    private boolean gpsOn() {
        gpsOff();

        g_LatitudeString = "";
        g_LongitudeString = "";

        try {
            // check GPS on
            if (isGPSOn()) {
                setLocationManager();
                requestLocationPermission();

                return true;
            }
            else {
                if (mGpsPopup == null) {
                    String msg = callerObject.getString(R.string.gps_error_msg);
                    String btOk = callerObject.getResources().getString(R.string.alert_ok);
                    String btClose = callerObject.getResources().getString(R.string.alert_close);
                    mGpsPopup = ShowPopup.showAlertDialog(callerObject, msg, btOk, btClose, dialogClick, dialogCancel);
                }
                mGpsPopup.show();
            }
        } catch(NullPointerException e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Registers the one shared listener with each provider that exists, using a 1000 ms and 1.0 m
     * minimum. setLocationManager must run first, and a missing location permission surfaces as
     * SecurityException to requestLocationPermission.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdate() throws SecurityException {
        // LocationManager Request
        SHLog.d(TAG, "m_networkLocationManagr.getAllProviders() = " + m_networkLocationManagr.getAllProviders().toString());
        SHLog.d(TAG, "m_gpsLocationManagr.getAllProviders() = " + m_gpsLocationManagr.getAllProviders().toString());

        if (m_networkLocationManagr.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) == true) {
            m_networkLocationManagr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_TERM, 1.0F, nativeLocationListener);
        }
        if (m_gpsLocationManagr.getAllProviders().contains(LocationManager.GPS_PROVIDER) == true) {
            m_gpsLocationManagr.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_TERM, 1.0F, nativeLocationListener);
        }
    }

    /**
     * When permission is missing, PermissionUtil decides whether to request fine location under
     * REQ_CODE_PERMISSION_LOCATION. Updates are not restarted here after a grant.
     */
    private boolean requestLocationPermission() {
        try {
            startLocationUpdate();

            return true;
        }
        catch (SecurityException e) {
            Log.e("Err", "예외 발생");

            if (PermissionUtil.getInstance().check(callerObject, PERMISSION_LIST_LOCATION, REQ_CODE_PERMISSION_LOCATION)) {
                callerObject.requestPermissions(PERMISSION_LIST_LOCATION, REQ_CODE_PERMISSION_LOCATION);
            }
        }

        return false;
    }

    /**
     * Checks the network provider when it is enabled and the GPS provider otherwise. The result is
     * therefore true when either provider is on; for example, network off and GPS on checks GPS
     * and returns true.
     */
    private boolean isGPSOn() {
        boolean bEnable = false;

        LocationManager locationManager = (LocationManager) callerObject.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            bEnable = locationManager.isProviderEnabled(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
        }

        return bEnable;
    }

    /**
     * Each manager is handled only once it exists, so this can run before setLocationManager. The
     * same listener is removed from both managers.
     */
    private void gpsOff() {
        if (m_networkLocationManagr != null) {
            m_networkLocationManagr.removeUpdates(nativeLocationListener);
        }

        if (m_gpsLocationManagr != null) {
            m_gpsLocationManagr.removeUpdates(nativeLocationListener);
        }
    }
    //end Location


    /**
     * start BleScanFinish
     */
    public void evalBleScanFinish(boolean result, String errMsg){
        // Routes through the static BaseActivity helper, not this class's evalJSBleScanFinish.
        BaseActivity.evalJSBleScanFinish(result, errMsg);
    }

    private void evalLockerResponse(JSONObject callbackInvoke){
        BaseActivity.evalJSLockerResponse(callbackInvoke);
    }

    public void onRentStatusUpdate(JSONObject rcvLockerStatus, IBluetoothListener.ILockerStatusListener ILockerListener){
        evalRentStatusUpdate(rcvLockerStatus, ILockerListener);
    }

    /**
     * Only prints the status JSON and tells the listener to go on with its current command;
     * nothing is sent to the page here.
     */
    private void evalRentStatusUpdate(JSONObject rcvLockerStatus, IBluetoothListener.ILockerStatusListener ILockerListener){
        Log.i(TAG, "call evalRentStatusUpdate()");
        Const.printJson(rcvLockerStatus.toString());
        if (ILockerListener != null) {
            ILockerListener.onCurrentCommand();
        }
    }

    // 잠금장치 응답 수신 시 JS Callback 호출
    public void onLockerResponse(JSONObject rcvLockerStatus){
        evalLockerResponse(rcvLockerStatus);
    }

    public void onBLEScanFinish(boolean result, String errMsg) {
        evalBleScanFinish(result, errMsg);
    }

    /**
     * Converts the int to its decimal text and shows that text.
     */
    public void onShowToastUIThread(int resId) {
        showToast("" + resId);
    }

    public void onShowToastUIThread(String msg){
        showToast(msg);
    }
    //end BleScanFinish

    public BleParam getBleParams() {
        // Hands the shared static user to the BLE library as its parameters; this is null until a
        // user has been set.
        return BaseActivity.mUser;
    }

    // 잠금장치 열기 명령 전송
    public void exSendLockOpen(boolean isLeverOpen, String deviceName, String rentStatus) {
        // Does nothing when the BLE manager has not been created yet, for example before
        // exInitBleManager or any lock command.
        if (BaseActivity.bleMgr != null) {
            BaseActivity.bleMgr.sendLockOpen(isLeverOpen, deviceName, rentStatus);
        }
    }

    public void exCallPG() {
        Intent intent = new Intent(callerObject, PGActivity.class);
        callerObject.startActivity(intent);
    }

    // 이미지 리사이징 결과 JSON
    private String getJSONResult(String resultCode, String message, String filePath) {
        // Builds the resize result string, for example
        // {"resultCode":"FAIL","resultMsg":"...","path":""}; on success the path holds the saved
        // file.
        JSONObject object = new JSONObject();

        try {
            object.put("resultCode", resultCode);
            object.put("resultMsg", message);
            object.put("path", filePath);
        } catch (JSONException e) {
            PLog.d("exWNResizeImage", e.getMessage());
        }

        return object.toString();
    }

    /**
     * Returns the input unchanged for 0 degrees or a null bitmap. It rotates around the image
     * center and recycles the original only when a new bitmap was created. On OutOfMemoryError the
     * unrotated bitmap is returned.
     */
    private synchronized Bitmap exWNResizeImageUtilGetRotatedBitmap(Bitmap bitmap, int degrees) {
        if ((degrees == 0) || (bitmap == null)) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            if (bitmap != rotated) {
                bitmap.recycle();
                bitmap = rotated;
            }
        } catch (OutOfMemoryError e) {
            PLog.e("exWNResizeImage", "OutOfMemoryError");
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees 90, 180 or 270. A missing tag, an unreadable
     * file or any other orientation value, including mirrored ones, gives 0.
     */
    private synchronized int exWNResizeImageUtilGetExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            PLog.e("exWNResizeImage", "cannot read exif");
            Log.e("Err", "예외 발생");
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    degree = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    degree = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    degree = 270;
                }
            }

        }

        return degree;
    }

    /**
     * The output goes to a MyDocApp folder under the public Documents directory. A
     * SecurityException while preparing it returns a FAIL result before the source file is read.
     */
    public String exWNResizeImage(String path, String widthStr, String heightStr, String qualityStr) {
        String sdResizeFileName;
        String sdPath = null;

        try {
            String saveDir = callerObject.getFilesDir() + File.separator + "ResizeImage";
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "MyDocApp");

            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Log.d("MyDocApp", "failed to create directory");
            }

            sdPath = mediaStorageDir.getPath();
            PLog.d("exWNResizeImagePath", "no sd card path :" + sdPath);
        } catch (SecurityException e) {
            PLog.d("exWNResizeImage", "no sd card path :" + path);
            Log.e("Err", "예외 발생");

            return this.getJSONResult("FAIL", "이미지를 저장중 오류가 발생하였습니다.", "");
        }

        File dirFile = new File(sdPath);

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // Keeps the source's last path segment, "/" included, so "/a/b/pic.jpg" is saved as
        // "<sdPath>/pic.jpg" and overwrites an earlier result of the same name. The path must
        // contain "/"; otherwise substring receives -1 and throws.
        sdResizeFileName = sdPath + path.substring(path.lastIndexOf("/"), path.length());
        PLog.d("exWNResizeImage", "sdResizeFileName :" + sdResizeFileName);

        Bitmap origin = null;
        Bitmap resize = null;
        InputStream in = null;
        FileOutputStream out = null;
        int pictureThumbSize = 0;
        double pictureSize = 0;
        int jpegQuality = 0;
        int newdWidth = 0;
        int newHeight = 0;

        try {
            // Width and height define a bounding box, and quality runs from 0 to 1, so "0.85"
            // becomes JPEG quality 85. Unparsable numbers end in the generic FAIL result.
            pictureThumbSize = Integer.valueOf(widthStr); // 가로길이 기준
            pictureSize = Integer.valueOf(heightStr); // 세로길이 기준
            jpegQuality = (int) (Double.valueOf(qualityStr) * 100); // 0 = 0% ~ 1 = 100% 설정가능

            in = new FileInputStream(path);

            // decode bounds for original size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size and allocates no pixels, so the scale can
            // be worked out before decoding the full image.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(in, null, options);
            in.close();

            double rate = 0;
            double rateWidth = (double) options.outWidth / pictureThumbSize;
            double rateHeight = (double) options.outHeight / pictureSize;

            PLog.d("exWNResizeImage", "original dimenions - width: " + options.outWidth + ", height: " + options.outHeight);

            // The larger ratio wins so the result fits inside the box and keeps its aspect. For
            // 4000x3000 into 800x800: 5.0 and 3.75 give rate 5.0 and a result of 800x600. For
            // 400x300, rate 0.5 gives 800x600, so small images are enlarged.
            rate = (rateWidth > rateHeight) ? rateWidth : rateHeight; // scale operaction value ( when the picture thumb size )

            newHeight = (int) (options.outHeight / rate);
            newdWidth = (int) (options.outWidth / rate);

            PLog.d("exWNResizeImage", "1th scale operation dimenions - width: " + newdWidth + ", height: " + newHeight);

            in = new FileInputStream(path);

            // decode bitmap for resized size
            options = new BitmapFactory.Options();
            // Truncating the rate to an int decodes a reduced image to save memory; the exact size
            // then comes from createScaledBitmap. A rate below 1 truncates to 0, and the decoder
            // treats 0 like 1.
            options.inSampleSize = (int) rate; // sample size ( int )
            origin = BitmapFactory.decodeStream(in, null, options);

            // scale operator
            resize = Bitmap.createScaledBitmap(origin, newdWidth, newHeight, true);
            if (resize != origin) origin.recycle(); // [important] must be recycled (the scaled bitmap may be origin itself)

            try {
                out = new FileOutputStream(sdResizeFileName);

                // Orientation is read from the source file after scaling, and the rotation swaps
                // width and height for 90 or 270. The output is always JPEG, whatever the input
                // format.
                int rotate = exWNResizeImageUtilGetExifOrientation(path);
                PLog.d("exWNResizeImage", "GetExifOrientation:" + rotate);

                if (rotate != 0) {
                    resize = exWNResizeImageUtilGetRotatedBitmap(resize, exWNResizeImageUtilGetExifOrientation(path));
                }
                resize.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);

                PLog.d("exWNResizeImage", " save image: " + sdResizeFileName);
            } catch (FileNotFoundException | SecurityException e) {
                // Only failures to open or write the output land here; a missing source file
                // throws FileNotFoundException from the outer block and gets the file-not-found
                // message.
                return this.getJSONResult("FAIL", "이미지를 저장중 오류가 발생하였습니다.", "");
            } finally {
                // 닫기 실패는 아래 IOException 처리로 넘어간다
                if (out != null) {
                    out.close();
                }
            }

            resize.recycle();
            // Frees the scaled bitmap before returning and asks for a collection; the finally
            // block closes the input again and recycles origin when it is still held.
            System.gc();
            in.close();
        } catch (IOException e) {
            // Any IOException, including a missing or unreadable source, ends here with the
            // file-not-found message.
            return this.getJSONResult("FAIL", "파일을 찾을 수 없습니다.", "");
        } catch (Exception e) {
            return this.getJSONResult("FAIL", "이미지를 저장중 오류가 발생하였습니다.", "");
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (origin != null) {
                    origin.recycle();
                }
            } catch (IOException e) {
                Log.e("Err", "오류가 발생했습니다");
            }
        }

        return this.getJSONResult("SUCCESS", "저장되었습니다.", sdResizeFileName);
    }

    @Override
    public boolean extendShouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return false;
    }           // false -> 기본 처리


    @Override
    public int extendShouldOverrideUrlLoading(WebView view, String url) {
        return -1;
    }

    @Override
    public void onDismissLoading() {

    }

    public void wnCBSecurityKeyboard(Intent data) {

    }

    /**
     * Callback given a BLE request schema; invokeCallback runs it at once, and each lock path uses
     * it to prepare mUser before sending the command.
     */
    public interface IValidateSendPolicy {
        void onValidate(BLEManager.ReqSchema reqSchema);
    }

    private LinearLayout llSnsLogin;

    public void performRent(){
        // The query carries the session userSeq and the static Const coordinates as raw
        // concatenated text, without URL encoding.
        String parameters = "?userSeq="+CommonLibUtil.getVariable("userSeq");
        parameters += "&lat="+Const.c_lat;
        parameters += "&lng="+Const.c_lng;

        PLog.w("KTH", "getParam = "+parameters);
        PLog.w("KTH", "URL = "+Const.SPB_URL+"/api/rent/selectUseBikePossibleInfoAjaxMap"+parameters);

        String resStr = "";

        try {
            // The request blocks the calling thread. On any failure resStr stays "", parsing then
            // throws JSONException, and only a stack trace is printed; no alert is shown.
            resStr = sendGetReturn(Const.SPB_URL+"/api/rent/selectUseBikePossibleInfoAjaxMap2025"+parameters);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        PLog.e("KTH", "resStr : "+resStr);

        try{
            JSONObject jObj = new JSONObject(resStr).getJSONObject("body");

            PLog.w("HIST", "selectUseBikePossibleInfoAjaxMap jBody : "+jObj.toString());

            Const.printJson(jObj.toString());

            // Both voucher ids are saved before any check runs. A missing voucherSeq,
            // partyVoucherSeq, delay or isBusinessTime key throws, and the whole decision is
            // dropped.
            CommonLibUtil.setVariable("voucherSeq", String.valueOf(jObj.getInt("voucherSeq")));
            CommonLibUtil.setVariable("partyVoucherSeq", String.valueOf(jObj.getInt("partyVoucherSeq")));

            // Checks run in a fixed order, and the first match wins: out of service, closed hours,
            // no voucher of any kind, blacklisted, family vouchers, a personal voucher, then an
            // unknown error. For example, a blacklisted user with no vouchers sees the no-voucher
            // alert.
            if (jObj.getBoolean("delay") == true) {
                PLog.w(TAG, "따릉이 운휴일입니다. 공지사항을 통해 확인해주세요");
                showAlert("따릉이 운휴일입니다.\n공지사항을 통해 확인해주세요");
            } else if (jObj.getBoolean("isBusinessTime") == false) {
                PLog.w(TAG, "따릉이 운영시간이 아닙니다.");
                showAlert("따릉이 운영시간이 아닙니다.");
            } else if (jObj.getInt("voucherSeq") == 0 && jObj.getInt("partyVoucherSeq") == 0
                    && jObj.getBoolean("isFamilyAvailableVoucher") == false) {
                PLog.w(TAG, "사용가능한 이용권이 없습니다.");
                showAlert("사용가능한 이용권이 없습니다.");
            } else if (jObj.getBoolean("isBlackListUsr") == true) {
                PLog.w(TAG, "회원님 현재 자전거 이용이 불가합니다. 고객센터에 문의해주세요.");
                showAlert("회원님 현재 자전거 이용이 불가합니다.\n고객센터에 문의해주세요.");
            } else if (jObj.has("isFamilyAvailableVoucher") && jObj.getBoolean("isFamilyAvailableVoucher") == true) {
                // 가족 이용권 선택 화면으로 이동
                if(jObj.has("chkFamilyInfo")) {
                    CommonLibUtil.setVariable("rentType", "RCC_004");
                    CommonLibUtil.setVariable("deviceType", "RCC_004");
                    CommonLibUtil.setVariable("deviceType", "ANDROID");
                    CommonLibUtil.setVariable("voucherSeq", String.valueOf(jObj.getInt("voucherSeq")));

                    familyList = new ArrayList<CaptureActivity4.FamilyInfo>();

                    JSONObject chkVIdObj = jObj.getJSONObject("chkVoucherInfo");

                    // The user's own voucher is listed first, and only when the rental check flag
                    // is false and their voucher is available; its entry uses chkVoucherInfo's
                    // name and seq.
                    if(jObj.getBoolean("isChkRentComp") == false) {
                        if (jObj.getBoolean("isAvailableVoucher") == true) {
                            familyList.add(new CaptureActivity4.FamilyInfo("본인", chkVIdObj.getString("voucherNm"), "20250101", chkVIdObj.getInt("voucherSeq")));
                        }
                    }

                    JSONArray jArr = jObj.getJSONArray("chkFamilyInfo");

                    for(int i=0; i<jArr.length(); i++){
                        JSONObject chkFObj = jArr.getJSONObject(i);

                        // Only family members whose rentYn is exactly "N" are offered; each entry
                        // carries name, voucher name, birth date and voucher seq.
                        if(chkFObj.getString("rentYn").equals("N")){
                            String voucherNm = chkFObj.getString("voucherNm");
                            String familyName = chkFObj.getString("familyName");
                            String familyBirthDate = chkFObj.getString("familyBirthDate");
                            int voucherSeq = chkFObj.getInt("voucherSeq");

                            familyList.add(new CaptureActivity4.FamilyInfo(familyName, voucherNm, familyBirthDate, voucherSeq));
                        }
                    }

                    // The family list goes to the scanner, and its result returns through
                    // onExtendActivityResult like a normal scan.
                    Intent intent = new Intent(callerObject, CaptureActivity4.class);
                    intent.putParcelableArrayListExtra("familyList", familyList);
                    callerObject.startActivityForResult(intent, REQUSET_CODE_SCAN_BARCODE);
                }
            } else if(jObj.getInt("voucherSeq") > 0){
                // A personal voucher goes through exWNCallQR, which checks permissions again
                // before opening the scanner.
                exWNCallQR();
            } else{
                PLog.w(TAG, "알수 없는 에러 입니다.");
                showAlert("알수 없는 에러 입니다.");
            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built on the calling thread and shown on the UI thread, so this can run from
     * background work such as performRent. The OK button dismisses the dialog and does nothing
     * else.
     */
    public void showAlert(String msg){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(callerObject);
        builder.setTitle("알림");
        builder.setMessage(msg);
        builder.setPositiveButton("확인",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {

                    }
                });
        callerObject.runOnUiThread(new  Runnable(){
            public void run() {
                builder.show();
            }
        });
    }

    private String sendGetReturn(String url) throws Exception {
        PLog.w("KTH", "sendGetReturn url : " + url);

        URL requestUrl = new URL(url);
        // The connection is wrapped by ConnectionWrapper before use, and all settings below apply
        // to the wrapped object.
        HttpURLConnection con = (HttpURLConnection) ConnectionWrapper.wrap((HttpURLConnection) requestUrl.openConnection());

        // The request is sent as POST with no body; every parameter travels in the URL query. Both
        // timeouts are 10 seconds.
        con.setRequestMethod("POST");

        con.setRequestProperty("User-Agent", "Mozilla/5.0");
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);

        // The status code is only logged. For error statuses getInputStream throws IOException,
        // which reaches performRent as a failed request.
        int responseCode = con.getResponseCode();
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();

        // readLine drops the line breaks, so a multi-line response is returned as a single line of
        // text.
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }

        in.close();
        con.disconnect();

        PLog.i("SYS", "sendGetReturn HTTP 응답 코드 : " + responseCode);
        PLog.i("SYS", "sendGetReturn HTTP GET Body : " + response.toString());

        return response.toString();
    }
}
