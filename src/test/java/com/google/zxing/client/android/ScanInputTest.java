package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.telletra.spb_android.R;
import com.telletra.spb_android.activity.ScanInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanInputTest {
    @Test
    public void typedNumberIsReturnedAndOtherTextGetsTheToast() {
        ScanInputActivity input = Robolectric.setupActivity(ScanInputActivity.class);
        EditText field = input.findViewById(R.id.et_input_device);
        field.setText("12a45");
        input.findViewById(R.id.btn_ok).performClick();
        assertFalse(input.isFinishing());
        assertEquals(input.getString(R.string.str_please_current_input_device_number), ShadowToast.getTextOfLatestToast());

        field.setText("12345");
        input.findViewById(R.id.btn_ok).performClick();
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("12345", shadowOf(input).getResultIntent().getStringExtra(ScanInputActivity.IN_S_INPUT));
    }
}
