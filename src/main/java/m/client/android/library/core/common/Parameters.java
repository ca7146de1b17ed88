/*
 * Keeps page parameters as an insertion-ordered map of strings that converts to and from URL query
 * strings and to JSON. putParams decodes each pair and getParamString encodes them again, so a
 * round trip keeps keys, values and order. A repeated key overwrites the earlier value but keeps
 * its first position.
 */
package m.client.android.library.core.common;

import org.json.JSONObject;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** The key/value parameters of a page or screen; travels in intents as extra "PARAMS". */
public class Parameters implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * LinkedHashMap keeps the order in which keys first arrived, which getParamString and toJSON
     * follow.
     */
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public Parameters() {
    }

    /** Parses a query string such as "a=1&b=2" (values URL-encoded). */
    public Parameters(String paramsHashMap) {
        putParams(paramsHashMap);
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    /** Adds or replaces the pairs of a query string. */
    public void putParams(String query) {
        if (query == null || query.trim().isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits, so "a=x=y" gives a -> "x=y".
            int eq = pair.indexOf('=');
            // A pair without '=' becomes a key with an empty value: "a&b=2" gives a -> "" and b ->
            // "2". Empty pieces such as those from "a=1&&b=2" are skipped.
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is written as an empty value, so "k=" comes back as "" rather than
            // null.
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    public JSONObject toJSON() {
        return new JSONObject(params);
    }

    @Override
    public String toString() {
        return getParamString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            // On failure the input is returned unencoded.
            return s;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // A malformed escape such as a lone "%" makes URLDecoder throw, and the raw text is
            // kept instead.
            return s;
        }
    }
}
