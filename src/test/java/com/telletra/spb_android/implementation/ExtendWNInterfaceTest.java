/*
 * Tests the jobs the page reaches by name through the "Native" JavaScript interface. Before each
 * test, a bare activity runs processAppInit, and the BaseActivity it starts becomes the host whose
 * current web view carries the interface. page() sends a job name and a JSON array of arguments to
 * wnCommonInterface, then idles the main looper. Tests check returned strings, variables kept by
 * CommonLibUtil, toasts, alerts, started activities and evaluated JavaScript. NATIVE graphics mode
 * gives real bitmaps, so the resize test can read actual image sizes.
 */
package com.telletra.spb_android.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;

import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.Profile;
import com.kakao.sdk.user.model.User;
import com.navercorp.nid.NaverIdLoginSDK;
import com.telletra.spb_android.BaseActivity;
import com.telletra.spb_android.NaverMapActivity;
import com.telletra.spb_android.PGActivity;
import com.telletra.spb_android.PushListActivity;
import com.telletra.spb_android.activity.SPBOtherWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import m.client.android.library.core.bridge.InterfaceJavascript;
import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.utils.CommonLibUtil;

/** Each job called by name through the page's "Native" interface, as the page calls it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtendWNInterfaceTest {
    private BaseActivity host;
    private WebView web;
    private InterfaceJavascript nativeBridge;

    @Before
    public void openStartPage() {
        Activity launcher = Robolectric.setupActivity(Activity.class);
        // processAppInit on a bare activity starts the first page's activity; that intent is then
        // used to build the host.
        CommonLibHandler.getInstance().processAppInit(launcher);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        host = Robolectric.buildActivity(BaseActivity.class, started).setup().get();
        web = host.getCurrentWebView();
        nativeBridge = (InterfaceJavascript) shadowOf(web).getJavascriptInterface("Native");
    }

    @After
    public void signOut() {
        UserApiClient.account = null;
        // Both static accounts are cleared after every test, so sign-in fails unless a test sets
        // one.
        NaverIdLoginSDK.account = null;
    }

    private String page(String name, Object... args) {
        String result = nativeBridge.wnCommonInterface(name, new JSONArray(Arrays.asList(args)).toString());
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private String lastJs() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void exToastShowsTheMessage() {
        page("exToast", "대여가 완료되었습니다.");
        assertEquals("대여가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exPopupShowAlertAndExAlertShowTheirMessage() {
        page("exPopup", "위치를 켜 주세요.");
        assertEquals("위치를 켜 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A second popup must show its own message in the latest dialog.
        page("exPopup", "다시 확인해 주세요.");
        assertEquals("다시 확인해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        page("showAlert", "따릉이 운영시간이 아닙니다.");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("알림", shadowOf(alert).getTitle().toString());
        assertEquals("따릉이 운영시간이 아닙니다.", shadowOf(alert).getMessage().toString());

        // exAlert is called only after a NaverMapActivity has been set up.
        Robolectric.buildActivity(NaverMapActivity.class).setup();
        page("exAlert", "대여소를 선택해 주세요.");
        assertEquals("대여소를 선택해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void modalOpenAfterTheMapScreenClosedDoesNotCrash() throws Exception {
        Robolectric.buildActivity(NaverMapActivity.class).setup().destroy();
        // join waits for the bridge thread before idling, so anything it posted is queued when the
        // looper runs. The test passes only if nothing throws and the host is not finishing.
        Thread bridge = new Thread(() -> nativeBridge.wnCommonInterface("modalinfo_17", "[]"), "JavaBridge"); // the page's calls come on the WebView's own thread
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!host.isFinishing());
    }

    @Test
    public void gpsCheckAnswersAndKeepsTheVariable() {
        LocationManager locations = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The answer is returned and also kept as the GPS_ENABLE variable.
        assertEquals("N", page("exWNGpsCheck"));
        assertEquals("N", CommonLibUtil.getVariable("GPS_ENABLE"));
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("Y", page("exWNGpsCheck"));
        assertEquals("Y", CommonLibUtil.getVariable("GPS_ENABLE"));
    }

    @Test
    public void bleCheckAnswersAndEnableRequestResultReachesThePage() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals("N", page("exWNBleCheck"));
        assertEquals("N", CommonLibUtil.getVariable("BLE_ENABLE"));

        page("exWNCallBLE");
        // With Bluetooth off, exWNCallBLE asks for ACTION_REQUEST_ENABLE as a result request.
        // Cancelling it makes the page get bleScanFinish with isConnected false.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(host).receiveResult(request, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike MainActivity's answers, the quotes in this JSON are not backslash-escaped.
        assertEquals("javascript:bleScanFinish('{\"isConnected\":false}')", lastJs());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals("Y", page("exWNBleCheck"));
        page("exWNCallBLE");
        // With the adapter already on, no request is made and only this toast is shown.
        assertEquals("Bluetooth Enable Now", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherWebOpensThePopupPageWithUrlAndTitle() {
        page("exWNCallOtherWeb", "http://127.0.0.1:18080/notice.do", "공지");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SPBOtherWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/notice.do", started.getStringExtra("url"));
        assertEquals("공지", started.getStringExtra("title"));
    }

    @Test
    public void kakaoSignInGivesTheUserIdToThePage() {
        UserApiClient.account = new User(4321L, new Account("rider@example.com", new Profile("rider", "")));
        // Type 0 selects KAKAO. The id and type are also kept in the user config under SNS_ID and
        // SNS_TYPE.
        page("invokeSnsLogin", 0);
        assertEquals("javascript:loginSnsUser('{\"snsType\":\"KAKAO\",\"userId\":\"4321\",\"code\":200}')", lastJs());
        assertEquals("4321", CommonLibUtil.getUserConfigInfomation("SNS_ID", host));
        assertEquals("KAKAO", CommonLibUtil.getUserConfigInfomation("SNS_TYPE", host));
    }

    @Test
    public void cancelledKakaoSignInShowsTheToastAndGivesCode100() {
        // No account is set, so sign-in fails. The page gets code 100 without a userId, and a
        // toast is shown.
        page("invokeSnsLogin", 0);
        assertEquals("카카오톡을 확인해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:loginSnsUser('{\"snsType\":\"KAKAO\",\"code\":100}')", lastJs());
    }

    @Test
    public void naverSignInGivesTheUserIdAndACancelGivesCode100() {
        NaverIdLoginSDK.account = Collections.singletonMap("id", "nv-77");
        // Type 2 selects NAVER. Clearing the account afterwards makes the next call fail with code
        // 100.
        page("invokeSnsLogin", 2);
        assertEquals("javascript:loginSnsUser('{\"snsType\":\"NAVER\",\"userId\":\"nv-77\",\"code\":200}')", lastJs());

        NaverIdLoginSDK.account = null;
        page("invokeSnsLogin", 2);
        assertEquals("javascript:loginSnsUser('{\"snsType\":\"NAVER\",\"code\":100}')", lastJs());
    }

    @Test
    public void resizeImageScalesAndTurnsThePhotoByItsExif() throws Exception {
        File photo = new File(host.getCacheDir(), "bike.jpg");
        // A 400x200 photo marked ROTATE_90 and fitted into 100x100 is scaled by a quarter to
        // 100x50, then turned to 50 wide by 100 tall.
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        JSONObject result = new JSONObject(page("exWNResizeImage", photo.getPath(), "100", "100", "0.8"));
        assertEquals("SUCCESS", result.getString("resultCode"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(result.getString("path"))) {
            BitmapFactory.decodeStream(in, null, size);
        }
        assertEquals(50, size.outWidth);
        assertEquals(100, size.outHeight);

        // A missing file gives resultCode FAIL with the not-found message instead of throwing.
        result = new JSONObject(page("exWNResizeImage", new File(host.getCacheDir(), "none.jpg").getPath(), "100", "100", "0.8"));
        assertEquals("FAIL", result.getString("resultCode"));
        assertEquals("파일을 찾을 수 없습니다.", result.getString("resultMsg"));
    }

    @Test
    public void pushListOpensAndBadgeInitClearsNotifications() {
        NotificationManager notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 7 is posted so that exBadgeInit has something to clear.
        notifications.notify(7, new NotificationCompat.Builder(host, "spb2020").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        page("exBadgeInit");
        assertEquals(0, shadowOf(notifications).size());

        page("exGoPushList");
        assertEquals(PushListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callPgOpensThePaymentPageAndPgFinishClosesIt() {
        page("exCallPG");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PGActivity.class.getName(), started.getComponent().getClassName());
        PGActivity pg = Robolectric.buildActivity(PGActivity.class, started).setup().get();
        // exPGFinish goes through the host's bridge, yet it closes the separate PGActivity.
        page("exPGFinish");
        assertTrue(pg.isFinishing());
    }
}
