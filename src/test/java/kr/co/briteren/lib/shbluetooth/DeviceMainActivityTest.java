/*
 * Exercises DeviceMainActivity, the test screen, against a LockStandIn: the list of found locks,
 * each command button and the toast showing its reply, the location permission flow, and leaving
 * the screen during a scan. Each button goes through press, which clicks, advances the main looper
 * 200 ms and returns the newest toast, so each check reads the reply to the button just pressed.
 * Permissions and the adapter are set before the activity is built, because the screen asks for
 * permissions and scans as it starts.
 */
package kr.co.briteren.lib.shbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;

import kr.co.briteren.lib.shbluetooth.bluetooth.DeviceMainActivity;
import standin.lock.LockStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceMainActivityTest {
    /**
     * Each test sets this before it calls press or answer, which both read it.
     */
    DeviceMainActivity screen;

    String press(int id) {
        screen.findViewById(id).performClick();
        // 200 ms lets the command reach the lock and its reply come back as a toast; if a press
        // makes no new toast, the previous toast is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theTestScreenListsTheLockAndShowsEachCommandsResult() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LockStandIn lock = new LockStandIn(RuntimeEnvironment.getApplication(), "SPB-000777", "00:11:22:AA:BB:DD",
                BleLockJobsTest.BEACON);
        lock.startAdvertising();
        // Built after the lock advertises, so the scan it starts can find the lock; the second of
        // idling lets that scan fill the list.
        screen = Robolectric.buildActivity(DeviceMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RecyclerView list = screen.findViewById(R.id.rv_device);
        // A RecyclerView creates its child views only after it is measured and laid out, so
        // getChildAt(0) depends on these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(0).findViewById(R.id.tv_device_name);
        assertEquals("SPB-000777", name.getText().toString());

        // Connecting also authenticates, and the toast shows the AUTH_RESULT reply after the SPB
        // TEST prefix.
        String auth = press(R.id.btn_device_connected);
        assertEquals("CONNECTED", ((TextView) screen.findViewById(R.id.txt_result)).getText().toString());
        assertEquals("SPB TEST{\"command\":\"AUTH_RESULT\",\"result\":\"SUCCESS\"}", auth);
        // Once AUTH_RESULT is parsed the auth reply goes without its 00 parameter, and the lock refuses it.
        assertEquals("SPB TESTdpl is NULL", press(R.id.btn_auth));
        assertTrue(press(R.id.btn_lock_status).contains("\"lockStatus\":\"CLOSE\""));
        assertTrue(press(R.id.btn_lock_open).contains("{\"userType\":\"UT_ADMIN\",\"userSeq\":\"1234567890\","
                + "\"lockStatus\":\"OPEN\"}"));
        // The query for not-returned data answers with LOCK_RETURN_STATUS.
        assertTrue(press(R.id.btn_no_return_data).contains("LOCK_RETURN_STATUS"));
        // Kept so it can be compared with the RTC press that follows.
        String reset = press(R.id.btn_no_return_data_reset);
        assertTrue(reset, reset.contains("\"deleteStatus\":\"FAIL\""));
        // The RTC press shows no new toast, so the latest toast is still the reset reply; any
        // error toast would differ from it.
        assertEquals("the RTC reply parses without an error toast", reset, press(R.id.btn_rct_info));
        // lock.clock holds the time the screen wrote, in yyyyMMddHHmmss form, and it must be
        // within five seconds of now.
        long set = new SimpleDateFormat("yyyyMMddHHmmss").parse(lock.clock).getTime();
        assertTrue(lock.clock, Math.abs(System.currentTimeMillis() - set) < 5000);
        // The lock counts the restart, and the link ends, which the screen shows as DISCONNECTED.
        press(R.id.btn_restart);
        assertEquals(1, lock.restarts);
        assertEquals("DISCONNECTED", ((TextView) screen.findViewById(R.id.txt_result)).getText().toString());
    }

    /** The user answers the screen's last permission request, allowing only the given permissions of it. */
    ShadowActivity.PermissionsRequest answer(String... allowed) {
        // The shadow keeps the last request until another replaces it, so a caller can use
        // assertSame to tell whether the screen asked again.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean yes = Arrays.asList(allowed).contains(asked.requestedPermissions[i]);
            // Granting on the application too makes later checkSelfPermission calls agree with
            // this answer, as on a device.
            if (yes) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions[i]);
            results[i] = yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The screen gets the result directly, as the system would deliver it after its dialog.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return asked;
    }

    @Test
    public void approximateLocationOnlyShowsTheDialogAndGrantingWhatIsAskedStopsTheRequests() {
        // Only the Bluetooth permissions are granted, leaving location for the screen to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        screen = Robolectric.buildActivity(DeviceMainActivity.class).setup().get();

        // Only coarse location is allowed and fine is refused; the screen must then show a dialog
        // rather than send a new request.
        ShadowActivity.PermissionsRequest asked = answer(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertSame("asked again on its own", asked, shadowOf(screen).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // The dialog's positive button leads to a new request, which is answered in full, and
        // after that no further request may follow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        asked = answer(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertSame("asked again after all was granted", asked, shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void aScreenLeftDuringTheScanGetsNoScanResult() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Destroyed straight after setup, before the looper runs, so the scan it started finishes
        // with the screen gone.
        Robolectric.buildActivity(DeviceMainActivity.class).setup().pause().stop().destroy();
        // Eleven seconds of looper time let any pending scan result or timeout run, and none of
        // them may show a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
