/*
 * Turns a list of string maps into JSON array text with one object per map, in list order; an
 * empty list gives "[]".
 */
package com.zenrerix.nlogger.commons.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {
    /**
     * A JSON array with one object per map. With serializeNulls a null value is written as null,
     * else its key is left out.
     */
    public static String toJsonString(final List<Map<String, String>> list, final boolean serializeNulls) {
        JSONArray array = new JSONArray();
        for (Map<String, String> map : list) {
            // The copy leaves the caller's map untouched when nulls are removed and keeps its
            // iteration order; a null map in the list makes this constructor throw
            // NullPointerException.
            Map<String, String> copy = new LinkedHashMap<String, String>(map);
            if (!serializeNulls) {
                copy.values().removeAll(Collections.singleton(null));
            }
            array.put(new JSONObject(copy));
        }
        return array.toString();
    }
}
