/*
 * Drives the screens that the web host page opens. AppStart.webHost builds a BaseActivity, and
 * page(...) calls its bridge functions by name. The test then takes the activity the host started
 * from Robolectric's shadow and builds it. The access-queue tests point TracerActivity at a
 * QueueHandler on a local AppServer through the "tracer" shared preferences. The customer-map
 * tests store customers with wnSetVariable before the map opens, then tap markers at pixel offsets
 * from the centre. The main looper is paused under Robolectric, so posted work runs only when a
 * test calls idle(), idleFor() or await.
 */
package com.telletra.spb_android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telletra.spb_android.AppStart.page;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.telletra.spb_android.AppStart;
import com.telletra.spb_android.BaseActivity;
import com.telletra.spb_android.CJDaumMapActivity;
import com.telletra.spb_android.NaverMapActivity;
import com.telletra.spb_android.R;
import com.telletra.spb_android.activity.TutorialActivity;
import com.telletra.spb_android.tracer.TracerActivity;

import net.daum.mf.map.api.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.time.Instant;
import java.util.function.BooleanSupplier;

import standin.server.AppServer;
import standin.server.QueueHandler;

/** The screens as the start page or the app opens them: access queue, station map, map-app link, customer map, tutorial. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Polls the condition up to 200 times. Between checks it idles the main looper and sleeps 50
     * ms, which gives background threads about 10 s of wall time. The final assert fails the test
     * if the condition never became true.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any idling, so a condition that is already true returns
        // at once.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * TracerActivity reads the queue URL from the "tracer" preferences under TRACER_QUEUE_URL.
     * commit() writes synchronously, so an activity built right afterwards already sees the new
     * URL.
     */
    private static void pointQueueAt(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("tracer", Activity.MODE_PRIVATE).edit()
                .putString("TRACER_QUEUE_URL", url).commit();
    }

    /** The activity that the host started last, built from its intent. */
    static <T extends Activity> T opened(Activity host, Class<T> type) {
        // getNextStartedActivity consumes the intent it returns, so each call gives the next one.
        // The class-name check fails if the host started some other activity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void queueShowsTheWaitCountUntilLetInThenTheStationMapOpens() throws Exception {
        // a queue that lets one in now and the next only in an hour: the user stays second
        QueueHandler queue = new QueueHandler(3_600_000);
        // Two entries are queued ahead of the user. The queue admits one of them at once, so the
        // wait count shown to the user is 1.
        queue.enqueue("ahead-1");
        queue.enqueue("ahead-2");
        AppServer server = AppServer.start(0).route(QueueHandler.PATH, queue);
        try {
            // This must run before the tracer is built, because the tracer reads the URL when it
            // starts.
            pointQueueAt(server.baseUrl() + QueueHandler.PATH);
            BaseActivity host = AppStart.webHost(null);
            // exWNGoNaverMapAct passes through the queue first. The host starts TracerActivity for
            // a result with request code 1028, not the map itself.
            page(host, "exWNGoNaverMapAct", "", "", "");
            ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
            assertEquals(1028, request.requestCode);
            TracerActivity tracer = Robolectric.buildActivity(TracerActivity.class, request.intent).setup().get();
            View layout = tracer.findViewById(R.id.mainLayout);
            TextView waitCount = tracer.findViewById(R.id.text_title2_2);
            long longestTurn = 0; // the wait count shows without the UI thread held for the next poll
            // The loop runs until mainLayout becomes visible, for at most 200 turns. It records
            // the longest single idle(), so a poll that blocks the UI thread would show up as a
            // turn of 1000 ms or more.
            for (int i = 0; i < 200 && layout.getVisibility() != View.VISIBLE; i++) {
                long start = Instant.now().toEpochMilli(); // the wall clock: Robolectric's own stands still here
                shadowOf(Looper.getMainLooper()).idle();
                longestTurn = Math.max(longestTurn, Instant.now().toEpochMilli() - start);
                Thread.sleep(50);
            }
            assertEquals("1", waitCount.getText().toString());
            assertTrue(longestTurn + " ms", longestTurn < 1000);
            // The queue route is replaced by one with interval 0, so the next poll is admitted.
            server.route(QueueHandler.PATH, new QueueHandler(0)); // the queue moves on: the next ask gets in
            // idleFor moves Robolectric's clock forward one second, which lets the delayed next
            // poll fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            await(tracer::isFinishing);
            // The tracer returns 1028 as its result code, the same value as the request code.
            assertEquals(1028, shadowOf(tracer).getResultCode());
            // The first request the queue received carries pageUrl=AndroidSample in its form body.
            assertEquals("AndroidSample", server.received().get(0).form().get("pageUrl"));

            // Handing the tracer's result back to the host makes the host go on and start
            // NaverMapActivity.
            shadowOf(host).receiveResult(request.intent, 1028, shadowOf(tracer).getResultIntent());
            assertEquals(NaverMapActivity.class.getName(),
                    shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void queueErrorLetsTheUserThrough() throws Exception {
        // A server is started and stopped only to get a URL where nothing is listening, so the
        // queue request fails to connect.
        AppServer server = AppServer.start(0);
        String closed = server.baseUrl() + QueueHandler.PATH;
        server.stop();
        pointQueueAt(closed);
        // The tracer is built without an intent. A failed queue request must still let the user
        // through with result 1028, and the wait layout must never be shown.
        TracerActivity tracer = Robolectric.buildActivity(TracerActivity.class).setup().get();
        await(tracer::isFinishing);
        assertEquals(1028, shadowOf(tracer).getResultCode());
        assertEquals(View.INVISIBLE, tracer.findViewById(R.id.mainLayout).getVisibility());
    }

    @Test
    public void stationMapOpensOnTheStationThePageNamesAndTakesTheModal() throws Exception {
        BaseActivity host = AppStart.webHost(null);
        // exMoveStation passes a station id, a latitude and a longitude. The map shows the id, and
        // shows the coordinates joined as "lat, lng".
        page(host, "exMoveStation", "ST-102", "37.55", "126.97");
        NaverMapActivity map = opened(host, NaverMapActivity.class);
        assertEquals("ST-102", ((TextView) map.findViewById(R.id.stationIdName)).getText().toString());
        assertEquals("37.55, 126.97", ((TextView) map.findViewById(R.id.location)).getText().toString());
        View modal = map.findViewById(R.id.modalinfo17);
        assertEquals(View.GONE, modal.getVisibility());
        // The page opens and closes the map's modal through modalinfo_17 and modalinfo_17_close,
        // both called on the host rather than on the map activity.
        page(host, "modalinfo_17");
        assertEquals(View.VISIBLE, modal.getVisibility());
        page(host, "modalinfo_17_close");
        assertEquals(View.GONE, modal.getVisibility());
    }

    @Test
    public void mapAppLinkOpensTheMapAppOrElseItsStorePage() throws Exception {
        BaseActivity host = AppStart.webHost(null);
        // Nothing resolves the nmap scheme yet, so the host falls back to the market details page
        // for the map app's package.
        page(host, "exNMap", "nmap://route/public?dlat=37.56");
        assertEquals("market://details?id=com.nhn.android.nmap",
                shadowOf(host).getNextStartedActivity().getData().toString());

        // A resolve entry is registered for exactly this intent: VIEW, BROWSABLE, with the same
        // data. After that the package manager finds the app, and the link itself is started
        // instead of the store page.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nmap://route/public?dlat=37.56"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo mapApp = new ResolveInfo();
        mapApp.activityInfo = new ActivityInfo();
        mapApp.activityInfo.packageName = "com.nhn.android.nmap";
        mapApp.activityInfo.name = "com.nhn.android.nmap.Main";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(link, mapApp);
        page(host, "exNMap", "nmap://route/public?dlat=37.56");
        assertEquals("nmap://route/public?dlat=37.56", shadowOf(host).getNextStartedActivity().getData().toString());
    }

    @Test
    public void customerMapPutsAMarkerPerCustomerAndNamesTheCentre() throws Exception {
        BaseActivity host = AppStart.webHost(null);
        // Two customers are placed around the centre 37.56, 126.98. The first, at 37.57, has
        // address and phone fields; the second has only coordinates and a type.
        CJDaumMapActivity activity = customerMap(host, "[{\"CUST_NM\":\"김고객\",\"LATITUDE\":\"37.57\",\"LONGITUDE\":\"126.98\","
                + "\"CUST_TYPE\":\"2\",\"NEW_ADDR\":\"세종대로 110\",\"BEFORE_ADDR\":\"태평로1가 31\",\"TEL\":\"0212345678\"},"
                + "{\"CUST_NM\":\"이고객\",\"LATITUDE\":\"37.58\",\"LONGITUDE\":\"126.99\",\"CUST_TYPE\":\"3\"}]", "37.56", "126.98");
        MapView map = activity.findViewById(R.id.map_view);
        // Tag 9999 is the my-location marker. The customers get tags 0 and 1 in list order.
        assertNotNull(map.findPOIItemByTag(9999));
        assertNotNull(map.findPOIItemByTag(0));
        assertNotNull(map.findPOIItemByTag(1));
        // The centre label prints each coordinate with five decimals, so 37.56 becomes 37.56000.
        assertEquals("37.56000, 126.98000",
                ((TextView) activity.findViewById(R.id.textview_current_loaction)).getText().toString());
        View menu = activity.findViewById(R.id.relativeLayout_bottom_menu);
        assertEquals(View.GONE, menu.getVisibility());

        // the user taps the customer's marker, 1.1 km north of the centre (35 px at the stand-in's zoom 7)
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 35);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("김고객", ((TextView) activity.findViewById(R.id.customer_name)).getText().toString());
        assertEquals("세종대로 110", ((TextView) activity.findViewById(R.id.road_address)).getText().toString());
        assertEquals("0212345678", ((TextView) activity.findViewById(R.id.textView_phone)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_group_btn).getVisibility());
        // Customer type 2 shows linearLayout_group_btn with the sales status button enabled. The
        // next test shows that type 1 disables it.
        assertTrue(activity.findViewById(R.id.btn_status_sales).isEnabled());

        // my-location marker, at my_lat/my_lon (the centre): a tap on it leaves the menu as it is
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        // idleFor lets any delayed work posted by the tap run before the menu is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, menu.getVisibility());

        // The close handler is called directly with a null view. Its effect is seen once the
        // posted work has run.
        activity.closeBottomMenuButton(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void customerMapShowsOnlyThisOpeningsCustomersAndPicksButtonsByType() throws Exception {
        BaseActivity host = AppStart.webHost(null);
        // The first opening stores A and B and is then finished. The second opening passes only C,
        // so its map must not keep the earlier customers.
        customerMap(host, "[{\"CUST_NM\":\"A\",\"LATITUDE\":\"37.5\",\"LONGITUDE\":\"127\",\"CUST_TYPE\":\"1\"},"
                + "{\"CUST_NM\":\"B\",\"LATITUDE\":\"37.6\",\"LONGITUDE\":\"127\",\"CUST_TYPE\":\"1\"}]", "37.5", "127").finish();
        CJDaumMapActivity second = customerMap(host, "[{\"CUST_NM\":\"C\",\"LATITUDE\":\"37.5\",\"LONGITUDE\":\"127\",\"CUST_TYPE\":\"1\"}]", "37.5", "127");
        MapView map = second.findViewById(R.id.map_view);
        assertNotNull(map.findPOIItemByTag(0));
        // The absence of tag 1 shows that B, from the earlier opening, was not carried over.
        assertNull(map.findPOIItemByTag(1));

        // a type-1 customer: the first button group, sales status disabled
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        assertEquals(View.VISIBLE, second.findViewById(R.id.linearLayout_group_btn).getVisibility());
        // Type 1 hides the bottom contact group as INVISIBLE, so the group still takes up its
        // space.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.linearLayout_group_bottom_contact).getVisibility());
        assertFalse(second.findViewById(R.id.btn_status_sales).isEnabled());
    }

    @Test
    public void customerMapSkipsACustomerWithoutCoordinatesAndShowsTheTappedCustomersOwnFields() throws Exception {
        BaseActivity host = AppStart.webHost(null);
        // B has an empty LATITUDE, so it gets no marker. Tags follow list positions, so A is 0,
        // there is no 1, and C is 2.
        CJDaumMapActivity activity = customerMap(host, "[{\"CUST_NM\":\"A\",\"LATITUDE\":\"37.51\",\"LONGITUDE\":\"127\",\"CUST_TYPE\":\"3\","
                + "\"NEW_ADDR\":\"세종대로 110\",\"BEFORE_ADDR\":\"태평로1가 31\",\"TEL\":\"0212345678\"},"
                + "{\"CUST_NM\":\"B\",\"LATITUDE\":\"\",\"LONGITUDE\":\"127\",\"CUST_TYPE\":\"3\"},"
                + "{\"CUST_NM\":\"C\",\"LATITUDE\":\"37.49\",\"LONGITUDE\":\"127\",\"CUST_TYPE\":\"3\",\"BEFORE_ADDR\":\"을지로1가 1\",\"TEL\":\"0298765432\"}]", "37.5", "127");
        MapView map = activity.findViewById(R.id.map_view);
        assertNull(map.findPOIItemByTag(1));
        assertNotNull(map.findPOIItemByTag(2));

        // A, at 37.51, is 0.01° north of the centre 37.5, which is 35 px up on screen.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 35);
        assertEquals("0212345678", ((TextView) activity.findViewById(R.id.textView_phone)).getText().toString());
        // C, 1.1 km south, has no road address: its own old address and phone, not A's
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f + 35);
        assertEquals("C", ((TextView) activity.findViewById(R.id.customer_name)).getText().toString());
        // C has no NEW_ADDR, so the road address is empty rather than still showing A's.
        assertEquals("", ((TextView) activity.findViewById(R.id.road_address)).getText().toString());
        assertEquals("을지로1가 1", ((TextView) activity.findViewById(R.id.jibun_address)).getText().toString());
        assertEquals("0298765432", ((TextView) activity.findViewById(R.id.textView_phone)).getText().toString());
    }

    /** The page keeps the customers for the map and opens it at lat, lng: the map screen, its markers set. */
    private static CJDaumMapActivity customerMap(BaseActivity host, String customers, String lat, String lng) {
        // The customers are stored under testdata first, because the map reads them when it opens.
        page(host, "wnSetVariable", "testdata", customers);
        page(host, "exWNGoDaumMapAct", lat, lng, "[]");
        CJDaumMapActivity activity = opened(host, CJDaumMapActivity.class);
        // Idling here lets markers added by posted work reach the map before the activity is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The map treats an ACTION_DOWN followed by an ACTION_UP at the same point, 50 ms apart in
     * event time, as a tap. Coordinates are relative to the view.
     */
    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tutorialShowsItsTenPagesAndFinishesOnTheLast() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager2 pager = tutorial.findViewById(R.id.viewPager);
        View skip = tutorial.findViewById(R.id.btn_tutorial_skip);
        View finish = tutorial.findViewById(R.id.btn_tutorial_finish);
        assertEquals(10, pager.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        ImageView page = tutorial.findViewById(R.id.iv_fragment_tutorial);
        // The first page shows tuto_01. Skip stays visible and finish stays hidden until the last
        // page.
        assertEquals(R.drawable.tuto_01, shadowOf(page.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.GONE, finish.getVisibility());

        // Index 9 is the tenth and last page. Smooth scrolling is off, so the page change takes
        // effect with the next idle.
        pager.setCurrentItem(9, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, skip.getVisibility());
        assertFalse(tutorial.isFinishing());
        finish.performClick();
        assertTrue(tutorial.isFinishing());
    }
}
