package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceView;

import com.telletra.spb_android.R;

import m.client.library.plugin.qr.view.zxing.CodeScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRScannActivityTest {
    @Test
    public void scannedQrGoesBackToTheCallbackTheCallerNamed() throws Exception {
        Intent start = new Intent().putExtra("jsonData", "{\"filterType\":\"QRCODE, EAN13\"}").putExtra("cb_func", "onScan");
        QRScannActivity scanner = Robolectric.buildActivity(QRScannActivity.class, start).setup().get();
        CodeScannerView view = scanner.findViewById(R.id.scanner_view);
        Scans.surfaceShows((SurfaceView) view.getChildAt(0));
        Scans.holdUp("BIKE-77", scanner);

        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("onScan", result.getStringExtra("cb_func"));
        assertEquals("BIKE-77", result.getStringExtra("cb_data"));
        assertEquals("QR_CODE", result.getStringExtra("cb_format"));
    }
}
