/*
 * Gathers the logger configuration, device details and stored values behind one object that log
 * entries query when they build requests. Settings come from LoggerServices, while stored values
 * are split between device storage (device id and user map), session storage (user id and inflow
 * values) and application storage (execution counters). The cookie map is rebuilt from these
 * sources on every call, so it reflects storage at that moment.
 */
package com.zenrerix.nlogger.manager;

import android.content.Context;

import com.zenrerix.nlogger.commons.utils.MapUtils;
import com.zenrerix.nlogger.commons.utils.StringUtils;
import com.zenrerix.nlogger.service.LoggerServices;
import com.zenrerix.nlogger.storage.ApplicationStorage;
import com.zenrerix.nlogger.storage.DeviceStorage;
import com.zenrerix.nlogger.storage.SessionStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceManager {
    private final SystemManager systemManager;
    private final ApplicationStorage applicationStorage;
    private final DeviceStorage deviceStorage;
    private final SessionStorage sessionStorage;
    private final LoggerServices loggerServices;

    public ResourceManager(final Context context, final String servicesJsonString) {
        systemManager = new SystemManager(context);
        applicationStorage = new ApplicationStorage(context);
        // DeviceStorage receives this object before loggerServices is assigned; the init calls
        // below run only after every field is set.
        deviceStorage = new DeviceStorage(context, this);
        sessionStorage = new SessionStorage(context);
        loggerServices = new LoggerServices(context, servicesJsonString);
        applicationStorage.init();
        deviceStorage.init();
        sessionStorage.init();
    }

    public String serviceId() {
        return loggerServices.getServiceId();
    }

    public String host() {
        return StringUtils.ensureSuffix(loggerServices.getHost(), "/");
    }

    public String loggingHost(final boolean useHttps) {
        return StringUtils.ensureSuffix(loggerServices.getLoggingUrl(useHttps), "/");
    }

    public String deviceId() {
        // The storage key comes from the configuration, so a missing nth_pcid setting leaves this
        // key null.
        return deviceStorage.get(deviceIdKey());
    }

    public void deviceId(final String value) {
        deviceStorage.put(deviceIdKey(), value);
    }

    public String userId() {
        return sessionStorage.get(userIdKey());
    }

    public void userId(final String value) {
        sessionStorage.put(userIdKey(), value);
    }

    protected String deviceIdKey() {
        return loggerServices.getPcidKey();
    }

    protected String userIdKey() {
        return loggerServices.getUidKey();
    }

    public String userAgent() {
        return systemManager.userAgent();
    }

    public String cookieString() {
        return MapUtils.toCookieString(cookie(), true);
    }

    /**
     * The key set belongs to a newly built map, so removing keys from it changes no storage.
     */
    public Set<String> cookieKeys() {
        return cookie().keySet();
    }

    public String cookieValue(final String key) {
        return cookie().get(key);
    }

    public Map<String, String> cookie() {
        // Later puts win: system info is replaced by session values of the same name, and those by
        // the device id, user id and the three execution entries.
        Map<String, String> cookieMap = new HashMap<String, String>();
        cookieMap.putAll(systemManager.info());
        cookieMap.putAll(sessionStorage.getAll());
        cookieMap.put(deviceIdKey(), deviceId());
        cookieMap.put(userIdKey(), userId());
        cookieMap.put("nth_exec_cnt", applicationStorage.get("nth_exec_cnt"));
        cookieMap.put("nth_exec_interval", applicationStorage.get("nth_exec_interval"));
        cookieMap.put("nth_exec_hlt", applicationStorage.get("nth_exec_hlt"));
        return cookieMap;
    }

    public void inflow(final Map<String, String> inflowMap) {
        sessionStorage.putAll(inflowMap);
    }

    public List<String> inflowKeys() {
        return loggerServices.getInflowKeys();
    }

    public void user(final Map<String, String> userMap) {
        // User fields are kept in device storage, whereas inflow values go to session storage.
        deviceStorage.putAll(userMap);
    }

    public int loggingLimit() {
        return loggerServices.getLimitLogQueue();
    }

    public boolean isAutoLoggingEnabled() {
        return loggerServices.isAutoLogging();
    }
}
