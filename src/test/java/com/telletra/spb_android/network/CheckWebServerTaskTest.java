/*
 * Runs CheckWebServerTask against a local server and checks the code and body its callback
 * reports. The task answers asynchronously, so check starts it, then drains the main looper and
 * sleeps until the callback fills the result. It gives up after 200 rounds of 50 ms, about ten
 * seconds, leaving nulls.
 */
package com.telletra.spb_android.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CheckWebServerTaskTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Object[] check(String hostUrl) throws InterruptedException {
        // Slot 0 holds the code and slot 1 the body; an array lets the lambda write them.
        Object[] result = new Object[2];
        new CheckWebServerTask(RuntimeEnvironment.getApplication(), hostUrl, (code, body) -> {
            result[0] = code;
            result[1] = body;
        }).execute();
        for (int i = 0; i < 200 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result;
    }

    @Test
    public void aRunningServerAnswersTheCheckAndAStoppedOneFails() throws Exception {
        // Registers every handler over the temp folder, so the server answers the health path with
        // the body checked below.
        AppServer server = AppServer.registerAll(AppServer.start(0), data.getRoot());
        String url = server.baseUrl() + "/";
        Object[] up = check(url);
        assertEquals(36864, up[0]);
        assertEquals("{\"status\":\"UP\"}", up[1]);

        server.stop();
        // The same URL after stop reports the second code, the one for a failed check.
        assertEquals(36866, check(url)[0]);
    }

    @Test
    public void aCheckWithoutAHostUrlFails() throws Exception {
        // An empty host URL gives the same failure code as a stopped server.
        assertEquals(36866, check("")[0]);
    }
}
