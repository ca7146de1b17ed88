/*
 * Shows a station and the user's position taken from the launching intent's extras. Static fields
 * expose the running instance and its modal layer so that other code can reach them. onCreate sets
 * these references, and onDestroy clears them only if they still belong to this instance.
 */
package com.telletra.spb_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 대여소 지도 화면. 웹 화면의 exMoveStation 으로 대여소(stationId)와 내 위치(my_lat, my_lon)를 받아 열리고,
 * 접속 대기(TracerActivity)가 끝나면(결과 1028) Startup 이 연다. 웹 화면은 modalLayer 를 열고 닫으며(modalinfo_17),
 * getInstance().showAlert 로 알림을 띄운다.
 */
public class NaverMapActivity extends Activity {

    /** 안내 모달(modalinfo17) 레이어 */
    public static View modalLayer;

    private static NaverMapActivity mInstance;

    public static NaverMapActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        // A newer instance replaces an older one here, so getInstance always points at the screen
        // created most recently.
        mInstance = this;
        modalLayer = findViewById(R.id.modalinfo17);

        Intent intent = getIntent();
        String stationId = intent.getStringExtra("stationId");
        String lat = intent.getStringExtra("my_lat");
        String lon = intent.getStringExtra("my_lon");
        if (stationId != null) {
            ((TextView) findViewById(R.id.stationIdName)).setText(stationId);
        }
        // The position line is shown only when both coordinates are present; one coordinate alone
        // leaves the view unchanged.
        if (lat != null && lon != null) {
            ((TextView) findViewById(R.id.location)).setText(lat + ", " + lon);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a newer instance's onCreate running before this onDestroy, which would
        // otherwise clear the newer screen's references.
        if (mInstance == this) {
            mInstance = null;
            modalLayer = null;
        }
    }

    public void showAlert(String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("알림");
        builder.setMessage(msg);
        builder.setPositiveButton("확인", null);
        // show is posted to the UI thread so that the web page can call showAlert from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                builder.show();
            }
        });
    }
}
