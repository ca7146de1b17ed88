/*
 * Connects a WebView page to native code. Of the public methods, the page reaches only those
 * marked @JavascriptInterface directly. wnCommonInterface reaches every other public method of the
 * runtime class, and a plugin's method from PluginManager after that. It matches name and argument
 * count by reflection and converts each JSON argument to the parameter's type. Page calls arrive
 * on a background thread, so work on screens or the Controller is posted with runOnUiThread. The
 * empty methods are hooks for subclasses to override.
 */
package m.client.android.library.core.bridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.control.Controller;
import m.client.android.library.core.control.PluginInterface;
import m.client.android.library.core.managers.PluginManager;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.AbstractActivity;
import m.client.android.library.core.view.MainActivity;

/**
 * The JavaScript bridge of a page, registered as "Native"; the app extends it (extern_interface in the app
 * manifest). Pages call any public method of the app's class, or of a plugin, by name:
 * Native.wnCommonInterface("exWNTestReturnString", '["abc"]') returns the method's result as a String.
 */
public class InterfaceJavascript {
    private static final String CLASS_TAG = "InterfaceJavascript";

    /**
     * The screen that hosts the page; it supplies runOnUiThread and the page parameters.
     */
    protected AbstractActivity callerObject;
    protected WebView webView;

    public InterfaceJavascript(AbstractActivity callerObject, WebView webView) {
        this.callerObject = callerObject;
        this.webView = webView;
    }

    /** Calls the method `name` with the values of the JSON array args; "" when it returns nothing or fails. */
    @JavascriptInterface
    public String wnCommonInterface(String name, String args) {
        return wnCommonInterface(name, args, null);
    }

    public String wnCommonInterface(String name, String args, NetReqOptions options) {
        try {
            // Blank args means no arguments. Text starting with [ is parsed as a JSON array, and
            // anything else is one string argument, so "abc" and '["abc"]' call the same
            // one-argument method.
            JSONArray values = args == null || args.trim().isEmpty() ? new JSONArray()
                    : args.trim().startsWith("[") ? new JSONArray(args) : new JSONArray().put(args);
            Object target = this;
            // getClass is the runtime subclass, so the app's own public methods are found along
            // with inherited ones such as wnRequestData.
            Method method = find(getClass(), name, values.length());
            if (method == null) {
                PluginInterface plugin = PluginManager.getInstance().getPlugin(name, values.length(), callerObject, webView);
                target = plugin;
                // The plugin method is the part of the name after the last dot, so "a.b.open"
                // looks for open. A name without a dot is used whole, since lastIndexOf gives -1.
                method = plugin == null ? null : find(plugin.getClass(), name.substring(name.lastIndexOf('.') + 1), values.length());
            }
            if (method == null) {
                PLog.e(CLASS_TAG, "no method " + name + " taking " + values.length() + " arguments");
                return "";
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] arguments = new Object[types.length];
            // find already matched the argument count, so types and values have the same length
            // here.
            for (int i = 0; i < types.length; i++) {
                arguments[i] = convert(types[i], values, i);
            }
            Object result = method.invoke(target, arguments);
            // invoke also returns null for a void method, so that gives "" just as a null result
            // does.
            return result == null ? "" : String.valueOf(result);
        } catch (Exception e) {
            // Every failure ends here and returns "": a bad JSON argument, a value the parameter
            // cannot take, or an exception thrown inside the called method.
            PLog.printTrace(e);
            return "";
        }
    }

    /** Like wnCommonInterface, run on the UI thread. */
    public void asyncCommonInterface(final String name, final String args, final NetReqOptions options) {
        // Not marked @JavascriptInterface; the call's result is discarded.
        callerObject.runOnUiThread(() -> wnCommonInterface(name, args, options));
    }

