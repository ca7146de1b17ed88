/*
 * Extends NotificationCompat.Builder with a single public channel field. PushManager.customBuilder
 * reads that field to set the channel id just before building.
 */
package m.client.push.library.notification;

import android.app.NotificationChannel;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * A notification layout that an app hands to the push library in place of the default one. The library adds the
 * content intent and the icon (PushManager.customBuilder); mChannel, when set, is registered before posting.
 */
public class NotificationBuilder extends NotificationCompat.Builder {
    /**
     * Null means the channel id given to the constructor is used as it is.
     */
    public NotificationChannel mChannel;

    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }
}
