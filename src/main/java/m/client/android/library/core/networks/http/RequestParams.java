/*
 * Keeps name/value pairs in a LinkedHashMap, so output follows insertion order. getParamString
 * renders them as a query string and getEntity as an application/x-www-form-urlencoded body. Pairs
 * come from put or from parsing an existing query string, and every access is synchronized on the
 * instance. The charset given at construction drives both decoding and encoding, with UTF-8 used
 * when it is null.
 */
package m.client.android.library.core.networks.http;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import m.client.android.library.core.utils.PLog;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Named values for a request: its headers, its query or its url-encoded form body, in the order they were put.
 */
public class RequestParams {
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final String encoding;

    public RequestParams(String encoding) {
        this.encoding = encoding == null ? "UTF-8" : encoding;
    }

    public RequestParams(String paramString, String encoding) {
        this(encoding);
        parseParamString(paramString);
    }

    public synchronized void put(String key, String value) {
        // Null keys or values are dropped silently. Putting an existing key replaces its value but
        // keeps the key's original position.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public synchronized Object get(String key) {
        return params.get(key);
    }

    public synchronized Enumeration<String> getKeys() {
        // Returns a snapshot, so callers can iterate without holding the lock and don't see later
        // changes.
        return Collections.enumeration(new ArrayList<>(params.keySet()));
    }

    /** Adds the pairs of a query string such as "a=1&b=x%20y". */
    public synchronized void parseParamString(String paramString) {
        if (paramString == null) {
            return;
        }
        for (String pair : paramString.split("&")) {
            // Empty pieces come from "&&" or from a leading or trailing '&'.
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                // A pair without '=' becomes a key with an empty value, so "a&b=2" gives a="" and
                // b="2". Only the first '=' splits, so "c=x=y" gives c="x=y".
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), encoding);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), encoding));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                PLog.printTrace(e);
            }
        }
    }

    /** The values as a url-encoded query string, "" when there are none. */
    public synchronized String getParamString() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // URLEncoder writes a space as '+', so the value "x y" comes out as "x+y".
                query.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), encoding));
            }
        } catch (UnsupportedEncodingException e) {
            // When the charset is unknown, whatever was encoded before the failure is still
            // returned.
            PLog.printTrace(e);
        }
        return query.toString();
    }

    /** The values as an url-encoded form body. */
    public synchronized HttpEntity getEntity() {
        List<NameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
        }
        try {
            return new UrlEncodedFormEntity(pairs, encoding);
        } catch (UnsupportedEncodingException e) {
            PLog.printTrace(e);
            // Callers get null instead of an exception when the charset is unknown.
            return null;
        }
    }
}
