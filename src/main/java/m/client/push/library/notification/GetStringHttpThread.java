/*
 * Fetches a URL's body on its own thread as UTF-8 text and posts it to the given handler. The
 * message is always sent exactly once, so the handler always gets an answer.
 */
package m.client.push.library.notification;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the text of an extended push message (EXT given as a URL) and hands it to the handler as
 * Message{what=0, obj=body}; obj is null when the fetch fails.
 */
public class GetStringHttpThread extends Thread {
    private final Handler handler;
    private final String url;

    public GetStringHttpThread(Handler handler, String url) {
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void run() {
        String body = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 leaves body null, the same as a failure.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Copies in 4 KB chunks until the stream ends.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    body = new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            Log.e("GetStringHttpThread", "fetch failed: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Sent after the finally block, so it also arrives after an exception; the handler runs it
        // on its own thread.
        handler.sendMessage(Message.obtain(handler, 0, body));
    }
}
