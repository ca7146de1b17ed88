/*
 * Runs the web screen's QR scan jobs end to end under Robolectric. Each test starts a local server
 * whose rent-check handler answers from a rent.json in a temp directory, opens the web host on
 * that server and sets the page user to userseq 1001. A job is fired through the page's "Native"
 * bridge. The scanner activity the host starts for a result is built from that intent and fed a
 * code, and its result is handed back to the host. The test then reads the last JavaScript the web
 * view evaluated. Rent-check refusals are read from the latest alert dialog instead, and no
 * scanner is started for them.
 */
package com.telletra.spb_android.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.zxing.client.android.CaptureActivity4;
import com.google.zxing.client.android.Scans;
import com.telletra.spb_android.AppStart;
import com.telletra.spb_android.BaseActivity;
import com.telletra.spb_android.R;
import com.telletra.spb_android.activity.MainActivity;

import m.client.android.library.core.bridge.InterfaceJavascript;
import m.client.android.library.core.utils.CommonLibUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import standin.server.AppServer;
import standin.server.RentCheckHandler;

/** The page's QR jobs on the web screen: exWNCallQR and exWNCallQR2025New, their rent check and the result back. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {
    private AppServer server;
    /**
     * Temp directory the rent-check handler reads rent.json from; tests write it before firing a
     * job, and until then no member data exists.
     */
    private File data;
    private BaseActivity host;
    /**
     * The object the page's script sees as "Native"; calling it here stands exactly where the
     * page's own call would.
     */
    private InterfaceJavascript nativeBridge;

    @Before
    public void setUp() throws Exception {
        // A fresh directory per test, so no rent.json survives from an earlier test.
        data = Files.createTempDirectory("rent").toFile();
        // No fixed port is given; the tests only reach the server through baseUrl(), so nothing
        // depends on the number.
        server = AppServer.start(0);
        RentCheckHandler.register(server, data);
        host = AppStart.webHost(server.baseUrl());
        // Both permissions are granted up front so jobs go straight to the scanner;
        // refusedCameraOpensNoScanner revokes the camera afterwards.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // Looked up by name from the web view's registered interfaces, so the test calls the same
        // object page script would.
        nativeBridge = (InterfaceJavascript) shadowOf((WebView) host.getCurrentWebView()).getJavascriptInterface("Native");
        // userseq 1001 must match the member key serverKnows writes and the userSeq the rent check
        // is expected to send.
        AppStart.page(host, "exSetUser", "{\"isuser\":true,\"userseq\":\"1001\"}");
    }

    /** The page calls a native job by name. */
    private void page(String job) {
        // Jobs are called with an empty JSON argument array.
        nativeBridge.wnCommonInterface(job, "[]");
        // Runs posted main-thread work, so started activities, dialogs and script calls exist
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void serverKnows(String member) throws Exception {
        // Replaces rent.json each call and files the member under key 1001 only; for example
        // {"voucherSeq":11} becomes {"members":{"1001":{"voucherSeq":11}}}.
        Files.write(new File(data, "rent.json").toPath(), ("{\"members\":{\"1001\":" + member + "}}").getBytes(StandardCharsets.UTF_8));
    }

    private String scanInStartedScanner(String text) throws Exception {
        return scanInStartedScanner(host, host.getCurrentWebView(), text);
    }

    /** Scans text in the scanner the page opened and hands its answer back to the web screen; the page's last call. */
    private static String scanInStartedScanner(Activity host, WebView web, String text) throws Exception {
        // Takes the intent the page's job started for a result; the scanner below is built from
        // it, so extras such as familyList reach the scanner.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The host must have used this request code, or the result delivered below would not be
        // matched to the scan job.
        assertEquals(195543262, started.requestCode);
        CaptureActivity4 scanner = Robolectric.buildActivity(CaptureActivity4.class, started.intent).setup().get();
        if (started.intent.hasExtra("familyList")) { // the second card: a family member's voucher, with consent
            ((androidx.viewpager2.widget.ViewPager2) scanner.findViewById(R.id.viewPager)).setCurrentItem(1, false);
            scanner.findViewById(R.id.btn_fm_rent).performClick();
            scanner.findViewById(R.id.cb_fir_confirm).performClick();
            scanner.findViewById(R.id.cb_sec_confirm).performClick();
            scanner.findViewById(R.id.btn_Confirm).performClick();
        }
        // The preview surface is shown first, then the text is presented to the scanner as if held
        // up to the camera.
        Scans.surfaceShows((SurfaceView) scanner.findViewById(R.id.preview_view));
        Scans.holdUp(text, scanner);
        // Delivers the scanner's own result code and intent back to the host against the original
        // started intent.
        shadowOf(host).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last evaluated script is returned, so any earlier calls the page received are
        // not checked.
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void scannedBikeNumberReachesThePage() throws Exception {
        page("exWNCallQR");
        // A scanned "12345" comes back through scanInfo with success 0.
        assertEquals("javascript:scanInfo('{\"scanInfo\":\"12345\",\"success\":0}')", scanInStartedScanner("12345"));
    }

    @Test
    public void typedBikeNumberReachesThePageAsDirectInput() {
        page("exWNCallQR");
        Intent started = shadowOf(host).getNextStartedActivity();
        CaptureActivity4 scanner = Robolectric.buildActivity(CaptureActivity4.class, started).setup().get();
        // The five fields get i+3, that is 3, 4, 5, 6, 7, so the typed number is "34567".
        int[] digits = {R.id.et_input1, R.id.et_input2, R.id.et_input3, R.id.et_input4, R.id.et_input5};
        for (int i = 0; i < digits.length; i++) {
            ((EditText) scanner.findViewById(digits[i])).setText(String.valueOf(i + 3));
        }
        scanner.findViewById(R.id.inputBtnOk).performClick();
        shadowOf(host).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Typed input answers through scanInfoDirect rather than scanInfo.
        assertEquals("javascript:scanInfoDirect('{\"scanInfo\":\"34567\",\"success\":0}')",
                shadowOf((WebView) host.getCurrentWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void scanOnTheNativeWebScreenReachesThePage() throws Exception {
        // MainActivity is a separate web screen whose bridge is registered as "android" rather
        // than "Native".
        Intent open = new Intent(host, MainActivity.class).putExtra("url", "http://127.0.0.1:18080/rent/list.do");
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        WebView web = screen.findViewById(R.id.webview);
        Object android = shadowOf(web).getJavascriptInterface("android");
        // getDeclaredMethod finds scanQR whatever its visibility, and setAccessible lets the test
        // call it directly.
        Method scanQR = android.getClass().getDeclaredMethod("scanQR");
        scanQR.setAccessible(true);
        scanQR.invoke(android);
        // This screen's answer carries backslash-escaped quotes inside the script, unlike the web
        // host's answer to the same kind of scan.
        assertEquals("javascript:scanInfo('{\\\"scanInfo\\\":\\\"45678\\\",\\\"success\\\":0}')", scanInStartedScanner(screen, web, "45678"));
    }

    @Test
    public void refusedCameraOpensNoScanner() {
        // Overrides setUp's grant, so the job has to ask for the camera.
        shadowOf(host.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        page("exWNCallQR");
        assertTrue(Arrays.asList(shadowOf(host).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        // The only started activity is the system permission request; the next assert shows that
        // no scanner follows it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host).getNextStartedActivity().getAction());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void ownVoucherOpensThePlainScanner() throws Exception {
        // A member with an own voucher and no family entries.
        serverKnows("{\"voucherNm\":\"1일권\",\"voucherSeq\":11}");
        page("exWNCallQR2025New");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CaptureActivity4.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(195543262, started.requestCode);
        assertFalse(started.intent.hasExtra("familyList"));
        // The job checked the rent status on the server before starting the scanner, sending the
        // userseq set in setUp.
        assertEquals(RentCheckHandler.PATH, server.received().get(0).path);
        assertEquals("1001", server.received().get(0).query.get("userSeq"));
    }

    @Test
    public void familyVoucherIsPickedWithConsentBeforeTheScan() throws Exception {
        // Two family entries with voucherSeq 21 and 22; the second is marked as renting.
        serverKnows("{\"voucherNm\":\"1일권\",\"voucherSeq\":11,\"family\":[{\"familyName\":\"김하나\",\"familyBirthDate\":\"20100305\","
                + "\"voucherNm\":\"청소년 1일권\",\"voucherSeq\":21},{\"familyName\":\"김둘\",\"familyBirthDate\":\"20120101\","
                + "\"voucherNm\":\"1일권\",\"voucherSeq\":22,\"renting\":true}]}");
        page("exWNCallQR2025New");
        ArrayList<CaptureActivity4.FamilyInfo> vouchers = shadowOf(host).peekNextStartedActivityForResult().intent.getParcelableArrayListExtra("familyList");
        // The scanner gets two entries, and index 1 holds the first family entry of the JSON, so
        // the list is not a plain copy of the family array.
        assertEquals(2, vouchers.size());
        assertEquals("김하나", vouchers.get(1).getUserName());
        assertEquals("javascript:scanInfo('{\"scanInfo\":\"34567\",\"success\":0}')", scanInStartedScanner("34567"));
        // The helper picks pager page 1, which stores that entry's voucherSeq 21 and the rent type
        // RCC_004 once the scan returns.
        assertEquals("21", CommonLibUtil.getVariable("familyVoucherSeq"));
        assertEquals("RCC_004", CommonLibUtil.getVariable("rentType"));
    }

    @Test
    public void eachRefusalOfTheRentCheckShowsItsAlert() throws Exception {
        // LocalDate.toString gives yyyy-MM-dd, the form written into restDays.
        String today = java.time.LocalDate.now().toString();
        // Each case pairs a rent.json with the alert expected: a rest day today, opening and
        // closing both at 00:00, no members at all, a blocked member, and a member with only
        // partyVoucherSeq.
        String[][] cases = {
                {"{\"restDays\":[\"" + today + "\"],\"members\":{\"1001\":{\"voucherSeq\":11}}}", "따릉이 운휴일입니다.\n공지사항을 통해 확인해주세요"},
                {"{\"opens\":\"00:00\",\"closes\":\"00:00\",\"members\":{\"1001\":{\"voucherSeq\":11}}}", "따릉이 운영시간이 아닙니다."},
                {"{}", "사용가능한 이용권이 없습니다."},
                {"{\"members\":{\"1001\":{\"voucherSeq\":11,\"blocked\":true}}}", "회원님 현재 자전거 이용이 불가합니다.\n고객센터에 문의해주세요."},
                {"{\"members\":{\"1001\":{\"partyVoucherSeq\":31}}}", "알수 없는 에러 입니다."}};
        for (String[] c : cases) {
            // Written directly, because some cases need top-level keys or no members key, which
            // serverKnows cannot produce.
            Files.write(new File(data, "rent.json").toPath(), c[0].getBytes(StandardCharsets.UTF_8));
            page("exWNCallQR2025New");
            assertEquals(c[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Every refusal stops before any activity is started; the same host is reused, so each
            // case must show its own new dialog.
            assertNull(shadowOf(host).getNextStartedActivity());
        }
    }
}
