/*
 * Stand-in for the app's servers (app server, push server, logging server, queue server), which can't be had here.
 * A small HTTP server on loopback built on the JDK's com.sun.net.httpserver. Each area registers its handlers by
 * path prefix (the longest matching prefix wins); every request is kept, so a caller can see what the app sent.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * serve() turns each exchange into a Request and records it before choosing a route, so even
 * failed requests show up in received(). handlerFor then picks the handler. A path with no route
 * gets a 404, and an exception thrown by a handler becomes a 500 whose body is the exception text.
 * Route lookup and registration share the object's lock, so handlers may be added while the server
 * is running.
 */
public class AppServer {
    /** One request as it arrived. */
    public static class Request {
        public String method, path, rawQuery, body;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public Map<String, String> cookies = new LinkedHashMap<>();
        public byte[] bodyBytes;

        /** The form fields of a url-encoded body, or the query when there is none. */
        public Map<String, String> form() {
            String type = headers.getOrDefault("Content-Type", "");
            return type.contains("application/x-www-form-urlencoded") ? parse(body) : query;
        }
    }

    /** An answer. */
    public static class Response {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public Map<String, String> headers = new LinkedHashMap<>();

        public static Response text(int status, String contentType, String body) {
            Response response = new Response();
            response.status = status;
            response.contentType = contentType;
            response.body = body.getBytes(StandardCharsets.UTF_8);
            return response;
        }

        public static Response json(String body) {
            return text(200, "application/json; charset=utf-8", body);
        }
    }

    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new TreeMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    private AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
    }

    /** Starts a server on loopback; port 0 takes any free port. */
    public static AppServer start(int port) throws IOException {
        AppServer appServer = new AppServer(port);
        appServer.server.start();
        return appServer;
    }

    /** Registers every area's endpoints, answering from the data kept under dataDir. Each area adds its line here. */
    public static AppServer registerAll(AppServer server, File dataDir) {
        FrameworkHandlers.register(server, new File(dataDir, "framework"));
        RentCheckHandler.register(server, new File(dataDir, "rent"));
        QueueHandler.register(server);
        NoticeHandler.register(server, new File(dataDir, "notice"));
        PushHandler.register(server, new File(dataDir, "push"));
        server.route("/nlog/", new NLogHandler());
        return server;
    }

    /** Starts the server with every area's endpoints: args are the port (0 for any free one) and the data folder. */
    public static void main(String[] args) throws IOException {
        AppServer server = registerAll(start(args.length > 0 ? Integer.parseInt(args[0]) : 0),
                new File(args.length > 1 ? args[1] : "target/appserver-data"));
        System.out.println("app server listening on " + server.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized AppServer route(String pathPrefix, Handler handler) {
        routes.put(pathPrefix, handler);
        return this;
    }

    /** Every request received so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.rawQuery = exchange.getRequestURI().getRawQuery();
        request.query = parse(request.rawQuery);
        exchange.getRequestHeaders().forEach((name, values) -> request.headers.put(name, String.join(",", values)));
        for (String cookie : request.headers.getOrDefault("Cookie", "").split(";")) {
            int eq = cookie.indexOf('=');
            if (eq > 0) {
                request.cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
            }
        }
        request.bodyBytes = readAll(exchange.getRequestBody());
        request.body = new String(request.bodyBytes, StandardCharsets.UTF_8);
        received.add(request);

        Response response;
        try {
            Handler handler = handlerFor(request.path);
            response = handler == null ? Response.text(404, "text/plain", "no route " + request.path)
                    : handler.handle(request);
        } catch (RuntimeException | IOException e) {
            response = Response.text(500, "text/plain", String.valueOf(e));
        }
        response.headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status,
                response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private synchronized Handler handlerFor(String path) {
        String best = null;
        for (String prefix : routes.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : routes.get(best);
    }

    static Map<String, String> parse(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
