/*
 * Holds the fields of one log request and turns them into a URL; subclasses supply the path and
 * the sending and fill query and body. query is a LinkedHashMap, so parameters appear in the URL
 * in the order they were first put, and update() overwrites "c" in place rather than moving it.
 */
package com.zenrerix.nlogger.data;

import com.zenrerix.nlogger.commons.utils.MapUtils;
import com.zenrerix.nlogger.manager.ResourceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One log for the logging server: its query, its body (the product list of an order or a cancel) and
 * the URL they make, loggingHost + getPath() + "?" + query.
 */
public abstract class Log {
    protected final ResourceManager resourceManager;
    protected final Map<String, String> query = new LinkedHashMap<String, String>();
    protected final List<Map<String, String>> body = new ArrayList<Map<String, String>>();
    private final boolean useHttps;

    protected Log(final ResourceManager resourceManager, final boolean useHttps) {
        this.resourceManager = resourceManager;
        this.useHttps = useHttps;
    }

    /**
     * Sets what every log carries: "c", the cookie string (device, user, session, run counts).
     */
    protected void update() {
        query.put("c", resourceManager.cookieString());
    }

    public String makeUrl() {
        // Only the query goes into the URL, encoded; loggingHost H, path P and query {c: "a b"}
        // give H + P + "?c=a+b". toString calls this too, so it asks resourceManager for the host
        // each time.
        return resourceManager.loggingHost(useHttps) + getPath() + "?" + MapUtils.toQueryString(query, true);
    }

    public abstract String getPath();

    public abstract boolean send();

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + makeUrl();
    }
}
