/*
 * Tests MainActivity's web screen through its "android" JavaScript bridge, calling it as the page
 * would. Each test opens the screen with a page URL and a push extra, and calls bridge methods by
 * reflection through callBridge. The main looper is then idled so posted work completes. Tests
 * check the JavaScript the screen evaluates back, the activities it starts and its dialogs.
 * jsArgument pulls the JSON object out of an evaluated javascript:fn('...') string. PG_URL is set
 * on the start page before each screen is built, which gives the other-host test the page it
 * expects.
 */
package com.telletra.spb_android.activity;

import static com.telletra.spb_android.activity.SPBOtherWebViewActivityTest.callBridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.Profile;
import com.kakao.sdk.user.model.User;
import com.telletra.spb_android.AppStart;
import com.telletra.spb_android.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;


/** The native web screen and each call of its "android" bridge, as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so the popup test can pause and resume the screen, which is what makes it pick up the
     * popup's result.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity screen;
    private WebView web;

    @Before
    public void open() throws Exception {
        // Set before the activity is built, since the other-host test expects MainActivity to load
        // this PG_URL.
        AppStart.page(AppStart.webHost(null), "wnSetVariable", "PG_URL", "http://127.0.0.1:18080/pg/main.do"); // the start page keeps it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("url", "http://127.0.0.1:18080/rent/list.do?page=2").putExtra("push", "push");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        screen = controller.get();
        web = screen.findViewById(R.id.webview);
    }

    /**
     * Idling the main looper runs whatever the bridge call posted there before the test inspects
     * the result.
     */
    private Object page(String name, Object... args) throws Exception {
        Object result = callBridge(web, name, args);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * The screen answers the page by evaluating JavaScript, so the last evaluated string is the
     * page's answer.
     */
    private String lastJs() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void loadsTheGivenAppPageWithTheOsParameterAndShowsLoading() {
        // The given URL already has a query, so appOsType is appended with "&". In the other-host
        // test the replacement URL has no query and gets "?appOsType=android".
        assertEquals("http://127.0.0.1:18080/rent/list.do?page=2&appOsType=android", shadowOf(web).getLastLoadedUrl());
        // The loading dialog is up while the page loads and is hidden by the client's
        // onPageFinished.
        assertTrue(screen.mDialog.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(screen.mDialog.isShowing());
    }

    @Test
    public void aPageOfAnotherHostIsReplacedByThePaymentPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("url", "https://elsewhere.example/x");
        MainActivity other = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1:18080/pg/main.do?appOsType=android",
                shadowOf((WebView) other.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void osCallsAnswerAndroid() throws Exception {
        assertEquals("android", page("osType"));
        page("getOS");
        // The JSON inside the JavaScript string has backslash-escaped quotes, which the Java
        // literal writes as triple backslashes.
        assertEquals("javascript:osInfo('{\\\"osInfo\\\":\\\"android\\\"}')", lastJs());
    }

    @Test
    public void callPhoneOpensTheDialerAndAppFinishCloses() throws Exception {
        // The number becomes a tel: URI on an ACTION_DIAL intent. Each getNextStartedActivity call
        // below takes the next started intent off the queue.
        page("callPhone", "0212345678");
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:0212345678"), dial.getData());
        page("popTutorial");
        assertEquals(TutorialActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        page("appFinish");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginIsSavedAndGivenBackWithThePushToken() throws Exception {
        page("setLogin", "{\"id\":\"rider\",\"pw\":\"pw1\",\"auto\":\"Y\",\"snsType\":\"\"}");
        // setLogin answers by echoing the saved login back through loginSetSuccess.
        assertEquals("javascript:loginSetSuccess('{\\\"id\\\":\\\"rider\\\",\\\"pw\\\":\\\"pw1\\\",\\\"auto\\\":\\\"Y\\\",\\\"snsType\\\":\\\"\\\"}')", lastJs());
        // The token is stored under registration_id in the default preferences before getLogin, so
        // the answer must carry it as "token".
        android.preference.PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("registration_id", "tok-1").commit();
        page("getLogin");
        JSONObject info = jsArgument(lastJs(), "loginResultInfo");
        assertEquals("rider", info.getString("id"));
        assertEquals("tok-1", info.getString("token"));
        assertEquals("android", info.getString("osType"));
    }

    /**
     * Strips the prefix "javascript:fn('" and the trailing two characters "')", turns \" back into
     * ", and parses the rest. For example, javascript:cardDone('{\"data\":\"c-9\"}') gives
     * {"data":"c-9"}. A different function name fails the assertion, with the script as the
     * message.
     */
    static JSONObject jsArgument(String js, String function) throws Exception {
        String prefix = "javascript:" + function + "('";
        assertTrue(js, js.startsWith(prefix));
        return new JSONObject(js.substring(prefix.length(), js.length() - 2).replace("\\\"", "\""));
    }

    @Test
    public void setUserGivesTheLockItsUser() throws Exception {
        page("setUser", "{\"isuser\":true,\"userseq\":\"1001\"}");
        // The user sequence is left-padded with zeros to ten digits: "1001" becomes "0000001001".
        assertEquals("0000001001", screen.getBleParams().getUserSeq());
    }

    @Test
    public void popupResultComesBackToTheNamedFunction() throws Exception {
        page("openWebviewPopup", "{\"targetUrl\":\"http://127.0.0.1:18080/card.do\",\"title\":\"카드\",\"returnFnc\":\"cardDone\"}");
        // The popup is SPBOtherWebViewActivity with targetUrl passed as its "url" extra; returnFnc
        // names the page function that receives the result.
        Intent popup = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18080/card.do", popup.getStringExtra("url"));
        SPBOtherWebViewActivity other = Robolectric.buildActivity(SPBOtherWebViewActivity.class, popup).setup().get();
        // The popup stores its result in SPBOtherWebViewActivity's static field. The main screen
        // delivers it once it is paused and resumed, and then the looper is idled.
        callBridge(other.findViewById(R.id.webview), "closeWebviewPopup", "{\"data\":\"c-9\"}");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c-9", jsArgument(lastJs(), "cardDone").getString("data"));
        // Data was given, so success is "0".
        assertEquals("0", jsArgument(lastJs(), "cardDone").getString("success"));

        // closed by the user: no callback; closed without data: success "1"
        page("openWebviewPopup", "{\"targetUrl\":\"http://127.0.0.1:18080/card.do\",\"title\":\"\",\"returnFnc\":\"again\"}");
        other = Robolectric.buildActivity(SPBOtherWebViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        callBridge(other.findViewById(R.id.webview), "closePopWebView");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The last script is still the earlier cardDone call, which shows that "again" was not
        // called.
        assertTrue(lastJs().startsWith("javascript:cardDone("));
        page("openWebviewPopup", "{\"targetUrl\":\"http://127.0.0.1:18080/card.do\",\"title\":\"\",\"returnFnc\":\"again\"}");
        other = Robolectric.buildActivity(SPBOtherWebViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        callBridge(other.findViewById(R.id.webview), "closeWebviewPopup", "{}");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup keeps no result when its JSON lacks a data key (see
        // SPBOtherWebViewActivityTest), yet the named function is still called, with success "1".
        assertEquals("1", jsArgument(lastJs(), "again").getString("success"));
    }

    @Test
    public void loadingShowsAndHides() throws Exception {
        // The first hideLoading closes the dialog left from the page load, so showLoading is seen
        // to reopen it.
        page("hideLoading");
        assertFalse(screen.mDialog.isShowing());
        page("showLoading", 3);
        assertTrue(screen.mDialog.isShowing());
        page("hideLoading");
        assertFalse(screen.mDialog.isShowing());
    }

    @Test
    public void snsLoginGivesTheUserToThePage() throws Exception {
        // A non-null static account makes sign-in succeed. It is reset in finally so other tests
        // start signed out.
        UserApiClient.account = new User(55L, new Account("a@example.com", new Profile("a", "")));
        try {
            // Type 0 selects KAKAO, as the answer shows; ExtendWNInterfaceTest uses 2 for NAVER.
            page("invokeSnsLogin", 0);
        } finally {
            UserApiClient.account = null;
        }
        // The numeric user id 55 is sent as the string "55"; code 200 marks success.
        assertEquals("javascript:loginSnsUser('{\\\"snsType\\\":\\\"KAKAO\\\",\\\"userId\\\":\\\"55\\\",\\\"code\\\":200}')", lastJs());
    }

    @Test
    public void gpsStartSendsTheFirstFixAndAsksToTurnLocationOnWhenOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and an enabled network provider let gpsStart register for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        page("gpsStart");
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.0);
        // The simulated fix goes to the registered listener, and idling runs the posted answer.
        // That answer carries lat 37.5 and gpsStatus 0.
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject gps = jsArgument(lastJs(), "chkGpsInfo");
        assertEquals("37.5", gps.getJSONObject("gpsLoc").getString("lat"));
        assertEquals(0, gps.getInt("gpsStatus"));
        // Stopped before the providers are turned off, so the second gpsStart begins from scratch.
        page("gpsStop");

        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, gpsStart shows the gps_error_msg alert instead of waiting for a
        // fix.
        page("gpsStart");
        assertEquals(screen.getString(R.string.gps_error_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void queryLogSendsTheDeviceLog() throws Exception {
        page("queryLog");
        // The log answer arrives later, so the test polls up to 100 times at 20 ms (about two
        // seconds), idling the looper each time. If it never comes, the assertion below fails.
        for (int i = 0; i < 100 && (lastJs() == null || !lastJs().contains("queryDeviceLog")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(lastJs().startsWith("javascript:queryDeviceLog('"));
    }

    @Test
    public void fileChooserHandsThePickedImageToThePage() {
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        ValueCallback<Uri[]> callback = picked::set;
        // The chooser is opened with null params; the screen starts an ACTION_CHOOSER intent for a
        // result.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // receiveResult goes to onActivityResult, and the picked data URI reaches the callback as
        // a one-element array.
        shadowOf(screen).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/1")));
        assertEquals(Uri.parse("content://media/external/images/1"), picked.get()[0]);
    }

    @Test
    public void cancelledFileChooserGivesThePageNoFile() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // A camera activity is registered for IMAGE_CAPTURE, so the chooser offers exactly one
        // initial intent. The public Pictures folder is created beforehand.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter captures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(camera, captures);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();

        // The value starts as an empty array, not null, so assertNull proves the cancel called the
        // callback with null.
        AtomicReference<Uri[]> picked = new AtomicReference<>(new Uri[0]);
        ValueCallback<Uri[]> callback = picked::set;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        shadowOf(screen).receiveResult(chooser, android.app.Activity.RESULT_CANCELED, null);
        assertNull(picked.get());
    }
}
