/*
 * Sends read and receive confirmations to the push server on background threads. It also finishes
 * app-supplied NotificationBuilder layouts with the library's tap intent, icon and channel. Each
 * confirmation reads the server address on the calling thread, then posts the message once from
 * its own thread and only logs the outcome.
 */
package m.client.push.library;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import m.client.android.library.core.R;
import m.client.push.library.notification.NotificationBuilder;

/**
 * The push-service client: tells the push server that a message was received or read. The server's address is
 * the setting PUSH_SERVER_URL in the "push_library" preferences, else the string resource push_server_url.
 */
public class PushManager {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void pushMessageReceiveConfirm(Context context, String json) {
        confirm(context, "/push/receiveConfirm", json);
    }

    public void pushMessageReadConfirm(Context context, String json) {
        confirm(context, "/push/readConfirm", json);
    }

    /** Finishes an app's own notification layout with the library's tap intent and icon. */
    public static Notification customBuilder(Context context, NotificationBuilder builder, PendingIntent pendingIntent, int icon) {
        // Auto-cancel removes the notification once it is tapped.
        builder.setContentIntent(pendingIntent).setAutoCancel(true);
        if (icon != 0) {
            // Zero keeps whatever icon the app's builder already set.
            builder.setSmallIcon(icon);
        }
        if (builder.mChannel != null) {
            builder.setChannelId(builder.mChannel.getId());
        }
        return builder.build();
    }

    private void confirm(Context context, String path, String json) {
        // A saved PUSH_SERVER_URL replaces the resource value.
        String server = context.getSharedPreferences("push_library", Context.MODE_PRIVATE)
                .getString("PUSH_SERVER_URL", context.getString(R.string.push_server_url));
        // One new thread per call, with no retry; a failure is only logged.
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(server + path).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    // The body is "JSON=" plus the URL-encoded text. A null json is sent as the
                    // text "null".
                    out.write(("JSON=" + URLEncoder.encode(String.valueOf(json), "UTF-8")).getBytes(StandardCharsets.UTF_8));
                }
                // Reading the response code is what completes the request.
                Log.i("PushManager", path + " -> " + connection.getResponseCode());
            } catch (IOException e) {
                Log.e("PushManager", path + " failed", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }
}
