/*
 * Stand-in for the bike lock, a BLE device that can't be had here. It plays the lock's side of the GATT exchange
 * under Robolectric's Bluetooth shadows: it advertises its name to the active LE scans, takes each GATT connection
 * to it, offers the lock service (Characteristic's UUIDs), puts its AUTH challenge on the read characteristic,
 * checks the answer and answers each command written to it on the read characteristic, where the app reads it.
 * Its state: open/closed, the current user, the not-returned use data, its clock and restarts.
 */
package standin.lock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import kr.co.briteren.lib.shbluetooth.bluetooth.Characteristic;

/**
 * The constructor registers onNewGattConnection to receive every GATT link to the device, and that
 * method wraps the app's callback. When the link connects, it posts a fresh challenge and makes
 * the service discoverable. Each write to the write characteristic is answered through unframe,
 * answer and frame before the app hears that the write finished. All the lock's work runs as posts
 * to the main looper's handler, and authentication is reset on every new link and every restart.
 */
public class LockStandIn {
    private static final long ADVERTISING_INTERVAL_MS = 100;
    private static final int KEY1 = 322, KEY2 = 1059, MASTER_KEY = 20788;

    // The lock's state.
    public boolean open;
    public byte userType;
    public byte[] userSeq = new byte[5];
    public boolean notReturnedData;
    public long useTimeMinutes;
    public byte[] beaconId;
    public int couponTime;
    public String clock;
    public int restarts;
    public boolean authenticated;

    private final BluetoothDevice device;
    private final BluetoothAdapter adapter;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic readCharacteristic;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private BluetoothGatt gatt;
    private boolean advertising;
    private long openedAt;
    private int expectedAnswer;

    public LockStandIn(Context context, String name, String address, byte[] beaconId) {
        this.beaconId = beaconId;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);

