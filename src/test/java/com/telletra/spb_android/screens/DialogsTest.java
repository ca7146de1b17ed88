package com.telletra.spb_android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.Button;

import com.telletra.spb_android.R;
import com.telletra.spb_android.dialog.CustomDialogPointInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** The app's dialogs: what they show and when their buttons close them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void pointInfoDialogShowsItsButtonCallsTheListenerAndCloses() {
        AtomicInteger clicks = new AtomicInteger();
        CustomDialogPointInfo dialog = new CustomDialogPointInfo(activity, "포인트 확인");
        dialog.setListener(clicks::incrementAndGet);
        dialog.show();
        Button ok = dialog.findViewById(R.id.btnOk);
        assertEquals("포인트 확인", ok.getText().toString());
        ok.performClick();
        assertEquals(1, clicks.get());
        assertFalse(dialog.isShowing());
    }
}
