/*
 * Robolectric tests of the CaptureActivity4 scanner screen and what it works with. They cover a
 * device number typed on ScanInputActivity coming back as a scan result, how IntentIntegrator
 * reads activity results, how the familyList extra decides between showing the camera at once and
 * asking for consent first, and the flash button with no camera open. Each test builds its own
 * activity with setup(), so create, start and resume have all run before any view is touched.
 * CommonLibUtil variables are read afterwards to see which voucher the screen recorded.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.zxing.client.android.integration.IntentIntegrator;
import com.telletra.spb_android.R;
import com.telletra.spb_android.activity.ScanInputActivity;

import java.util.ArrayList;
import java.util.Arrays;

import m.client.android.library.core.utils.CommonLibUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivity4Test {
    /**
     * The empty Intent carries no familyList extra, so the scanner starts with no vouchers.
     */
    private static CaptureActivity4 plainScanner() {
        return Robolectric.buildActivity(CaptureActivity4.class, new Intent()).setup().get();
    }

    @Test
    public void numberTypedOnTheInputScreenComesBackAndOtherTextGetsTheToast() {
        CaptureActivity4 scanner = plainScanner();
        // Robolectric records the started Intent instead of launching it, and
        // getNextStartedActivity takes it off that record.
        scanner.findViewById(R.id.btn_move_to_input).performClick();
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ScanInputActivity.class.getName(), opened.getComponent().getClassName());

        // The input screen is built from the Intent the scanner sent, so it sees exactly the
        // extras the scanner gave it.
        ScanInputActivity input = Robolectric.buildActivity(ScanInputActivity.class, opened).setup().get();
        EditText number = input.findViewById(R.id.et_input_device);
        // Text containing a letter is rejected: the screen stays open and the toast asks for the
        // current device number.
        number.setText("12a45");
        input.findViewById(R.id.btn_ok).performClick();
        assertFalse(input.isFinishing());
        assertEquals(input.getString(R.string.str_please_current_input_device_number), ShadowToast.getTextOfLatestToast());

        // This second instance is built from the same Intent so that cancel can be checked without
        // finishing the first one.
        ScanInputActivity cancelled = Robolectric.buildActivity(ScanInputActivity.class, opened).setup().get();
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        // Back on the first instance, five digits are accepted and the screen finishes.
        number.setText("12345");
        input.findViewById(R.id.btn_ok).performClick();
        assertTrue(input.isFinishing());
        // The input screen's result code and Intent are handed to the scanner as the system would
        // deliver them. The scanner's own result must then carry the number as SCAN_RESULT with
        // IN_B_DIRECT_INPUT set to true.
        shadowOf(scanner).receiveResult(opened, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals("12345", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
        assertTrue(shadowOf(scanner).getResultIntent().getBooleanExtra("IN_B_DIRECT_INPUT", false));
    }

    @Test
    public void onlyScanRequestsAreReadAndACancelHoldsNoContents() {
        // A request code other than IntentIntegrator.REQUEST_CODE gives null even when a
        // SCAN_RESULT extra is present. A cancel with the right code gives a result object whose
        // contents are null.
        assertNull(IntentIntegrator.parseActivityResult(20000, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1")));
        assertNull(IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, new Intent()).getContents());
    }

    @Test
    public void ownVoucherShowsTheCameraAtOnceAndAFamilyVoucherWaitsForBothConsents() {
        // There are two vouchers with sequence numbers 11 and 21. Page 0 is the holder's own, and
        // page 1 belongs to a family member born 20100305.
        ArrayList<CaptureActivity4.FamilyInfo> vouchers = new ArrayList<>(Arrays.asList(
                new CaptureActivity4.FamilyInfo("본인", "1일권", "20250101", 11),
                new CaptureActivity4.FamilyInfo("김하나", "청소년 1일권", "20100305", 21)));
        CaptureActivity4 scanner = Robolectric.buildActivity(CaptureActivity4.class,
                new Intent().putParcelableArrayListExtra("familyList", vouchers)).setup().get();
        // While vouchers are shown, the camera area is hidden until one is chosen. Renting on page
        // 0 shows the camera at once and records 11 as familyVoucherSeq and RCC_001 as rentType.
        assertEquals(View.INVISIBLE, scanner.findViewById(R.id.rl_camera).getVisibility());
        scanner.findViewById(R.id.btn_fm_rent).performClick();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.rl_camera).getVisibility());
        assertEquals("11", CommonLibUtil.getVariable("familyVoucherSeq"));
        assertEquals("RCC_001", CommonLibUtil.getVariable("rentType"));

        // A fresh scanner is needed because the first one already shows its camera.
        // setCurrentItem(1, false) skips the animation, so page 1 is current before the click.
        scanner = Robolectric.buildActivity(CaptureActivity4.class, new Intent().putParcelableArrayListExtra("familyList", vouchers)).setup().get();
        ((ViewPager2) scanner.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        scanner.findViewById(R.id.btn_fm_rent).performClick();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.ll_permission).getVisibility());
        // The user info is the name followed by the birth date 20100305 reformatted as 2010.03.05
        // in brackets.
        assertEquals("김하나(2010.03.05)", ((TextView) scanner.findViewById(R.id.tv_userInfo)).getText().toString());
        // With only the first consent ticked, Confirm stays disabled, so clicking it leaves the
        // camera hidden.
        scanner.findViewById(R.id.cb_fir_confirm).performClick();
        assertFalse(scanner.findViewById(R.id.btn_Confirm).isEnabled());
        scanner.findViewById(R.id.btn_Confirm).performClick();
        assertEquals(View.INVISIBLE, scanner.findViewById(R.id.rl_camera).getVisibility());
    }

    @Test
    public void familyVoucherWithAnUnreadableBirthDateStillAsksConsentAndKeepsItsVoucher() {
        // This is a single voucher with seq 31 and an empty birth date.
        ArrayList<CaptureActivity4.FamilyInfo> vouchers = new ArrayList<>(Arrays.asList(
                new CaptureActivity4.FamilyInfo("이두리", "청소년 1일권", "", 31)));
        CaptureActivity4 scanner = Robolectric.buildActivity(CaptureActivity4.class,
                new Intent().putParcelableArrayListExtra("familyList", vouchers)).setup().get();
        scanner.findViewById(R.id.btn_fm_rent).performClick();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.ll_permission).getVisibility());
        // With an empty birth date the panel still appears and shows the bare name, with no date
        // in brackets.
        assertEquals("이두리", ((TextView) scanner.findViewById(R.id.tv_userInfo)).getText().toString());
        // Ticking both consents enables Confirm. The camera then shows, and 31 is stored both as
        // familyVoucherSeq and as partyVoucherSeq.
        scanner.findViewById(R.id.cb_fir_confirm).performClick();
        scanner.findViewById(R.id.cb_sec_confirm).performClick();
        scanner.findViewById(R.id.btn_Confirm).performClick();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.rl_camera).getVisibility());
        assertEquals("31", CommonLibUtil.getVariable("familyVoucherSeq"));
        assertEquals("31", CommonLibUtil.getVariable("partyVoucherSeq"));
    }

    @Test
    public void flashButtonWithoutAnOpenCameraLeavesTheScreenAsItIs() {
        // pause() then resume() runs the lifecycle through once more before the click. The only
        // expectation is that the flash button does not finish the screen.
        CaptureActivity4 scanner = Robolectric.buildActivity(CaptureActivity4.class, new Intent()).setup().pause().resume().get();
        scanner.findViewById(R.id.ib_flash).performClick();
        assertFalse(scanner.isFinishing());
    }
}
