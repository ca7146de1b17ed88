/*
 * Drives page data requests and resource updates through the framework against a local AppServer.
 * setUp reloads the app manifest and points the named network entry at the server's /gateway. It
 * then runs app init from a bare activity, starts MainActivity from the intent that was launched,
 * and takes the page's "Native" bridge. Tests call the bridge as the page would, then poll with
 * the main looper idled until the WebView's last evaluated script or a toast shows the outcome;
 * the server's record of received requests confirms what was sent. Two tests run
 * HttpAppUpdatingManager directly, and one runs the asynchronous byte client alone.
 */
package m.client.android.library.core.networks.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import m.client.android.library.core.bridge.InterfaceJavascript;
import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.LibDefinitions;
import m.client.android.library.core.managers.HttpAppUpdatingManager;
import m.client.android.library.core.utils.MD5Util;
import m.client.android.library.core.view.MainActivity;
import standin.server.AppServer;

/** Page data requests and resource updates through the framework, against the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private AppServer server;
    private File data;
    /**
     * netInfo is the live map held by CommonLibHandler, so changes made here reach the framework
     * and must be undone in tearDown.
     */
    private HashMap<String, String> netInfo;
    private MainActivity main;
    private InterfaceJavascript bridge;

    @Before
    public void setUp() throws Exception {
        data = temp.newFolder("data");
        // Port 0 lets the server pick a free port; baseUrl() gives the address to use.
        server = AppServer.registerAll(AppServer.start(0), data);
        CommonLibHandler handler = CommonLibHandler.getInstance();
        handler.loadAppManifest(RuntimeEnvironment.getApplication()); // as a fresh app process; other tests change it
        handler.g_strStartActivity = MainActivity.class.getName();
        netInfo = handler.netConnInfos.get("seoulbike_svr");
        // Every request for this entry now goes to the local server under /gateway, which the
        // update test checks in the received path.
        netInfo.put("ADDRESS", server.baseUrl() + "/gateway");
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        handler.processAppInit(launcher);
        // processAppInit starts the next activity from the launcher, and MainActivity is built
        // from that captured intent so it gets whatever extras app init put in it.
        main = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        bridge = (InterfaceJavascript) Shadows.shadowOf(main.getCurrentWebView()).getJavascriptInterface("Native");
    }

    @After
    public void tearDown() {
        server.stop();
        // The update test adds this key to the shared map; removing it keeps later tests from
        // treating their requests as updates.
        netInfo.remove("RESOURCEUPDATEURI");
    }

    private void write(String path, String text) throws Exception {
        File file = new File(data, path);
        // Server paths such as framework/trcodes/ST001.json need their folders made first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 300 times with 50 ms sleeps, about 15 s in all. Idling the main looper
        // each round lets callbacks posted from network threads run before the condition is
        // checked again.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private String lastScript() {
        String script = Shadows.shadowOf(main.getCurrentWebView()).getLastEvaluatedJavascript();
        // Before any script has run the shadow gives null; an empty string lets the startsWith and
        // contains checks simply fail until a script arrives.
        return script == null ? "" : script;
    }

    private void request(String trCode, String body) {
        // The body goes in as a quoted JSON string, and userData is itself a JSON string holding
        // the callback name, hence the double escaping; the reply is delivered to onData.
        bridge.wnCommonInterface("wnRequestData", "[\"seoulbike_svr\", \"" + trCode + "\", " + JSONObject.quote(body)
                + ", {\"userData\": \"{\\\"callback\\\": \\\"onData\\\"}\"}]");
    }

    @Test
    public void aPageRequestComesBackToThePageAndFailuresReachTheErrorCallback() throws Exception {
        write("framework/trcodes/ST001.json", "{\"stations\": [{\"id\": \"12\", \"bikes\": 4}]}");
        Thread javaBridge = new Thread(() -> bridge.wnCommonInterface("wnRequestData", "[\"seoulbike_svr\", \"ST001\", "
                + JSONObject.quote("{\"stationId\": \"12\"}") + ", {\"indicator\": true, \"userData\": \"{\\\"callback\\\": \\\"onData\\\"}\"}]"));
        javaBridge.start(); // the WebView calls the page's bridge on a thread of its own
        javaBridge.join();
        await(() -> lastScript().startsWith("onData("));
        // The reply is passed on as compact JSON followed by the tr code, for example
        // onData({...}, "ST001");.
        assertEquals("onData({\"stations\":[{\"id\":\"12\",\"bikes\":4}]}, \"ST001\");", lastScript());
        AppServer.Request sent = server.received().get(0);
        // The tr code travels in the user_com_code header, while the page body is wrapped under
        // body next to a head that carries the app version from the manifest.
        assertEquals("ST001", sent.headers.get("user_com_code"));
        JSONObject message = new JSONObject(sent.body);
        assertEquals("12", message.getJSONObject("body").getString("stationId"));
        assertEquals("1.0.0", message.getJSONObject("head").getString("app_version"));

        // No file exists for NO_SUCH, so the server answers 404. The framework passes that status
        // to the error callback and shows the connection-error string, looked up by name in the
        // app's resources.
        request("NO_SUCH", "{}");
        await(() -> lastScript().startsWith("javascript:CBCommonNetworkHandlingError("));
        assertTrue(lastScript(), lastScript().contains("\"NO_SUCH\", \"404\""));
        assertEquals(main.getString(main.getResources().getIdentifier("mp_network_connection_error", "string", main.getPackageName())),
                ShadowToast.getTextOfLatestToast());

        // retargetUrl sends this one request to the server root instead of the gateway; the answer
        // there is not a usable result, so the error callback gets code 9997.
        bridge.wnRequestData("seoulbike_svr", "ST001", "{}", new JSONObject().put("retargetUrl", server.baseUrl() + "/"));
        await(() -> lastScript().contains("\"ST001\", \"9997\""));

        server.stop();
        request("ST001", "{}");
        // With the server stopped the connection itself fails. This is the third failure and the
        // third toast, and its text is the transfer error message rather than the connection one.
        await(() -> ShadowToast.shownToastCount() == 3);
        assertTrue(lastScript(), lastScript().contains("\"ST001\", \"9997\""));
        assertEquals(LibDefinitions.messages.ERROR_MSG_TRANSFERING_NETWORK, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlainBodyComesBackToThePageAndAnUnreadableResultCodeReachesTheErrorCallback() throws Exception {
        // The answer for this tr code is a bare JSON string, not an object, and it reaches the
        // page quoted.
        write("framework/trcodes/ST002.json", "\"open\"");
        request("ST002", "{}");
        await(() -> lastScript().startsWith("onData("));
        assertEquals("onData(\"open\", \"ST002\");", lastScript());

        // A well-formed answer whose head carries result_code E01 still ends in the 9997 error
        // callback.
        server.route("/busy", r -> AppServer.Response.json("{\"head\": {\"result_code\": \"E01\"}, \"body\": {}}"));
        bridge.wnRequestData("seoulbike_svr", "ST001", "{}", new JSONObject().put("retargetUrl", server.baseUrl() + "/busy"));
        await(() -> lastScript().contains("\"ST001\", \"9997\""));
    }

    @Test
    public void theUpdateRequestUnpacksItsPackagesAndRemovedFilesBeforeThePageGetsTheList() throws Exception {
        write("framework/update/1.1/pkgA/res/www/html/a.html", "A v1.1");
        write("framework/update/1.1/pkgB/res/www/html/index.html", "start v1.1");
        // remove_files.txt lists paths to delete relative to the files dir, one per line.
        write("framework/update/1.1/remove_files.txt", "res/www/html/old.html\n");
        write("framework/update/1.0/pkgA/res/www/html/a.html", "A v1.0");
        File root = main.getFilesDir();
        File html = new File(root, "res/www/html");
        html.mkdirs();
        Files.write(new File(html, "old.html").toPath(), new byte[] {1});
        // An encrypted copy of a.html sits next to where the plain update will land; the test
        // expects it to be gone after the update.
        Files.write(new File(html, "a.html.enc").toPath(), new byte[] {2});
        // Naming rsc.auto_update as the update URI makes a request with that tr code run the
        // resource update. The flag is reset so that the update setting it can be observed.
        netInfo.put("RESOURCEUPDATEURI", "rsc.auto_update");
        CommonLibHandler.getInstance().startPageUpdateFlag = false;

        request("rsc.auto_update", "{\"version\": \"1.0\"}");
        await(() -> lastScript().startsWith("onData("));
        assertEquals("/gateway/rsc.auto_update", server.received().get(0).path);
        // The client asked from version 1.0, so only the 1.1 entry is listed and the 1.0 packages
        // are not applied.
        assertTrue(lastScript(), lastScript().contains("\"version\":\"1.1\"") && !lastScript().contains("\"1.0\""));
        assertEquals("A v1.1", new String(Files.readAllBytes(new File(html, "a.html").toPath()), StandardCharsets.UTF_8));
        assertEquals("start v1.1", new String(Files.readAllBytes(new File(html, "index.html").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(html, "old.html").exists());
        assertFalse(new File(html, "a.html.enc").exists());
        assertTrue(CommonLibHandler.getInstance().startPageUpdateFlag);
        // No downloaded package archive may remain in the files dir once its contents are
        // unpacked.
        assertEquals(0, root.list((dir, name) -> name.endsWith(".zip")).length);

        // the next start loads the updated start page
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // A second app init after the update must load the new index.html, read here through the
        // file URI the WebView was last given.
        CommonLibHandler.getInstance().processAppInit(launcher);
        MainActivity next = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        File loaded = new File(URI.create(Shadows.shadowOf(next.getCurrentWebView()).getLastLoadedUrl()));
        assertEquals("start v1.1", new String(Files.readAllBytes(loaded.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aPackageWithAWrongMd5FailsTheUpdateOnce() throws Exception {
        write("framework/update/2.0/pkgA/res/www/html/a.html", "A v2.0");
        JSONObject item = new JSONObject("{\"version\": \"2.0\", \"remove_files\": [], \"files\": [{\"url\": \""
                + server.baseUrl() + "/update/2.0/pkgA.zip\", \"md5\": \"0123456789abcdef0123456789abcdef\"}]}");
        String[] result = new String[1];
        // Single-element arrays let the anonymous callback record results, since captured locals
        // must be effectively final.
        int[] fails = new int[1];
        String rootDir = temp.newFolder("root").getPath() + "/";
        new HttpAppUpdatingManager(new JSONObject[] {item}, rootDir, "seoulbike_svr", new HttpAppUpdatingManager.HttpUpdateCallBack() {
            public void onSuccess(String newVersion, String updatedRolId) {
                result[0] = "success";
            }

            public void onSuccess() {
                result[0] = "success";
            }

            public void onFail(String errMsg, Exception e) {
                fails[0]++;
                result[0] = errMsg;
            }
        }, main);
        await(() -> result[0] != null);
        assertEquals("UPDATE_RESOURCE_ERROR", result[0]);
        // Exactly one onFail means the failure is reported once, not once per step; nothing may be
        // unpacked under rootDir either.
        assertEquals(1, fails[0]);
        assertFalse(new File(rootDir, "res").exists());
    }

    @Test
    public void aPackageWhoseEntryFailsToReadFailsTheUpdate() throws Exception {
        byte[] text = "A v3.0".getBytes(StandardCharsets.UTF_8);
        ZipEntry entry = new ZipEntry("res/www/html/a.html");
        // A STORED entry needs its size and CRC up front, and ZipOutputStream then writes the CRC
        // into the local file header instead of a trailing data descriptor.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(text.length);
        CRC32 crc = new CRC32();
        crc.update(text);
        entry.setCrc(crc.getValue());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(entry);
            out.write(text);
        }
        byte[] corrupt = zip.toByteArray();
        // Offset 14 is reached past the 4-byte signature and the five 2-byte fields for version,
        // flags, method, time and date.
        corrupt[14] ^= 0x55; // the CRC in the entry's header: reading the entry fails at its end
        File pkg = temp.newFile("pkgA.zip");
        Files.write(pkg.toPath(), corrupt);
        server.route("/corrupt/", request -> {
            AppServer.Response response = new AppServer.Response();
            response.contentType = "application/zip";
            response.body = corrupt;
            return response;
        });
        JSONObject item = new JSONObject("{\"version\": \"3.0\", \"remove_files\": [], \"files\": [{\"url\": \""
                + server.baseUrl() + "/corrupt/pkgA.zip\", \"md5\": \"" + MD5Util.getDigest(pkg.getPath()) + "\"}]}");
        String[] result = new String[1];
        new HttpAppUpdatingManager(new JSONObject[] {item}, temp.newFolder("root").getPath() + "/", "seoulbike_svr", new HttpAppUpdatingManager.HttpUpdateCallBack() {
            public void onSuccess(String newVersion, String updatedRolId) {
                result[0] = "success";
            }

            public void onSuccess() {
                result[0] = "success";
            }

            public void onFail(String errMsg, Exception e) {
                result[0] = errMsg;
            }
        }, main);
        await(() -> result[0] != null);
        assertEquals("UPDATE_RESOURCE_ERROR", result[0]);
    }

    @Test
    public void theByteClientReportsEachAnswerOnceAndReleasesItsConnections() throws Exception {
        server.route("/empty", request -> {
            AppServer.Response none = new AppServer.Response();
            none.status = 204;
            return none;
        });
        AsyncHttpClient client = new AsyncHttpClient(null, 3000, "UTF-8", server.baseUrl(), false, false, true, true);
        AtomicInteger failures = new AtomicInteger();
        AtomicInteger failedResponses = new AtomicInteger();
        byte[][] body = new byte[1][];
        AsyncHttpResponseHandlerbyByte handler = new AsyncHttpResponseHandlerbyByte() {
            public void onFailure(HttpResponse response) {
                failedResponses.incrementAndGet();
            }

            public void onFailure(int statusCode, Throwable error) {
                failures.incrementAndGet();
            }

            public void onSuccess(Header[] headers, byte[] responseBody) {
                body[0] = responseBody;
            }
        };
        // 20 requests whose answers nobody waits for and 20 that fail take the 20 connections to the server in turn
        for (int i = 0; i < 20; i++) {
            // A null handler means nobody waits for these answers; the server still records each
            // one, which the await below counts.
            client.post(server.baseUrl() + "/", null, null, "{}".getBytes(), null);
            client.post(server.baseUrl() + "/missing", null, null, "{}".getBytes(), handler);
        }
        await(() -> failedResponses.get() == 20 && server.received().stream().filter(r -> r.path.equals("/")).count() == 20);
        // Each 404 is reported through both failure forms exactly once, giving 20 calls of each
        // and no more.
        assertEquals(20, failures.get());

        // This 41st request only gets through if the earlier ones gave back their connections. Its
        // 204 answer must reach onSuccess as an empty array, neither null nor a failure.
        client.post(server.baseUrl() + "/empty", null, null, "{}".getBytes(), handler);
        await(() -> body[0] != null);
        assertEquals(0, body[0].length);
        assertEquals(20, failures.get());
    }
}
