package com.telletra.spb_android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.utils.CommonLibUtil;
import standin.server.AppServer;
import standin.server.QueueHandler;

/** The screens as a page or the app opens them: access queue, station map, customer map, tutorial. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void pointQueueAt(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("tracer", Activity.MODE_PRIVATE).edit()
                .putString("TRACER_QUEUE_URL", url).commit();
    }

    /** The web host (BaseActivity) as the app's start opens it. */
    static BaseActivity startWebHost() {
        CommonLibHandler.getInstance().g_strStartActivity = BaseActivity.class.getName();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        CommonLibHandler.getInstance().processAppInit(launcher);
        return Robolectric.buildActivity(BaseActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    @Test
    public void queueShowsTheWaitCountUntilLetInThenTheStationMapOpens() throws Exception {
        // a queue that lets one in now and the next only in an hour: the user stays second
        QueueHandler queue = new QueueHandler(3_600_000);
        queue.enqueue("ahead-1");
        queue.enqueue("ahead-2");
        AppServer server = AppServer.start(0).route(QueueHandler.PATH, queue);
        try {
            pointQueueAt(server.baseUrl() + QueueHandler.PATH);
            BaseActivity host = startWebHost();
            // as the page's exWNGoNaverMapAct does
            host.startActivityForResult(new Intent(host, TracerActivity.class), 1028);
            ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
            TracerActivity tracer = Robolectric.buildActivity(TracerActivity.class, request.intent).setup().get();
            View layout = tracer.findViewById(R.id.mainLayout);
            TextView waitCount = tracer.findViewById(R.id.text_title2_2);
            await(() -> layout.getVisibility() == View.VISIBLE);
            assertEquals("1", waitCount.getText().toString());
            server.route(QueueHandler.PATH, new QueueHandler(0)); // the queue moves on: the next ask gets in
            await(tracer::isFinishing);
            assertEquals(1028, shadowOf(tracer).getResultCode());
            assertEquals("AndroidSample", server.received().get(0).form().get("pageUrl"));

            shadowOf(host).receiveResult(request.intent, 1028, shadowOf(tracer).getResultIntent());
            assertEquals(NaverMapActivity.class.getName(),
                    shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void queueErrorLetsTheUserThrough() throws Exception {
        AppServer server = AppServer.start(0);
        String closed = server.baseUrl() + QueueHandler.PATH;
        server.stop();
        pointQueueAt(closed);
        TracerActivity tracer = Robolectric.buildActivity(TracerActivity.class).setup().get();
        await(tracer::isFinishing);
        assertEquals(1028, shadowOf(tracer).getResultCode());
        assertEquals(View.INVISIBLE, tracer.findViewById(R.id.mainLayout).getVisibility());
    }

    @Test
    public void stationMapShowsTheStationAndTakesTheModalAndAlerts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NaverMapActivity.class)
                .putExtra("stationId", "ST-102").putExtra("my_lat", "37.55").putExtra("my_lon", "126.97");
        NaverMapActivity map = Robolectric.buildActivity(NaverMapActivity.class, intent).setup().get();
        assertEquals("ST-102", ((TextView) map.findViewById(R.id.stationIdName)).getText().toString());
        assertEquals("37.55, 126.97", ((TextView) map.findViewById(R.id.location)).getText().toString());
        assertSame(map, NaverMapActivity.getInstance());
        assertSame(map.findViewById(R.id.modalinfo17), NaverMapActivity.modalLayer);
        assertEquals(View.GONE, NaverMapActivity.modalLayer.getVisibility());

        NaverMapActivity.getInstance().showAlert("반납되었습니다");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("반납되었습니다", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void customerMapPutsAMarkerPerCustomerAndNamesTheCentre() {
        CommonLibUtil.setVariable("testdata", "[{\"CUST_NM\":\"김고객\",\"LATITUDE\":\"37.57\",\"LONGITUDE\":\"126.98\","
                + "\"CUST_TYPE\":\"2\",\"NEW_ADDR\":\"세종대로 110\",\"BEFORE_ADDR\":\"태평로1가 31\",\"TEL\":\"0212345678\"},"
                + "{\"CUST_NM\":\"이고객\",\"LATITUDE\":\"37.58\",\"LONGITUDE\":\"126.99\",\"CUST_TYPE\":\"3\"}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CJDaumMapActivity.class)
                .putExtra("my_lat", "37.57").putExtra("my_lon", "126.98");
        CJDaumMapActivity activity = Robolectric.buildActivity(CJDaumMapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapView map = activity.findViewById(R.id.map_view);
        assertNotNull(map.findPOIItemByTag(9999));
        assertNotNull(map.findPOIItemByTag(0));
        assertNotNull(map.findPOIItemByTag(1));
        assertEquals("37.57000, 126.98000",
                ((TextView) activity.findViewById(R.id.textview_current_loaction)).getText().toString());
        View menu = activity.findViewById(R.id.relativeLayout_bottom_menu);
        assertEquals(View.GONE, menu.getVisibility());

        // the user taps the customer's marker, at the map's centre
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("김고객", ((TextView) activity.findViewById(R.id.customer_name)).getText().toString());
        assertEquals("세종대로 110", ((TextView) activity.findViewById(R.id.road_address)).getText().toString());
        assertEquals("0212345678", ((TextView) activity.findViewById(R.id.textView_phone)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_group_btn).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_status_sales).isEnabled());

        activity.closeBottomMenuButton(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, menu.getVisibility());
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
        assertEquals(R.drawable.tuto_01, shadowOf(page.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.GONE, finish.getVisibility());

        pager.setCurrentItem(9, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, skip.getVisibility());
        assertFalse(tutorial.isFinishing());
        finish.performClick();
        assertTrue(tutorial.isFinishing());
    }
}
