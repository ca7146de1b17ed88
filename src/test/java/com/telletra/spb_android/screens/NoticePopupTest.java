package com.telletra.spb_android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.telletra.spb_android.BaseActivity;
import com.telletra.spb_android.Const;
import com.telletra.spb_android.R;
import com.telletra.spb_android.Startup;
import com.telletra.spb_android.activity.SubActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import m.client.android.library.core.utils.CommonLibUtil;
import standin.server.AppServer;
import standin.server.NoticeHandler;

/** The notice popup over the app's start: fetched from the app server, shown in its web view; "not today" keeps the day. */
@RunWith(RobolectricTestRunner.class)
public class NoticePopupTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** Launches the app as a user does, with the lock permissions granted; returns the screens it opened by class. */
    private static Map<String, Intent> startApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
        Map<String, Intent> opened = new HashMap<>();
        for (Intent next; (next = shadowOf(startup).getNextStartedActivity()) != null; ) {
            opened.put(next.getComponent().getClassName(), next);
        }
        return opened;
    }

    @Test
    public void noPopupOnTheDayTheUserSaidNotToday() {
        CommonLibUtil.setUserConfigInfomation("POPUP_DAY", new SimpleDateFormat("yyyyMMdd").format(new Date()),
                RuntimeEnvironment.getApplication());
        Map<String, Intent> opened = startApp();
        assertTrue(opened.containsKey(BaseActivity.class.getName()));
        assertFalse(opened.containsKey(SubActivity.class.getName()));
    }

    @Test
    public void noticePopupShowsTheServersNoticeAndRemembersNotToday() throws Exception {
        Files.write(new File(data.getRoot(), "popup.json").toPath(),
                "{\"noticeSeq\":7,\"noticeTitle\":\"점검\",\"noticeHtmlContent\":\"<p>12월 20일 점검</p>\"}"
                        .getBytes(StandardCharsets.UTF_8));
        AppServer server = AppServer.start(0);
        NoticeHandler.register(server, data.getRoot());
        String before = Const.SPB_URL;
        Const.SPB_URL = server.baseUrl() + "/gateway";
        try {
            Map<String, Intent> opened = startApp();
            assertTrue(opened.containsKey(BaseActivity.class.getName()));
            SubActivity popup = Robolectric.buildActivity(SubActivity.class, opened.get(SubActivity.class.getName()))
                    .setup().get();
            WebView web = popup.findViewById(R.id.subWebView);
            ScreensTest.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>12월 20일 점검</p>"));
            assertEquals("POST", server.received().get(0).method);

            popup.findViewById(R.id.tv_cancel).performClick();
            assertTrue(popup.isFinishing());
            assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                    CommonLibUtil.getUserConfigInfomation("POPUP_DAY", popup));
        } finally {
            Const.SPB_URL = before;
            server.stop();
        }
    }
}
