/*
 * Routes a WebView's navigation, resource and lifecycle callbacks to one of two places: an
 * extension object, reached by reflection when the shared CommonLibHandler is in old-version mode,
 * or the owning MainActivity otherwise. Resource requests can be answered locally. With the
 * CORS-ignore flag stored, remote http URLs are fetched directly and wrapped in permissive CORS
 * headers. In power-save mode, local files are served or decrypted from disk. onPageStarted clears
 * mFinishedUrl and onPageFinished sets it, so a repeated finish for the same URL skips the
 * transition work, and each power-save finish schedules deletion of the files in the handler's
 * load URL list.
 */
package m.client.android.library.core.managers;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.customview.MPWebView;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.FileIoUtil;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.utils.PathUtils;
import m.client.android.library.core.utils.Utils;
import m.client.android.library.core.view.MainActivity;

/**
 * One instance serves one MPWebView and its MainActivity. The no-argument constructor leaves both
 * null, and most callbacks dereference callerObject without a check, so the four-argument
 * constructor is needed for real use.
 */
public class WNCallBackClient extends WebViewClient {
    /** class name that used in log */
    private final String CLASS_TAG = "WNCallBackClient";

    /**
     * Receives the new-mode callbacks and owns the sub view flipper that the web view is added to
     * once a page finishes.
     */
    private MainActivity callerObject = null;
    private MPWebView webView = null;

    /**
     * Reached only by reflection on method name, so its methods must take exactly the parameter
     * types passed to getMethod; otherwise the lookup throws and the exception is only logged.
     */
    private Object extWNInterface = null;
    /**
     * While true, onPageFinished skips its page load status switch; it is reset to false after
     * every non-duplicate finish.
     */
    private boolean occuredError = false;
    private boolean isExceptforSsl = false;
    private final CommonLibHandler commHandle = CommonLibHandler.getInstance();
    /**
     * Dialogs that notfound_cancel cancels and drops together.
     */
    private final LinkedList<AlertDialog> notfoundList = new LinkedList<AlertDialog>();
    Handler mHandler = new Handler();
    /**
     * Last URL whose finish was fully processed, or null after a page start; used to spot
     * duplicate finish callbacks and same-page fragment navigation.
     */
    protected String mFinishedUrl = null;

    public WNCallBackClient() {
    }

    /**
     * All four values are kept for the life of the client and read later without null checks.
     */
    public WNCallBackClient(MPWebView webView, MainActivity caller, Object extWNInterface, boolean isExceptforSsl) {
        this.webView = webView;
        callerObject = caller;
        this.extWNInterface = extWNInterface;
        this.isExceptforSsl = isExceptforSsl;
    }

