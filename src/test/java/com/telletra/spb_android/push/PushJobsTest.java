/*
 * Sends push messages through PushService, or hands them straight to the push library, then checks
 * what the app does with them. It looks at what the notification manager posted, the rows in the
 * push table, what the server's push handler was told and which activities a tap or popup starts.
 * Before each test a server is started and a push handler registered over a temp folder that
 * serves images and ext files. The server URL is stored in the "push_library" preferences so the
 * app's push-server calls reach it. Much of the work runs on other threads and the main looper, so
 * await polls until a condition holds.
 */
package com.telletra.spb_android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telletra.spb_android.AppStart;
import com.telletra.spb_android.BaseActivity;
import com.telletra.spb_android.CJDaumMapActivity;
import com.telletra.spb_android.PushDetailActivity;
import com.telletra.spb_android.PushListActivity;
import com.telletra.spb_android.PushMessageActivity;
import com.telletra.spb_android.R;
import com.telletra.spb_android.ShowPushPopup;
import com.telletra.spb_android.Startup;
import com.telletra.spb_android.db.DBUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import m.client.android.library.core.utils.CommonLibUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.push.PushService;
import standin.server.AppServer;
import standin.server.PushHandler;

/** Push messages sent through the push-service stand-in, as the app receives, shows, lists and routes them. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private AppServer server;
    /**
     * Its received and read collections record the seqnos the app confirmed to the server as
     * received and as read.
     */
    private PushHandler push;
    private Application app;
    private NotificationManager notifications;
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0);
        push = PushHandler.register(server, data.getRoot());
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL is in place before any message is sent.
        app.getSharedPreferences("push_library", Context.MODE_PRIVATE).edit()
                .putString("PUSH_SERVER_URL", server.baseUrl()).commit();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, idling the main looper each time; the
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A URL as the push server's JSON encoder writes it, with its slashes escaped. */
    private String url(String path) {
        return (server.baseUrl() + path).replace("/", "\\/");
    }

    private String upns(String seqno, String message, String ext) {
        // EXT is pipe-separated; in these tests its first field is 0 for text or 1 for text with
        // an image URL in the third field.
        return "{\"SEQNO\":\"" + seqno + "\",\"MESSAGE\":\"" + message + "\",\"EXT\":\"" + ext + "\"}";
    }

    private Notification posted(String tag, int id) throws InterruptedException {
        // Notifications are looked up by tag and by an id the tests expect to equal the message's
        // seqno.
        await(() -> shadowOf(notifications).getNotification(tag, id) != null);
        return shadowOf(notifications).getNotification(tag, id);
    }

    private static String text(Notification notification) {
        // String.valueOf turns missing text into "null", so the assert reports a mismatch instead
        // of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private int rows() {
        // The cursor is closed by try-with-resources; the count is every stored push message.
        try (Cursor cursor = DBUtils.getDbOpenHelper(app).getPushAppMassageALL()) {
            return cursor.getCount();
        }
    }

    @Test
    public void plainTextMessageIsShownStoredAndConfirmed() throws Exception {
        PushService.sendUpns(app, upns("101", "공지", "0|자전거 반납 완료|"), "ps-1");

        // A UPNS text message is posted with tag "upns" and id SEQNO 101, and its text is EXT's
        // second field.
        Notification notification = posted("upns", 101);
        assertEquals("spb2020", notification.getChannelId());
        assertEquals("자전거 반납 완료", text(notification));
        assertEquals(1, rows());
        // Receipt is confirmed to the server in the background, so it is awaited.
        await(() -> push.received.contains("101"));
    }

    @Test
    public void textWithImageUrlGivesABigPicture() throws Exception {
        BufferedImage picture = new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, 0xff0000);
        // A 5×3 image with a red top-left pixel, served as /push/image/bike.png.
        ImageIO.write(picture, "png", new File(data.getRoot(), "bike.png"));
        // The message with the missing picture is sent first, so seeing 102 posted does not prove
        // 106 was handled.
        PushService.sendUpns(app, upns("106", "이벤트", "1|없는 그림|" + url("/push/image/none.png")), "ps-1");
        PushService.sendUpns(app, upns("102", "이벤트", "1|새 자전거|" + url("/push/image/bike.png")), "ps-1");

        // Image messages sent through UPNS are posted with tag "fcm".
        Notification notification = posted("fcm", 102);
        assertEquals("새 자전거", text(notification));
        Bitmap shown = (Bitmap) notification.extras.get(Notification.EXTRA_PICTURE);
        assertEquals(5, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(0, 0));
        // A picture the server doesn't have shows no notification.
        await(() -> server.received().stream().anyMatch(request -> request.path.endsWith("/none.png")));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification("fcm", 106));
    }

    @Test
    public void extFromUrlIsFetchedAndFilled() throws Exception {
        // EXT is a URL to a template file; with TYPE R, VAR's three pipe-separated values fill its
        // slots in order.
        String json = "{\"SEQNO\":\"103\",\"MESSAGE\":\"적립\",\"TYPE\":\"R\",\"VAR\":\"홍길동|10,000|$100\","
                + "\"EXT\":\"" + url("/push/ext/push_File.html") + "\"}";
        PushService.sendUpns(app, json, "ps-1");

        // The "$100" value goes into the text unchanged.
        assertEquals("홍길동님의 적립금이 10,000원에서 $100원이 되었습니다.", text(posted("upns", 103)));
    }

    @Test
    public void anEscapedQuoteOrALinkWithPlainSlashesIsShown() throws Exception {
        // The JSON carries escaped quotes, and the shown text has them as plain quote marks.
        PushService.sendUpns(app, upns("108", "공지", "0|\\\"따릉이\\\" 반납 완료|"), "ps-1");
        assertEquals("\"따릉이\" 반납 완료", text(posted("upns", 108)));

        // The EXT URL here keeps plain slashes and is still fetched and filled.
        String json = "{\"SEQNO\":\"109\",\"MESSAGE\":\"적립\",\"TYPE\":\"R\",\"VAR\":\"홍길동|1|2\","
                + "\"EXT\":\"" + server.baseUrl() + "/push/ext/push_File.html\"}";
        PushService.sendUpns(app, json, "ps-1");
        assertEquals("홍길동님의 적립금이 1원에서 2원이 되었습니다.", text(posted("upns", 109)));
    }

    @Test
    public void gcmMessageIsShownStoredAndOverTheWebScreenInADialog() throws Exception {
        BaseActivity host = AppStart.webHost(null);
        // The map activity is opened over the web screen so the test can check that the message
        // also appears there as a dialog.
        AppStart.page(host, "exWNGoDaumMapAct", "37.57", "126.98", "[]"); // the customer map open over the web screen
        Robolectric.buildActivity(CJDaumMapActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        PushService.sendGcm(app, "{\"aps\":{\"alert\":\"대여 시간이 10분 남았습니다\"},\"mps\":{\"seqno\":\"201\"}}", "ps-2");

        // GCM messages are posted with tag "gcm" and the id from mps.seqno.
        Notification notification = posted("gcm", 201);
        assertEquals("spb2020", notification.getChannelId());
        assertEquals("대여 시간이 10분 남았습니다", text(notification));
        assertEquals(1, rows());
        assertEquals("대여 시간이 10분 남았습니다", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg)).getText().toString());
    }

    @Test
    public void listShowsNewestFirstThenDetailDeletes() throws Exception {
        PushService.sendUpns(app, upns("104", "첫째", "0|먼저 온 메시지|"), "ps-1");
        PushService.sendGcm(app, "{\"aps\":{\"alert\":\"나중에 온 메시지\"},\"mps\":{\"seqno\":\"202\"}}", "ps-2");
        // Only the later message is waited for before the list is opened.
        posted("gcm", 202);

        PushListActivity list = Robolectric.buildActivity(PushListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        // Newest first: position 0 is the later GCM message and position 1 the earlier UPNS one.
        assertEquals(2, listView.getAdapter().getCount());
        listView.performItemClick(null, 1, 0);
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals("먼저 온 메시지", detailIntent.getStringExtra("message"));
        assertEquals("첫째", detailIntent.getStringExtra("title"));
        listView.performItemClick(null, 0, 0);
        assertEquals("나중에 온 메시지", shadowOf(list).getNextStartedActivity().getStringExtra("message"));

        PushDetailActivity detail = Robolectric.buildActivity(PushDetailActivity.class, detailIntent).setup().get();
        assertEquals("먼저 온 메시지", ((TextView) detail.findViewById(R.id.text_detail_message)).getText().toString());
        // Delete asks for confirmation; OK removes the row, finishes the detail screen and leaves
        // PushListActivity.init at 0.
        detail.findViewById(R.id.text_detail_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(1, rows());
        assertEquals(0, PushListActivity.init);
    }

    @Test
    public void emptyListSaysSoAndGoesBackToStartup() {
        // init is static, so it is set right before the list is built and carries over between
        // tests.
        PushListActivity.init = 1;
        PushListActivity list = Robolectric.buildActivity(PushListActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("알림함에 내용이 없습니다.", ((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        // Idling lets the OK click's work run before the start screen is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Startup.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockScreenPopupShowsTheFetchedMessageAndRoutes() throws Exception {
        // With the keyguard reporting restricted input, the message starts ShowPushPopup from the
        // application context.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        String json = "{\"SEQNO\":\"105\",\"MESSAGE\":\"적립 안내\",\"TYPE\":\"R\",\"VAR\":\"김철수|1|2\","
                + "\"EXT\":\"" + url("/push/ext/push_File.html") + "\"}";
        PushService.sendUpns(app, json, "ps-1");
        shadowOf(Looper.getMainLooper()).idle();
        Intent popupIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowPushPopup.class.getName(), popupIntent.getComponent().getClassName());
        // The popup gets the raw MESSAGE as its title; the filled EXT text arrives later.
        assertEquals("적립 안내", popupIntent.getStringExtra("TITLE"));

        ShowPushPopup popup = Robolectric.buildActivity(ShowPushPopup.class, popupIntent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String filled = "김철수님의 적립금이 1원에서 2원이 되었습니다.";
        // The dialog text is filled once the ext file has been fetched, so it is awaited.
        await(() -> filled.equals(shadowOf(dialog).getMessage().toString()));
        // The positive button starts PushMessageActivity with the filled text as EXT, which passes
        // it to Startup as "message", and the read state reaches the server.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent messageIntent = shadowOf(popup).getNextStartedActivity();
        assertEquals(PushMessageActivity.class.getName(), messageIntent.getComponent().getClassName());
        assertEquals(filled, messageIntent.getStringExtra("EXT"));

        PushMessageActivity route = Robolectric.buildActivity(PushMessageActivity.class, messageIntent).setup().get();
        Intent startup = shadowOf(route).getNextStartedActivity();
        assertEquals(Startup.class.getName(), startup.getComponent().getClassName());
        assertEquals(filled, startup.getStringExtra("message"));
        await(() -> push.read.contains("105"));
    }

    @Test
    public void badMessagesTakeTheCodesPath() {
        // A message without SEQNO is neither posted nor stored, but its EXT is kept in the user
        // config under EXT_DATA.
        PushService.sendUpns(app, "{\"MESSAGE\":\"번호 없음\",\"EXT\":\"0|본문|\"}", "ps-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, rows());
        assertEquals("0|본문|", CommonLibUtil.getUserConfigInfomation("EXT_DATA", app));

        // PUSH_SET "N" stops both UPNS and GCM messages from being posted or stored.
        CommonLibUtil.setUserConfigInfomation("PUSH_SET", "N", app);
        PushService.sendUpns(app, upns("106", "꺼짐", "0|안 보임|"), "ps-1");
        PushService.sendGcm(app, "{\"aps\":{\"alert\":\"안 보임\"},\"mps\":{\"seqno\":\"203\"}}", "ps-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, rows());
    }

    @Test
    public void libraryTapTargetOpensALinkInTheBrowser() {
        // A four-part EXT whose last part is a link opens that link in a browsable ACTION_VIEW
        // intent.
        Intent tap = new Intent(app, m.client.library.plugin.push.PushMessageManager_basic.class)
                .putExtra("JSON", upns("107", "링크", "")).putExtra("EXT", "1|새 소식|img.png|https://example.org/news");
        PushMessageActivity route = Robolectric.buildActivity(m.client.library.plugin.push.PushMessageManager_basic.class, tap).setup().get();
        Intent browser = shadowOf(route).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/news", browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void aTapWithFewerExtPartsOpensTheStartScreen() {
        // Each case pairs an EXT with the message expected at Startup: "0" gives an empty message,
        // and "1|…" gives the second field.
        for (String[] ext : new String[][] {{"0", ""}, {"1|새 소식", "새 소식"}}) {
            Intent tap = new Intent(app, m.client.library.plugin.push.PushMessageManager_basic.class)
                    .putExtra("JSON", upns("108", "공지", ext[0])).putExtra("EXT", ext[0]);
            PushMessageActivity route = Robolectric.buildActivity(m.client.library.plugin.push.PushMessageManager_basic.class, tap).setup().get();
            Intent startup = shadowOf(route).getNextStartedActivity();
            assertEquals(Startup.class.getName(), startup.getComponent().getClassName());
            assertEquals(ext[1], startup.getStringExtra("message"));
        }
    }

    @Test
    public void libraryFcmNotificationCarriesPsidAndIsConfirmed() throws Exception {
        Intent data = new Intent().putExtra("PSID", "ps-3")
                .putExtra("JSON", "{\"aps\":{\"alert\":{\"title\":\"제목\",\"body\":\"본문\"}},\"mps\":{\"seqno\":\"301\",\"ext\":\"0|본문|\"}}");
        m.client.push.library.notification.PushNotificationManager_Basic.createNotification(app, data, null, "FCM");

        Notification notification = posted("fcm", 301);
        assertEquals("본문", text(notification));
        // The push service id sent with the message travels in the notification's tap intent.
        assertEquals("ps-3", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("PSID"));
        await(() -> push.received.contains("301"));
    }

    /** Hands a message to the push library as the push service delivers it, with its encrypted data. */
    private void deliverToLibrary(String pushType, String json) {
        // PSID and message_encrypt are built from pushType, for example "ps-FCM" and "enc-FCM".
        Intent data = new Intent().putExtra("PSID", "ps-" + pushType).putExtra("JSON", json).putExtra("message_encrypt", "enc-" + pushType);
        m.client.push.library.notification.PushNotificationManager_Basic.createNotification(app, data, null, pushType);
    }

    @Test
    public void libraryFcmLongAlertIsSplitAndEachNotificationOpensItsOwnMessage() throws Exception {
        // The alert is a JSON string holding title and body, and there is no seqno, so the
        // notification is posted with id 0.
        deliverToLibrary("FCM", "{\"aps\":{\"alert\":\"{\\\"title\\\":\\\"반납 안내\\\",\\\"body\\\":\\\"반납되었습니다\\\"}\"},"
                + "\"mps\":{\"ext\":\"0|반납되었습니다|\"}}");
        Notification first = posted("fcm", 0);
        deliverToLibrary("FCM", "{\"aps\":{\"alert\":\"대여되었습니다\"},\"mps\":{\"seqno\":\"302\",\"ext\":\"0|대여되었습니다|\"}}");
        posted("fcm", 302);

        assertEquals("반납 안내", String.valueOf(first.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("반납되었습니다", text(first));
        // The first notification keeps its own body in its tap intent after the second message is
        // posted.
        assertEquals("반납되었습니다", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("BODY"));
    }

    @Test
    public void libraryImagePushesKeepTheirEncryptedDataAndWithoutThePictureShowTheText() throws Exception {
        // Only bike.png is served; none.png is absent for the 402 and 404 messages.
        ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", new File(data.getRoot(), "bike.png"));
        String upns = "{\"SEQNO\":\"%s\",\"MESSAGE\":\"이벤트\",\"EXT\":\"1|새 자전거|%s\"}";
        String fcm = "{\"aps\":{\"alert\":\"이벤트\"},\"mps\":{\"seqno\":\"%s\",\"ext\":\"1|새 자전거|%s\"}}";
        deliverToLibrary("UPNS", String.format(upns, "401", url("/push/image/bike.png")));
        deliverToLibrary("UPNS", String.format(upns, "402", url("/push/image/none.png")));
        // message_encrypt reaches the tap intent as ENCRYPT.
        assertEquals("enc-UPNS", shadowOf(posted("upns", 401).contentIntent).getSavedIntent().getStringExtra("ENCRYPT"));
        // Without its picture, a library image push still shows its MESSAGE text, unlike the
        // PushService path above, which posts nothing.
        assertEquals("이벤트", text(posted("upns", 402)));

        deliverToLibrary("FCM", String.format(fcm, "403", url("/push/image/bike.png")));
        deliverToLibrary("FCM", String.format(fcm, "404", url("/push/image/none.png")));
        assertEquals("enc-FCM", shadowOf(posted("fcm", 403).contentIntent).getSavedIntent().getStringExtra("ENCRYPT"));
        assertEquals("이벤트", text(posted("fcm", 404)));
    }

    @Test
    public void libraryUpnsFillsVarValuesHoldingADollarSign() throws Exception {
        deliverToLibrary("UPNS", "{\"SEQNO\":\"405\",\"MESSAGE\":\"적립\",\"TYPE\":\"R\",\"VAR\":\"홍길동|$10|$100\","
                + "\"EXT\":\"" + url("/push/ext/push_File.html") + "\"}");

        // Both VAR values with "$" stay literal in the filled EXT on the tap intent.
        assertEquals("홍길동님의 적립금이 $10원에서 $100원이 되었습니다.",
                shadowOf(posted("upns", 405).contentIntent).getSavedIntent().getStringExtra("EXT"));
    }
}
