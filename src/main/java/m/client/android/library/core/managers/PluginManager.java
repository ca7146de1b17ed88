/*
 * Resolves bridge calls to plugin instances and routes activity results back to plugins. getPlugin
 * scans the manifest's class list in order for a public method of the given name and argument
 * count, then builds or reuses that class's instance for the calling WebView. Plugins that start
 * activities record themselves with addRequest, and pluginActivityResult hands the result to that
 * requester, or to every plugin registered through setClass when nobody recorded the code. All
 * shared maps are guarded by this instance's lock.
 */
package m.client.android.library.core.managers;

import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.control.PluginInterface;
import m.client.android.library.core.customview.MPWebView;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.AbstractActivity;
import m.client.android.library.core.view.MainActivity;

/**
 * The plugins that the app manifest lists (manifest.plugins, class names): finds the plugin that has a method,
 * keeps one instance per class and page, and hands activity results to the plugin that started the activity.
 */
public class PluginManager {
    private static final PluginManager instance = new PluginManager();
    /**
     * One instance per class name; a call from another WebView replaces it.
     */
    private final Map<String, PluginInterface> plugins = new HashMap<>();
    /**
     * Receivers of results whose request code no plugin recorded.
     */
    private final List<PluginInterface> registered = new ArrayList<>();
    /**
     * Request code to requester, held until the result arrives.
     */
    private final Map<Integer, Object> requests = new HashMap<>();

    public static PluginManager getInstance() {
        return instance;
    }

    /** Registers a plugin to receive activity results that no plugin asked for. */
    public synchronized void setClass(PluginInterface plugin) {
        // Uses equals, so registering the same plugin twice has no effect.
        if (!registered.contains(plugin)) {
            registered.add(plugin);
        }
    }

    /** Remembers who (a plugin or a plugin class name) started the activity of a request code. */
    public synchronized void addRequest(int requestCode, Object requester) {
        // A later request with the same code replaces the earlier requester.
        requests.put(requestCode, requester);
    }

    /**
     * The plugin of the page that has a public method of this name and argument count, or null. Where two plugins
     * have the method (wn2Auth: PIN and Kakao), "WNInterfaceThirdPartyKakao.wn2Auth" names the plugin class.
     */
    public synchronized PluginInterface getPlugin(String methodName, int argCount, AbstractActivity activity, WebView webView) {
        String pluginName = methodName.contains(".") ? methodName.substring(0, methodName.lastIndexOf('.')) : null;
        // "WNInterfaceThirdPartyKakao.wn2Auth" gives pluginName "WNInterfaceThirdPartyKakao" and
        // method "wn2Auth". Without a dot, lastIndexOf returns -1, so the whole text is the method
        // name and pluginName stays null.
        methodName = methodName.substring(methodName.lastIndexOf('.') + 1);
        JSONArray names = CommonLibHandler.getInstance().g_morpheus_appmanifest == null ? null
                : CommonLibHandler.getInstance().g_morpheus_appmanifest.optJSONObject("manifest").optJSONArray("plugins");
        // Manifest order decides which plugin wins when several have the method.
        for (int i = 0; names != null && i < names.length(); i++) {
            try {
                Class<?> klass = Class.forName(names.getString(i));
                // The qualifier may be the simple name or the fully qualified name of the class.
                if (pluginName != null && !pluginName.equals(klass.getSimpleName()) && !pluginName.equals(klass.getName())) {
                    continue;
                }
                // Only the name and parameter count are compared, not the types. getMethods
                // includes inherited public methods, so a name declared on PluginInterface or
                // Object matches the first listed class.
                for (Method method : klass.getMethods()) {
                    if (method.getName().equals(methodName) && method.getParameterTypes().length == argCount) {
                        return plugin(klass.getName(), activity, webView);
                    }
                }
            } catch (Exception e) {
                // An entry whose class is missing, or can't be built, is logged and the scan moves
                // on to the next one.
                PLog.w("PluginManager", "plugin " + names.optString(i) + ": " + e);
            }
        }
        return null;
    }

    private PluginInterface plugin(String className, AbstractActivity activity, WebView webView) throws Exception {
        PluginInterface plugin = plugins.get(className);
        // A cached instance is reused only for the same WebView. Otherwise a new one is built and
        // onPluginCreate runs once before it is cached. It needs a public constructor taking
        // (AbstractActivity, WebView).
        if (plugin == null || plugin.webView != webView) {
            plugin = (PluginInterface) Class.forName(className).getConstructor(AbstractActivity.class, WebView.class)
                    .newInstance(activity, webView);
            plugin.onPluginCreate(activity);
            plugins.put(className, plugin);
        }
        return plugin;
    }

    public void pluginActivityResult(int requestCode, int resultCode, Intent intent, MainActivity activity, MPWebView webView) {
        Object requester;
        List<PluginInterface> targets = new ArrayList<>();
        synchronized (this) {
            // Removed here so each recorded code is used for one result only.
            requester = requests.remove(requestCode);
            try {
                if (requester instanceof PluginInterface) {
                    targets.add((PluginInterface) requester);
                } else if (requester instanceof String) {
                    // A class-name requester gets the instance for this page, built if needed.
                    targets.add(plugin((String) requester, activity, webView));
                } else {
                    // No recorded requester: every registered plugin receives the result.
                    targets.addAll(registered);
                }
            } catch (Exception e) {
                // If building the plugin fails, the targets stay empty and nobody is told.
                PLog.printTrace(e);
            }
        }
        // Plugins are called after the lock is released, so other threads can use the manager
        // while a plugin handles its result.
        for (PluginInterface plugin : targets) {
            plugin.onPluginActivityResult(requestCode, resultCode, intent);
        }
    }
}
