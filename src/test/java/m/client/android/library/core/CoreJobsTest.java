/*
 * Runs the web framework's jobs under Robolectric. CommonLibHandler starts the app from a plain
 * launcher activity, the MainActivity it started is built from that intent, and the JavaScript
 * bridge named Native is called as a page would call it. The tests cover the bridge's dispatch by
 * method name, moving to a second page and back with parameters, the data the app was opened with
 * reaching onOpen, the refusal of unknown servers, and remote requests intercepted and served from
 * a local AppServer. The handler comes from getInstance, and its manifest is reloaded before each
 * test because tests change it.
 */
package m.client.android.library.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import m.client.android.library.core.bridge.InterfaceJavascript;
import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.view.MainActivity;
import standin.server.AppServer;

/** The framework's own parts of the jobs: data answers through the bridge, page move and history back, opening data. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private CommonLibHandler handler;

    @Before
    public void setUp() {
        handler = CommonLibHandler.getInstance();
        handler.loadAppManifest(RuntimeEnvironment.getApplication()); // as the app loads it; other tests change it
    }

    /** Opens the web screen that the intent names (the manifest's web host activity). */
    private static MainActivity open(Intent intent) throws Exception {
        // The class is taken from the started intent, so the test follows whichever MainActivity
        // subclass the manifest names.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class), intent)
                .setup().get();
    }

    private static ShadowWebView web(MainActivity activity) {
        return Shadows.shadowOf(activity.getCurrentWebView());
    }

    @Test
    public void bridgeCallsAMethodByNameWithJsonArguments() throws Exception {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow only records the intent that processAppInit starts, without creating the
        // activity, so open has to build it.
        handler.processAppInit(launcher);
        MainActivity main = open(Shadows.shadowOf(launcher).getNextStartedActivity());
        InterfaceJavascript bridge = (InterfaceJavascript) web(main).getJavascriptInterface("Native");
        // wnResponseDataToWeb returns an empty string and runs the named callback on the page with
        // the data first and the transaction code second.
        assertEquals("", bridge.wnCommonInterface("wnResponseDataToWeb", "[\"tr01\", \"onData\", {\"a\":1}]"));
        assertEquals("onData({\"a\":1}, \"tr01\");", web(main).getLastEvaluatedJavascript());
        assertEquals("1", bridge.wnCommonInterface("wnGetTabPageCount", "[]"));
        // An unknown method name gives an empty string instead of an exception.
        assertEquals("", bridge.wnCommonInterface("noSuchMethod", "[1]"));
    }

    @Test
    public void aPageMovesToASecondPageWithParametersAndBackWithBackParameters() throws Exception {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        handler.processAppInit(launcher);
        MainActivity first = open(Shadows.shadowOf(launcher).getNextStartedActivity());

        ((InterfaceJavascript) web(first).getJavascriptInterface("Native"))
                .wnCommonInterface("wnActionMoveActivity", "[\"www/html/second.html\", \"CUST_ID=7\", \"NEW_SCR\", \"SLIDE_RIGHT\"]");
        // The looper has to run before the started intent can be read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The second screen is started for a result, so the test can later hand a result back to
        // the first screen.
        ShadowActivity.IntentForResult moved = Shadows.shadowOf(first).getNextStartedActivityForResult();
        MainActivity second = open(moved.intent);
        // pages load from the files dir's copy of the assets' res/, where resource updates go
        assertEquals("file://" + second.getFilesDir().getAbsolutePath() + "/res/www/html/second.html", web(second).getLastLoadedUrl());
        // CUST_ID=7 from the query string ends up in the second screen's parameters.
        assertEquals("7", second.getCurrentWebView().getParameter().getParam("CUST_ID"));

        ((InterfaceJavascript) web(second).getJavascriptInterface("Native"))
                .wnCommonInterface("wnActionHistoryBack", "[\"backParam1=value%20%26%20more\", \"DEFAULT\"]");
        // Back finishes the second screen once the looper has run.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        // The result comes with no data, so the back parameters reach the first screen by some
        // route other than the result intent.
        Shadows.shadowOf(first).receiveResult(moved.intent, Activity.RESULT_CANCELED, null);
        // The value arrives URL-decoded, with %20 turned into a space and %26 into &.
        assertEquals("value & more", first.getCurrentWebView().getParameter().getParam("backParam1"));
        assertEquals("value & more", new Parameters(first.getParamsHashMap()).getParam("backParam1"));
        // After the back parameters arrive, the first page is told to restore itself through
        // onRestorePage.
        assertEquals("javascript:onRestorePage();", web(first).getLastLoadedUrl());
    }

    @Test
    public void whatTheAppWasOpenedWithReachesTheStartPagesOnOpen() throws Exception {
        // The launcher is opened with a url extra and a data Uri that has a query, as from a
        // notification or a link.
        Intent push = new Intent().putExtra("url", "https://example.org/notice").setData(android.net.Uri.parse("spb://open?station=12"));
        Activity launcher = Robolectric.buildActivity(Activity.class, push).setup().get();
        handler.processAppInit(launcher);
        MainActivity main = open(Shadows.shadowOf(launcher).getNextStartedActivity());
        // No page really loads here, so onPageFinished is called by hand; that is when the open
        // data is passed to the page.
        web(main).getWebViewClient().onPageFinished(main.getCurrentWebView(), web(main).getLastLoadedUrl());
        String script = web(main).getLastLoadedUrl();
        // The script must call onOpen with both the url extra and the query's station in JSON.
        assertTrue(script, script.contains("onOpen(data)") && script.contains("example.org") && script.contains("\"station\":\"12\""));
        // The flag is cleared once the data has been handed over.
        assertFalse(handler.getonOpenFlag());
    }

    @Test
    public void requestsToAServerTheManifestDoesNotNameAreRefused() {
        // With no server of that name in the manifest, the request returns false even with null
        // parameters and listener.
        assertFalse(handler.requestDataUsingNetworkInfo("no_such_svr", "tr01", null, null, new NetReqOptions()));
        // A variable that was never set reads as an empty string.
        assertEquals("", CommonLibUtil.getVariable("never_set"));
    }

    /** A GET of the page for url, as the WebView hands it to its client. */
    private static WebResourceRequest get(Uri url) {
        // Only the URL and the GET method matter to the client here; the other methods return
        // plain defaults.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return url;
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    @Test
    public void withCrossOriginIgnoredARemoteScriptAndPictureReachThePageAsSent() throws Exception {
        // Text with a CRLF, and bytes above 0x7F and a zero; both must come back exactly as
        // written, with no text conversion.
        byte[] script = "// opens the map\r\nopenMap();\n".getBytes(StandardCharsets.UTF_8);
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', (byte) 0xc3, 0};
        File push = temp.newFolder("data", "push");
        Files.write(new File(push, "map.js").toPath(), script);
        Files.write(new File(push, "bike.png").toPath(), picture);
        // Port 0 takes any free port, and registerAll serves the files found under the folder's
        // parent.
        AppServer server = AppServer.registerAll(AppServer.start(0), push.getParentFile());
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        handler.processAppInit(launcher);
        MainActivity main = open(Shadows.shadowOf(launcher).getNextStartedActivity());
        // With KEY_IGNORE_CROS set, the client itself answers the remote request that
        // shouldInterceptRequest receives.
        CommonLibUtil.setVariableToStorage("KEY_IGNORE_CROS", "true", main, false);
        try {
            for (String name : new String[] {"map.js", "bike.png"}) {
                WebResourceResponse answer = web(main).getWebViewClient().shouldInterceptRequest(main.getCurrentWebView(),
                        get(Uri.parse("http://localhost:" + server.port() + "/push/image/" + name)));
                // readAllBytes takes the whole body, so any change to the bytes fails the
                // comparison.
                assertArrayEquals(name, name.equals("map.js") ? script : picture, answer.getData().readAllBytes());
            }
        } finally {
            // Stopped even when an assertion fails, so the port is released.
            server.stop();
        }
    }
}
