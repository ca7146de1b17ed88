/*
 * Stand-in for the IMQA monitoring SDK's Apache HttpClient interceptor (io.imqa.mpm.network).
 * Monitoring only: the client is left as it is, so requests go out unchanged.
 */
package io.imqa.mpm.network;

import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientInterceptor {
    public static void setIMQAInterceptor(DefaultHttpClient httpClient) {
    }
}
