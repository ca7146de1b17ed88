/*
 * Builds a screen event and sends it as a GET request whose query carries the screen address, user
 * agent, merged cookie string and service id. The constructor prepares the whole query, and send
 * only builds the URL and issues the request.
 */
package com.zenrerix.nlogger.data;

import com.zenrerix.nlogger.commons.ConsoleLog;
import com.zenrerix.nlogger.commons.HttpRequester;
import com.zenrerix.nlogger.commons.utils.MapUtils;
import com.zenrerix.nlogger.manager.ResourceManager;

import java.util.Map;

public class Event extends Log {
    private String serviceId;

    public Event(final ResourceManager resourceManager,
                 final String path,
                 final Map<String, String> paramsMap,
                 final Map<String, String> cookieMap,
                 final boolean useHttps,
                 final String serviceId) {
        super(resourceManager, useHttps);
        // Assigned before update is called, because update reads serviceId to decide whether to
        // add the s parameter.
        this.serviceId = serviceId;
        update(path, paramsMap, cookieMap);
    }

    private void update(final String path,
                        final Map<String, String> params,
                        final Map<String, String> cookie) {
        // cookie() builds a new map on each call, so adding the caller's entries changes no stored
        // value, and a caller entry replaces a stored one with the same key.
        Map<String, String> cookieMap = resourceManager.cookie();
        if (cookie != null) {
            cookieMap.putAll(cookie);
        }

        update();
        // host() is passed through ensureSuffix with "/", so the screen path follows it directly.
        query.put("u", String.format("%s%s?%s", resourceManager.host(), path, MapUtils.toQueryString(params, true)));
        query.put("r", ""); // XXX: No referer
        query.put("a", resourceManager.userAgent());
        query.put("c", MapUtils.toCookieString(cookieMap, true));
        // Without a service id the s parameter is left out instead of being sent empty.
        if (serviceId != null) {
            query.put("s", serviceId);
        }
    }

    @Override
    public String getPath() {
        return "nlog/log/event";
    }

    @Override
    public boolean send() {
        String logUrl = makeUrl();
        ConsoleLog.debug("EVENT: " + logUrl);
        return HttpRequester.get(logUrl).success;
    }
}
