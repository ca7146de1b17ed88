/*
 * Stand-in for the push service (UPNS / GCM delivery), which is outside this project. It does what the service
 * does on the phone once a message comes in: it broadcasts the message to the app under
 * <package>.UPNS_MESSAGE_ARRIVED or <package>.GCM_MESSAGE_ARRIVED, with the extras the app's receiver reads.
 */
package standin.push;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

/**
 * Both methods build their intent through arrived(), which limits delivery to the app's own
 * package. Only the UPNS message also adds the original payload extras.
 */
public class PushService {
    /** A UPNS message: json is {"SEQNO", "MESSAGE", "EXT", "TYPE", "VAR"}. */
    public static void sendUpns(Context context, String json, String psid) {
        Intent intent = arrived(context, ".UPNS_MESSAGE_ARRIVED", json, psid);
        intent.putExtra("ORIGINAL_PAYLOAD_STRING", json);
        intent.putExtra("ORIGINAL_PAYLOAD_BYTES", json.getBytes(StandardCharsets.UTF_8));
        context.sendBroadcast(intent);
    }

    /** A GCM message: json is {"aps":{"alert"}, "mps":{"seqno", "EXT"}}. */
    public static void sendGcm(Context context, String json, String psid) {
        context.sendBroadcast(arrived(context, ".GCM_MESSAGE_ARRIVED", json, psid));
    }

    private static Intent arrived(Context context, String action, String json, String psid) {
        Intent intent = new Intent(context.getPackageName() + action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("JSON", json);
        intent.putExtra("PSID", psid);
        return intent;
    }
}
