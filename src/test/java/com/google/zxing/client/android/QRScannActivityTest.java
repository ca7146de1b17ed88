/*
 * Robolectric tests of QRScannActivity, which takes its settings from the jsonData extra and a
 * callback name from cb_func. On a scan it returns that name with the decoded text and format, and
 * on cancel it returns the name without data. Scans plays the camera side, so a scanning test
 * returns only once the screen has finished or the wait has run out.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
        // filterType lists QR and EAN-13. The returned cb_format is zxing's BarcodeFormat name
        // QR_CODE, not the spelling used in the filter.
        QRScannActivity scanner = scan("{\"filterType\":\"QRCODE, EAN13\"}", "BIKE-77");

        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("onScan", result.getStringExtra("cb_func"));
        assertEquals("BIKE-77", result.getStringExtra("cb_data"));
        assertEquals("QR_CODE", result.getStringExtra("cb_format"));
    }

    @Test
    public void malformedSettingsOpenTheScannerWithItsDefaults() throws Exception {
        // The JSON stops after its first key and can't be parsed, yet the scan must still succeed
        // and return the same callback and text.
        QRScannActivity scanner = scan("{\"orientation\":", "BIKE-78");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("onScan", shadowOf(scanner).getResultIntent().getStringExtra("cb_func"));
        assertEquals("BIKE-78", shadowOf(scanner).getResultIntent().getStringExtra("cb_data"));
    }

    /** Opens the scanner with these settings for the callback onScan and holds the code up to its camera. */
    private static QRScannActivity scan(String jsonData, String code) throws Exception {
        Intent start = new Intent().putExtra("jsonData", jsonData).putExtra("cb_func", "onScan");
        QRScannActivity scanner = Robolectric.buildActivity(QRScannActivity.class, start).setup().get();
        CodeScannerView view = scanner.findViewById(R.id.scanner_view);
        // The preview surface is the scanner view's first child. Its surface callbacks have to
        // fire before the code is held up, so surfaceShows comes before holdUp.
        Scans.surfaceShows((SurfaceView) view.getChildAt(0));
        Scans.holdUp(code, scanner);
        return scanner;
    }

    @Test
    public void cancelAndTopBackReturnTheCallbackWithoutData() {
        Intent start = new Intent().putExtra("jsonData", "{\"cancel\":\"닫기\"}").putExtra("cb_func", "onScan");
        QRScannActivity scanner = Robolectric.buildActivity(QRScannActivity.class, start).setup().get();
        // The cancel setting becomes the text of beforeButton. Clicking it returns RESULT_CANCELED
        // with cb_func still set.
        assertEquals("닫기", scanner.beforeButton.getText().toString());
        scanner.beforeButton.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertEquals("onScan", shadowOf(scanner).getResultIntent().getStringExtra("cb_func"));

        scanner = Robolectric.buildActivity(QRScannActivity.class, start).setup().get();
        // The top back button marks the result with event top_back and adds no cb_data.
        scanner.findViewById(R.id.top_before).performClick();
        assertEquals("top_back", shadowOf(scanner).getResultIntent().getStringExtra("event"));
        assertNull(shadowOf(scanner).getResultIntent().getStringExtra("cb_data"));
    }
}
