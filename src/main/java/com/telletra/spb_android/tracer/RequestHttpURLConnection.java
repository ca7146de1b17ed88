/*
 * Encodes the values as a form body, POSTs it with ten-second connect and read timeouts, and reads
 * the whole reply as UTF-8. Every exit path, including early returns, disconnects the connection
 * in finally.
 */
package com.telletra.spb_android.tracer;

import android.content.ContentValues;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** 접속 대기열 API 요청: 값들을 form 으로 POST 하고 응답 본문을 돌려준다. 실패하면 null. */
public class RequestHttpURLConnection {

    public String request(String _url, ContentValues _params) {
        HttpURLConnection urlConn = null;
        try {
            StringBuilder sbParams = new StringBuilder();
            // A null map gives an empty body. Each pair is URL-encoded, so name "a b" with value 1
            // becomes name=a+b&n=1; a null value is sent as the text null, and pair order follows
            // ContentValues' iteration.
            if (_params != null) {
                for (Map.Entry<String, Object> parameter : _params.valueSet()) {
                    if (sbParams.length() > 0) {
                        sbParams.append('&');
                    }
                    sbParams.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
                }
            }

            urlConn = (HttpURLConnection) new URL(_url).openConnection();
            urlConn.setRequestMethod("POST");
            urlConn.setConnectTimeout(10000);
            urlConn.setReadTimeout(10000);
            urlConn.setDoOutput(true);
            urlConn.setRequestProperty("Accept-Charset", "UTF-8");
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // The body is written and its stream closed before getResponseCode, which waits for
            // the reply.
            try (OutputStream os = urlConn.getOutputStream()) {
                os.write(sbParams.toString().getBytes("UTF-8"));
            }

            // Only exactly 200 counts, so 201 or 204 also return null.
            if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream is = urlConn.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream; the > 0 test stops there, and a full
                // 4096-byte buffer simply loops again.
                for (int n; (n = is.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e("RequestHttpURLConnection", "request " + _url + ": " + e);
            return null;
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }
}
