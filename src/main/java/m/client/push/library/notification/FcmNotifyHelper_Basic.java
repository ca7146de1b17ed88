/*
 * Turns a parsed FCM push payload into a system notification. showNotification reads mps.ext; when
 * it starts with http, the text is fetched on a GetStringHttpThread and the handler fills %VARn%
 * placeholders before passing the result on, otherwise the text goes straight to
 * createNotification. createNotification splits the ext text on '|' or parses it as JSON to choose
 * a plain-text, large-icon or big-picture notification; the image paths load bitmaps through the
 * shared ImageLoader and fall back to the plain-text notification when loading fails. The static
 * fields notification, icon, NOTIFICATION_CHANNEL_ID and name are written during one call and read
 * by later steps, so all messages share them.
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
import java.util.List;
import java.util.Map;
import java.util.Objects;

import m.client.push.library.PushManager;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmNotifyHelper_Basic {

    /**
     * Channel display name, overwritten with the app label before each channel is created.
     */
    public static CharSequence name = "";
    /**
     * Reset to the package name on every post, so every notification from this class uses that one
     * channel id.
     */
    public static String NOTIFICATION_CHANNEL_ID = "";
    /**
     * Small-icon resource id, set by defaultNotification and showImageNotification; 0 means none
     * was resolved, and the small icon is then left unset.
     */
    public static int icon;

    /**
     * Optional custom builder passed to showNotification. When it is non-null, both posting paths
     * hand it to PushManager.customBuilder instead of building the notification here. Because it
     * is static, an image load still in progress posts with the builder of the latest caller.
     */
    public static NotificationBuilder notification;

    /**
     * When ext starts with http, the calling thread needs a Looper, because the Handler created
     * here binds to it and handleMessage runs there.
     */
    public static void showNotification(Context context, JSONObject jsonMsg, String psid, String encryptData, NotificationBuilder notification) throws Exception {
        JSONObject mps = null;
        if (jsonMsg.has("mps")) {
            mps = jsonMsg.optJSONObject("mps");
        }
        String extData = "";
        // A missing mps or ext leaves extData empty, and it goes straight to createNotification.
        if (mps != null && mps.has("ext"))
            extData = mps.getString("ext");

        // Stored before any asynchronous work so the later posting step, possibly in a callback,
        // reads this builder.
        FcmNotifyHelper_Basic.notification = notification;
        // Any value starting with http, https included, is treated as a URL whose fetched text
        // replaces the ext text.
        if (extData.startsWith("http")) {
            final String finalExtData = extData;
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only what 0 is handled; any other message posts nothing.
                    if (msg.what == 0) {
                        String resultData = (String) msg.obj;
                        if (resultData != null) {
                            // Each backslash in the fetched text becomes a forward slash.
                            resultData = resultData.replaceAll("\\\\", "/");
                            try {
                                // For TYPE R, the pipe-separated VAR fields fill placeholders by
                                // position. For example, VAR "A|42" maps %VAR1% to A and %VAR2% to
                                // 42, so "Hi %VAR1%, #%VAR2%" becomes "Hi A, #42". A missing VAR
                                // throws a JSONException, which is logged and leaves the text
                                // unsubstituted.
                                if (jsonMsg.has("TYPE") && jsonMsg.getString("TYPE").equals("R")) {
                                    String vars = jsonMsg.getString("VAR");
                                    Map<String, String> mapVar = new HashMap<String, String>();
                                    if (vars != null) {
                                        String[] varArr = vars.split("\\|");
                                        for (int n = 0; n < varArr.length; n++)
                                            mapVar.put("%VAR" + (n + 1) + "%", varArr[n]);

                                        for (String mapKey : mapVar.keySet()) {
                                            resultData = resultData.replace(mapKey, mapVar.get(mapKey));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // An empty fetch result falls back to the URL itself as ext. A null result
                        // reaches createNotification as null, which posts nothing.
                        if (Objects.equals(resultData, ""))
                            createNotification(context, jsonMsg, psid, encryptData, finalExtData);
                        else
                            createNotification(context, jsonMsg, psid, encryptData, resultData);
                    }
                }
            };
            // The handler and the URL go to the fetch thread, and showNotification returns right
            // after start, before any notification is posted.
            GetStringHttpThread thread = new GetStringHttpThread(handler, extData);
            thread.start();
        } else
            createNotification(context, jsonMsg, psid, encryptData, extData);
    }

    /**
     * Chooses the notification kind from the ext text. It writes that text back into the message
     * under EXT, and under mps.ext on the pipe path, so the intent's JSON extra carries the final
     * ext.
     */
    private static void createNotification(Context context, JSONObject jsonMsg, String psid, String encryptData, String extData) {
        List<String> params = null;
        if (extData != null) {
            // split drops trailing empty fields, so "0|Hello|" yields two entries.
            String[] paramArr = extData.split("\\|");
            params = new ArrayList<>(Arrays.asList(paramArr));
        }

        try {
            jsonMsg.remove("EXT");
            jsonMsg.put("EXT", extData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Pipe-separated text takes the field path; anything else is tried as JSON. A null ext
        // enters here but has no params, so nothing is posted.
        if (extData == null || extData.contains("|")) {
            if (params != null && params.size() > 0) {
                Log.d("NotificationManager", "[NotificationManager] params size:: " + params.size());

                try {
                    JSONObject mps = jsonMsg.getJSONObject("mps");
                    mps.remove("ext");
                    mps.put("ext", extData);
                    jsonMsg.put("mps", mps);

                    // Field 0 selects the kind and field 1 is the message. For example,
                    // "2|Hello|<image url>" has three fields and a kind not listed here, so it
                    // goes to showImageNotification, while "0|Hello" posts plain text.
                    if (params.get(0).equals("0") || params.get(0).equals("4") || params.get(0).equals("6")) {
                        Log.d("NotificationManager", "[NotificationManager] defaultNotification(0 or 4 or 6): " + extData);
                        defaultNotification(context, jsonMsg, params.get(1), psid, extData, encryptData, null);
                    } else if (params.get(0).equals("11")) {
                        Log.d("NotificationManager", "[NotificationManager] defaultNotification(11): " + extData);
                        // Kind 11 needs a third field holding the large-icon URL.
                        showIconNotification(context, jsonMsg, params.get(1), psid, extData, encryptData, params.get(2));
                    } else {
                        if (params.size() > 2) {
                            Log.d("NotificationManager", "[NotificationManager] showImageNotification(2 or 3): " + extData);
                            String strImageUrl = params.get(2);
                            // A blank image field or the literal text null falls back to plain
                            // text.
                            if (!TextUtils.isEmpty(strImageUrl) && !"null".equals(strImageUrl))
                                showImageNotification(context, jsonMsg, params.get(1), params.get(2), psid, extData, encryptData);
                            else
                                defaultNotification(context, jsonMsg, params.get(1), psid, extData, encryptData, null);
                        } else {
                            Log.d("NotificationManager", "[NotificationManager] UNKNOUWN TYPE:: " + params.get(0));
                            // Text with two fields and an unknown kind posts the whole ext string
                            // as the message.
                            defaultNotification(context, jsonMsg, extData, psid, extData, encryptData, null);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in this block, such as a message without mps or too few fields
                    // for the kind, is logged, and no notification is posted.
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // JSON ext with a non-empty imgUrl posts a big picture. A JSON object without
                // imgUrl, or text that is not JSON, posts the ext string itself as the message.
                JSONObject jsonTemp = new JSONObject(extData);
                String imgUrl = jsonTemp.getString("imgUrl");
                if (imgUrl != null && !(imgUrl.isEmpty())) {
                    Log.e("fcm_message::", jsonTemp.optString("imgUrl"));
                    showImageNotification(context, jsonMsg, extData, imgUrl, psid, extData, encryptData);
                } else
                    defaultNotification(context, jsonMsg, extData, psid, extData, encryptData, null);
            } catch (JSONException e) {
                defaultNotification(context, jsonMsg, extData, psid, extData, encryptData, null);
            }
        }

    }

    /**
     * Loads imgUrl as a large icon and posts through defaultNotification either way: with the
     * scaled bitmap on success, or with none on failure. The ImageLoader is initialised only when
     * it has not been initialised yet.
     */
    private static void showIconNotification(Context context, JSONObject jsonMsg, String strMessage, String psid,
                                             String pushExtra, String encryptData, String imgUrl) {
        if (!(imgUrl.startsWith("http://"))) {
            imgUrl = imgUrl.replaceAll("http:/", "http://");
        }
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(config);
        }
        ImageLoader.getInstance().loadImage(imgUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                defaultNotification(context, jsonMsg, strMessage, psid, pushExtra, encryptData, null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                System.out.println("loadedImage.getWidth(): " + loadedImage.getWidth());
                System.out.println("loadedImage.getHeight(): " + loadedImage.getHeight());

                // The large icon is scaled to 192x192 px. Only the scaled copy is used afterwards,
                // so the source bitmap is recycled, unless it is already 192x192 and so is that copy.
                Bitmap bigIcon = Bitmap.createScaledBitmap(loadedImage, 192, 192, false);

                if (loadedImage != null && loadedImage != bigIcon) {
                    loadedImage.recycle();
                }

                defaultNotification(context, jsonMsg, strMessage, psid, pushExtra, encryptData, bigIcon);
            }
        });
    }

    /**
     * Returns the app's label, or an empty string when the package lookup fails. It serves as the
     * default title and as the channel name.
     */
    public static String getAppName(Context context) {
        String strApp = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo;
            applicationInfo = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo;

            strApp = "" + applicationInfo.loadLabel(packageManager);
        } catch (final PackageManager.NameNotFoundException e) {

        }
        return strApp;
    }

    /**
     * Posts a text notification whose title and body come from aps.alert. It is tagged "fcm" and
     * numbered from mps.seqno, so a message with the same seqno replaces the earlier one on
     * screen. A tap opens the intent from setIntent_fcm, which carries the whole message and its
     * ext.
     */
    private static void defaultNotification(Context context, JSONObject jsonMsg, String strMessage, String psid,
                                            String pushExtra, String encryptData, Bitmap bigIcon) {
        NOTIFICATION_CHANNEL_ID = context.getPackageName();

        String body = "";
        String alert = "";
        String title = getAppName(context);

        long seq = 0;

        try {
            JSONObject aps = jsonMsg.getJSONObject("aps");
            JSONObject mps = jsonMsg.getJSONObject("mps");

            try {
                // aps.alert may be an object with title and body. When it is a string instead,
                // that string may itself be JSON text holding both; otherwise the string becomes
                // the body.
                JSONObject alertObj = aps.getJSONObject("alert");
                title = alertObj.getString("title");
                body = alertObj.optString("body");
            } catch (JSONException e) {
                alert = aps.optString("alert");
                try {
                    // alert이 { } string으로 장문일시 분리 처리 (장문일 경우 alert에 title, body 모두 담김)
                    JSONObject alertSplit = new JSONObject(alert);
                    title = alertSplit.optString("title", title);
                    body = alertSplit.optString("body");
                } catch (JSONException e1) {
                }
            }

            // A string alert that is not JSON, or JSON without a body, leaves body empty here, so
            // the raw alert text is shown.
            if (TextUtils.isEmpty(body))
                body = alert;

            // A missing or non-numeric seqno leaves seq at 0.
            try {
                seq = Long.parseLong(mps.optString("seqno"));
            } catch (final NumberFormatException ex) {
                ex.printStackTrace();
            }

            try {
                if (TextUtils.isEmpty(body))
                    body = alert;
                try {
                    // The app's own icon is preferred. The ic_launcher mipmap is looked up only if
                    // the application info cannot be read, and getIdentifier returns 0 when that
                    // resource is absent.
                    icon = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
                } catch (final PackageManager.NameNotFoundException e) {
                    icon = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // fall back to the plain alert text
            body = alert;
            // If aps itself is missing, alert is still empty, so the notification shows the app
            // name as title and no body.
            e.printStackTrace();
        }

        Intent intent = FcmNotifyHelper_Basic.setIntent_fcm(context);

        intent.putExtra("JSON", jsonMsg.toString());
        intent.putExtra("PSID", psid);
        intent.putExtra("TITLE", title);
        intent.putExtra("BODY", body);
        intent.putExtra("EXT", pushExtra);
        intent.putExtra("ENCRYPT", encryptData);

        NotificationManager manager;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        name = getAppName(context);

        // Folds the 64-bit seqno into an int by XOR of its two halves. Seqno 5 gives 5, and
        // 4294967297 (2^32 + 1) gives 0, the same id as a missing seqno.
        int nid = (int) (seq ^ (seq >>> 32));
        // nid as the request code keeps a separate PendingIntent per seqno. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one with the same seqno.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Android 8.0 and later need a channel before posting; its id is the package name and its
        // name is the app label.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            mChannel.setDescription(context.getPackageName());
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            manager.createNotificationChannel(mChannel);
        }
        // With a custom builder set, its optional channel is registered too, and the notification
        // comes from PushManager.customBuilder with the same intent and icon; both branches post
        // it the same way.
        if (FcmNotifyHelper_Basic.notification != null) {
            if (FcmNotifyHelper_Basic.notification.mChannel != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(notification.mChannel);
                }
                manager.notify("fcm", nid, PushManager.customBuilder(context, notification, pendingIntent, icon));
            } else {
                manager.notify("fcm", nid, PushManager.customBuilder(context, notification, pendingIntent, icon));
            }
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setAutoCancel(true)            // 알림창을 클릭하거나 모두 지우기할 경우 알림창을 없애줌
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(body)           // 메시지 설정
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body).setBigContentTitle(title))
                    .setTicker(title)
                    .setSound(soundUri)
                    .setPriority(Notification.PRIORITY_HIGH);

            // A zero icon leaves the small icon unset.
            if (icon != 0)
                builder.setSmallIcon(icon);

            manager.notify("fcm", nid, builder.build());
        }
    }

    /**
     * Resolves the small icon and the title, then loads imgSrc and posts a big-picture
     * notification, or the plain-text one if loading fails. Unlike showIconNotification, this
     * method initialises the ImageLoader on every call.
     */
    private static void showImageNotification(final Context ctx, final JSONObject jsonMsg, final String strMessage,
                                              String imgSrc, final String psid, final String pushExtra, final String encryptData) {
        try {
            icon = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0).icon;
        } catch (final PackageManager.NameNotFoundException e) {
            icon = ctx.getResources().getIdentifier("ic_launcher", "mipmap", ctx.getPackageName());
        }

        final String title = getAppName(ctx);

        // Backslashes become forward slashes only in sources containing https.
        if (imgSrc.contains("https"))
            imgSrc = imgSrc.replaceAll("\\\\", "/");

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
                .build();
        ImageLoader.getInstance().init(config);

        ImageLoader.getInstance().loadImage(imgSrc, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed image load still posts the text notification, without the picture.
                defaultNotification(ctx, jsonMsg, strMessage, psid, pushExtra, encryptData, null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The title passed here is the app label; notificationWithBigPicture may replace
                // it with one taken from the alert.
                notificationWithBigPicture(ctx, jsonMsg, title, strMessage, icon, loadedImage, psid, pushExtra, encryptData);
            }
        });
    }

    /**
     * Posts a big-picture notification built from aps.alert and the loaded bitmap. It uses the
     * same "fcm" tag and seqno-derived id as defaultNotification, so the two kinds replace each
     * other for one seqno.
     */
    private static void notificationWithBigPicture(Context ctx, JSONObject jsonMsg,
                                                   String title, String strMessage, int iconResource, Bitmap bitmap, String psid, String pushExtra, String encryptData) {
        String alert = "";
        String body = "";

        JSONObject aps = jsonMsg.optJSONObject("aps");
        // optString turns an object alert into its JSON text, so an object alert and a JSON-string
        // alert are both parsed below. A plain string fails to parse, which keeps the passed title
        // and uses the whole alert as the text.
        alert = aps.optString("alert");

        try {
            JSONObject alertSplit = new JSONObject(alert);
            title = alertSplit.optString("title", getAppName(ctx));
            body = alertSplit.optString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A non-empty body replaces the alert text used for BODY, the content text and the
        // summary.
        if (!TextUtils.isEmpty(body))
            alert = body;

        Intent intent = FcmNotifyHelper_Basic.setIntent_fcm(ctx);
        intent.putExtra("JSON", jsonMsg.toString());
        intent.putExtra("PSID", psid);
        intent.putExtra("TITLE", title);
        intent.putExtra("BODY", alert);
        intent.putExtra("EXT", pushExtra);
        intent.putExtra("ENCRYPT", encryptData);

        NOTIFICATION_CHANNEL_ID = ctx.getPackageName();
        name = getAppName(ctx);

        NotificationManager manager;
        manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            mChannel.setDescription(ctx.getPackageName());
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            manager.createNotificationChannel(mChannel);
        }

        JSONObject mps = jsonMsg.optJSONObject("mps");

        long seq = 0;
        try {
            seq = Long.parseLong(mps.optString("seqno"));
        } catch (final NumberFormatException ex) {
            ex.printStackTrace();
        }
        // Same folding as in defaultNotification; a missing or non-numeric seqno gives id 0.
        int nid = (int) (seq ^ (seq >>> 32));

        // FLAG_CANCEL_CURRENT discards an earlier PendingIntent with the same request code, so a
        // tap carries this message's extras.
        PendingIntent pIntent = PendingIntent.getActivity(ctx, nid,
                intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (FcmNotifyHelper_Basic.notification != null) {
            if (FcmNotifyHelper_Basic.notification.mChannel != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(FcmNotifyHelper_Basic.notification.mChannel);
                }
                manager.notify("fcm", nid, PushManager.customBuilder(ctx, FcmNotifyHelper_Basic.notification, pIntent, iconResource));
            } else {
                manager.notify("fcm", nid, PushManager.customBuilder(ctx, FcmNotifyHelper_Basic.notification, pIntent, iconResource));
            }
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID)
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(alert)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setChannelId(NOTIFICATION_CHANNEL_ID);

            // Style
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.setBigContentTitle(title);
            style.setSummaryText(alert);
            style.bigPicture(bitmap);
            builder.setStyle(style);
            builder.setContentIntent(pIntent);
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(soundUri);

            if (iconResource != 0)
                builder.setSmallIcon(iconResource);

            manager.notify("fcm", nid, builder.build());
        }
    }

    /**
     * Builds the tap intent from the PushMessageManager_basic class when that class can be loaded
     * by name, and from the app's launch intent otherwise. PUSH_STATUS is ACTIVE when
     * PushUtils.isRunningPushApps returns true at build time, and BACKGROUND otherwise.
     */
    public static Intent setIntent_fcm(Context context) {
        boolean isRunningPushApps = PushUtils.isRunningPushApps(context);
        Intent intent = null;
        PackageManager pm = context.getPackageManager();

        String PUSH_MANAGER = "m.client.library.plugin.push.PushMessageManager";

        try {
            Class<?> clazzPushMessageManager = Class.forName(PUSH_MANAGER + "_basic");

            intent = new Intent(context, clazzPushMessageManager);
        } catch (Exception e) {
            // Any failure to load the class or create the intent falls back to the launcher
            // activity.
            intent = pm.getLaunchIntentForPackage(context.getPackageName());

            Log.d("exeption::", e.toString());
        }

        intent.putExtra("PUSH_TYPE", "FCM");
        intent.putExtra("PUSH_STATUS", isRunningPushApps ? "ACTIVE" : "BACKGROUND");

        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP brings an
        // existing instance forward and drops the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }
}
