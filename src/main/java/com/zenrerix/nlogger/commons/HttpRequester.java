/*
 * GET and POST share one path: open the connection, apply ten-second timeouts, write a JSON body
 * only when one is given, then read the status. Failures never reach the caller as exceptions;
 * they come back as an unsuccessful Response.
 */
package com.zenrerix.nlogger.commons;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request to the logging server and tells whether it was taken (a 2xx answer).
 */
public class HttpRequester {
    private static final int TIMEOUT_MS = 10000;

    public static class Response {
        public final boolean success;

        Response(final boolean success) {
            this.success = success;
        }
    }

    public static Response get(final String url) {
        return request("GET", url, null);
    }

    /**
     * Posts the body as JSON.
     */
    public static Response post(final String url, final String body) {
        return request("POST", url, body);
    }

    private static Response request(final String method, final String url, final String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // GET passes null, so no body is written and doOutput stays off, which keeps
            // HttpURLConnection using GET.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            final int status = connection.getResponseCode();
            ConsoleLog.debug(method + " " + url + " -> " + status);
            // Only 200 to 299 counts, so 204 succeeds while 302 or 500 fails; the response body is
            // never read.
            return new Response(status >= 200 && status < 300);
        } catch (IOException e) {
            // Timeouts and unreachable hosts are IOExceptions, so they are logged and reported as
            // a failed response.
            ConsoleLog.error(method + " " + url + " failed: " + e);
            return new Response(false);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
