/*
 * Tests SPBOtherWebViewActivity, the popup web screen. open builds it with a URL and the title
 * "Notice", and callBridge calls its "android" bridge by reflection. Tests check the loading
 * dialog, finishing, and the static mWebviewResultJSON that the calling screen reads. That field
 * is shared by all instances, so each close overwrites what an earlier one left. MainActivityTest
 * reuses callBridge.
 */
package com.telletra.spb_android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.telletra.spb_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class SPBOtherWebViewActivityTest {

    private ActivityController<SPBOtherWebViewActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SPBOtherWebViewActivity.class)
                .putExtra("url", url).putExtra("title", "Notice");
        return Robolectric.buildActivity(SPBOtherWebViewActivity.class, intent).setup();
    }

    /** Calls the page's window.android.NAME(args) on the screen's web view. */
    static Object callBridge(WebView web, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // Methods are matched by name and argument count only, and the first match is invoked.
        // getDeclaredMethods includes private methods, hence setAccessible, but leaves out
        // inherited ones.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void closeWebviewPopupKeepsTheDataForTheCallerAndFinishes() throws Exception {
        SPBOtherWebViewActivity activity = open("http://127.0.0.1/popup.html").get();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/popup.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(activity.mDialog.isShowing());

        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/popup.html");
        assertFalse(activity.mDialog.isShowing());

        callBridge(web, "closeWebviewPopup", "{\"data\":\"card-1234\"}");
        // Given data, the stored result adds success "0" next to it.
        assertEquals("{\"data\":\"card-1234\",\"success\":\"0\"}", SPBOtherWebViewActivity.mWebviewResultJSON.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeWithoutDataLeavesNoResultAndClosingByUserGivesTwo() throws Exception {
        SPBOtherWebViewActivity activity = open("http://127.0.0.1/popup.html").get();
        WebView web = activity.findViewById(R.id.webview);
        callBridge(web, "closeWebviewPopup", "{\"nodata\":1}");
        // Without a data key, the close clears the stored result to null.
        assertNull(SPBOtherWebViewActivity.mWebviewResultJSON);

        activity = open("http://127.0.0.1/popup.html").get();
        callBridge(activity.findViewById(R.id.webview), "closePopWebView");
        // Closing through closePopWebView stores success "2".
        assertEquals("2", SPBOtherWebViewActivity.mWebviewResultJSON.getString("success"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tmoneyLinkWithoutTheAppOpensItsStorePage() {
        // This non-http link has no app to handle it, so the screen opens the store details page
        // for it. The web view loads nothing at all.
        SPBOtherWebViewActivity activity = open("intmoney://pay?amount=1000").get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.tmoney.inapp", started.getDataString());
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
