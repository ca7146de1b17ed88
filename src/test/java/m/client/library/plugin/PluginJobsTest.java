/*
 * Runs the app's plugins end to end under Robolectric. A command goes in through the JavaScript
 * interface that the start page's WebView registers as "Native", and the main looper is idled so
 * posted work runs. Any screen the plugin started for a result is built from that intent, driven
 * by touches and clicks, and its result is handed back to the host activity. The answer is read as
 * the last javascript: URL loaded into the WebView, or as the call's synchronous reply. Within a
 * test the helpers go page, started, touches, returnToPage, because started keeps the intent that
 * returnToPage sends back.
 */
package m.client.library.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.kakao.auth.Session;
import com.kakao.usermgmt.response.MeV2Response;
import com.telletra.spb_android.BaseActivity;
import com.telletra.spb_android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import m.client.android.library.core.bridge.InterfaceJavascript;
import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.library.plugin.drawing.ImageDrawingActivity;
import m.client.library.plugin.drawing.PenDrawingActivity;
import m.client.library.plugin.thirdparty.pattern.basic.activity.ConfirmPatternLayoutActivity;
import m.client.library.plugin.thirdparty.pattern.basic.activity.SetPatternLayoutActivity;
import m.client.library.plugin.thirdparty.pin.activity.PinActivity;
import m.client.library.plugin.thirdparty.sns.kakao.ExtendSnsKakaoStartup;

