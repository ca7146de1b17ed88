/*
 * Turns an incoming push intent, whose extras carry a JSON payload under "JSON" and an id under
 * "PSID", into something the user sees. createNotification sends "UPNS" pushes to UpnsNotifyHelper
 * after parsing them. Every other push takes the GCM path: it reads the nested aps and mps
 * objects, saves the message through DBUtils, posts a system notification and, when the top
 * activity is a MainActivity of type 0, also opens a CustomDialog. showToast and
 * showNotificationPopupDialog parse the same two payload shapes for other uses. The GCM path and
 * the non-UPNS branches of those two methods share lastestSeqNo to drop a repeat of the last seqno
 * seen.
 */
package com.telletra.spb_android.notification;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.telletra.spb_android.PushListActivity;
import com.telletra.spb_android.R;
import com.telletra.spb_android.ShowPushPopup;
import com.telletra.spb_android.db.DBUtils;
import com.telletra.spb_android.dialog.CustomDialog;

import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.view.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationManager {

    /**
     * Holds only the most recent accepted seqno, so a repeat is caught only when nothing arrived
     * in between: the sequence A, B, A passes all three. It starts empty, so the first payload
     * with any non-empty seqno is accepted.
     */
    private static String lastestSeqNo = "";

    /**
     * Any pushType other than exactly "UPNS" takes the GCM path. A null pushType, missing extras
     * or a GCM payload without required fields end in the catch below, which only logs; the UPNS
     * path catches its own JSONException.
     */
    public static void createNotification(Context context, Intent intent, String pushType){
        Log.e("==============", "call createNotification");
        try{
            if(pushType.equals("UPNS")){
                Log.e("=====================", "UPNS");
                createUpnsNotification(context, intent);
            }else{
                Log.e("=====================", "GCM");
                createGcmNotification(context, intent);
            }

        }catch( NullPointerException | JSONException ne){
            Log.e("Err", "예외 발생");
        }
    }


    /**
     * 잠금화면 여부 체크
     */
    public static boolean isRestrictedScreen(Context context) {
        // True while the lock screen is up and restricts input.
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * Displays nothing. It parses the payload from the JSON extra, and when EXT is non-empty it
     * stores it as EXT_DATA, both as a runtime variable and as saved user config.
     */
    public static void showToast(Context context, Intent intent, String pushType) throws NullPointerException, JSONException{
        // A missing extras bundle throws NullPointerException here, and unparsable JSON throws
        // JSONException; both are declared and left to the caller.
        String pushData = intent.getExtras().getString("JSON");

        JSONObject pushJson = new JSONObject(pushData);
        String EXT = "";
        // UPNS payloads are flat, with EXT and MESSAGE at the top level; MESSAGE is required,
        // since getString throws when it is absent.
        if ("UPNS".equals(pushType)) {
            EXT = pushJson.has("EXT") ? pushJson.getString("EXT") : "";
            String strMessage = pushJson.getString("MESSAGE");
        } else {
            // Other payloads nest: aps holds alert and mps holds EXT and seqno. Both objects are
            // required, while the fields inside them are optional.
            JSONObject aps = pushJson.getJSONObject("aps");
            JSONObject mps = pushJson.getJSONObject("mps");
            String alert = aps.has("alert") ? aps.getString("alert") : "";
            EXT = mps.has("EXT") ? mps.getString("EXT") : "";

            // 같은 메시지가 오면 찍지 않는다.
            if (mps.has("seqno")) {
                String seqno = mps.getString("seqno");
                if (lastestSeqNo.equals(seqno)) {
                    // Returning here also skips the EXT store below, so a repeated message leaves
                    // EXT_DATA as its first delivery set it.
                    return;
                }
                lastestSeqNo = seqno;
            }
        }
        // An empty or absent EXT keeps any earlier EXT_DATA in place instead of clearing it.
        if (!"".equals(EXT)) {
            CommonLibUtil.setVariable("EXT_DATA", EXT);
            CommonLibUtil.setUserConfigInfomation("EXT_DATA", EXT, context);
        }
    }

    /**
     * The new-task flag lets this start an activity from a
     * non-Activity context.
     */
    public static void showNotificationPopupDialog(Context context, Intent intent, String pushType) throws NullPointerException, JSONException{
        String pushData = intent.getExtras().getString("JSON");
        // PSID is optional; when it is absent, null is forwarded to the popup.
        String psId = intent.getExtras().getString("PSID");

        JSONObject pushJson = new JSONObject(pushData);
        String EXT = "";
        String alert = "";
        if ("UPNS".equals(pushType)) {
            EXT =  pushJson.has("EXT") ? pushJson.getString("EXT") : "";
            String strMessage = pushJson.getString("MESSAGE");
            // For UPNS the popup title is the required MESSAGE field; for other payloads it is
            // aps.alert, or empty when that field is absent.
            alert = strMessage;
        } else {
            JSONObject aps = pushJson.getJSONObject("aps");
            JSONObject mps = pushJson.getJSONObject("mps");
            alert = aps.has("alert") ? aps.getString("alert") : "";
            EXT = mps.has("EXT") ? mps.getString("EXT") : "";

            // 같은 메시지가 오면 찍지 않는다.
            if (mps.has("seqno")) {
                String seqno = mps.getString("seqno");
                if (lastestSeqNo.equals(seqno)) {
                    return;
                }
                lastestSeqNo = seqno;
            }
        }

        Intent messageIntent = new Intent();
        messageIntent.setClass(context,  ShowPushPopup.class);
        messageIntent.setAction(ShowPushPopup.class.getName());
        messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        messageIntent.setAction(ShowPushPopup.class.getName());
        // The popup gets both the raw payload and the parsed pieces. The shown text travels as
        // TITLE, while MESSAGE holds the literal "message".
        messageIntent.putExtra("TITLE", alert);
        messageIntent.putExtra("MESSAGE", "message");
        messageIntent.putExtra("JSON", pushData);
        messageIntent.putExtra("PSID", psId);
        messageIntent.putExtra("EXT", EXT);
        messageIntent.putExtra("PUSH_TYPE", pushType);
        context.startActivity(messageIntent);
    }

    public static void createUpnsNotification(Context context, Intent intent){
        String strMessage = intent.getExtras().getString("JSON");
        // message_encrypt and PSID are optional and are forwarded as they are, possibly null.
        String ENCRYPT = intent.getExtras().getString("message_encrypt");
        String psId = intent.getExtras().getString("PSID");
        if(strMessage != null) {
            // Escaped slashes become slashes: "a\/b" becomes "a/b"; other escapes and "//" stay.
            strMessage = strMessage.replace("\\/", "/");
        }

        try {
            Log.e("PushNotificationManager", "[PushNotificationManager] createUpnsNotification: " + strMessage);
            // This catch also covers JSONException from UpnsNotifyHelper.showNotification, for
            // example a payload without SEQNO, so such a push is only logged.
            JSONObject jsonMsg = new JSONObject(strMessage);

            Log.e("==============", "jsonData = " + strMessage);
            UpnsNotifyHelper.showNotification(context, jsonMsg, psId, ENCRYPT);

        } catch (JSONException je){
            Log.e("Err", "예외 발생");
        }
    }

    /**
     * Here aps.alert and mps.seqno are both required, unlike the optional reads in showToast. A
     * payload missing either throws JSONException before anything is stored or shown.
     */
    public static void createGcmNotification(Context context, Intent intent) throws NullPointerException, JSONException{
        Log.e("==============", "call createGcmNotification");

        String pushData = intent.getExtras().getString("JSON");
        String psId = intent.getExtras().getString("PSID");
        JSONObject jsonMsg = new JSONObject(pushData);
        JSONObject aps = jsonMsg.getJSONObject("aps");
        JSONObject mps = jsonMsg.getJSONObject("mps");
        String alert = aps.getString("alert");
        String seqno = mps.getString("seqno");

        // 같은 메시지가 오면 찍지 않는다.
        if (lastestSeqNo.equals(seqno)) {
            // A duplicate returns before the database insert, so it is neither stored nor notified
            // again.
            return;
        }
        lastestSeqNo = seqno;
        String EXT = mps.has("EXT") ? mps.getString("EXT") : "";

        int icon = R.drawable.icon;
        Context mContext = context;

        Log.e("==============", "db insertPushMSG");
        // The message is stored before the notification is posted. The serialized aps object is
        // the body and the encryption field is empty.
        DBUtils.getDbOpenHelper(context).insertPushMSG(seqno, aps.toString(), alert, "");

        String strMessage = alert;
        String appName = mContext.getString(R.string.app_name);

        Intent messageIntent = new Intent(mContext, PushListActivity.class);
        messageIntent.putExtra("JSON", jsonMsg.toString());
        messageIntent.putExtra("PSID", psId);
        messageIntent.putExtra("TITLE", strMessage);
        messageIntent.putExtra("EXT", EXT);
        messageIntent.putExtra("PUSH_TYPE", "GCM");

        // NO_HISTORY keeps PushListActivity off the back stack once the user leaves it. The
        // request code below is the seqno, so each message gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes extras only for the same seqno. A non-numeric seqno throws
        // NumberFormatException, which the catch in createNotification does not handle.
        messageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // 중복메시지 방지(seqno 유니크)
        PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                Integer.parseInt(seqno), messageIntent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);


        // Channels exist only from Android 8.0. Creating a channel whose id already exists does
        // not reset its vibration or light settings. Both helpers use spb2020, this one at
        // IMPORTANCE_DEFAULT and UpnsNotifyHelper at IMPORTANCE_HIGH, so the first creation
        // largely decides how the channel behaves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e("==============", "OREO over push / " + context.getPackageName());

            String mChannelName = context.getPackageName();

            NotificationChannel notificationChannel = new NotificationChannel("spb2020", mChannelName, NotificationManager.IMPORTANCE_DEFAULT);

            String mChannelDescription = context.getPackageName();
            notificationChannel.setDescription(mChannelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Alternating off and on durations in milliseconds, starting with a 100 ms wait.
            long[] vibrate = new long[] {100,200,300,400,500,400,300,200,400};
            notificationChannel.setVibrationPattern(vibrate);
            nm.createNotificationChannel(notificationChannel);
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder;
        // The channel id must match the one created above; versions before Android 8.0 ignore it.
        mBuilder = new NotificationCompat.Builder(mContext.getApplicationContext(), "spb2020")

                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setSmallIcon(icon)
                .setContentTitle(appName)
                .setContentText(strMessage)
                .setTicker(appName)
                ;

        // The tag "gcm" plus the seqno form the key, so a later GCM push with the same seqno
        // replaces this entry, and UPNS entries with the same number stay separate.
        nm.notify("gcm", Integer.parseInt(seqno), mBuilder.build());

        // 앱 구동 중이면 푸시 메시지를 다이얼로그로 표시
        MainActivity topActivity = (MainActivity) ActivityHistoryManager.getInstance().getTopActivity();

        // With no tracked top activity, only the system notification is shown.
        if (topActivity != null) {
            Log.i("PUSH", "Morpheus MainActivity is topActivity : " + topActivity.getActivityType());

            // Only activity type 0 gets the in-app dialog; other types only log.
            if (topActivity.getActivityType() == 0) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                // The dialog shows the alert text with one button that only dismisses it. The
                // transparent window background lets the dialog's own layout draw its shape.
                final CustomDialog customDialog = new CustomDialog(topActivity, strMessage, "확인");
                customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customDialog.setListener(new CustomDialog.onDialogBtnClickListener() {
                    @Override
                    public void onOKClick() {
                        customDialog.dismiss();
                    }
                });
                customDialog.show();
            } else {
                Log.i("PUSH", "Morpheus MainActivity is not topActivity");
            }
        }
    }
}
