/*
 * Fixes how MapUtils and JsonUtils build the logging query strings, cookie strings and JSON
 * bodies, including how they treat null keys, null values and encoding.
 */
package com.zenrerix.nlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrerix.nlogger.commons.utils.JsonUtils;
import com.zenrerix.nlogger.commons.utils.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rules that the logs' query, cookies and bodies are built by. */
@RunWith(RobolectricTestRunner.class)
public class NLoggerRulesTest {
    @Test
    public void queryAndCookieStringsEncodeAndSkipNullKeys() {
        // LinkedHashMap keeps insertion order, which the expected strings depend on, and it
        // accepts a null key and a null value.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("a b", "x&y");
        map.put(null, "gone");
        map.put("n", null);
        // With encoding on, a space becomes + and & becomes %26. The entry with the null key is
        // dropped, and the null value is written as empty.
        assertEquals("a+b=x%26y&n=", MapUtils.toQueryString(map, true));
        // The cookie string joins pairs with "; ". With encoding off, keys and values are written
        // raw.
        assertEquals("a b=x&y; n=", MapUtils.toCookieString(map, false));
        // A key with no = is read with an empty value, and decoding turns + and %26 back into a
        // space and &.
        assertEquals(Map.of("a b", "x&y", "k", ""), MapUtils.fromQueryString("a+b=x%26y&k", true));
        // A null query string gives an empty map rather than an exception.
        assertTrue(MapUtils.fromQueryString(null, true).isEmpty());
    }

    @Test
    public void jsonWritesOrLeavesOutNullValues() {
        Map<String, String> product = new LinkedHashMap<>();
        product.put("id", "1");
        product.put("memo", null);
        // With true, a null value is written as JSON null. With false, the key is left out
        // entirely.
        assertEquals("[{\"id\":\"1\",\"memo\":null}]", JsonUtils.toJsonString(List.of(product), true));
        assertEquals("[{\"id\":\"1\"}]", JsonUtils.toJsonString(List.of(product), false));
    }
}
