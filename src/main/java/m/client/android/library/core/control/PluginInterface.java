/*
 * Base of the bridge plugins, each bound to one screen and its WebView. An activity result
 * arriving as an Intent is turned into JSON text and passed on to the subclass's String variant. A
 * result that comes later reaches the page through a JavaScript call run on the UI thread.
 */
package m.client.android.library.core.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.AbstractActivity;

/**
 * Base of the plugins. Pages call a plugin's methods by name through the bridge (one JSON String in,
 * a JSON String out); results that come later go to the page with onResultToWeb.
 */
public abstract class PluginInterface {
    public AbstractActivity callerObject;
    public WebView webView;
    /** Callback names of pending calls, by the plugin's own keys. */
    public Map<String, String> mCallBackHashMap = new HashMap<>();

    public PluginInterface(AbstractActivity callerObject, WebView webView) {
        this.callerObject = callerObject;
        this.webView = webView;
    }

    public abstract void onPluginCreate(Activity activity);

    public abstract void onPluginActivityResult(int requestCode, int resultCode, String data);

    /** Hands the result on with the intent's extras as a JSON object text. */
    public void onPluginActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent, or one without extras, gives "{}".
        JSONObject extras = new JSONObject();
        Bundle bundle = data == null ? null : data.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    // Each extra is converted on its own; one that throws is logged and left out,
                    // and the rest still go through.
                    extras.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (Exception e) {
                    PLog.printTrace(e);
                }
            }
        }
        onPluginActivityResult(requestCode, resultCode, extras.toString());
    }

    /** Runs javascript:<callback>(<json>) on the page. */
    public void onResultToWeb(final String callback, final String json) {
        // loadUrl is posted to the UI thread because a WebView must be used from there. json goes
        // in as it is and must be a valid JavaScript expression: callback "cb" with {"ok":true}
        // runs javascript:cb({"ok":true}).
        callerObject.runOnUiThread(() -> webView.loadUrl("javascript:" + callback + "(" + json + ")"));
    }
}
