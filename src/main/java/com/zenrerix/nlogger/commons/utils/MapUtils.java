/*
 * Converts string maps to "k=v" text joined by a separator, and parses query text back into a map,
 * with optional UTF-8 URL encoding. Encoding and then decoding gives back the same map, except
 * that join drops null keys and writes null values as "".
 */
package com.zenrerix.nlogger.commons.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapUtils {
    /**
     * "k1=v1&amp;k2=v2"; with encode, keys and values are URL-encoded. A null key is left out, a null
     * value is written empty.
     */
    public static String toQueryString(final Map<String, String> map, final boolean encode) {
        return join(map, "&", encode);
    }

    /**
     * "k1=v1; k2=v2", under the same rules as toQueryString.
     */
    public static String toCookieString(final Map<String, String> map, final boolean encode) {
        return join(map, "; ", encode);
    }

    /**
     * The fields of "k1=v1&amp;k2=v2" (a key without "=" gets ""); null or "" gives an empty map.
     */
    public static Map<String, String> fromQueryString(final String query, final boolean decode) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (StringUtils.isNullOrEmpty(query)) {
            return map;
        }
        // split drops trailing empty pieces, but an inner one, as in "a=1&&b", becomes a "" key
        // with a "" value. Splitting at the first "=" turns "a=1=2" into a → "1=2". A repeated key
        // keeps its first position and takes its last value.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode ? decode(key) : key, decode ? decode(value) : value);
        }
        return map;
    }

    /**
     * With encode on, {a: "x y", b: null, null: "z"} gives "a=x+y&b=", since URLEncoder writes a
     * space as "+".
     */
    private static String join(final Map<String, String> map, final String separator, final boolean encode) {
        StringBuilder builder = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            // Testing the builder rather than the loop position keeps a skipped null key from
            // leaving a leading separator.
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(encode ? encode(entry.getKey()) : entry.getKey())
                    .append('=').append(encode ? encode(value) : value);
        }
        return builder.toString();
    }

    private static String encode(final String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only wraps the checked
            // exception the call declares.
            throw new IllegalStateException(e);
        }
    }

    private static String decode(final String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
