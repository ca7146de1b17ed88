/*
 * A WebView that also carries its page's state: a name, a file path, a Parameters set and the
 * WNInterfaceManager that wires its bridge. Orientation and animation type are read from the
 * hosting screen when the context is a MainActivity; otherwise they fall back to null and
 * "DEFAULT".
 */
package m.client.android.library.core.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.managers.WNInterfaceManager;
import m.client.android.library.core.view.MainActivity;

/** The WebView of one page: its name (the page URL), its parameters and its bridge. */
public class MPWebView extends WebView {
    private String name = "";
    private String filePath = "";
    /**
     * Starts empty and is never null. initParameters replaces the whole set, while putParameters
     * merges into it, with a repeated key taking the new value.
     */
    private Parameters parameter = new Parameters();
    /**
     * Null until setWNInterfaceManager is called.
     */
    private WNInterfaceManager wnInterfaceManager;

    public MPWebView(Context context) {
        super(context);
    }

    public MPWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void initParameters(String query) {
        parameter = new Parameters(query);
    }

    public void putParameters(String query) {
        parameter.putParams(query);
    }

    public Parameters getParameter() {
        return parameter;
    }

    public void setWNInterfaceManager(WNInterfaceManager manager) {
        wnInterfaceManager = manager;
    }

    public WNInterfaceManager getWNInterfaceManager() {
        return wnInterfaceManager;
    }

    public void setFilePath(String path) {
        filePath = path;
    }

    public void setHwAccelerateFlag(boolean on) {
        // LAYER_TYPE_NONE drops the forced hardware layer, so the view renders the window's
        // default way.
        setLayerType(on ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
    }

    /** The orientation of the screen that shows the page. */
    public String getOrientationType() {
        // Null when the host isn't a MainActivity or its parameters have no ORIENT_TYPE. The cast
        // holds because Parameters stores only strings.
        return getContext() instanceof MainActivity
                ? (String) ((MainActivity) getContext()).getParameters().getParam("ORIENT_TYPE") : null;
    }

    public String getAnimationType() {
        return getContext() instanceof MainActivity ? ((MainActivity) getContext()).getAnimationType() : "DEFAULT";
    }
}
