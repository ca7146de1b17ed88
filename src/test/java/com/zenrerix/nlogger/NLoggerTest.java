/*
 * Runs the logging library against an NLogHandler routed at /nlog/ on a local AppServer, which is
 * started and stopped around each test. Configs are JSON strings built by required() and config(),
 * with the http base pointing at that server. Events arrive there as GETs, and orders and cancels
 * as JSON POSTs, which the handler records by path. ResourceManager reads the settings, counts
 * runs and keeps identity in ApplicationStorage. NLogger.init connects it to a LoggingService that
 * sends from another thread, so tests poll the handler until the expected logs arrive.
 */
package com.zenrerix.nlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zenrerix.nlogger.commons.HttpRequester;
import com.zenrerix.nlogger.commons.utils.MapUtils;
import com.zenrerix.nlogger.data.Event;
import com.zenrerix.nlogger.manager.ResourceManager;
import com.zenrerix.nlogger.service.LoggingService;
import com.zenrerix.nlogger.storage.ApplicationStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.server.AppServer;
import standin.server.NLogHandler;

/** Tests of the logging library against the logging-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NLoggerTest {
    /**
     * A concrete activity to start. Its simple name becomes the screen name in auto-logged URLs.
     */
    public static class StationActivity extends Activity {
    }

    Application app;
    AppServer server;
    NLogHandler handler = new NLogHandler();

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(0).route("/nlog/", handler);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The closing brace is left off so that config() and the optional-settings test can append
     * fields. The https base uses port 1, where nothing is listening.
     */
    String required() {
        return "{\"nth_service_id\":\"svc\",\"nth_logging_url_base_http\":\"" + server.baseUrl() + "\","
                + "\"nth_logging_url_base_https\":\"https://127.0.0.1:1/\",\"nth_host\":\"https://spb.test\","
                + "\"nth_pcid\":\"pcid\",\"nth_uid\":\"uid\"";
    }

    String config(boolean autoLogging) {
        return required() + ",\"isAutoLogging\":" + autoLogging + ",\"inflowKeys\":[\"utm_source\"]}";
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 s, for at least count logs at path. It then returns
     * whatever has arrived, so callers must check the size themselves.
     */
    List<NLogHandler.Log> await(String path, int count) throws InterruptedException {
        for (int i = 0; i < 200 && handler.logs(path).size() < count; i++) {
            Thread.sleep(25);
        }
        return handler.logs(path);
    }

    @Test
    public void initialiseReadsTheAssetCountsRunsAndKeepsTheInstallTime() {
        // With a null config, settings come from the app's asset config. This first construction
        // counts run one and stores the install date.
        new ResourceManager(app, null);
        String installed = new ApplicationStorage(app).get("nth_install_date");
        ResourceManager second = new ResourceManager(app, null);
        assertEquals("spb-example", second.serviceId());
        assertEquals("http://127.0.0.1:18650/", second.loggingHost(false));
        assertTrue(second.isAutoLoggingEnabled());
        // The second construction counts the second run. It leaves the stored install date
        // unchanged and sets a non-negative interval since the last run.
        assertEquals("2", second.cookie().get("nth_exec_cnt"));
        assertEquals(installed, new ApplicationStorage(app).get("nth_install_date"));
        assertTrue(Long.parseLong(second.cookie().get("nth_exec_interval")) >= 0);
    }

    @Test
    public void eventIsAGetWithPageReferrerAgentCookiesAndService() throws Exception {
        NLogger.init(app, config(false), false);
        NLogger.userId("rider 1");
        // u is the host, then the page name, then "?" and the encoded parameters, so "7 a" becomes
        // 7+a. r is empty because no page came before.
        NLogger.event("Main", Collections.singletonMap("bike", "7 a"));
        NLogHandler.Log log = await(NLogHandler.EVENT, 1).get(0);
        assertEquals("https://spb.test/Main?bike=7+a", log.query.get("u"));
        assertEquals("", log.query.get("r"));
        assertEquals(new ResourceManager(app, config(false)).userAgent(), log.query.get("a"));
        assertEquals("svc", log.query.get("s"));
        assertEquals("rider 1", log.cookies.get("uid"));
        // Robolectric starts each test with fresh app storage, so this init is counted as run 1.
        assertEquals("1", log.cookies.get("nth_exec_cnt"));
        assertEquals("android", log.cookies.get("nth_os"));
    }

    @Test
    public void orderAndCancelPostTheProductsAsJson() throws Exception {
        NLogger.init(app, config(false), false);
        NLogger.userId("rider 1");
        List<Map<String, String>> products = List.of(Map.of("product_id", "bike-7", "price", "1000"));
        // Order and cancel each go to their own path, with the product list as the JSON body.
        NLogger.order(products);
        NLogger.cancel(products);
        assertEquals(products, await(NLogHandler.ORDER, 1).get(0).products);
        NLogHandler.Log cancel = await(NLogHandler.CANCEL, 1).get(0);
        assertEquals(products, cancel.products);
        assertEquals("rider 1", cancel.cookies.get("uid"));
        // Every request the server received in this test was a JSON POST. No event GET was sent.
        for (AppServer.Request request : server.received()) {
            assertEquals("POST", request.method);
            assertTrue(request.headers.get("Content-Type").startsWith("application/json"));
        }
    }

    @Test
    public void aFullQueueSkipsWhatComesAfter() throws Exception {
        ResourceManager resourceManager = new ResourceManager(app, config(false));
        // With a queue limit of 1, the queue holds one event. Second is logged before start() and
        // is dropped.
        LoggingService service = new LoggingService(app, 1);
        // Events built directly here carry no s parameter, unlike those sent through NLogger.
        service.log(new Event(resourceManager, "First", null, null, false, null));
        service.log(new Event(resourceManager, "Second", null, null, false, null));
        service.start();
        await(NLogHandler.EVENT, 1);
        // This waits 300 ms after the first log arrives, so a second event, if one were sent,
        // would show up.
        Thread.sleep(300);
        List<NLogHandler.Log> logs = handler.logs(NLogHandler.EVENT);
        assertEquals(1, logs.size());
        assertEquals("https://spb.test/First?", logs.get(0).query.get("u"));
        assertFalse(logs.get(0).query.containsKey("s"));
    }

    @Test
    public void eachResumeLogsTheScreenWithItsQueryExtrasAndInflow() throws Exception {
        NLogger.init(app, config(true), false);
        NLogger.init(app, config(true), false);
        Uri link = Uri.parse("spb://open?utm_source=ad&ref=home");
        // The String extra given as null is expected to be logged as "note=" with an empty value,
        // and the int 12 as "12".
        Intent intent = new Intent(Intent.ACTION_VIEW, link).putExtra("station", 12).putExtra("note", (String) null);
        // setup() resumes the activity once, and pause().resume() resumes it a second time.
        Robolectric.buildActivity(StationActivity.class, intent).setup().pause().resume();
        NLogger.event("Marker", null);
        // A second init registers nothing more: two resumes, two screen events, then the marker.
        List<NLogHandler.Log> logs = await(NLogHandler.EVENT, 3);
        assertEquals("https://spb.test/Marker?", logs.get(2).query.get("u"));
        // The second screen event's query merges the link's query, the intent extras and
        // nth_screenid.
        String page = logs.get(1).query.get("u");
        assertTrue(page.startsWith("https://spb.test/StationActivity?"));
        assertEquals(Map.of("utm_source", "ad", "ref", "home", "station", "12", "note", "", "nth_screenid", "StationActivity"),
                MapUtils.fromQueryString(page.substring(page.indexOf('?') + 1), true));
        // Only the inflow keys of the link are kept for the session.
        assertEquals("ad", logs.get(0).cookies.get("utm_source"));
        assertFalse(logs.get(0).cookies.containsKey("ref"));
    }

    @Test
    public void identityKeepsTheDeviceIdAndTakesUserAndInflow() throws Exception {
        ResourceManager first = new ResourceManager(app, config(false));
        // The device id is filled in asynchronously, so this polls until it is not empty.
        for (int i = 0; i < 200 && first.deviceId().isEmpty(); i++) {
            Thread.sleep(25);
        }
        // No Google Play services under Robolectric: the advertising id fails and a UUID stands in.
        assertTrue(first.deviceId().matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        ResourceManager second = new ResourceManager(app, config(false));
        second.userId("u1");
        second.inflow(Map.of("utm_source", "ad"));
        Map<String, String> cookie = second.cookie();
        // A second ResourceManager reuses the stored device id as the pcid cookie.
        assertEquals(first.deviceId(), cookie.get("pcid"));
        assertEquals("u1", cookie.get("uid"));
        assertEquals("ad", cookie.get("utm_source"));
        // userId is not stored between instances: a new ResourceManager starts with an empty one.
        assertEquals("", new ResourceManager(app, config(false)).userId());
    }

    @Test
    public void withoutAutoLoggingAResumeLogsNothing() throws Exception {
        NLogger.init(app, config(false), false);
        Robolectric.buildActivity(StationActivity.class).setup();
        NLogger.event("Marker", null);
        List<NLogHandler.Log> logs = await(NLogHandler.EVENT, 1);
        assertEquals(1, logs.size());
        assertEquals("https://spb.test/Marker?", logs.get(0).query.get("u"));
    }

    @Test
    public void onlyA2xxAnswerIsASuccess() {
        // The event GET is accepted. Posting "not json" to the order path gets a non-2xx answer,
        // so success is false.
        assertTrue(HttpRequester.get(server.baseUrl() + "/nlog/log/event?u=x").success);
        assertFalse(HttpRequester.post(server.baseUrl() + "/nlog/order/request", "not json").success);
        // A config without a logging URL leaves the host null.
        assertFalse(HttpRequester.get(null + "nlog/log/event?c=").success);
    }

    @Test
    public void optionalSettingsKeepTheirDefaultsUnlessGiven() {
        // With only the required fields, the log limit is 100, auto logging is off and there are
        // no inflow keys. limitLogQueue overrides the limit, here to 5.
        ResourceManager defaults = new ResourceManager(app, required() + "}");
        assertEquals(100, defaults.loggingLimit());
        assertFalse(defaults.isAutoLoggingEnabled());
        assertTrue(defaults.inflowKeys().isEmpty());
        assertEquals(5, new ResourceManager(app, required() + ",\"limitLogQueue\":5}").loggingLimit());
    }
}
