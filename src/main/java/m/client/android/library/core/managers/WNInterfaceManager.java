/*
 * Wires a page's WebView to the app in its constructor: it turns on JavaScript, DOM storage and
 * file access, builds the bridge object from the class name in CommonLibHandler, exposes it to the
 * page under jsName and installs a WNCallBackClient. Build it before loadWebpage, because a
 * JavaScript interface added to a WebView appears to pages loaded after it is added.
 */
package m.client.android.library.core.managers;

import android.webkit.WebSettings;
import android.webkit.WebView;

import m.client.android.library.core.bridge.InterfaceJavascript;
import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.customview.MPWebView;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.AbstractActivity;
import m.client.android.library.core.view.MainActivity;

/**
 * Joins a page's WebView to the app: builds the bridge class that the app manifest names
 * (extern_interface), registers it under jsName and sets the WebViewClient.
 */
public class WNInterfaceManager {
    private final MPWebView webView;
    private InterfaceJavascript interfaceJS;

    /**
     * The fourth argument isn't read.
     */
    public WNInterfaceManager(String jsName, MainActivity activity, MPWebView webView, boolean unused, boolean isExceptforSsl) {
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        String className = CommonLibHandler.getInstance().g_strExtWNIClassPackageName;
        try {
            interfaceJS = (InterfaceJavascript) Class.forName(className)
                    .getConstructor(AbstractActivity.class, WebView.class).newInstance(activity, webView);
        } catch (Exception e) {
            PLog.e("WNInterfaceManager", "interface " + className + " not built, the framework's own is used: " + e);
            interfaceJS = new InterfaceJavascript(activity, webView);
        }
        // Page scripts reach the bridge as window[jsName].
        webView.addJavascriptInterface(interfaceJS, jsName);
        webView.setWebViewClient(new WNCallBackClient(webView, activity, interfaceJS, isExceptforSsl));
    }

    public InterfaceJavascript getInterfaceJS() {
        return interfaceJS;
    }

    public void loadWebpage(String url) {
        webView.loadUrl(url);
    }
}
