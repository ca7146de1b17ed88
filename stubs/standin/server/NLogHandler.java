/*
 * Stand-in for the nlogger logging server, which can't be had here: its endpoints nlog/log/event (GET) and
 * nlog/order/request, nlog/order/cancel (POST of a JSON array of products). Register it on the app-server stand-in
 * with route("/nlog/", handler). It keeps each log it got (its query, the cookies of its "c" field, the posted
 * products) and answers with how many logs of that kind it now holds; a body that isn't a JSON array of objects
 * gets 400.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NLogHandler implements AppServer.Handler {
    public static final String EVENT = "/nlog/log/event", ORDER = "/nlog/order/request", CANCEL = "/nlog/order/cancel";

    /** One log as the server read it. */
    public static class Log {
        public String path;
        public Map<String, String> query, cookies;
        public List<Map<String, String>> products = new ArrayList<>();

        @Override
        public String toString() {
            Map<String, String> fields = new LinkedHashMap<>(query);
            fields.remove("c");
            return path + " " + fields + "\n    cookies " + cookies + (products.isEmpty() ? "" : "\n    products " + products);
        }
    }

    private final List<Log> logs = new ArrayList<>();

    /** The logs kept for one endpoint (EVENT, ORDER or CANCEL), oldest first. */
    public synchronized List<Log> logs(String path) {
        List<Log> kept = new ArrayList<>();
        for (Log log : logs) {
            if (log.path.equals(path)) {
                kept.add(log);
            }
        }
        return kept;
    }

    @Override
    public synchronized AppServer.Response handle(AppServer.Request request) {
        boolean event = request.path.equals(EVENT);
        if (!event && !request.path.equals(ORDER) && !request.path.equals(CANCEL)) {
            return AppServer.Response.text(404, "text/plain", "no nlog endpoint " + request.path);
        }
        if (!request.method.equals(event ? "GET" : "POST")) {
            return AppServer.Response.text(405, "text/plain", request.method + " not allowed");
        }
        Log log = new Log();
        log.path = request.path;
        log.query = request.query;
        log.cookies = new LinkedHashMap<>(AppServer.parse(request.query.getOrDefault("c", "").replace("; ", "&")));
        if (!event) {
            try {
                JSONArray array = new JSONArray(request.body);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Map<String, String> product = new LinkedHashMap<>();
                    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        product.put(key, object.isNull(key) ? null : object.get(key).toString());
                    }
                    log.products.add(product);
                }
            } catch (JSONException e) {
                return AppServer.Response.text(400, "text/plain", "not a JSON array of products: " + e.getMessage());
            }
        }
        logs.add(log);
        return AppServer.Response.json("{\"result\":\"ok\",\"count\":" + logs(log.path).size() + "}");
    }
}
