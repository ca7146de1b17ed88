/*
 * Lazily created singleton that configures WebViews. It enables JavaScript, script-opened windows
 * and DOM storage, and lets the shared CookieManager accept cookies.
 */
package com.telletra.spb_android.utills;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtils {
    private static WebViewUtils instance;

    public static WebViewUtils getInstance() {
        if (instance == null) {
            instance = new WebViewUtils();
        }
        return instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebViewSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
    }

    /** 웹뷰가 (제3자 포함) 쿠키를 받도록 한다. */
    public void setCookie(Context context, WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager is process-wide, so this setting affects every WebView; only third-party
        // acceptance is set for the given view.
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }
}