    /**
     * Returns the first public method, inherited ones included, that has this name and count;
     * methods declared by Object are skipped. getMethods has no set order, so with two overloads
     * of the same count either one may be picked.
     */
    private static Method find(Class<?> klass, String name, int argCount) {
        for (Method method : klass.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == argCount
                    && method.getDeclaringClass() != Object.class) {
                return method;
            }
        }
        return null;
    }

    private static Object convert(Class<?> type, JSONArray values, int i) throws Exception {
        if (values.isNull(i)) {
            // JSON null, or an index past the end, gives false for boolean, 0 for int and null for
            // anything else. A parameter of any other primitive type then makes invoke throw.
            return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
        }
        if (type == String.class) {
            // Any JSON value passes as its text: 5 becomes "5" and an object becomes its JSON
            // text.
            return values.get(i).toString();
        }
        if (type == int.class || type == Integer.class) {
            // getInt also accepts a numeric string such as "7".
            return values.getInt(i);
        }
        if (type == boolean.class || type == Boolean.class) {
            return values.getBoolean(i);
        }
        if (type == String[].class) {
            JSONArray array = values.getJSONArray(i);
            String[] strings = new String[array.length()];
            for (int j = 0; j < strings.length; j++) {
                strings[j] = array.getString(j);
            }
            return strings;
        }
        if (type == JSONObject.class) {
            // An object passes as it is, and a string holding JSON text is parsed into an object.
            return values.get(i) instanceof JSONObject ? values.get(i) : new JSONObject(values.getString(i));
        }
        // Other types get the raw JSON value, such as an Integer, a Double or a JSONArray. A type
        // mismatch fails at invoke.
        return values.get(i);
    }

    /**
     * A data request from the page: the server (a name under manifest.network.http), the trCode, the body (JSON)
     * and the options (NetReqOptions fields by name; userData.callback names the page function for the answer,
     * userData.errorHandler the one for errors).
     */
    public void wnRequestData(String serverName, String trCode, String body, JSONObject options) {
        // Not marked @JavascriptInterface, so the page reaches it through wnCommonInterface, whose
        // JSONObject conversion supplies options. Every key missing from options takes the default
        // shown.
        NetReqOptions opt = new NetReqOptions();
        opt.indicator = options.optBoolean("indicator", false);
        opt.indicatorMsg = options.optString("indicatorMsg", "");
        opt.cancelable = options.optBoolean("cancelable", false);
        opt.dummy = options.optBoolean("dummy", false);
        opt.encrypt = options.optBoolean("encrypt", false);
        opt.retargetUrl = options.optString("retargetUrl", "");
        // The default {} has no callback key, so no answer function is named.
        opt.userData = options.optString("userData", "{}");
        opt.tagId = options.optString("tagId", "");
        // body is wrapped as given, and the request starts on the UI thread.
        callerObject.runOnUiThread(() -> callerObject.requestData(serverName, trCode, new DataHandler(body), opt));
    }

    /** A data response for the page: runs callback(data, trCode). */
    public void wnResponseDataToWeb(String trCode, String callback, String data) {
        if (callback != null && !callback.isEmpty()) {
            // data is inserted as raw script, so it must already be a JavaScript value such as
            // JSON text; trCode is quoted. Example: callback onDone, data {"a":1} and trCode T01
            // run onDone({"a":1}, "T01");. This must be called on the UI thread, as WebView
            // methods require.
            webView.evaluateJavascript(callback + "(" + data + ", " + JSONObject.quote(trCode) + ");", null);
        }
    }

    /** Closes this screen and hands param (a query string) to the previous one. */
    @JavascriptInterface
    public void wnActionHistoryBack(final String param, final String aniType) {
        // Page calls arrive on a background thread, and screen changes must run on the UI thread.
        callerObject.runOnUiThread(() -> Controller.getInstance().actionHistoryBack(new Parameters(param), aniType));
    }

    /** Opens url (a page under the web dir) in a new screen with param (a query string) as its page parameters. */
    @JavascriptInterface
    public void wnActionMoveActivity(final String url, final String param, final String actionType, final String aniType) {
        final Parameters params = new Parameters();
        params.putParam("TARGET_URL", CommonLibHandler.getInstance().g_strHTMLDirForWeb + url);
        params.putParam("PARAMETERS", param);
        // The new screen keeps this screen's orientation.
        params.putParam("ORIENT_TYPE", (String) callerObject.getParameters().getParam("ORIENT_TYPE"));
        callerObject.runOnUiThread(() -> Controller.getInstance().actionMoveActivity(61442, CommonLibUtil.getActionType(actionType),
                callerObject, aniType, params));
    }

    /** Keeps a value in the app's variable store, where native screens read it. */
    public void wnSetVariable(String name, String value) {
        CommonLibUtil.setVariable(name, value);
    }

    /** A value of the app's variable store; "" when there is none. */
    public String wnGetVariable(String name) {
        return CommonLibUtil.getVariable(name);
    }

    /** The number of pages stacked in this screen. */
    @JavascriptInterface
    public int wnGetTabPageCount() {
        if (callerObject instanceof MainActivity && ((MainActivity) callerObject).getSubViewFlipper() != null) {
            // At least 1, so an empty flipper still counts the page itself. Other screens, or a
            // missing flipper, give 1.
            return Math.max(1, ((MainActivity) callerObject).getSubViewFlipper().getChildCount());
        }
        return 1;
    }

    /** The page's HTML after loading, when the app uses YouTube pages. */
    @JavascriptInterface
    public void checkYouTube(String html) {
        // Only the page's length is logged, never its content.
        PLog.d(CLASS_TAG, "checkYouTube: " + (html == null ? 0 : html.length()) + " chars");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Boxes the codes for the hook that subclasses override.
        onExtendActivityResult(requestCode, resultCode, data);
    }

    public void onExtendPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onExtendPageFinished(WebView view, String url) {
    }

    public void onExtendActivityResult(Integer requestCode, Integer resultCode, Intent data) {
    }

    public boolean extendShouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return false;
    }

    /** 0: the WebView loads the URL, 1: the app handled it, other: the screen decides. */
    public int extendShouldOverrideUrlLoading(WebView view, String url) {
        // Returning -1 falls under other, so the screen decides.
        return -1;
    }

    public void onDismissLoading() {
    }
}
