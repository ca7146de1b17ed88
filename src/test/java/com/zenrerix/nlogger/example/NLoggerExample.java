/*
 * Example of the nlogger library: ShopActivity initialises it from the asset nlogger.json and logs an event, an
 * order and a cancel; its resume logs a screen event. They go to the logging-server stand-in, started on the
 * port that nlogger.json names, and each log that it got is printed. Run it (see README.md):
 *   mvn -B -q test -Dtest=NLoggerExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.zenrerix.nlogger.example;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zenrerix.nlogger.NLogger;
import com.zenrerix.nlogger.commons.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.List;
import java.util.Map;

import standin.server.AppServer;
import standin.server.NLogHandler;

@RunWith(RobolectricTestRunner.class)
public class NLoggerExample {
    public static class ShopActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // init comes first, and the user id is set before any log call; the three log calls
            // below each send one request.
            NLogger.init(this, null, false);
            NLogger.userId("rider-42");
            NLogger.event("Shop", Map.of("bike", "SPB-00071"));
            // The single product is a map of string fields. The same list goes to both order and
            // cancel, so both logs carry the same product.
            List<Map<String, String>> products = List.of(Map.of("product_id", "day-pass", "price", "1000", "quantity", "1"));
            NLogger.order(products);
            NLogger.cancel(products);
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String loggingUrl = new JSONObject(FileUtils.getFile(app, "nlogger.json")).getString("nth_logging_url_base_http");
        NLogHandler handler = new NLogHandler();
        // Every request under /nlog/ goes to handler, which keeps the logs so they can be read
        // back by path.
        AppServer server = AppServer.start(URI.create(loggingUrl).getPort()).route("/nlog/", handler);
        try {
            // setup() drives the activity through create, start and resume, which fires the
            // logging calls.
            Robolectric.buildActivity(ShopActivity.class).setup();
            // Logs can still be arriving after setup returns. The loop polls every 25 ms for at
            // most 200 rounds (about 5 s) and stops early once four requests are in.
            for (int i = 0; i < 200 && server.received().size() < 4; i++) {
                Thread.sleep(25);
            }
            // Prints event, order and cancel logs grouped by path in that order, not in the order
            // they arrived.
            for (String path : List.of(NLogHandler.EVENT, NLogHandler.ORDER, NLogHandler.CANCEL)) {
                for (NLogHandler.Log log : handler.logs(path)) {
                    System.out.println(log);
                }
            }
            // Fails if the wait ran out before four requests came, or if more than four arrived.
            assertEquals(4, server.received().size());
        } finally {
            // The server is stopped even when the assertion fails, so its port is released.
            server.stop();
        }
    }
}
