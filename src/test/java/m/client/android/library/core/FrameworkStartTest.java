package m.client.android.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import m.client.android.library.core.bridge.InterfaceJavascript;
import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.view.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FrameworkStartTest {
    @Test
    public void appInitOpensTheStartPageWithTheBridge() {
        CommonLibHandler handler = CommonLibHandler.getInstance();
        handler.g_strStartActivity = MainActivity.class.getName();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        handler.processAppInit(launcher);
        Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        ShadowWebView web = Shadows.shadowOf((WebView) main.getCurrentWebView());
        assertEquals("file:///android_asset/res/www/html/index.html", web.getLastLoadedUrl());
        InterfaceJavascript bridge = (InterfaceJavascript) web.getJavascriptInterface("Native");
        assertNotNull(bridge);
        assertEquals("1", bridge.wnCommonInterface("wnGetTabPageCount", "[]"));
    }
}
