package com.telletra.spb_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The payment page as exCallPG opens it. */
@RunWith(RobolectricTestRunner.class)
public class PGActivityTest {

    /** The start page keeps the payment page's address, then opens it (exCallPG). */
    private PGActivity open() throws Exception {
        // Passing null keeps the servers the manifest names. PG_URL has to be set before exCallPG,
        // since the loaded URL is expected to be that value.
        BaseActivity host = AppStart.webHost(null);
        AppStart.page(host, "wnSetVariable", "PG_URL", "http://127.0.0.1:18080/pg/pay.do");
        AppStart.page(host, "exCallPG");
        return Robolectric.buildActivity(PGActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void loadsThePaymentPageAndRoutesBankSchemes() throws Exception {
        PGActivity pg = open();
        WebView web = pg.getCurrentWebView();
        assertEquals("http://127.0.0.1:18080/pg/pay.do", shadowOf(web).getLastLoadedUrl());

        // the bank app isn't installed: its store page
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ionebank://pay?id=1"));
        assertEquals("market://details?id=com.ibk.android.ionebank", shadowOf(pg).getNextStartedActivity().getDataString());

        // installed: the bank app itself
        Intent bank = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("liivbank://pay?id=2"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.kbstar.liivbank";
        info.activityInfo.name = "Pay";
        // A ResolveInfo registered for this exact VIEW Intent makes the package manager report the
        // app as installed, so the scheme URL itself is started.
        shadowOf(pg.getPackageManager()).addResolveInfoForIntent(bank, info);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "liivbank://pay?id=2"));
        assertEquals("liivbank://pay?id=2", shadowOf(pg).getNextStartedActivity().getDataString());

        // An ordinary http link returns false and is loaded by the WebView as usual.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/pg/next.do"));
    }

    @Test
    public void intentLinkOpensTheCardAppAsABrowserWould() throws Exception {
        PGActivity pg = open();
        WebView web = pg.getCurrentWebView();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://pay?id=3#Intent;scheme=ispmobile;package=kvp.jjy.MispAndroid320;end"));
        Intent card = shadowOf(pg).getNextStartedActivity();
        assertEquals("ispmobile://pay?id=3", card.getDataString());
        assertEquals("kvp.jjy.MispAndroid320", card.getPackage());
        assertTrue(card.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void backAsksToCancelThePayment() throws Exception {
        PGActivity pg = open();
        // Back shows a confirmation dialog instead of finishing. The positive button finishes the
        // screen once the looper has run its posted work.
        pg.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("결제를 취소하시겠습니까?", shadowOf(dialog).getMessage().toString());
        assertFalse(pg.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pg.isFinishing());
    }
}
