/*
 * Drives BLEManager end to end against a LockStandIn advertising under Robolectric's Bluetooth
 * shadows, and checks the lines the Host records for the page. setUp grants the Bluetooth
 * permissions, enables the adapter and starts the lock advertising, and only then builds the
 * manager and hands it the Host. The Host's BleParam supplies the user, sequence and coupon time
 * that the jobs read. Every job goes through run, which calls executeBleManager for the lock's
 * name and then advances the main looper one second so the scan, connection and replies can
 * complete. Assertions read the joined page text, so where endsWith is used the order of the
 * callbacks matters.
 */
package kr.co.briteren.lib.shbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.briteren.lib.shbluetooth.bluetooth.BLEManager;
import kr.co.briteren.lib.shbluetooth.bluetooth.listener.IBluetoothListener;
import kr.co.briteren.lib.shbluetooth.bluetooth.model.BleParam;
import standin.lock.LockStandIn;

/** The lock jobs, from the host's call on BLEManager to what the host (the page's side) receives. */
@RunWith(RobolectricTestRunner.class)
public class BleLockJobsTest {
    /**
     * Beacon bytes handed to the lock; DeviceMainActivityTest reuses them, and the return check
     * expects them back in the reply's beaconId.
     */
    static final byte[] BEACON = {0x00, 0x11, 0x22, 0x33, 0x44, (byte) 0xAA, (byte) 0xBB};

    /** A host as the app's activities are: it hands each result to the page and goes on with the command. */
    static class Host implements IBluetoothListener {
        /**
         * Every callback appends one line here, in the order it arrives; page() joins them with
         * newlines for the assertions.
         */
        final List<String> page = new ArrayList<>();
        /**
         * BLEManager reads this object through getBleParams, and setUp fills in its user fields,
         * so it must stay the same object for the whole test.
         */
        BleParam param = new BleParam();
        /**
         * When false, onRentStatusUpdate only records the status, so the job stops there and the
         * link stays up for a test to use directly.
         */
        boolean goOn = true;

        public void onShowToastUIThread(String text) { page.add("toast " + text); }
        /**
         * A resource id is recorded as its number, not its text, which is why one test compares
         * with R.string directly while another uses activity.getString.
         */
        public void onShowToastUIThread(int strId) { page.add("toast " + strId); }
        public BleParam getBleParams() { return param; }
        public void onRentStatusUpdate(JSONObject json, ILockerStatusListener l) {
            page.add("rentStatusUpdate " + json);
            // Calling onCurrentCommand is what carries the unlock on from the status check to the
            // open command.
            if (goOn) l.onCurrentCommand();
        }
        public void onLockerResponse(JSONObject json) { page.add("lockerResponse " + json); }
        public void onBLEScanFinish(boolean found, String name) { page.add("bleScanFinish " + found + " " + name); }
        public void onDismissLoading() { }
    }

    Activity activity;
    Host host = new Host();
    BLEManager ble;
    LockStandIn lock;

    @Before
    public void setUp() {
        // Granted before anything runs, because on recent Android levels the scan, connect and
        // advertise calls need these permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        // Enabled for every test; bluetoothOffAsksToEnableIt turns it off again after setUp.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        lock = new LockStandIn(activity, "SPB-000123", "00:11:22:AA:BB:CC", BEACON);
        // The lock must already be advertising when a job starts, because a job finds the lock by
        // scanning for its name.
        lock.startAdvertising();
        ble = new BLEManager(activity);
        ble.initialized(host);
        // These values come back in the replies as UT_USER, the ten-digit userSeq 0000001234 and
        // the lock's couponTime of 60.
        host.param.setUser(true);
        host.param.setUserSeq("1234");
        host.param.setCouponTime("60");
    }

    void run(BLEManager.ReqSchema schema) {
        // 10003 is the request code that bluetoothOffAsksToEnableIt expects on the enable request.
        ble.executeBleManager("SPB-000123", schema, 10003);
        // One second of looper time is enough for the scan, connect, auth and the job's replies; a
        // test that needs more time moves the looper itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    String page() {
        return String.join("\n", host.page);
    }

    @Test
    public void scanConnectsToTheAdvertisingLockAndAuthenticates() {
        // A null schema only scans, connects and authenticates, with no job after it.
        run(null);
        assertTrue(page(), page().contains("bleScanFinish true SPB-000123"));
        assertTrue(page(), page().contains("toast " + activity.getString(R.string.str_ble_connected) + "\n'123'"));
        assertTrue(lock.authenticated);
        assertTrue(page(), page().contains("lockerResponse {\"command\":\"AUTH_RESULT\",\"result\":\"SUCCESS\"}"));
    }