    /**
     * In old-version mode the extension's extendShouldOverrideUrlLoading returns an Integer. 0
     * lets the WebView load the URL and 1 marks it handled. Any other value, or any reflection
     * failure, falls through to the activity's decision.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.i(url);
        if(CommonLibHandler.getInstance().m_bIsOldVersion){
            try {
                Object ret = extWNInterface.getClass().getMethod("extendShouldOverrideUrlLoading", WebView.class, String.class).invoke(extWNInterface, view, url);

                PLog.i(CLASS_TAG, "shouldOverrideUrlLoading "+
                        (ret != null ? ret.getClass().getName() : null) +
                        " : " + ret);

                // A null or non-Integer return throws here and is caught below, so it behaves like
                // the fall-through case.
                if(((Integer)ret).intValue() == 0){
                    return false;
                }else if(((Integer)ret).intValue() == 1){
                    return true;
                }
                // any other value: fall through to the caller
            }catch(Exception ex){
                PLog.printTrace(ex);
            }
        }
        return callerObject.shouldOverrideUrlLoading(view, url);
    }

    /*
     * 페이지 로딩이 시작되면서 콜백을 받는다.
     *
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        String res = null;
        if(TextUtils.isEmpty(url) == false && url.startsWith("http://") == false && url.startsWith("https://") == false)
        {
            res = CommonLibHandler.getInstance().g_strHTMLDirForWeb.replace("file:///","")+url.replace("file:///res/","");
        }else res = url;
        pageStart(view, res, favicon);
    }

    /**
     * Forwards the start to exactly one delegate: the extension in old-version mode, otherwise the
     * activity.
     */
    private void pageStart(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        PLog.i(CLASS_TAG, "// onPageStarted: Page Name[" + view.getTitle() + "], URL[" + url + "]");

        // Cleared before the delegates run, so the finish that follows this load is never taken
        // for a duplicate of the previous page.
        mFinishedUrl = null;

        if(CommonLibHandler.getInstance().m_bIsOldVersion){
            try {
                extWNInterface.getClass().getMethod("onExtendPageStarted", WebView.class, String.class, Bitmap.class).invoke(extWNInterface, view, url, favicon);


            }catch(Exception ex){
                PLog.printTrace(ex);
            }
        }
        else{
            callerObject.onPageStarted(view, url, favicon);
        }

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        Logger.i(url);

        if(Boolean.valueOf(CommonLibUtil.getVariableFromStorage("KEY_IGNORE_CROS", view.getContext()))){
            Logger.i("IGNORE_CROS ENABLE");
            if(!TextUtils.isEmpty(url) && !url.trim().contains("127.0.0.1") && url.trim().startsWith("http")){
                return getRemoteResource(url);
            }
        }

        // In power-save mode pages come from disk. The fragment after the last # is stripped
        // before the path lookup, so page.html#top is looked up as page.html.
        if (CommonLibHandler.getInstance().isPowerSaveMode()) {
            String fileName = "";
            if (url.contains("html#")) {
                String removeStr = url.substring(url.lastIndexOf("#"));
                String newUrl = url.replaceAll(removeStr,"");
                fileName = PathUtils.getLocalWebServerPath(newUrl);
            } else {
                fileName = PathUtils.getLocalWebServerPath(url);
            }

            if(url.startsWith("file:///res")){
                return getLocalFile(view, url, request);
            }else {
                String value = CommonLibUtil.getVariableFromStorage("KEY_EXCEPTION_STATUS_200",view.getContext());
                if (!TextUtils.isEmpty(value) && Boolean.parseBoolean(value.toLowerCase(Locale.ROOT))) {
                    if (url.startsWith("file:///")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && FileIoUtil.isExternalStorage(url.replace("file:///", "")) && !url.endsWith(".enc")) {
                            try {
                                url = "file:///" + FileIoUtil.copyToInnerFile(view.getContext(), url.replace("file:///", ""), true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return getLocalFile(view, url, request);
                    }
                } else {
                    // Without that flag, only external storage files on Android 10 and later are
                    // copied and served here. Other file URLs fall through to decryption below.
                    if (url.startsWith("file:///") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && FileIoUtil.isExternalStorage(url.replace("file:///", ""))) {
                        try {
                            url = "file:///" + FileIoUtil.copyToInnerFile(view.getContext(), url.replace("file:///", ""), true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return getLocalFile(view, url, request);
                    }
                }
            }

            // Remaining requests are answered with the decrypted bytes of fileName. A null result
            // or any exception falls back to the default WebView handling at the end.
            try{
                String mimeType = Utils.getMimeType(fileName);
                byte[] data = CommonLibHandler.getInstance().decryptHtmlFromFilePathBytes(fileName);
                if(data != null) {
                    WebResourceResponse response = new WebResourceResponse(mimeType, "UTF8", new ByteArrayInputStream(data));
                    Map<String, String> headers = response.getResponseHeaders();
                    Map<String, String> newHeaders = new HashMap<>();
                    // Script types get an explicit JavaScript Content-Type, merged over any
                    // headers the response already carried.
                    if (mimeType.equals(".js") || mimeType.equals(".mjs")) {
                        if (headers != null) {
                            newHeaders.putAll(headers);
                        }
                        newHeaders.put("Content-Type", "application/javascript");
                        response.setResponseHeaders(newHeaders);
                    }
                    return response;
                }
            } catch (Exception ignore) {}
        }

        Boolean.valueOf(CommonLibUtil.getVariableFromStorage("CACHE_ENABLE", callerObject)).booleanValue();

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * This string overload always returns null, so interception happens only in the
     * WebResourceRequest overload.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    private WebResourceResponse getLocalFile(WebView view, String url, WebResourceRequest request)
    {
        WebResourceResponse response = null;
        String path = url.replace("file:///","");
        String mimeType = Utils.getMimeType(path);

        if (FileIoUtil.isInternalStorage(path)) {
            try {
                response = new WebResourceResponse(mimeType, "UTF8", new FileInputStream(path));
                Map<String, String> headers = response.getResponseHeaders();
                Map<String, String> newHeaders = new HashMap<>();
                if (mimeType.equals(".js") || mimeType.equals(".mjs")) {
                    if (headers != null) {
                        newHeaders.putAll(headers);
                    }
                    newHeaders.put("Content-Type", "application/javascript");
                    response.setResponseHeaders(newHeaders);
                }
                return response;
            } catch (Exception ignore) {
                ignore.printStackTrace();
                return response;
            }
        }

        String strWebDir = CommonLibHandler.getInstance().g_strHTMLDirForWeb;
        if (strWebDir.contains("android_asset")) //asset 웹 경로인경우
        {
            try {
                response = new WebResourceResponse(mimeType, "UTF8",view.getContext().getAssets().open(path));
                Map<String, String> headers = response.getResponseHeaders();
                Map<String, String> newHeaders = new HashMap<>();
                if (mimeType.equals(".js") || mimeType.equals(".mjs")) {
                    if (headers != null) {
                        newHeaders.putAll(headers);
                    }
                    newHeaders.put("Content-Type", "application/javascript");
                    response.setResponseHeaders(newHeaders);
                }
                return response;
            } catch (IOException e) {
                e.printStackTrace();
                return response;
            }
        }
        else
        {
            String updatePath = CommonLibHandler.getInstance().g_strHTMLDirForWeb.replace("file:///","")+url.replace("file:///res/","");
            Logger.i(updatePath);
            try {
                response = new WebResourceResponse(mimeType, "UTF8", new FileInputStream(updatePath));
                Map<String, String> headers = response.getResponseHeaders();
                Map<String, String> newHeaders = new HashMap<>();
                if (mimeType.equals(".js") || mimeType.equals(".mjs")) {
                    if (headers != null) {
                        newHeaders.putAll(headers);
                    }
                    newHeaders.put("Content-Type", "application/javascript");
                    response.setResponseHeaders(newHeaders);
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return response;
            }
        }
    }

    /**
     * Logs whether the renderer crashed or was killed, along with heap use, then destroys the dead
     * WebView. It posts recoverWebView to the main thread and returns true, telling the system the
     * loss was handled so the app process is not ended.
     */
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The URL is read first because the view is destroyed below.
        String url = view.getUrl();
        if (detail.didCrash()) {
            Log.e("WebView", "Render process crashed!");
        } else {
            Log.e("WebView", "Render process was killed by the system.");
        }

        // Used heap is total minus free; both figures are divided by 1024 twice, so 268435456
        // bytes prints as 256MB.
        Log.e("WebView", "Memory Usage: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024 + "MB / " + Runtime.getRuntime().maxMemory() / 1024 / 1024 + "MB");

        if (view != null) {
            view.destroy();
        }

        // callerObject is declared as MainActivity, so this check fails only when it is null, and
        // the method then returns false.
        if (callerObject instanceof MainActivity) {
            new Handler(Looper.getMainLooper()).post(() -> {
                callerObject.recoverWebView(url);
            });

            return true;
        }

        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A root view left GONE is shown again once any page finishes.
        if(callerObject instanceof MainActivity && view.getRootView().getVisibility() == View.GONE){
            view.getRootView().setVisibility(View.VISIBLE);
        }

        // Loading indicators are cleared on every finish, including the duplicates caught further
        // down.
        ActivityHistoryManager.getInstance().removeLoadingDialog();
        CommonLibUtil.hideLoadingProgress(callerObject);
        super.onPageFinished(view, url);
        // In power-save mode, deletion of loaded files is scheduled after 500 ms, or after the
        // delay stored under RESOURCE_REMOVE_DELAY_TIME. A stored value that is not a number
        // throws NumberFormatException out of this callback.
        if (CommonLibHandler.getInstance().isPowerSaveMode()) {
            Message msg = new Message();
            msg.what = RESOURCE_REMOVE;
            String removeTime = CommonLibUtil.getVariableFromStorage("RESOURCE_REMOVE_DELAY_TIME", callerObject);
            if (TextUtils.isEmpty(removeTime)) {
                mResourceRemove.sendMessageDelayed(msg, RESOURCE_REMOVE_DELAY_TIME);
            } else {
                long removeLongTime = Long.parseLong(removeTime);
                mResourceRemove.sendMessageDelayed(msg, removeLongTime);
            }
        }

        // Runs only while CachePolicyManager reports not cleared, and marks it cleared first, so
        // later finishes skip it. It stores the cache choice in localStorage under USE_CACHE and
        // posts ENABLE_CACHE or DISABLE_CACHE to the page's active service worker, if there is
        // one.
        if (!CachePolicyManager.isCleared()) {
			CachePolicyManager.setCleared(true);

			boolean cacheEnabled = CachePolicyManager.isCacheEnabled();
			String cacheStatus = cacheEnabled ? "ENABLE_CACHE" : "DISABLE_CACHE";

			view.evaluateJavascript("localStorage.setItem('USE_CACHE', '" + cacheEnabled + "');", null);

			view.evaluateJavascript(
					"if ('serviceWorker' in navigator && navigator.serviceWorker.getRegistration){" +
							"navigator.serviceWorker.getRegistration().then(function(reg) {" +
							"  if (reg && reg.active) {" +
							"    reg.active.postMessage({ type: '" + cacheStatus + "' });" +
							"  }" +
							"});" + "}" + "",
					null
			);
		}

        // A second finish for the same URL stops here: after the loading UI and cache work above,
        // but before the transition, delegate and mFinishedUrl steps.
        if (mFinishedUrl != null && mFinishedUrl.equals(url)) {
            PLog.i(CLASS_TAG, "// onPageFinished multiple call : URL[" + url + "]");
            return;
        }

        // With YouTube support on, the page's full html markup is passed to the page's
        // Native.checkYouTube function.
        if (CommonLibHandler.getInstance().getIsUseYouTube()) { //유튜브기능을 사용하는경우 체크
            callerObject.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl("javascript:Native.checkYouTube('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                }
            });
        }

        // A finish for the same page with a fragment counts as an in-place load. For example,
        // mFinishedUrl a.html and url a.html#tab set status 1.
        if(mFinishedUrl != null){
            if(url.contains("#")) {
                try {
                    if (url.split("#")[0].equals(mFinishedUrl)) {
                        commHandle.g_nPageLoadStatus = 1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        PLog.i(CLASS_TAG, "// onPageFinished : Page Name[" + view.getTitle() + "], URL[" + url + "]");

        // Cookies are pushed to persistent storage after every new page.
        android.webkit.CookieSyncManager.getInstance().sync();

        if(commHandle.g_bShowProgressDialog) {
            ActivityHistoryManager.getInstance().removeLoadingDialog();
        }

        // g_nPageLoadStatus picks the transition. Status 2 animates to the next flipper child and
        // then becomes 1. Status 1 adds the web view to the flipper only if it has no parent yet.
        // Status 0 only applies orientation. Status 3 runs the page init script with no
        // orientation change. Cases 0 to 2 call setOrientationAfterMoving, which also runs
        // initPage.
        if(occuredError == false){
            switch (commHandle.g_nPageLoadStatus) {
                case 2:
                    setOrientationAfterMoving();
                    commHandle.g_nPageLoadStatus = 1;
                    CommonLibUtil.setTabPageAnimation(callerObject, callerObject.getSubViewFlipper(), webView.getAnimationType(),webView, 0);
                    callerObject.getSubViewFlipper().showNext();
                    break;

                case 1:
                    setOrientationAfterMoving();
                    if(webView.getParent() == null) {
                        callerObject.getSubViewFlipper().addView(webView);
                        CommonLibUtil.setTabPageAnimation(callerObject,
                                callerObject.getSubViewFlipper(),
                                callerObject.getAnimationType(), webView, 0);
                        callerObject.getSubViewFlipper().showNext();
                    }
                    break;

                case 0:
                    setOrientationAfterMoving();
                    ActivityHistoryManager.getInstance().printStack();
                    break;

                case 3:
                    // Same steps as initPage: the stored intent data, or {} when empty, is
                    // embedded in a single-quoted JavaScript string.
                    String tmpInitStr = CommonLibUtil.getVariable("m_parseIntentUri");
                    if(tmpInitStr.isEmpty()) {
                        tmpInitStr = "{}";
                    }
                    // Backslashes are doubled before quotes are escaped, because the reverse order
                    // would double the backslash just added. For example, it's must become it\'s,
                    // not it\\'s.
                    final String escaped = tmpInitStr
                            .replace("\\", "\\\\")
                            .replace("'", "\\'");
                    callerObject.runOnUiThread(new Runnable() {
                        public void run() {
                            if (CommonLibHandler.getInstance().getonOpenFlag()) {
                                String strJS = "javascript:(function(){" +
                                        "  try {" +
                                        "    var data = JSON.parse('" + escaped + "');" +
                                        "    if (typeof onOpen === 'function') {" +
                                        "      onOpen(data);" +
                                        "    }" +
                                        "    if (typeof onInitPage === 'function') {" +
                                        "      onInitPage();" +
                                        "    }" +
                                        "  } catch(e) {" +
                                        "    console.error('[JS_INJECTION] ', e);" +
                                        "  }" +
                                        "})();";

                                // When the activity was opened from base intent data, it is
                                // finished instead of running onOpen, and the open flag stays set.
                                if(callerObject.from_Base_IntentData){
                                    callerObject.finish();
                                }else {
                                    CommonLibHandler.getInstance().setonOpenFlag(false);
                                    webView.loadUrl(strJS);
                                }
                            }else{
                                webView.loadUrl("javascript:if (typeof onInitPage === 'function'){ onInitPage();}");
                            }
                        }
                    });
                    ActivityHistoryManager.getInstance().printStack();
                    break;

                default:
                    break;
            }
        }
        // Reset unconditionally, so an error suppresses the transition for one finish only.
        occuredError = false;

        CommonLibHandler.getInstance().isNotPageLoadFinished = false;
        Utils.clearCache(callerObject.getApplicationContext());
        // The delegate is chosen the same way as in pageStart and is notified after the transition
        // has been applied.
        if(CommonLibHandler.getInstance().m_bIsOldVersion){
            try {
                extWNInterface.getClass().getMethod("onExtendPageFinished", WebView.class, String.class).invoke(extWNInterface, view, url);
            }catch(Exception ex){
                PLog.printTrace(ex);
            }
        }
        else{
            callerObject.onPageFinished(view, url);
        }

        // Recorded last, so only a finish that was fully processed counts for duplicate detection.
        mFinishedUrl = url;
    }

    /**
     * Maps the ORIENT_TYPE parameter through CommonLibUtil.getOrientation. 1 is portrait, 2
     * landscape, 3 sensor, 4 sensor landscape and 5 sensor portrait; anything else is unspecified.
     * It then runs initPage.
     */
    private void setOrientationAfterMoving() {
        switch (CommonLibUtil.getOrientation((String) callerObject.getParameters().getParam("ORIENT_TYPE"))) {
            case 1:
                callerObject.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                callerObject.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 3:
                callerObject.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case 4:
                callerObject.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 5:
                callerObject.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            default:
                callerObject.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
        initPage();
    }

    /**
     * With the open flag set, injects a script that parses the stored intent JSON and calls
     * onOpen(data) and then onInitPage(), each only if the page defines it, and clears the flag so
     * onOpen fires once. Otherwise only onInitPage runs. Script errors go to the JavaScript
     * console.
     */
    private void initPage() {
        String tmpInitStr = CommonLibUtil.getVariable("m_parseIntentUri");
        if(tmpInitStr.isEmpty()) {
            tmpInitStr = "{}";
        }
        final String escaped = tmpInitStr
                .replace("\\", "\\\\")
                .replace("'", "\\'");
        // Posted to the UI thread because WebView methods must be called there.
        callerObject.runOnUiThread(new Runnable() {
            public void run() {
                if (CommonLibHandler.getInstance().getonOpenFlag()) {
                    String strJS = "javascript:(function(){" +
                            "  try {" +
                            "    var data = JSON.parse('" + escaped + "');" +
                            "    if (typeof onOpen === 'function') {" +
                            "      onOpen(data);" +
                            "    }" +
                            "    if (typeof onInitPage === 'function') {" +
                            "      onInitPage();" +
                            "    }" +
                            "  } catch(e) {" +
                            "    console.error('[JS_INJECTION] ', e);" +
                            "  }" +
                            "})();";

                    if(callerObject.from_Base_IntentData){
                        callerObject.finish();
                    }else {
                        CommonLibHandler.getInstance().setonOpenFlag(false);
                        webView.loadUrl(strJS);
                    }
                }else{
                    webView.loadUrl("javascript:if (typeof onInitPage === 'function'){ onInitPage();}");
                }

            }
        });
    }

    /**
     * Only logs; neither dontResend nor resend is sent from here.
     */
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        PLog.i(CLASS_TAG, "// WebViewClient onFormResubmission dontResend[" + dontResend + "], resend[" + resend + "]");
    }

    /**
     * Only logs; the handler is neither given credentials nor cancelled here.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        PLog.i(CLASS_TAG, "// WebViewClient onReceivedHttpAuthRequest");
    }

    /**
     * In old-version mode the extension's extendShouldOverrideKeyEvent decides, and a null return
     * or a reflection failure gives false, so the WebView handles the key. A non-Boolean return
     * throws ClassCastException, which is not caught.
     */
    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        PLog.i(CLASS_TAG, "// WebViewClient shouldOverrideKeyEvent");
        if(CommonLibHandler.getInstance().m_bIsOldVersion){
            Object ret = null;
            try {
                ret = extWNInterface.getClass().getMethod("extendShouldOverrideKeyEvent", WebView.class, KeyEvent.class).invoke(extWNInterface, view, event);

                PLog.i(CLASS_TAG, "shouldOverrideKeyEvent "+
                        (ret != null ? ret.getClass().getName() : null) +
                        " : " + ret);
            }catch(Exception ex){
                PLog.printTrace(ex);
            }
            return ret != null && ((Boolean)ret).booleanValue();
        }
        else{
            return callerObject.shouldOverrideKeyEvent(view, event);
        }
    }

    /**
     * This older error callback is passed to the activity unchanged.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        callerObject.onReceivedError(view, errorCode,description, failingUrl);
    }

    /**
     * The stored KEY_IS_SSL_EXCEPTION setting decides. true hands the error to the activity; any
     * other or missing value uses the default handling, which cancels the load.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        String value = CommonLibUtil.getVariableFromStorage("KEY_IS_SSL_EXCEPTION", callerObject);

        boolean is_except = false;
        if (!TextUtils.isEmpty(value)) {
            try {
                // parseBoolean does not throw; any text other than true, in any case, gives false.
                is_except = Boolean.parseBoolean(value);
            } catch (Exception ignore) {

            }
        }

        if (is_except) {
            callerObject.onReceivedSslError(view, handler, error);
        } else {
            PLog.e(CLASS_TAG, "onReceivedSslError");
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Cancels every non-null dialog in notfoundList, then empties the list.
     */
    public void notfound_cancel() {
        ListIterator<AlertDialog> iterator = null;
        iterator = notfoundList.listIterator();
        while (iterator.hasNext()) {
            AlertDialog alertDialog = iterator.next();
            if (alertDialog != null) {
                alertDialog.cancel();
            }
        }
        notfoundList.clear();
    }


    /**
     * Fetches the URL with a plain URLConnection, using none of the original request's method or
     * headers, and returns the body as a 200 OK response. On a bad URL or an I/O failure, the body
     * is whatever was read so far, possibly empty, still labelled 200.
     */
    private WebResourceResponse getRemoteResource(String url) {
        StringBuffer buf = new StringBuffer();
        BufferedReader reader = null;

        try {
            URL uri = new URL(url);
            URLConnection conn = uri.openConnection();
            // ISO-8859-1 keeps each byte as one char, so line breaks and binary bodies pass unchanged
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.ISO_8859_1));
            char[] chars = new char[8192];
            int read;

            while ((read = reader.read(chars)) != -1) {
                buf.append(chars, 0, read);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The MIME type comes from the URL's extension; an unknown extension gives null.
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Origin", "http://127.0.0.1:" + CommonLibHandler.getInstance().g_nPort);
        headers.put("Access-Control-Allow-Headers", "X-Requested-With");
        headers.put("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
        headers.put("Access-Control-Allow-Credentials", "true");

        // A line that is exactly <head> gets a Content-Security-Policy meta tag that upgrades http
        // subresources to https. A <head> with attributes, or sharing its line, is left as is.
        // Encoding back with ISO-8859-1 restores the original bytes.
        WebResourceResponse response = new WebResourceResponse(mimeType, "utf-8", 200, "OK", headers, new ByteArrayInputStream(buf.toString()
                .replaceAll("(?<=^|[\r\n])<head>(?=[\r\n]|$)", "<head><meta http-equiv=\"Content-Security-Policy\" content=\"upgrade-insecure-requests\">")
                .getBytes(StandardCharsets.ISO_8859_1)));
        Map<String, String> headers2 = response.getResponseHeaders();
        Map<String, String> newHeaders = new HashMap<>();

        // the mime type is null when the URL has no known extension
        if (".js".equals(mimeType) || ".mjs".equals(mimeType)) {
            if (headers2 != null) {
                newHeaders.putAll(headers2);
            }
            newHeaders.put("Content-Type", "application/javascript");
            response.setResponseHeaders(newHeaders);
        }

        return response;
    }

    /**
     * Default delay in milliseconds before loaded files are removed, used when no delay is stored.
     */
    final int RESOURCE_REMOVE_DELAY_TIME = 500;
    /**
     * Message code that marks a removal request for mResourceRemove.
     */
    final int RESOURCE_REMOVE = 5600;
    /**
     * Created without a Looper, so it runs on the thread that built this client. On
     * RESOURCE_REMOVE, and only if power-save mode is still on, it strips the local scheme from
     * every non-empty URL in the shared load list, deletes that file, and then clears the list.
     */
    Handler mResourceRemove = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.e("================ REMOVE RECEIVE ================");
            if (msg.what == RESOURCE_REMOVE) {
                if (CommonLibHandler.getInstance().isPowerSaveMode() == false) {
                    return ;
                }
                CopyOnWriteArrayList<String> urls = CommonLibHandler.getInstance().getLoadUrls();
                // Code that also locks this list waits until both the deletions and the clear
                // finish. Otherwise a URL added between the loop and clear would be dropped
                // without its file being deleted.
                synchronized (urls) {
                    for (String url : urls) {
                        if (!TextUtils.isEmpty(url)) {
                            url = PathUtils.removeLocalScheme(url);
                            FileIoUtil.removeFile(url);
                        }
                    }
                    urls.clear();
                }
            }
        }
    };
}
