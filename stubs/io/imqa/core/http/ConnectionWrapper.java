/*
 * Stand-in for the IMQA monitoring SDK's URLConnection wrapper (io.imqa.core.http).
 * Monitoring only: the connection is handed back as it is.
 */
package io.imqa.core.http;

import java.net.HttpURLConnection;

public class ConnectionWrapper {
    public static HttpURLConnection wrap(HttpURLConnection connection) {
        return connection;
    }
}
