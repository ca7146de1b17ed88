/*
 * Shows the app's custom dialogs over a bare Robolectric activity and checks their text and when
 * they close. The point-info dialog puts its string on the OK button, calls its listener and
 * closes. The two-button dialog only reports clicks to a listener and stays open, but closes
 * itself on cancel when it has none.
 */
package com.telletra.spb_android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.telletra.spb_android.R;
import com.telletra.spb_android.dialog.CustomDialogPointInfo;
import com.telletra.spb_android.dialog.CustomTwoBtnDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's dialogs: what they show and when their buttons close them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit creates a new test instance per test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void pointInfoDialogShowsItsButtonCallsTheListenerAndCloses() {
        AtomicInteger clicks = new AtomicInteger();
        CustomDialogPointInfo dialog = new CustomDialogPointInfo(activity, "포인트 확인");
        // The listener adds one to the counter on each call.
        dialog.setListener(clicks::incrementAndGet);
        dialog.show();
        Button ok = dialog.findViewById(R.id.btnOk);
        // The constructor's text becomes the OK button's label.
        assertEquals("포인트 확인", ok.getText().toString());
        ok.performClick();
        assertEquals(1, clicks.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void twoButtonDialogLeavesClosingToItsListenerAndClosesItselfWithout() {
        List<String> calls = new ArrayList<>();
        CustomTwoBtnDialog withListener = new CustomTwoBtnDialog(activity, "삭제하시겠습니까?");
        withListener.setListener(new CustomTwoBtnDialog.onDialogBtnClickListener() {
            public void onOKClick() {
                calls.add("ok");
            }

            public void onCancelClick() {
                calls.add("cancel");
            }
        });
        withListener.show();
        assertEquals("삭제하시겠습니까?", ((TextView) withListener.findViewById(R.id.txtMsg)).getText().toString());
        withListener.findViewById(R.id.btnOk).performClick();
        withListener.findViewById(R.id.btnCancel).performClick();
        assertEquals(Arrays.asList("ok", "cancel"), calls);
        // Both clicks reached the listener in order, yet the dialog is still showing, so closing
        // is left to the listener.
        assertTrue(withListener.isShowing());

        CustomTwoBtnDialog without = new CustomTwoBtnDialog(activity, "삭제하시겠습니까?");
        without.show();
        without.findViewById(R.id.btnCancel).performClick();
        // With no listener set, cancel dismisses the dialog itself.
        assertFalse(without.isShowing());
    }
}
