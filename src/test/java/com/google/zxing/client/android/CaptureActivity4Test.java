package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.zxing.client.android.integration.IntentIntegrator;
import com.telletra.spb_android.R;
import com.telletra.spb_android.activity.ScanInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivity4Test {
    private static CaptureActivity4 plainScanner() {
        return Robolectric.buildActivity(CaptureActivity4.class, new Intent()).setup().get();
    }

    @Test
    public void numberTypedOnTheInputScreenComesBackAndOtherTextGetsTheToast() {
        CaptureActivity4 scanner = plainScanner();
        scanner.findViewById(R.id.btn_move_to_input).performClick();
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ScanInputActivity.class.getName(), opened.getComponent().getClassName());

        ScanInputActivity input = Robolectric.buildActivity(ScanInputActivity.class, opened).setup().get();
        EditText number = input.findViewById(R.id.et_input_device);
        number.setText("12a45");
        input.findViewById(R.id.btn_ok).performClick();
        assertFalse(input.isFinishing());
        assertEquals(input.getString(R.string.str_please_current_input_device_number), ShadowToast.getTextOfLatestToast());

        ScanInputActivity cancelled = Robolectric.buildActivity(ScanInputActivity.class, opened).setup().get();
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        number.setText("12345");
        input.findViewById(R.id.btn_ok).performClick();
        assertTrue(input.isFinishing());
        shadowOf(scanner).receiveResult(opened, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals("12345", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
        assertTrue(shadowOf(scanner).getResultIntent().getBooleanExtra("IN_B_DIRECT_INPUT", false));
    }

    @Test
    public void onlyScanRequestsAreReadAndACancelHoldsNoContents() {
        assertNull(IntentIntegrator.parseActivityResult(20000, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1")));
        assertNull(IntentIntegrator.parseActivityResult(195543262, Activity.RESULT_CANCELED, new Intent()).getContents());
    }
}
