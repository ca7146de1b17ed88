/*
 * Saves a parsed UPNS payload through DBUtils and posts a system notification for it. When EXT
 * starts with "http", an HttpGetStringThread fetches the text in the background and hands it to a
 * Handler bound to the calling thread's looper. There, a TYPE "R" payload fills %VARn%
 * placeholders from the pipe-separated VAR; otherwise EXT itself is the text. createNotification
 * splits that text on "|": a first field of "0" gives a plain notification, three or more fields
 * give a big-picture notification whose image comes from the third field, and anything else falls
 * back to the plain form. SEQNO is the database key as well as the PendingIntent request code and
 * notification id.
 */
package com.telletra.spb_android.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.telletra.spb_android.PushListActivity;
import com.telletra.spb_android.R;
import com.telletra.spb_android.db.DBUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import m.client.android.library.core.utils.CommonLibUtil;
import m.client.push.library.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UpnsNotifyHelper {
	public static void showNotification(final Context ctx, final JSONObject jsonMsg, final String psId, final String encryptData) throws JSONException{
		Log.w("PUSH", "call showNotification()");
		// SEQNO is required; without it, JSONException reaches the caller before anything is
		// stored.
		final String SEQNO = jsonMsg.getString("SEQNO");
		final String EXT = jsonMsg.has("EXT") ? jsonMsg.getString("EXT") : "";

		// The "http" prefix also matches https. In that case nothing is stored or shown until the
		// fetch reports back through handleMessage.
		if(EXT.startsWith("http")){
			Handler handler = new Handler(){

				@Override
				public void handleMessage(Message msg){
					// A what of 0 is read as a fetched string in obj. Any other value is ignored,
					// so that push is neither stored nor shown.
					if(msg.what == 0){
						String message = (String) msg.obj;
						if(message != null) {
							// Each backslash in the fetched text becomes a slash: "a\b" becomes
							// "a/b".
							message = message.replaceAll("\\\\", "/");

							//************************************************************
							//* 새로고침(R) 처리
            /*
                {"TYPE":"R" , "TEMPLATE":"%VAR1%님의 적립금이 %VAR2%원이 %VAR3%원이 되었습니다." , "VAR":"홍길동|10,000|100,000"}
                {"TEMPLATE":"%VAR1%님의 적립금이 %VAR2%원이 %VAR3%원이 되었습니다." , "VAR":"홍길동|10,000|100,000" ,"EXT":"https://push.example/push_File.html" ,"TYPE":"R" ,"SEQNO":"1"}
                                {"TYPE":"R" , "TEMPLATE":"%VAR1%님의 적립금이 %VAR2%원이 %VAR3%원이 되었습니다." , "VAR":"홍길동|10,000|100,000" ,"EXT":"https://push.example/push_File.html" ,"OPT":"refresh"  ,"SEQNO":"12345678"}

             */

							try{
								// The template is the fetched text, not the payload's TEMPLATE
								// field. Example: VAR "A|10|20" maps %VAR1% to A, %VAR2% to 10 and
								// %VAR3% to 20, and each key is replaced everywhere in the text. A
								// missing VAR throws into the catch below, leaving the text
								// unfilled.
								if(jsonMsg.has("TYPE") && jsonMsg.getString("TYPE").equals("R")){
									String var = jsonMsg.getString("VAR");
									HashMap<String, String> map = new HashMap<>();

									if(var != null){
										// split drops trailing empty strings, so "A||" yields one
										// entry and %VAR2% stays in the text.
										String[] params = var.split("\\|");

										for(int i=0; i<params.length; ++i){
											map.put("%VAR"+(i+1)+"%", params[i]);
										}

										// The map order is unspecified. Each key ends with %, so
										// %VAR1% never matches inside %VAR10%; order matters only
										// if a value itself contains a placeholder.
										for(String key : map.keySet()){
											String value = map.get(key);
											message = message.replace(key, value);
										}
									}
								}
							}catch(JSONException je){
								Log.e("Err", "예외 발생");
							}
							//* 새로고침(R) 처리
							//************************************************************
						}

						// The stored text is the fetched and filled string, which is null if obj
						// was null.
						DBUtils.getDbOpenHelper(ctx).insertPushMSG(SEQNO, jsonMsg.toString(), message, encryptData);
						createNotification(ctx, jsonMsg, psId, encryptData, message);
					}
				}

			};

			// Results come back only through handleMessage above.
			HttpGetStringThread thread = new HttpGetStringThread(handler, EXT);
			thread.start();
		}else{
			// A non-URL EXT is both the stored text and the notification text, for example
			// "0|Hello".
			DBUtils.getDbOpenHelper(ctx).insertPushMSG(SEQNO, jsonMsg.toString(), EXT, encryptData);
			createNotification(ctx, jsonMsg, psId, encryptData, EXT);
		}

	}

	private static void createNotification(Context ctx, JSONObject jsonMsg, String psId, String encryptData, String message){
		Log.w("PUSH", "call createNotification()");
		Log.d("PUSH", "jsonMsg : " + jsonMsg.toString());
		Log.d("PUSH", "encryptData : " + encryptData);
		Log.d("PUSH", "message : " + message);
		Log.d("PUSH", "psid : " + psId);

		ArrayList<String> params = null;
		String strMessage = "";
		String strLinkUrl = "";

		if(message != null){
			String[] items = message.split("\\|");
			params = new ArrayList<>(Arrays.asList(items));
		}

		Log.d("NotificationManager", "[NotificationManager] params size:: " + (params != null ? params.size() : 0));
		//ex)0|텍스트메시지입니다.|EXT
		if(params != null && params.size() > 0){
			try{
				jsonMsg.remove("EXT");
				// The payload's EXT is replaced by the full pipe-separated text. That is the EXT
				// carried in the JSON extra and in the receipt confirmation.
				jsonMsg.put("EXT", message);
				
				if(params.get(0).equals("0")){ //0: default Notification
					Log.d("NotificationManager", "[NotificationManager] defaultNotification: " + message);
					strMessage = params.get(1);
					defaultNotification(ctx, jsonMsg, strMessage, psId, message, encryptData);
				}else if(params.size() > 2) {
					Log.d("NotificationManager", "[NotificationManager] showImageNotification: " + message);
					strMessage = params.get(1);
					strLinkUrl = params.get(2);
					showImageNotification(ctx, jsonMsg, strMessage, strLinkUrl, psId, message);

				}else{ // 정의되지 않은 TYPE이면 default
					Log.d("NotificationManager", "[NotificationManager] defaultNotification UNKNOUWN TYPE:: " + params.get(0));
					strMessage = message;
					defaultNotification(ctx, jsonMsg, strMessage, psId, message, encryptData);
				}

			}catch(JSONException je){
				Log.e("Err", "예외 발생");
			}
		}

	}

	/**
	 * The notification shows the message's text; TITLE comes from the payload's required MESSAGE field.
	 */
	private static void defaultNotification(Context context, JSONObject jsonMsg, String strContentText, String psId, String ext, String encryptData) throws JSONException{
		Log.w("PUSH", "call defaultNotification()");
		String strMessage = jsonMsg.getString("MESSAGE");
		int icon = R.drawable.icon;
		Context mContext = context;
		String appName = mContext.getString(R.string.app_name);
		// 중복메시지 방지(seqno 유니크)
		int seqno = Integer.parseInt(jsonMsg.getString("SEQNO"));
        // The seqno parsed just above must be numeric. Otherwise NumberFormatException escapes,
        // because the caller only catches JSONException. It serves as both request code and
        // notification id.
        Intent messageIntent = new Intent(mContext, PushListActivity.class);
		messageIntent.putExtra("JSON", jsonMsg.toString());
		messageIntent.putExtra("PSID", psId);
		messageIntent.putExtra("TITLE", strMessage);
		messageIntent.putExtra("EXT", ext);
		messageIntent.putExtra("ENCRYPT", encryptData);
		messageIntent.putExtra("PUSH_TYPE", "FCM");
		messageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		// EXT 파라미터 이중 변수사용 (PUSH id)
		String PUSHID = System.currentTimeMillis() + "";
		// The current time in milliseconds becomes a key under which EXT is saved as a runtime
		// variable and in user config. PushListActivity receives that key as PUSHID.
		messageIntent.putExtra("PUSHID", PUSHID);
		CommonLibUtil.setVariable(PUSHID, ext);
		CommonLibUtil.setUserConfigInfomation(PUSHID, ext, context);


		Toast.makeText(context, PUSHID + "/" + ext, Toast.LENGTH_LONG);
        Log.e("==============", "=======123========= " + jsonMsg.toString());

        NotificationManager nManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);


        // This uses the same channel id as the GCM path but asks for IMPORTANCE_HIGH.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String mChannelName = context.getPackageName();

            NotificationChannel notificationChannel =
                    new NotificationChannel("spb2020", mChannelName, NotificationManager.IMPORTANCE_HIGH);

            String mChannelDescription = context.getPackageName();
            notificationChannel.setDescription(mChannelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            long[] vibrate = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
            notificationChannel.setVibrationPattern(vibrate);
            nManager.createNotificationChannel(notificationChannel);
        }


		// Request code seqno keeps one PendingIntent per message; FLAG_UPDATE_CURRENT replaces the
		// extras of an existing one with the same seqno.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				seqno, messageIntent,
				PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // 푸시 수신 확인 전송
        PushManager.getInstance().pushMessageReceiveConfirm(context, jsonMsg.toString());

        // The receipt confirmation above sends the payload with EXT already replaced by the full
        // text.
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(mContext.getApplicationContext(), "spb2020")

                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setSmallIcon(icon)
                .setContentTitle(appName)
                .setContentText(strContentText)
                .setTicker(appName)
                .setSound(soundUri)
        ;

		// The tag "upns" keeps these ids apart from GCM entries; a repeat SEQNO replaces an
		// earlier UPNS notification.
		nManager.notify("upns", seqno, builder.build());
	}



	private static void showImageNotification(final Context ctx, final JSONObject jsonMsg, final String strMessage, final String strLinkUrl, final String psId, final String EXT){
		Log.w("PUSH", "call showImageNotification()");
		final int icon = R.drawable.icon;
		final String title = ctx.getString(R.string.app_name);
		String linkUrl = strLinkUrl;

		if (linkUrl.contains("https")) {
			linkUrl = linkUrl.replaceAll("\\\\", "/");
		}


		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx).build();
		ImageLoader.getInstance().init(config);
		// Only onLoadingComplete is handled, so a failed or cancelled load posts no notification.
		// The message is still in the database, saved earlier by showNotification.
		ImageLoader.getInstance().loadImage(linkUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				notificationWithBigPicture(ctx, jsonMsg, title, strMessage, icon, loadedImage, psId, EXT);
			}

		});


	}



	/**
	 * Unlike the default path, this sets no PUSHID or ENCRYPT extra and sends no receipt
	 * confirmation. The icon and title come in as arguments.
	 */
	private static void notificationWithBigPicture(Context context, JSONObject jsonMsg, String title, String message, int icon, Bitmap bitmap, String psId, String EXT) {
		String appName = title;

		Intent messageIntent = new Intent(context, PushListActivity.class);
		messageIntent.putExtra("JSON", jsonMsg.toString());
		messageIntent.putExtra("PSID", psId);
		messageIntent.putExtra("TITLE", message);
		messageIntent.putExtra("EXT", EXT);
		messageIntent.putExtra("PUSH_TYPE", "FCM");
		messageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		//noti id 중복인해 서버에서 주는 seqno 받아서 사용
		int seqno = 0;
		// A missing or non-numeric SEQNO leaves the id at 0, so all such pushes share request code
		// and notification id 0 and replace each other.
		try {
			seqno = Integer.parseInt(jsonMsg.getString("SEQNO"));
		} catch (NumberFormatException ne) {
			Log.e("Err", "예외 발생");
		} catch (JSONException je) {
			Log.e("Err", "예외 발생");
		}

		PendingIntent contentIntent = PendingIntent.getActivity(context,
				seqno, messageIntent,
				PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// This creates the same spb2020 channel at IMPORTANCE_HIGH, as defaultNotification does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			String mChannelName = context.getPackageName();

			NotificationChannel notificationChannel =
					new NotificationChannel("spb2020", mChannelName, NotificationManager.IMPORTANCE_HIGH);

			String mChannelDescription = context.getPackageName();
			notificationChannel.setDescription(mChannelDescription);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true);
			long[] vibrate = new long[] {100,200,300,400,500,400,300,200,400};
			notificationChannel.setVibrationPattern(vibrate);
			nm.createNotificationChannel(notificationChannel);
		}

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "spb2020")

				.setSmallIcon(icon)
				.setTicker(appName)
				.setContentTitle(appName)
				.setContentText(message)
				.setAutoCancel(true)
		;
		// When expanded, the notification shows the app name as title, the message as summary and
		// the downloaded bitmap.
		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		bigPictureStyle.setBigContentTitle(appName);
		bigPictureStyle.setSummaryText(message);
		bigPictureStyle.bigPicture(bitmap);
		notificationBuilder.setStyle(bigPictureStyle);
		notificationBuilder.setContentIntent(contentIntent);
		// On Android 8.0 and later the channel's sound and vibration settings take precedence over
		// these per-notification defaults.
		notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		notificationBuilder.setSound(soundUri);
		//noti id 중복인해 서버에서 주는 seqno 받아서 사용
		nm.notify("fcm", seqno, notificationBuilder.build());
	}
}
