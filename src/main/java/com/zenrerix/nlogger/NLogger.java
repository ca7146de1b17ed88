/*
 * Keeps static state shared by every call: the settings, the sending service, the https choice and
 * the context the library was started with. init must run before any other method, because the
 * others use resourceManager and loggingService without a null check.
 */
package com.zenrerix.nlogger;

import android.app.Application;
import android.content.Context;

import com.zenrerix.nlogger.data.CancelItems;
import com.zenrerix.nlogger.data.Event;
import com.zenrerix.nlogger.data.Order;
import com.zenrerix.nlogger.manager.ActivityLifecycleManager;
import com.zenrerix.nlogger.manager.ResourceManager;
import com.zenrerix.nlogger.service.LoggingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's facade. init() reads the settings, counts the run and starts the sending queue;
 * events, orders and cancels are then queued and sent to the logging server in the background. With
 * "isAutoLogging" set, each activity resume logs a screen event.
 */
public final class NLogger {
    private static ResourceManager resourceManager;
    private static LoggingService loggingService;
    private static boolean useHttps;
    private static Context initialisedContext;

    private NLogger() {
    }

    /**
     * @param servicesJson the settings as JSON, or null to read the asset nlogger.json
     * @param https        whether logs go to nth_logging_url_base_https rather than the http one
     */
    public static void init(final Context context, final String servicesJson, final boolean https) {
        final Context appContext = context.getApplicationContext();
        useHttps = https;
        // Settings and the https choice are rebuilt on every init, even a repeated one. A later
        // call can therefore change them, while the running service and the lifecycle callbacks
        // stay as they are.
        resourceManager = new ResourceManager(appContext, servicesJson);
        // A second init with the same application context returns here, so the service is not
        // started twice and the callbacks are not registered twice.
        if (appContext == initialisedContext) {
            return;
        }
        initialisedContext = appContext;
        loggingService = new LoggingService(appContext, resourceManager.loggingLimit());
        loggingService.start();
        // Screen events need an Application to register lifecycle callbacks; with any other
        // context type, auto-logging is skipped.
        if (resourceManager.isAutoLoggingEnabled() && appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(
                    new ActivityLifecycleManager(appContext).callbacks());
        }
    }

    /**
     * Logs an event: a visit of the page "name" (under nth_host) with these parameters.
     */
    public static void event(final String name, final Map<String, String> params) {
        // Each log object gets the settings object current at this call, so a later init, which
        // creates a new one, leaves objects already logged with their own.
        loggingService.log(new Event(resourceManager, name, params, null, useHttps, resourceManager.serviceId()));
    }

    /**
     * Logs an order of these products (one map each).
     */
    public static void order(final List<Map<String, String>> products) {
        loggingService.log(new Order(resourceManager, products, useHttps));
    }

    public static void cancel(final List<Map<String, String>> products) {
        loggingService.log(new CancelItems(resourceManager, products, useHttps));
    }

    /**
     * Keeps where the user came from for this session's logs: the entries of the map (e.g. a link's
     * query) under the keys that the setting "inflowKeys" names.
     */
    public static void updateAdInflow(final Map<String, String> inflow) {
        // Copied first so the caller's map is not changed. With inflowKeys {utm_source}, the map
        // {utm_source: a, x: b} keeps only utm_source=a. A null map throws.
        Map<String, String> kept = new HashMap<String, String>(inflow);
        kept.keySet().retainAll(resourceManager.inflowKeys());
        resourceManager.inflow(kept);
    }

    public static void userId(final String userId) {
        resourceManager.userId(userId);
    }

    public static void user(final Map<String, String> user) {
        resourceManager.user(user);
    }
}
