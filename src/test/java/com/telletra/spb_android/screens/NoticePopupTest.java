/*
 * Tests the notice popup that opens over the app's start. AppStart.open against a local AppServer
 * returns the intents it started, keyed by activity class name. The SubActivity built from one of
 * those intents asks the NoticeHandler for the notice by POST and loads the notice HTML into its
 * subWebView. Each test changes one thing: whether a popup.json was written to the temporary
 * folder, whether the server is still running, or whether all routes are registered. Pressing "not
 * today" stores today's yyyyMMdd under POPUP_DAY, and any later start on the same day skips
 * SubActivity.
 */
package com.telletra.spb_android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.telletra.spb_android.AppStart;
import com.telletra.spb_android.BaseActivity;
import com.telletra.spb_android.R;
import com.telletra.spb_android.activity.SubActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import m.client.android.library.core.utils.CommonLibUtil;
import standin.server.AppServer;
import standin.server.NoticeHandler;

/** The notice popup over the app's start: fetched from the app server, shown in its web view; "not today" keeps the day. */
@RunWith(RobolectricTestRunner.class)
public class NoticePopupTest {
    /**
     * TemporaryFolder gives each test a new, empty root, so a popup.json written by one test never
     * reaches another. The handlers read their notice files from this root.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void noticePopupShowsTheServersNoticeAndRemembersNotToday() throws Exception {
        // NoticeHandler.register serves this file from the root below. The checks that follow look
        // for its HTML body as a substring of what the web view loaded.
        Files.write(new File(data.getRoot(), "popup.json").toPath(),
                "{\"noticeSeq\":7,\"noticeTitle\":\"점검\",\"noticeHtmlContent\":\"<p>12월 20일 점검</p>\"}"
                        .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, and baseUrl() carries that port into every
        // later call.
        AppServer server = AppServer.start(0);
        NoticeHandler.register(server, data.getRoot());
        try {
            // On the first start of the day, both the web host and the popup are started, and the
            // map holds an intent for each.
            Map<String, Intent> opened = AppStart.open(server.baseUrl());
            assertTrue(opened.containsKey(BaseActivity.class.getName()));
            SubActivity popup = Robolectric.buildActivity(SubActivity.class, opened.get(SubActivity.class.getName()))
                    .setup().get();
            WebView web = popup.findViewById(R.id.subWebView);
            // The notice arrives asynchronously. This waits until the web view has received
            // loadDataWithBaseURL before its data is read.
            ScreensTest.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>12월 20일 점검</p>"));
            // Only the first recorded request is checked here: the notice fetch must be a POST.
            assertEquals("POST", server.received().get(0).method);

            // tv_cancel is the "not today" button. It finishes the popup and records the day under
            // POPUP_DAY.
            popup.findViewById(R.id.tv_cancel).performClick();
            assertTrue(popup.isFinishing());
            assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                    CommonLibUtil.getUserConfigInfomation("POPUP_DAY", popup));
            opened = AppStart.open(server.baseUrl()); // started again the same day: no popup
            assertTrue(opened.containsKey(BaseActivity.class.getName()));
            assertFalse(opened.containsKey(SubActivity.class.getName()));
        } finally {
            // The server is stopped in finally so that it is shut down even when an assertion
            // fails.
            server.stop();
        }
    }

    @Test
    public void thePopupClosesWhenThereIsNoNoticeOrTheServerFails() throws Exception {
        // No popup.json is written in this test, so the handler has no notice to serve and the
        // popup must finish by itself.
        AppServer server = AppServer.start(0);
        NoticeHandler.register(server, data.getRoot());
        Map<String, Intent> opened = AppStart.open(server.baseUrl());
        // The same intent is used for both builds. Only the server's state differs between them.
        SubActivity empty = Robolectric.buildActivity(SubActivity.class, opened.get(SubActivity.class.getName())).setup().get();
        ScreensTest.await(empty::isFinishing);

        // Once the server is stopped, the second popup's request cannot connect, and the popup
        // must close just as it does for an empty notice.
        server.stop();
        SubActivity failed = Robolectric.buildActivity(SubActivity.class, opened.get(SubActivity.class.getName())).setup().get();
        ScreensTest.await(failed::isFinishing);
    }

    @Test
    public void aServerErrorWhileThePopupIsOpenReachesTheWebHostsPage() throws Exception {
        // In this test the notice goes under a notice folder, because registerAll is given the
        // root and sets up every handler from it.
        Files.write(new File(data.newFolder("notice"), "popup.json").toPath(), "{\"noticeSeq\":8,\"noticeHtmlContent\":\"<p>공지</p>\"}"
                .getBytes(StandardCharsets.UTF_8));
        AppServer server = AppServer.registerAll(AppServer.start(0), data.getRoot());
        try {
            Map<String, Intent> opened = AppStart.open(server.baseUrl());
            // The host and the popup are both live at once, as they are on a real start.
            BaseActivity host = Robolectric.buildActivity(BaseActivity.class, opened.get(BaseActivity.class.getName())).setup().get();
            SubActivity popup = Robolectric.buildActivity(SubActivity.class, opened.get(SubActivity.class.getName())).setup().get();
            WebView popupWeb = popup.findViewById(R.id.subWebView);
            // This waits for the popup's content so that the error below happens while the popup
            // is open.
            ScreensTest.await(() -> shadowOf(popupWeb).getLastLoadDataWithBaseURL() != null);

            // NO_SUCH is not a known request id, so the server answers this request from the host
            // page with an error.
            AppStart.page(host, "wnRequestData", "seoulbike_svr", "NO_SUCH", "{}", new JSONObject());
            // The error reaches the host's web view as a call to
            // javascript:CBCommonNetworkHandlingError(...).
            ScreensTest.await(() -> String.valueOf(shadowOf(host.getCurrentWebView()).getLastEvaluatedJavascript())
                    .startsWith("javascript:CBCommonNetworkHandlingError("));
            // The error is routed to the host page only. The popup stays open, and its own web
            // view never evaluated any script.
            assertFalse(popup.isFinishing());
            assertNull(shadowOf(popup.getCurrentWebView()).getLastEvaluatedJavascript());
        } finally {
            server.stop();
        }
    }
}
