/*
 * Loads the logger settings from a JSON string, or from the nlogger.json file when the string is
 * null, and exposes them through getters. Six string settings are required; the auto-logging flag,
 * queue limit and inflow key list are optional and keep their defaults of false, 100 and an empty
 * list when absent. Failures are logged instead of thrown, so callers always get an object,
 * possibly with null settings.
 */
package com.zenrerix.nlogger.service;

import android.content.Context;

import com.zenrerix.nlogger.commons.ConsoleLog;
import com.zenrerix.nlogger.commons.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggerServices {

    private static final String FILE_NLOGGER_SERVICES = "nlogger.json";

    private static final String KEY_HOST = "nth_host";
    private static final String KEY_LOGGING_URL_HTTP = "nth_logging_url_base_http";
    private static final String KEY_LOGGING_URL_HTTPS = "nth_logging_url_base_https";
    private static final String KEY_SERVICE_ID = "nth_service_id";
    private static final String KEY_PCID = "nth_pcid";
    private static final String KEY_UID = "nth_uid";
    private static final String KEY_IS_AUTO_LOGGING = "isAutoLogging";
    private static final String KEY_LIMIT_LOG_QUEUE = "limitLogQueue";
    private static final String KEY_INFLOW_KEYS = "inflowKeys";

    private String host;
    private String serviceId;
    private String loggingUrlHttp;
    private String loggingUrlHttps;
    private String pcidKey;
    private String uidKey;
    private boolean isAutoLogging = false;
    private int limitLogQueue = 100;
    private List<String> inflowKeys = new ArrayList<String>();

    public LoggerServices(final Context context, final String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString != null ? jsonString : FileUtils.getFile(context, FILE_NLOGGER_SERVICES));
            try {
                // The six required keys share one try block and getString throws on a missing key,
                // so that key and every key read after it stay null; for example, without nth_host
                // the fields host, pcidKey and uidKey stay null while serviceId and both logging
                // URLs are set.
                serviceId = object.getString(KEY_SERVICE_ID);
                loggingUrlHttp = object.getString(KEY_LOGGING_URL_HTTP);
                loggingUrlHttps = object.getString(KEY_LOGGING_URL_HTTPS);
                host = object.getString(KEY_HOST);
                pcidKey = object.getString(KEY_PCID);
                uidKey = object.getString(KEY_UID);
            } catch (Exception e) {
                ConsoleLog.error("nlogger.json 파일을 읽는중 오류가 발생하였습니다. 누락된 설정이 없는지 확인해주시기 바랍니다.");
            }
            // Optional values are still read after a missing required key, since the inner catch
            // lets execution continue here.
            isAutoLogging = object.optBoolean(KEY_IS_AUTO_LOGGING, isAutoLogging);
            limitLogQueue = object.optInt(KEY_LIMIT_LOG_QUEUE, limitLogQueue);
            if (object.has(KEY_INFLOW_KEYS)) {
                // A value that is not an array, or an element getString rejects, jumps to the
                // outer catch, keeping the empty default list while the flag and limit already
                // read stay set.
                inflowKeys = getInflowKeys(object.getJSONArray(KEY_INFLOW_KEYS));
            }
        } catch (Exception e) {
            ConsoleLog.error("nlogger.json 파일을 찾을 수 없습니다.");
        }
    }

    private List<String> getInflowKeys(final JSONArray array) throws JSONException {
        List<String> keysList = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            keysList.add(array.getString(i));
        }
        return keysList;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getLoggingUrl(final boolean isHttps) {
        return (isHttps) ? loggingUrlHttps : loggingUrlHttp;
    }

    public String getHost() {
        return host;
    }

    public String getPcidKey() {
        return pcidKey;
    }

    public String getUidKey() {
        return uidKey;
    }

    public boolean isAutoLogging() {
        return isAutoLogging;
    }

    public int getLimitLogQueue() {
        return limitLogQueue;
    }

    public List<String> getInflowKeys() {
        return inflowKeys;
    }
}