    @Test
    public void unlockSendsTheStatusThenOpensWithTheCouponTime() {
        run(BLEManager.ReqSchema.toAppUnLock);
        // The status arrives through onRentStatusUpdate, not onLockerResponse, and the Host's goOn
        // lets the job continue to the open.
        assertTrue(page(), page().contains("rentStatusUpdate {\"command\":\"LOCK_STATUS\",\"result\":{\"bikeStatus\":"
                + "\"BS_READY\",\"userType\":\"UT_INIT\",\"lockStatus\":\"CLOSE\",\"returnDataStatus\":\"NO\""));
        // endsWith makes LOCK_OPEN the last line the page saw, with the user sequence 1234 padded
        // to ten digits.
        assertTrue(page(), page().endsWith("lockerResponse {\"command\":\"LOCK_OPEN\",\"result\":{\"userType\":"
                + "\"UT_USER\",\"userSeq\":\"0000001234\",\"lockStatus\":\"OPEN\"}}"));
        assertTrue(lock.open);
        assertEquals(60, lock.couponTime);
        // The link is dropped once the open has been answered.
        assertFalse(lock.isConnected());
    }

    @Test
    public void anOpenLockIsReportedAndNotOpenedAgain() {
        // With the lock already open, the status reaches the page through onLockerResponse and a
        // toast, never through onRentStatusUpdate; goOn false keeps the Host from going on if it
        // were asked.
        lock.open = true;
        host.goOn = false;
        run(BLEManager.ReqSchema.toAppUnLock);
        assertTrue(page(), page().contains("lockerResponse {\"command\":\"LOCK_STATUS\""));
        assertFalse(page(), page().contains("rentStatusUpdate"));
        assertTrue(page(), page().contains("toast " + R.string.str_please_already_open));
    }

    @Test
    public void bluetoothOffAsksToEnableIt() {
        // Turned off after setUp, so the manager exists but has to ask the user to enable
        // Bluetooth instead of scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        run(BLEManager.ReqSchema.toAppUnLock);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // The request code passed to executeBleManager is the one used for the enable request.
        assertEquals(10003, request.requestCode);
        assertFalse(lock.authenticated);
    }

    @Test
    public void returnCheckGivesTheUseTimeAndBeacon() {
        run(BLEManager.ReqSchema.toAppUnLock);
        // Five minutes pass on the looper clock between the open and the return, and the lock
        // reports them as useTime 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        lock.close();
        // Cleared so the assertions see only the return check's lines.
        host.page.clear();
        run(BLEManager.ReqSchema.toAppReturnCheck);
        assertTrue(page(), page().endsWith("lockerResponse {\"command\":\"LOCK_RETURN_STATUS\",\"result\":{\"userType\":"
                + "\"UT_USER\",\"userSeq\":\"0000001234\",\"useTime\":5,\"beaconId\":\"0011223344AABB\"}}"));
    }

    @Test
    public void notReturnedDataReset() {
        // Set true so the reset has something to delete; it must clear the flag and reply SUCCESS.
        lock.notReturnedData = true;
        run(BLEManager.ReqSchema.toAppNoReturnDataReset);
        assertTrue(page(), page().endsWith("\"deleteStatus\":\"SUCCESS\"}}"));
        assertFalse(lock.notReturnedData);
    }

    @Test
    public void directOpenOnTheLinkTheStatusLeftOpen() {
        host.goOn = false;
        run(BLEManager.ReqSchema.toAppUnLock);
        // The unlock stopped after the status, so the link is still up and sendLockOpen goes
        // straight to the lock; its coupon time of 30 replaces the host's 60.
        ble.sendLockOpen(true, "0000001234", "30");
        assertTrue(page(), page().endsWith("\"lockStatus\":\"OPEN\"}}"));
        assertEquals(30, lock.couponTime);
    }

    @Test
    public void aLinkLostWithStatus133IsClosed() {
        host.goOn = false;
        run(BLEManager.ReqSchema.toAppUnLock);
        // The first GATT the device shadow recorded is the link the manager opened.
        BluetoothGatt link = shadowOf(lock.getDevice()).getBluetoothGatts().get(0);
        // The disconnect with status 133 goes to the manager's GATT callback, which has to close
        // that link.
        shadowOf(lock.getDevice()).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(link).isClosed());
    }

    @Test
    public void advertisingStartsAndStops() {
        ble.bluetoothAdvertisingStart();
        // Idling lets the start be registered before the count is read; the stop is checked
        // straight after, with no idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        ble.bluetoothAdvertisingStop();
        assertEquals(0, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
    }
}