/** Each plugin called by name through the page's "Native" bridge, its screens driven by touch, its answer on the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginJobsTest {
    /**
     * Built from the intent that the framework's init starts; it receives every result a plugin
     * screen sends back.
     */
    private BaseActivity host;
    private WebView web;
    private InterfaceJavascript bridge;
    /**
     * The intent of the screen last built by started(); returnToPage hands it to receiveResult so
     * the result reaches the host under the request the plugin made with it.
     */
    private Intent pending;

    @Before
    public void openStartPage() {
        // The framework's init runs on a plain activity and starts the next activity itself; the
        // host is then built with that very intent, so it gets whatever init put in it.
        Activity launcher = Robolectric.setupActivity(Activity.class);
        CommonLibHandler.getInstance().processAppInit(launcher);
        host = Robolectric.buildActivity(BaseActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        web = host.getCurrentWebView();
        // The page's scripts reach the plugins through the object registered under "Native", and
        // every helper below goes through this one.
        bridge = (InterfaceJavascript) shadowOf(web).getJavascriptInterface("Native");
    }

    @After
    public void signOut() {
        // The device account and the session are both static and outlive the test, so without this
        // a Kakao sign-in from one test would still be open in the next.
        Session.deviceAccount = null;
        Session.getCurrentSession().close();
    }

    private String page(String name, String json) {
        // The bridge takes its arguments as a JSON array in a string, so page("wn2Get",
        // "{\"callback\":\"onPin\"}") sends [{"callback":"onPin"}]. Idling the main looper then
        // runs what the plugin posted, such as loading its callback or starting a screen, before
        // the test looks. The return value is the synchronous reply, such as
        // {"status":"PROCESSING"}.
        String reply = bridge.wnCommonInterface(name, "[" + json + "]");
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private String lastJs() {
        // Plugins answer by loading a javascript: URL, so each new answer replaces the last one,
        // and a test must read it before its next call.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The screen that the plugin started for its result, set up. */
    private <T extends Activity> T started(Class<T> type) {
        // Takes the next activity the host started for a result and fails unless it is of this
        // class; with none started, next is null and this throws.
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        pending = next.intent;
        // The screen is built on its own from the plugin's intent, so it sees the plugin's extras,
        // but its result never reaches the host by itself; returnToPage carries it there.
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    private void returnToPage(Activity screen) {
        // The screen must have finished itself, and its result code and intent are the ones it
        // set; idling then runs the answer the host posts to the page.
        assertTrue(screen.isFinishing());
        shadowOf(host).receiveResult(pending, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View view, float[]... points) {
        // All events share down time t and come 1 ms apart. The first point is DOWN, the last is
        // UP and the rest are MOVE, so three points give DOWN, MOVE, UP, and a single point gives
        // only DOWN.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Coordinates are in the view's own space, and dispatching straight to the view skips
            // its parents.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, points[i][0], points[i][1], 0));
        }
    }

    /** Draws through the pattern cells (0..8, row by row), repeating the last point to lift there. */
    private static void drawPattern(View pattern, int... cells) {
        // There is one point more than there are cells, because the last cell is repeated: cells
        // 0, 1 give points at 0, 1, 1, so the finger moves onto cell 1 and lifts there. At least
        // one cell is needed, since an empty list would index cells[-1].
        float[][] points = new float[cells.length + 1][];
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            // This is the centre of a cell. Cell 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so x =
            // 2.5 * width / 3 and y = 1.5 * height / 3. The grid must already be laid out, or
            // every point falls at 0, 0.
            points[i] = new float[] {(cell % 3 + 0.5f) * pattern.getWidth() / 3, (cell / 3 + 0.5f) * pattern.getHeight() / 3};
        }
        drag(pattern, points);
    }

    private static void typePin(Activity pinScreen, String digits) {
        // For each digit, clicks every key on the pad whose label is that digit. Every child is
        // cast to TextView, and a digit that no key shows is skipped.
        ViewGroup pad = pinScreen.findViewById(R.id.pin_lock_view);
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                if (((TextView) pad.getChildAt(i)).getText().toString().equals(String.valueOf(digit))) {
                    pad.getChildAt(i).performClick();
                }
            }
        }
    }

    /** The inner result of a reply {status, result:"<json>"} that the page got as callback(reply). */
    private JSONObject innerResult(String callback) throws Exception {
        String js = lastJs();
        assertTrue(js, js.startsWith("javascript:" + callback + "("));
        // The reply sits between the first '(' and the last ')', as in
        // onPin({"status":"SUCCESS","result":"{...}"}), and its result field is a JSON string that
        // is parsed a second time. Only the outer status must be SUCCESS, so an inner status such
        // as ERROR still comes back.
        JSONObject reply = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        assertEquals("SUCCESS", reply.getString("status"));
        return new JSONObject(reply.getString("result"));
    }

    @Test
    public void drawingOnABlankCanvasSavesThePictureAndCallsDoneWithItsPath() throws Exception {
        page("wn2PluginDrawingCreate", "{\"callback\":\"app.onDrawn\",\"savePoint\":\"END\",\"format\":\"PNG\"}");
        PenDrawingActivity pen = started(PenDrawingActivity.class);
        // Three points make one stroke of DOWN, MOVE, UP on the canvas view, whose id comes from
        // the core library's resources.
        drag(pen.findViewById(m.client.android.library.core.R.id.drawing_view), new float[] {10, 10}, new float[] {80, 60}, new float[] {120, 20});
        pen.findViewById(R.id.btnOk).performClick();
        returnToPage(pen);

        String js = lastJs();
        // This answer comes as app.onDrawn("SUCCESS", {...}) with two arguments, not one reply
        // object, so the test reads it itself instead of through innerResult.
        assertTrue(js, js.startsWith("javascript:app.onDrawn(\"SUCCESS\",{\"savePoint\":\"END\",\"path\":\""));
        // The path is taken from the object between the first '{' and the last '}', and it must
        // name a non-empty .png file.
        String path = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1)).getString("path");
        assertTrue(path, path.endsWith(".png") && new File(path).length() > 0);

        // the saved picture opened again draws over it; a path to no file is refused
        page("wn2PluginDrawingOpen", "{\"callback\":\"app.onDrawn\",\"savePoint\":\"END\",\"format\":\"JPG\",\"path\":\"" + path + "\"}");
        ImageDrawingActivity image = started(ImageDrawingActivity.class);
        image.findViewById(R.id.btnOk).performClick();
        returnToPage(image);
        // Reopening with format JPG saves a new picture whose path ends in .jpg.
        assertTrue(lastJs(), lastJs().contains(".jpg\"}"));
        page("wn2PluginDrawingOpen", "{\"callback\":\"app.onDrawn\",\"savePoint\":\"END\",\"path\":\"/no/such.png\"}");
        assertEquals("file path가 잘못 입력되었습니다!!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void currentPositionComesFromTheGpsAndGpsOffAsksTheSettingsFirst() {
        // Fine location is granted so the plugin goes on to check the GPS provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off, the call still replies SUCCESS at once and opens the location settings for
        // a result.
        assertEquals("{\"status\":\"SUCCESS\"}", page("wn2PluginLocationGetCurrentPosition", "{\"callback\":\"onPosition\"}"));
        ShadowActivity.IntentForResult settings = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // Coming back from settings cancelled, with GPS still off, makes the answer FAIL with "GPS
        // is off".
        shadowOf(host).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onPosition({\"status\":\"FAIL\",\"message\":\"GPS is off\"})", lastJs());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        page("wn2PluginLocationGetCurrentPosition", "{\"callback\":\"onPosition\"}");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setAccuracy(5);
        // simulateLocation delivers the fix to the listeners on this manager, and the answer
        // carries latitude, longitude and accuracy as given.
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onPosition({\"status\":\"SUCCESS\",\"latitude\":37.5665,\"longitude\":126.978,\"accuracy\":5})", lastJs());
        // Without a callback, the call is refused in its synchronous reply.
        assertEquals("{\"status\":\"FAIL\"}", page("wn2PluginLocationGetCurrentPosition", "{}"));
    }

    @Test
    public void patternIsSetByDrawingItTwiceThenConfirmedAndAWrongOneIsRefused() throws Exception {
        // No pattern is saved yet, so the plugin opens the set screen and replies PROCESSING.
        assertEquals("{\"status\":\"PROCESSING\"}", page("wn2PatternLock", "{\"callback\":\"onPattern\"}"));
        SetPatternLayoutActivity set = started(SetPatternLayoutActivity.class);
        View grid = set.findViewById(R.id.pl_pattern);
        // Two cells are too short: the screen shows a message and stays open.
        drawPattern(grid, 0, 1);
        assertEquals(set.getString(R.string.pl_pattern_too_short), ((TextView) set.findViewById(R.id.pl_message_text)).getText());
        // The first full drawing only asks for the same pattern again; the second, matching it,
        // finishes the screen.
        drawPattern(grid, 0, 3, 6, 7, 8);
        assertFalse(set.isFinishing());
        drawPattern(grid, 0, 3, 6, 7, 8);
        returnToPage(set);
        JSONObject result = innerResult("onPattern");
        assertEquals("SUCCESS", result.getString("result"));
        // The answer carries a non-empty KEY_CODE along with SUCCESS.
        assertFalse(result.getString("KEY_CODE").isEmpty());

        page("wn2PatternLock", "{\"callback\":\"onPattern\"}");
        // A pattern is now saved, so the same command opens the confirm screen instead.
        ConfirmPatternLayoutActivity confirm = started(ConfirmPatternLayoutActivity.class);
        grid = confirm.findViewById(R.id.pl_pattern);
        // A different pattern keeps the screen open with the wrong-pattern message, and only the
        // saved pattern closes it.
        drawPattern(grid, 2, 4, 6, 7);
        assertFalse(confirm.isFinishing());
        assertEquals(confirm.getString(R.string.pl_wrong_pattern), ((TextView) confirm.findViewById(R.id.pl_message_text)).getText());
        drawPattern(grid, 0, 3, 6, 7, 8);
        returnToPage(confirm);
        assertEquals("SUCCESS", innerResult("onPattern").getString("result"));

        // reset asks for a new pattern even though one is saved; closing it answers FAIL / CANCEL
        page("wn2PatternLock", "{\"callback\":\"onPattern\",\"type\":\"reset\"}");
        SetPatternLayoutActivity reset = started(SetPatternLayoutActivity.class);
        reset.findViewById(R.id.pl_close_btn).performClick();
        returnToPage(reset);
        assertEquals("FAIL", innerResult("onPattern").getString("result"));
        assertEquals("CANCEL", innerResult("onPattern").getString("message"));
    }

    @Test
    public void pinIsRegisteredEncryptedThenAuthenticatedAndAWrongOneIsRefused() throws Exception {
        // With no pin saved, wn2Auth answers at once and starts no screen.
        page("wn2Auth", "{\"callback\":\"onPin\"}");
        assertEquals("not found saved pin", innerResult("onPin").getString("message"));

        // The pin is typed twice, to enter it and then to confirm it, before the screen finishes.
        assertEquals("{\"status\":\"PROCESSING\"}", page("wn2Register", "{\"callback\":\"onPin\",\"length\":\"4\"}"));
        PinActivity register = started(PinActivity.class);
        typePin(register, "1234");
        typePin(register, "1234");
        returnToPage(register);
        JSONObject registered = innerResult("onPin");
        assertEquals("SUCCESS", registered.getString("status"));
        // The answer's pin equals what storage holds, read back through the encoded-value call,
        // and that value does not contain the typed digits, so the pin is not kept as typed.
        String stored = CommonLibUtil.getVariableFromStorageEncValue("pin", host);
        assertEquals(stored, registered.getString("pin"));
        assertFalse(stored.contains("1234"));

        page("wn2Auth", "{\"callback\":\"onPin\"}");
        PinActivity auth = started(PinActivity.class);
        typePin(auth, "1234");
        returnToPage(auth);
        assertEquals("SUCCESS", innerResult("onPin").getString("status"));

        page("wn2Auth", "{\"callback\":\"onPin\"}");
        PinActivity wrong = started(PinActivity.class);
        typePin(wrong, "9999");
        returnToPage(wrong);
        // A wrong pin still finishes the screen, but the inner status is ERROR with message FAIL.
        assertEquals("ERROR", innerResult("onPin").getString("status"));
        assertEquals("FAIL", innerResult("onPin").getString("message"));

        page("wn2Get", "{\"callback\":\"onPin\"}");
        // wn2Get gives back the stored form, not the digits; after wn2Remove, storage reads back
        // an empty string.
        assertEquals(stored, innerResult("onPin").getString("pin"));
        page("wn2Remove", "{\"callback\":\"onPin\"}");
        assertEquals("", CommonLibUtil.getVariableFromStorage("pin", host, true));
    }

    @Test
    public void kakaoLoginAnswersTheProfileAndTheOtherCommandsWorkOnItsSession() throws Exception {
        // Session.open signs deviceAccount in at once, so login answers without any screen.
        Session.deviceAccount = new MeV2Response(4021L, "따릉이", "http://127.0.0.1/profile.png", true);
        assertEquals("{\"status\":\"PROCESSING\"}", page("WNInterfaceThirdPartyKakao.wn2Auth", "{\"command\":\"login\",\"callback\":\"onKakao\"}"));
        // The login's result is itself a JSON string inside the inner result, so it is parsed once
        // more.
        JSONObject profile = new JSONObject(innerResult("onKakao").getString("result"));
        assertEquals(4021L, profile.getLong("userId"));
        assertEquals("따릉이", profile.getString("userName"));
        assertEquals("http://127.0.0.1/profile.png", profile.getString("profileUrl"));

        page("WNInterfaceThirdPartyKakao.wn2Auth", "{\"command\":\"gettoken\",\"callback\":\"onKakao\"}");
        // gettoken answers with the signed-in account's id under usrid.
        assertEquals(4021L, innerResult("onKakao").getLong("usrid"));
        page("WNInterfaceThirdPartyKakao.wn2Auth", "{\"command\":\"setinfo\",\"param\":{\"station\":\"12\"},\"callback\":\"onKakao\"}");
        assertEquals("SUCCESS", innerResult("onKakao").getString("result"));
        // setinfo's param ends up in the account's properties.
        assertEquals("12", Session.deviceAccount.properties.get("station"));
        page("WNInterfaceThirdPartyKakao.wn2Auth", "{\"command\":\"logout\",\"callback\":\"onKakao\"}");
        assertEquals("logout", innerResult("onKakao").getString("result"));
        // After logout the session is closed, so getinfo fails.
        page("WNInterfaceThirdPartyKakao.wn2Auth", "{\"command\":\"getinfo\",\"callback\":\"onKakao\"}");
        assertEquals("FAIL", innerResult("onKakao").getString("result"));
        // An unknown command is refused in the synchronous reply, which names the command.
        assertTrue(page("WNInterfaceThirdPartyKakao.wn2Auth", "{\"command\":\"dance\",\"callback\":\"onKakao\"}").contains("unknown command [dance]"));

        // nobody signed in on the device: the login fails
        Session.deviceAccount = null;
        page("WNInterfaceThirdPartyKakao.wn2Auth", "{\"command\":\"login\",\"callback\":\"onKakao\"}");
        assertEquals("FAIL", innerResult("onKakao").getString("result"));
    }

    @Test
    public void kakaoLoginAgainOnAnotherPageAnswersThereOnceAndSignupAndSetinfoNeedNoParam() throws Exception {
        Session.deviceAccount = new MeV2Response(4021L, "따릉이", "http://127.0.0.1/profile.png", true);
        page("WNInterfaceThirdPartyKakao.wn2Auth", "{\"command\":\"login\",\"callback\":\"onKakao\"}");
        // The first page is kept and blanked, then openStartPage builds a new host, page and
        // bridge. The second login must answer on the new page, while the first page keeps
        // about:blank as its last URL.
        WebView first = web;
        first.loadUrl("about:blank");
        openStartPage();
        page("WNInterfaceThirdPartyKakao.wn2Auth", "{\"command\":\"login\",\"callback\":\"onKakao\"}");
        assertEquals(4021L, new JSONObject(innerResult("onKakao").getString("result")).getLong("userId"));
        assertEquals("about:blank", shadowOf(first).getLastLoadedUrl());

        // signup and setinfo with no param both reply PROCESSING and then answer SUCCESS.
        assertEquals("{\"status\":\"PROCESSING\"}", page("WNInterfaceThirdPartyKakao.wn2Auth", "{\"command\":\"signup\",\"callback\":\"onKakao\"}"));
        assertEquals("SUCCESS", innerResult("onKakao").getString("result"));
        assertEquals("{\"status\":\"PROCESSING\"}", page("WNInterfaceThirdPartyKakao.wn2Auth", "{\"command\":\"setinfo\",\"callback\":\"onKakao\"}"));
        assertEquals("SUCCESS", innerResult("onKakao").getString("result"));
    }

    @Test
    public void kakaoLinkIsHandedToKakaoTalkAndItsLandingKeepsTheLinkData() throws Exception {
        // param holds the text, an image of 100 by 300, and app and web links; the same request is
        // sent twice, before and after KakaoTalk is installed.
        String link = "{\"callback\":\"onLink\",\"param\":{\"text\":\"대여소 12\",\"image\":{\"url\":\"http://127.0.0.1/s.png\",\"width\":100,\"height\":300},"
                + "\"appLink\":{\"param\":\"station=12\"},\"webLink\":{\"url\":\"http://127.0.0.1/s/12\"}}}";
        page("wn2Link", link);
        // With no KakaoTalk package the send fails with errorCode -1, yet the reply still reaches
        // the page as status SUCCESS, with the error's text as its result.
        assertTrue(lastJs(), lastJs().startsWith("javascript:onLink({\"status\":\"SUCCESS\",\"result\":\"ErrorResult{errorCode=-1"));

        PackageInfo talk = new PackageInfo();
        talk.packageName = "com.kakao.talk";
        // A package named com.kakao.talk is enough for the package lookup to succeed, so the
        // second send goes ahead.
        shadowOf(host.getPackageManager()).installPackage(talk);
        assertEquals("{\"status\":\"PROCESSING\"}", page("wn2Link", link));
        // The result is the sent template as a JSON string; its content holds the title, taken
        // from text, and the image size.
        JSONObject content = new JSONObject(new JSONObject(lastJs().substring(lastJs().indexOf('(') + 1, lastJs().lastIndexOf(')')))
                .getString("result")).getJSONObject("content");
        assertEquals("대여소 12", content.getString("title"));
        assertEquals(200, content.getInt("image_width"));
        assertEquals(300, content.getInt("image_height"));
        // The message leaves as an intent for KakaoTalk whose query carries the app key from the
        // app's metadata and the template, including the app link's param.
        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals("com.kakao.talk", sent.getPackage());
        assertEquals("spb_local_app_key", sent.getData().getQueryParameter("appkey"));
        assertTrue(sent.getData().getQueryParameter("template_json").contains("station=12"));

        // the link opened from KakaoTalk: its data is kept for the page and, the app running, the landing closes
        ExtendSnsKakaoStartup landing = Robolectric.buildActivity(ExtendSnsKakaoStartup.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("kakaospb_local_app_key://kakaolink?station=12"))).setup().get();
        // wnGetVariable takes a bare name, so its array is ["KAKAO_DATA"], and the link's query
        // comes back as {"station":"12"}.
        assertEquals("{\"station\":\"12\"}", page("wnGetVariable", "\"KAKAO_DATA\""));
        assertTrue(landing.isFinishing());
    }
}
