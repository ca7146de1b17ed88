/*
 * Shared base for the framework's ComponentActivity screens. onCreate takes the Parameters passed
 * in the intent, records the display size and registers web screens that show a page in
 * ActivityHistoryManager; onDestroy removes the screen again. Page parameters live in mParams
 * under PARAMETERS as one query string, which addParamsHashMap merges into. Plugins start
 * activities through this class so that PluginManager knows which plugin a request code belongs
 * to. Subclasses supply the network, capture and lifecycle callbacks.
 */
package m.client.android.library.core.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.control.PluginInterface;
import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.managers.PluginManager;
import m.client.android.library.core.model.NetReqOptions;

/** Base of the framework's screens: keeps the screen's Parameters (intent extra "PARAMS") and, for a web screen
 * showing a framework page (TARGET_URL), its place in the history; popups and native screens stay out. */
public abstract class AbstractActivity extends ComponentActivity {
    /** Called back from the permission request with code 999. */
    public interface RequestPermissionsListener {
        void permissionGranted();

        void permissionDenied();
    }

    /**
     * Replaced by the intent's PARAMS when present; the empty default means getParam always has an
     * object to work on.
     */
    public Parameters mParams = new Parameters();
    public int nLCD_W;
    public int nLCD_H;
    public boolean isClearTop = false;
    /**
     * Set from TARGET_URL in onCreate, so it is null when the intent named no page.
     */
    public String screenName = "";
    public RequestPermissionsListener mRequestPermissionsListener = null;
    /** Starts activities whose result nobody waits for (other apps for external schemes). */
    public ActivityResultLauncher<Intent> mStartForResult =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> { });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without the extra, mParams stays the empty default.
        Parameters params = (Parameters) getIntent().getSerializableExtra("PARAMS");
        if (params != null) {
            mParams = params;
        }
        screenName = (String) mParams.getParam("TARGET_URL");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Display size in pixels as the resources report it at creation; it is set only here.
        nLCD_W = metrics.widthPixels;
        nLCD_H = metrics.heightPixels;
        if (this instanceof MainActivity && screenName != null) { // the history holds the web screens that show a page
            ActivityHistoryManager.getInstance().add(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Called for every screen, including those that onCreate never added.
        ActivityHistoryManager.getInstance().remove(this);
        super.onDestroy();
    }

    /** The page parameters (PARAMETERS) as a query string. */
    public String getParamsHashMap() {
        Object params = mParams.getParam("PARAMETERS");
        // The stored value is cast to String; when no parameters are stored, this gives an empty
        // string.
        return params == null ? "" : (String) params;
    }

    /** Adds the pairs of a query string (such as back parameters) to the page parameters. */
    public void addParamsHashMap(String params) {
        // Rebuilds the current query string as Parameters, adds the new pairs, and writes the
        // result back as one string under PARAMETERS.
        Parameters all = new Parameters(getParamsHashMap());
        all.putParams(params);
        mParams.putParam("PARAMETERS", all.getParamString());
    }

    public Parameters getParameters() {
        return mParams;
    }

    /** Starts an activity for a plugin (named by class); its result goes to that plugin. */
    public void startActivityForResultFromPlugin(String className, Intent intent, int requestCode) {
        // The request is recorded before the activity starts, so the result can be matched to this
        // plugin by its request code.
        PluginManager.getInstance().addRequest(requestCode, className);
        startActivityForResult(intent, requestCode);
    }

    public void startActivityForResultFromPluginInterface(PluginInterface plugin, Intent intent, int requestCode) {
        // Same as the variant that takes a class name, but registers the plugin instance itself.
        PluginManager.getInstance().addRequest(requestCode, plugin);
        startActivityForResult(intent, requestCode);
    }

    public abstract void requestData(String serverName, String trCode, DataHandler data, NetReqOptions options);

    public abstract void responseData(int responseType, String caller, String trCode, String responseData, NetReqOptions options);

    public abstract void handlingError(String callerServerName, String trCode, String errorCode, String errorMessage, NetReqOptions options);

    public abstract void onFinishedCaptureView();

    public abstract void onRestoreActivity(Parameters param);

    public abstract void onApplicationWillTerminate();
}