        service = new BluetoothGattService(Characteristic.UUID_BRITEREN_SMART_LOCK_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(Characteristic.UUID_BRITEREN_SMART_LOCK_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        write.addDescriptor(new BluetoothGattDescriptor(Characteristic.UUID_BRITEREN_SMART_LOCK_WRITE_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        readCharacteristic = new BluetoothGattCharacteristic(Characteristic.UUID_BRITEREN_SMART_LOCK_READ,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(write);
        service.addCharacteristic(readCharacteristic);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Advertises every 100 ms to the active LE scans while no app is connected. */
    public void startAdvertising() {
        advertising = true;
        handler.post(this::advertise);
    }

    public void stopAdvertising() {
        advertising = false;
    }

    private void advertise() {
        if (!advertising) return;
        if (!isConnected()) {
            ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
            // A real advertisement carries a scan record and a varying signal strength, but this
            // result has no scan record and a fixed RSSI of -50, so scanners can match only on the
            // device and its name.
            ScanResult result = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
            for (ScanCallback callback : scanner.getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        handler.postDelayed(this::advertise, ADVERTISING_INTERVAL_MS);
    }

    public boolean isConnected() {
        return gatt != null && ((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected();
    }

    /** The rider closes the lock by hand: the use time so far is kept as not-returned data. */
    public void close() {
        if (open) useTimeMinutes = (SystemClock.elapsedRealtime() - openedAt) / 60000;
        open = false;
    }

    /** A new link: the lock answers it, then its service shows up to discovery with a fresh challenge. */
    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        authenticated = false;
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    handler.post(() -> {
                        readCharacteristic.setValue(challenge());
                        shadowGatt.addDiscoverableService(service);
                        g.discoverServices();
                    });
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
                app.onCharacteristicRead(g, ch, value, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                if (Characteristic.UUID_BRITEREN_SMART_LOCK_WRITE.equals(ch.getUuid())) {
                    readCharacteristic.setValue(frame(answer(ch.getValue())));
                }
                app.onCharacteristicWrite(g, ch, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }
        });
        handler.post(newGatt::connect);
    }

    /** AUTH: two random bytes, enciphered; the app must send back their sum. */
    private byte[] challenge() {
        byte[] plain = new byte[2];
        random.nextBytes(plain);
        expectedAnswer = (plain[0] + plain[1]) & 0xFF;
        byte[] challenge = cipher(plain, true);
        return frame(new byte[]{(byte) 0xAA, 0x00, challenge[0], challenge[1]});
    }

    /**
     * The protocol's byte-wise autokey cipher, restarted from the master key each message: the key stream byte is
     * the register's second byte, and the register takes in each enciphered byte (as a signed byte).
     */
    static byte[] cipher(byte[] in, boolean encrypt) {
        byte[] out = new byte[in.length];
        int register = MASTER_KEY;
        for (int i = 0; i < in.length; i++) {
            out[i] = (byte) (in[i] ^ (register >> 8));
            register = ((encrypt ? out[i] : in[i]) + register) * KEY1 + KEY2;
        }
        return out;
    }

    /** The data block of the lock's answer to one written frame; a frame that fails the checks gets a NAK. */
    private byte[] answer(byte[] request) {
        byte[] data = unframe(request);
        if (data == null || data.length == 0) return new byte[]{0x15};
        byte cmd = data[0];
        if (cmd == (byte) 0xBB && data.length == 3) {
            authenticated = (cipher(new byte[]{data[2]}, false)[0] & 0xFF) == expectedAnswer;
            return new byte[]{(byte) 0xCC, (byte) (authenticated ? 0x01 : 0x99)};
        }
        if (!authenticated) return new byte[]{0x15};
        switch (cmd) {
            case 0x01: // RTC info: 00, then yyyyMMddHHmmss two digits a byte
                if (data.length != 9) return new byte[]{0x15};
                StringBuilder sb = new StringBuilder();
                for (int i = 2; i < 9; i++) sb.append(String.format("%02d", data[i]));
                clock = sb.toString();
                return Arrays.copyOf(data, 2);
            case 0x02: // open: user type, user seq, coupon time
                if (data.length != 9) return new byte[]{0x15};
                if (!open) {
                    open = true;
                    openedAt = SystemClock.elapsedRealtime();
                    userType = data[1];
                    userSeq = Arrays.copyOfRange(data, 2, 7);
                    couponTime = ((data[7] & 0xFF) << 8) | (data[8] & 0xFF);
                    notReturnedData = true;
                }
                return concat(user(0x02), new byte[]{(byte) (open ? 0x00 : 0x01)});
            case 0x03: // status: lock, bike and return-data status
                return concat(user(0x03), new byte[]{(byte) (open ? 0x00 : 0x01), (byte) (open ? 0x03 : 0x02),
                        (byte) (notReturnedData ? 0x01 : 0x00)});
            case 0x04: // return check: use time (3 bytes) and beacon id (7 bytes)
                long minutes = open ? (SystemClock.elapsedRealtime() - openedAt) / 60000 : useTimeMinutes;
                return concat(user(0x04), concat(new byte[]{(byte) (minutes >> 16), (byte) (minutes >> 8),
                        (byte) minutes}, beaconId));
            case 0x05: // not-returned data reset: refused while the lock is open
                byte[] head = user(0x05);
                if (!open) {
                    notReturnedData = false;
                    useTimeMinutes = 0;
                    userType = 0;
                    userSeq = new byte[5];
                }
                return concat(head, new byte[]{(byte) (open ? 0x01 : 0x00)});
            // The lock answers the restart command, then ends the link with a disconnect posted
            // from the app's side of the GATT. Authentication must then be done again on the next
            // connection.
            case (byte) 0xF4: // restart: answers, then drops the link
                restarts++;
                authenticated = false;
                final BluetoothGatt link = gatt;
                handler.post(link::disconnect);
                return new byte[]{(byte) 0xF4, 0x00};
            default:
                return new byte[]{0x15};
        }
    }

    private byte[] user(int cmd) {
        return concat(new byte[]{(byte) cmd, userType}, userSeq);
    }

    /** STX, packet length and data length (little endian), data, ETX, BCC (XOR of STX to the data's end). */
    static byte[] frame(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = data.length + 7;
        out.write(0x02);
        out.write(length);
        out.write(length >> 8);
        out.write(data.length);
        out.write(data.length >> 8);
        out.write(data, 0, data.length);
        byte bcc = 0;
        for (byte b : out.toByteArray()) bcc ^= b;
        out.write(0x03);
        out.write(bcc);
        return out.toByteArray();
    }

    /** The data block of a frame, or null when STX, lengths, ETX or BCC are wrong. */
    static byte[] unframe(byte[] frame) {
        if (frame == null || frame.length < 7 || frame[0] != 0x02 || frame[frame.length - 2] != 0x03) return null;
        int length = (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8;
        int dataLength = (frame[3] & 0xFF) | (frame[4] & 0xFF) << 8;
        if (length != frame.length || dataLength != frame.length - 7) return null;
        byte bcc = 0;
        for (int i = 0; i < frame.length - 2; i++) bcc ^= frame[i];
        return bcc == frame[frame.length - 1] ? Arrays.copyOfRange(frame, 5, 5 + dataLength) : null;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
