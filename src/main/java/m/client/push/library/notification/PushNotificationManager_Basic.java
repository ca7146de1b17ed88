/*
 * Turns a received push intent into a notification. createNotification sends UPNS messages to
 * UpnsNotifyHelper_Basic and every other type to FcmNotifyHelper_Basic, and each path then reports
 * receipt through PushManager. Both paths read the JSON, PSID and message_encrypt extras from the
 * intent. showToast and isRestrictedScreen are separate helpers that show a short toast and check
 * for the lock screen.
 */
package m.client.push.library.notification;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import m.client.push.library.PushManager;

import org.json.JSONObject;

public class PushNotificationManager_Basic {
    public static CharSequence name = "";
    /**
     * Seqno of the last FCM toast shown; the next toast is skipped when its seqno repeats this
     * one.
     */
    private static String lastestSeqNo = "";

    /**
     * Exceptions from either path, including a null pushType, are logged and dropped.
     */
    public static void createNotification(Context context, Intent data, NotificationBuilder builder, String pushType) {
        try {
            if (pushType.equals("UPNS")) {      // UPNS
                createUpnsNotification(context, data, builder);
            } else {                            // FCM
                createFcmNotification(context, data, builder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isRestrictedScreen(Context context) {
        KeyguardManager keyguardManager;
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, that is, while the lock screen is shown.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static void showToast(Context context, Intent data, String pushType) throws Exception {
        String msg = "";

        // Throws if the intent has no extras or the JSON extra is not valid JSON.
        String jsonString = data.getExtras().getString("JSON");
        JSONObject pushNotifyJson = new JSONObject(jsonString);
        String ext = "";

        if ("UPNS".equals(pushType)) {
            if (pushNotifyJson.has("EXT"))
                ext = pushNotifyJson.optString("EXT");
            msg = pushNotifyJson.optString("MESSAGE");
        } else {
            JSONObject aps = pushNotifyJson.getJSONObject("aps");
            JSONObject mps = pushNotifyJson.getJSONObject("mps");

            if (aps.has("alert"))
                msg = aps.getString("alert");

            if (mps.has("EXT"))
                ext = mps.optString("EXT");

            // Only consecutive duplicates are suppressed: seqnos 7, 7, 8, 7 show three toasts.
            if (mps.has("seqno")) {
                String tempSeq = mps.optString("seqno");
                if (lastestSeqNo.equals(tempSeq)) {
                    return;
                }
                lastestSeqNo = tempSeq;
            }
        }

        Toast.makeText(context, msg + ": " + ext, Toast.LENGTH_SHORT).show();
    }

    public static void createFcmNotification(Context context, Intent data, NotificationBuilder builder) throws Exception {
        String jsonString = data.getExtras().getString("JSON");
        String encryptData = data.getExtras().getString("message_encrypt");
        try {
            Log.d("PushNotificationManager", "[PushNotificationManager] createFcmNotification: "+jsonString);

            String psid = data.getExtras().getString("PSID");

            JSONObject pushNotifyJson;
            pushNotifyJson = new JSONObject(jsonString);

            FcmNotifyHelper_Basic.showNotification(context, pushNotifyJson, psid, encryptData, builder);
            // Receipt is confirmed only if showNotification returns without throwing. For an http
            // ext, it returns as soon as the fetch thread starts, so the confirmation comes before
            // the notification is posted.
            PushManager.getInstance().pushMessageReceiveConfirm(context, jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void createUpnsNotification(Context context, Intent data, NotificationBuilder builder) throws Exception {
        String jsonString = data.getExtras().getString("JSON");
        String encryptData = data.getExtras().getString("message_encrypt");
        try {
            Log.d("PushNotificationManager", "[PushNotificationManager] createUpnsNotification: "+jsonString);

            String psid = data.getExtras().getString("PSID");

            JSONObject pushNotifyJson;
            pushNotifyJson = new JSONObject(jsonString);

            // Same order as the FCM path: show the notification, then confirm receipt.
            UpnsNotifyHelper_Basic.showNotification(context, pushNotifyJson, psid, encryptData, builder);
            PushManager.getInstance().pushMessageReceiveConfirm(context, jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
