/*
 * Turns Android activity lifecycle callbacks into logging calls: each time an activity resumes,
 * its launch intent supplies inflow values and event parameters that are handed to NLogger. Only
 * onActivityResumed acts and every other callback is empty, so each resume, including a return
 * from another screen, logs a new event named after the activity class.
 */
package com.zenrerix.nlogger.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Bundle;

import com.zenrerix.nlogger.NLogger;
import com.zenrerix.nlogger.commons.utils.MapUtils;
import com.zenrerix.nlogger.commons.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ActivityLifecycleManager extends ContextWrapper {
    /**
     * Constructor.
     *
     * @param base Any context
     */
    public ActivityLifecycleManager(final Context base) {
        super(base);
    }

    /**
     * Returns a new callbacks object on each call, so registering two results would log every
     * resume twice.
     */
    public Application.ActivityLifecycleCallbacks callbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Inflow comes only from the data URI query, while the event parameters below also
                // merge intent extras and the screen id.
                NLogger.updateAdInflow(getActivityQuery(activity));
                NLogger.event(getActivityName(activity), getActivityParams(activity));
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }

    private String getActivityName(final Activity activity) {
        String simpleName = activity.getClass().getSimpleName();
        // Anonymous activity classes have an empty simple name, so their events use an empty
        // screen name.
        return StringUtils.isNullOrEmpty(simpleName) ? "" : simpleName;
    }

    private Map<String, String> getActivityParams(final Activity activity) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        Uri uri = activity.getIntent().getData();
        Bundle bundle = activity.getIntent().getExtras();
        if (uri != null) {
            for (String key : uri.getQueryParameterNames()) {
                paramsMap.put(key, uri.getQueryParameter(key));
            }
        }
        // Extras are merged after URI query values, so an extra overrides a query parameter of the
        // same name. For example, "?a=1" plus extra a=2 yields a=2. A null extra is logged with an
        // empty value.
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                paramsMap.put(key, bundle.get(key) != null ? bundle.get(key).toString() : null);
            }
        }
        // Put last, so it replaces any URI parameter or extra that is also named nth_screenid.
        paramsMap.put("nth_screenid", getActivityName(activity));
        return paramsMap;
    }

    private Map<String, String> getActivityQuery(final Activity activity) {
        Uri uri = activity.getIntent().getData();
        // With no data URI the result is an empty mutable map rather than null.
        return (uri != null) ? MapUtils.fromQueryString(uri.getQuery(), false) : new HashMap<String, String>();
    }
}
