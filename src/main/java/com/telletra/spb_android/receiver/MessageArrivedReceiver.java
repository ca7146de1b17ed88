/*
 * Handles push broadcasts by reading the user's PUSH_SET setting and, when push is enabled,
 * turning an arrived UPNS or GCM message into a notification through PushNotificationManager. UPNS
 * messages also log their raw payload and show either a popup dialog or a toast.
 */
package com.telletra.spb_android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telletra.spb_android.notification.PushNotificationManager;

import java.io.UnsupportedEncodingException;

import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.PLog;
import m.client.push.library.common.Logger;

import org.json.JSONException;

public class MessageArrivedReceiver extends BroadcastReceiver {

    /**
     * Static and public, so other code can read the last value seen; it is overwritten on every
     * broadcast received.
     */
    public static String pushSetYn = "Y";


    @Override
    public void onReceive(Context context, Intent intent) {

        pushSetYn = CommonLibUtil.getUserConfigInfomation("PUSH_SET", context);

        PLog.d("PUSHSET", "Push Set Val : [" + pushSetYn + "]");

        // An empty setting counts as enabled, so push is on by default until the user stores
        // another value.
        if("".equals(pushSetYn) ) pushSetYn = "Y";

        if("Y".equals(pushSetYn) ){
            // Action names are matched with the app's package name as a prefix.
            if (intent.getAction().equals(context.getPackageName() + ".UPNS_MESSAGE_ARRIVED")) {
                try {

                    String  originalString  = intent.getExtras().getString("ORIGINAL_PAYLOAD_STRING");
                    byte [] originalBytes   = intent.getExtras().getByteArray("ORIGINAL_PAYLOAD_BYTES");

                    Logger.i("received raw data : " + originalString);
                    // If either payload extra is missing, the resulting NullPointerException is
                    // caught below and only logged.
                    Logger.i("received bytes data : " + new String(originalBytes, "utf-8"));

                    PushNotificationManager.createNotification(context, intent, "UPNS");

                    // 제한된 화면이면 팝업 다이얼로그, 아니면 토스트를 보여준다
                    if(PushNotificationManager.isRestrictedScreen(context))
                        PushNotificationManager.showNotificationPopupDialog(context, intent,"UPNS");
                    else
                        PushNotificationManager.showToast(context, intent, "UPNS");

                } catch (NullPointerException | JSONException | UnsupportedEncodingException e) {
                    Log.e("Err", "예외 발생");
                }

            } else if (intent.getAction().equals(context.getPackageName() + ".GCM_MESSAGE_ARRIVED")) {
                Log.e("===================:", "FCM MESSAGE ARRIVED");

                try {

                    // The GCM path only creates the notification; no dialog or toast is shown.
                    PushNotificationManager.createNotification(context, intent, "GCM");

                } catch (NullPointerException e) {
                    Log.e("Err", "예외 발생");
                }

            }
        }
    }
}
