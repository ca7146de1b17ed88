/*
 * Turns a push message in JSON into a posted Android notification. showNotification reads EXT: if
 * it starts with "http", a GetStringHttpThread fetches content off the calling thread and a
 * Handler fills in %VARn% placeholders before handing it to createNotification; any other value
 * goes there directly. createNotification picks a text, icon or big-picture notification from the
 * first "|" field of EXT, or from EXT parsed as a JSON object, and image loads fall back to text
 * when they fail. The static fields are shared and rewritten on each post, and a non-null
 * NotificationBuilder replaces the built-in layouts through PushManager.customBuilder.
 */
package m.client.push.library.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

import m.client.push.library.PushManager;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpnsNotifyHelper_Basic {

	/**
	 * Reset to the app's icon resource before each post; 0 means none was found, and the built-in
	 * builders then skip setSmallIcon.
	 */
	public static int icon = 0;
	public static String NOTIFICATION_CHANNEL_ID = "";
	public static CharSequence name = "";
	/**
	 * Read later by the posting methods, possibly from a loader or Handler callback, so a second
	 * showNotification before those run changes the builder the first one uses; null selects the
	 * built-in layouts.
	 */
	public static NotificationBuilder notification;

	public static void showNotification(Context context, final JSONObject jsonMsg, String psid, String encryptData, NotificationBuilder notification) throws Exception {

		String ext = "";

		if (jsonMsg.has("EXT")) {
			ext = jsonMsg.getString("EXT");
		}

		// Stored before the asynchronous branch so the callbacks below see this call's builder.
		UpnsNotifyHelper_Basic.notification = notification;
		
		if (ext.startsWith("http")) {
			final String finalExtData = ext;

			// A Handler built without a Looper binds to the calling thread's Looper, so
			// handleMessage runs on the thread that called showNotification, and that thread must
			// have a Looper.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Messages with any other what value are dropped, and nothing is posted for
					// them.
					if (msg.what == 0) {
						String realContent = (String) msg.obj;
						if (realContent != null) {
							realContent = realContent.replaceAll("\\\\", "/");
							try {
								if (jsonMsg.has("TYPE")) {

									String type = jsonMsg.getString("TYPE");
									// If TYPE is "R" but VAR is missing, getString throws; the
									// catch below leaves realContent as fetched, with only the
									// slashes changed.
									if (type.equals("R")) {
										String var = jsonMsg.getString("VAR");
										HashMap<String, String> replacements = new HashMap<String, String>();

										if (var != null) {
											// The i-th "|" field of VAR replaces %VARi%, so VAR
											// "A|3" maps %VAR1% to "A" and %VAR2% to "3". Values
											// are put in literally, so a '$' or '\' stays as it is.
											String[] values = var.split("\\|");
											for (int i = 0; i < values.length; i++) {
												replacements.put("%VAR" + (i + 1) + "%", values[i]);
											}
											Set<String> keys = replacements.keySet();
											for (String key : keys) {
												realContent = realContent.replace(key, replacements.get(key));
											}

										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Empty fetched content falls back to the URL itself. A null realContent
						// reaches createNotification as null, which posts nothing.
						if(Objects.equals(realContent, "")){
							createNotification(context, jsonMsg, psid, encryptData, finalExtData);
						}else{
							createNotification(context, jsonMsg, psid, encryptData, realContent);
						}
					}
				}
			};

			// The fetch runs on its own thread, and its result arrives through the handler above.
			GetStringHttpThread thread = new GetStringHttpThread(handler, ext);
			thread.start();

		} else {
			createNotification(context, jsonMsg, psid, encryptData, ext);
		}
	}

	/**
	 * Writes the resolved EXT back into jsonMsg, then routes it. Text containing "|" is read as
	 * kind|message|url fields, and any other text is tried as a JSON object.
	 */
	private static void createNotification(Context context, final JSONObject jsonMsg, String psid, String encryptData, String ext) {
		String[] params = null;
		ArrayList<String> paramsList = null;
		if (ext != null) {
			params = ext.split("\\|");
			paramsList = new ArrayList<String>(Arrays.asList(params));
		}

		try {
			// Putting a null value removes the key in org.json, so a null ext leaves jsonMsg
			// without EXT.
			jsonMsg.remove("EXT");
			jsonMsg.put("EXT", ext);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A null ext takes this branch with paramsList null and posts nothing.
		if (ext == null || ext.contains("|") == true) {

			if (paramsList != null && paramsList.size() > 0) {
				Log.d("NotificationManager", "[NotificationManager] params size:: " + paramsList.size());
				try {
					jsonMsg.remove("EXT");
					jsonMsg.put("EXT", ext);

					// 이미지 없는 노티(0, 4, 6)
					if (paramsList.get(0).equals("0") || paramsList.get(0).equals("4") || paramsList.get(0).equals("6")) {
						Log.d("NotificationManager", "[NotificationManager] defaultNotification: " + ext);
						defaultNotification(context, jsonMsg, paramsList.get(1), psid, ext, encryptData, null);
					} 
					else if (paramsList.get(0 ).equals("11")) {
						Log.d("NotificationManager", "[NotificationManager] defaultNotification(11): " + ext);
						showIconNotification(context, jsonMsg, paramsList.get(1), psid, ext, encryptData, paramsList.get(2));
					}
					// 이미지 있는 노티
					else if (paramsList.size() > 2) {

						Log.d("NotificationManager", "[NotificationManager] showImageNotification: " + ext);
						String imgUrl = paramsList.get(2);

						// The literal text "null" counts as no image, the same as an empty field.
						if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
							showImageNotification(context, jsonMsg, paramsList.get(1), paramsList.get(2), psid, ext, encryptData);
						} else {
							// 이미지 문제가 생겼다면(이미지 경로가 널이라던지)
							defaultNotification(context, jsonMsg, paramsList.get(1), psid, ext, encryptData, null);
						}

					} else {
						Log.d("NotificationManager", "[NotificationManager] UNKNOUWN TYPE:: " + paramsList.get(0));
						defaultNotification(context, jsonMsg, ext, psid, ext, encryptData, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else {
			// With no "|", plain text such as "Hello" fails to parse and is posted as text, as is
			// a JSON object without imgUrl, since optString returns "" for a missing key.
			try {
				JSONObject extJson = new JSONObject(ext);

				String imgUrl = extJson.optString("imgUrl");
				if (imgUrl == null || imgUrl.isEmpty()) {
					defaultNotification(context, jsonMsg, ext, psid, ext, encryptData, null);
				} else {
					Log.e("upns_message::", extJson.optString("imgUrl"));
					showImageNotification(context, jsonMsg, ext, imgUrl, psid, ext, encryptData);
				}
			} catch (JSONException e) {
				defaultNotification(context, jsonMsg, ext, psid, ext, encryptData, null);
			}
		}

	}

	/**
	 * Loads the URL as a bitmap and posts a text notification with the scaled copy passed as
	 * bigImg, or with null when loading fails.
	 */
	private static void showIconNotification(final Context context, JSONObject jsonMsg, String message, String psid, String ext, String encryptData, String url) {

		if (!url.startsWith("http://")) {
			url = url.replaceAll("http:/", "http://");
		}
		// The shared loader is initialised only on first use here.
		if (ImageLoader.getInstance().isInited() == false) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			ImageLoader.getInstance().init(config);
		}
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				defaultNotification(context, jsonMsg, message, psid, ext, encryptData, null);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				System.out.println("loadedImage.getWidth(): " + loadedImage.getWidth());
				System.out.println("loadedImage.getHeight(): " + loadedImage.getHeight());

				int iconSize = 192;

				// The image is scaled to a 192x192 square without keeping its aspect ratio. The
				// original is recycled because only the scaled copy is passed on, unless it is
				// already 192x192 and so is that copy.
				Bitmap bigIcon = Bitmap.createScaledBitmap(loadedImage, iconSize, iconSize, false);

				if (loadedImage != null && loadedImage != bigIcon)
					loadedImage.recycle();

				defaultNotification(context, jsonMsg, message, psid, ext, encryptData, bigIcon);
			}
		});

	}

	/**
	 * Builds the notification's title from the app label and its text from jsonMsg's MESSAGE. An
	 * empty or non-numeric SEQNO leaves seqno at 0, so such messages share id 0 and replace each
	 * other.
	 */
	private static void defaultNotification(Context context, JSONObject jsonMsg, String message, String psid, String ext, String encryptData, Bitmap bigImg) {

		NOTIFICATION_CHANNEL_ID = context.getPackageName() + "_1";

		String titleNoti = "";
		String titleApp = getAppName(context);

		long seqno = 0;

		try {
			titleNoti = jsonMsg.optString("MESSAGE");
			String seqNoStr = jsonMsg.optString("SEQNO");

			titleApp = getAppName(context);

			if (!seqNoStr.isEmpty()) {
				seqno = Long.parseLong(seqNoStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// If the package lookup fails, the launcher mipmap is tried; getIdentifier returns 0
			// when that is missing too.
			icon = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
		} catch (PackageManager.NameNotFoundException e) {
			icon = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
		}

		Intent popupIntent = setIntent(context);
		popupIntent.putExtra("JSON", jsonMsg.toString());
		popupIntent.putExtra("PSID", psid);
		popupIntent.putExtra("TITLE", titleNoti);
		popupIntent.putExtra("EXT", ext);
		popupIntent.putExtra("ENCRYPT", encryptData);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		name = getAppName(context);

		// Folds the 64-bit SEQNO into an int by XOR of its halves: 5 stays 5, while 4294967297
		// (high 1, low 1) becomes 0. It serves as both the notification id under tag "upns" and
		// the PendingIntent request code.
		int messageId = (int) (seqno ^ (seqno >>> 32));

		// FLAG_UPDATE_CURRENT keeps an existing PendingIntent with the same request code and
		// replaces its extras with these.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, messageId, popupIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// The channel is created on every post; creating one with an id that already exists
		// updates only its name and description.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String description = context.getPackageName();
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
			mChannel.setDescription(description);
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			mChannel.enableVibration(true);
			notificationManager.createNotificationChannel(mChannel);
		}

		// Both branches post the same custom notification; when the builder carries a channel, it
		// is only registered first on API 26 and later.
		if(notification != null) {
			if(notification.mChannel != null) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					notificationManager.createNotificationChannel(notification.mChannel);
				}
				notificationManager.notify("upns", messageId, PushManager.customBuilder(context, notification, pendingNotificationIntent,icon));
			}else{
				notificationManager.notify("upns", messageId, PushManager.customBuilder(context, notification, pendingNotificationIntent,icon));
			}

		} else {

			// The channel id is ignored below API 26, where the priority and sound set here take
			// effect instead.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), NOTIFICATION_CHANNEL_ID).setAutoCancel(true).setContentIntent(pendingNotificationIntent).setContentTitle(titleApp).setContentText(titleNoti).setStyle(new NotificationCompat.BigTextStyle().bigText(titleNoti).setBigContentTitle(titleApp)).setSound(alarmSound).setPriority(NotificationCompat.PRIORITY_HIGH);

			if (icon != 0)
				builder.setSmallIcon(icon);

			notificationManager.notify("upns", messageId, builder.build());
		}

	}

	/**
	 * Loads the image asynchronously and posts a big-picture notification; the loader is
	 * initialised on every call, unlike in showIconNotification.
	 */
	private static void showImageNotification(final Context context, final JSONObject jsonMsg, final String message, String imageUrl, final String psid, final String ext, final String encryptData) {
		try {

			icon = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
		} catch (PackageManager.NameNotFoundException e) {
			icon = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
		}

		String title = getAppName(context);
		// Backslashes become slashes only when the URL contains "https", and a plain http URL
		// keeps them.
		if (imageUrl.contains("https")) {
			imageUrl = imageUrl.replaceAll("\\\\", "/");
		}

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
		ImageLoader.getInstance().init(config);

		ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A failed image load still posts the text notification, without the picture. A
				// cancelled load posts nothing.
				defaultNotification(context, jsonMsg, message, psid, ext, encryptData, null);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// title is the app label read before the load started.
				notificationWithBigPicture(context, jsonMsg, title, message, icon, loadedImage, psid, ext, encryptData);
			}
		});
	}

	/**
	 * The message becomes both the collapsed text and the expanded summary under the app-label
	 * title.
	 */
	private static void notificationWithBigPicture(Context context, JSONObject jsonMsg, String title, String message, int icon, Bitmap bitmap, String psid, String ext, String encryptData) {
		Intent popupIntent = setIntent(context);
		popupIntent.putExtra("JSON", jsonMsg.toString());
		popupIntent.putExtra("PSID", psid);
		popupIntent.putExtra("TITLE", message);
		popupIntent.putExtra("EXT", ext);
		popupIntent.putExtra("ENCRYPT", encryptData);

		NOTIFICATION_CHANNEL_ID = context.getPackageName() + "_1";
		name = getAppName(context);

		long seqno = 0;
		try {
			// A missing SEQNO throws JSONException and a non-numeric one NumberFormatException;
			// both leave seqno at 0.
			seqno = Long.parseLong(jsonMsg.getString("SEQNO"));
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String description = context.getPackageName();
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
			mChannel.setDescription(description);
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			mChannel.enableVibration(true);
			notificationManager.createNotificationChannel(mChannel);
		}

		int messageId = (int) (seqno ^ (seqno >>> 32));

		// Unlike defaultNotification, FLAG_CANCEL_CURRENT discards any earlier PendingIntent with
		// this request code and makes a new one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, messageId, popupIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		if(notification != null) {
			if(notification.mChannel != null) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					notificationManager.createNotificationChannel(notification.mChannel);
				}
				notificationManager.notify("upns", messageId, PushManager.customBuilder(context, notification, pendingIntent,icon));
			}else{
				notificationManager.notify("upns", messageId, PushManager.customBuilder(context, notification, pendingIntent,icon));
			}

		} else {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID).setContentTitle(title).setContentText(message).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH).setChannelId(NOTIFICATION_CHANNEL_ID);

			NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
			style.setBigContentTitle(title);
			style.setSummaryText(message);
			style.bigPicture(bitmap);
			mBuilder.setStyle(style);

			mBuilder.setContentIntent(pendingIntent);
			// Vibration comes from the defaults and sound from the system notification tone; both
			// apply below API 26, where channels do not.
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
			mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

			if (icon != 0) {
				mBuilder.setSmallIcon(icon);
			}

			notificationManager.notify("upns", messageId, mBuilder.build());
		}
	}

	/**
	 * Returns the app's label, or "" when the package cannot be found.
	 */
	public static String getAppName(Context mApplicationContext) {
		String appName = "";
		try {
			PackageManager packageManager = mApplicationContext.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getPackageInfo(mApplicationContext.getPackageName(), 0).applicationInfo;
			appName = applicationInfo.loadLabel(packageManager) + "";
		} catch (PackageManager.NameNotFoundException e) {
		}

		return appName;
	}

	/**
	 * Targets PushMessageManager_basic if that class is on the classpath, and the app's launch
	 * intent otherwise. Every notification in this class opens this intent with the push extras
	 * added by the caller.
	 */
	public static Intent setIntent(Context context) {
		Intent intent = null;

		boolean push_status = PushUtils.isRunningPushApps(context);

		PackageManager pm = context.getPackageManager();

		try {
			Class<?> pushActivity = Class.forName("m.client.library.plugin.push.PushMessageManager_basic");
			intent = new Intent(context, pushActivity);
		} catch (Exception e) {
			intent = pm.getLaunchIntentForPackage(context.getPackageName());
			Log.d("setIntent::", "ClassNotFound");
		}
		intent.putExtra("PUSH_TYPE", "UPNS");
		// Records whether PushUtils.isRunningPushApps reported true at posting time, not when the
		// user taps.
		intent.putExtra("PUSH_STATUS", push_status == true ? "ACTIVE" : "BACKGROUND");
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an activity,
		// and CLEAR_TOP brings back an existing instance instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

}
