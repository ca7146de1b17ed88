/*
 * Checks the app's WebChromeClient and WebViewClient on a plain Activity. JS alerts and confirms
 * become AlertDialogs whose buttons confirm or cancel the JsResult. Confirming on a page listed as
 * back-press-blocked loads main.do and marks the history to be cleared, and app schemes such as
 * tel: are handed to an activity instead of the web view. JUnit makes a new instance for each
 * test, so the fields start fresh every time.
 */
package com.telletra.spb_android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.telletra.spb_android.R;
import com.telletra.spb_android.network.ConfigURL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SPBWebViewChromClientTest {
    /**
     * answers records every confirm callback, so a test can see that a dialog confirmed exactly
     * once.
     */
    private final List<String> answers = new ArrayList<>();
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final WebView web = new WebView(activity);
    private final SPBWebViewChromClient client = new SPBWebViewChromClient(activity);

    /**
     * The receiver records only a confirm. A cancel is checked through the shadow's wasCancelled
     * instead.
     */
    private JsResult result() {
        return new JsResult(r -> answers.add("confirm"));
    }

    @Test
    public void jsAlertShowsTheMessageAndOkConfirms() {
        // The web view is given a loaded URL first, so the client has a current page when the
        // alert arrives.
        web.loadUrl("http://127.0.0.1/page.html");
        // true means the client handles the alert itself instead of leaving it to the default
        // behaviour.
        assertTrue(client.onJsAlert(web, "http://127.0.0.1/page.html", "대여가 완료되었습니다.", result()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("대여가 완료되었습니다.", shadowOf(dialog).getMessage().toString());
        assertEquals("알림", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[confirm]", answers.toString());
    }

    @Test
    public void confirmOnAZeroPayPageGoesToMainAndItsHistoryIsCleared() {
        web.loadUrl("https://pg.kftcvan.or.kr/pay");
        // SPBWebViewClient is installed so that its onPageFinished can act later on the
        // clear-history tag.
        web.setWebViewClient(new SPBWebViewClient(null, null, web));
        client.onJsConfirm(web, "https://pg.kftcvan.or.kr/pay", "결제를 취소하시겠습니까?", result());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[confirm]", answers.toString());
        // Confirming on this page loads DEFULT_URL + "main.do" and sets the str_clearhistory_on
        // tag to "on".
        assertEquals(ConfigURL.DEFULT_URL + "main.do", shadowOf(web).getLastLoadedUrl());
        assertEquals("on", web.getTag(R.string.str_clearhistory_on));

        // When that page finishes loading, the client clears the history and removes the tag, so
        // going back cannot return to the payment page.
        shadowOf(web).getWebViewClient().onPageFinished(web, ConfigURL.DEFULT_URL + "main.do");
        assertNull(web.getTag(R.string.str_clearhistory_on));
        assertFalse(web.canGoBack());
    }

    @Test
    public void confirmCloseCancelsAndOtherPagesAreNotBlocked() {
        JsResult result = result();
        client.onJsConfirm(web, "http://127.0.0.1/page.html", "삭제할까요?", result);
        // The negative button cancels the result instead of confirming it, so nothing is added to
        // answers.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(result).wasCancelled());
        // The payment page blocks the back press, and an ordinary page does not.
        assertTrue(client.isBackPressBlockPage("https://pg.kftcvan.or.kr/pay"));
        assertFalse(client.isBackPressBlockPage("http://127.0.0.1/page.html"));
    }

    @Test
    public void appSchemesLeaveTheWebViewForTheirApp() {
        SPBWebViewClient webClient = new SPBWebViewClient(null, null, web);
        // An https URL stays in the web view, so the call returns false. tel: is overridden and
        // started as an intent carrying the same data.
        assertFalse(webClient.shouldOverrideUrlLoading(web, "https://127.0.0.1/next"));
        assertTrue(webClient.shouldOverrideUrlLoading(web, "tel:0212345678"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("tel:0212345678"), started.getData());
    }
}
