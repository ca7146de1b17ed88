/*
 * Pairs a found BluetoothDevice with an int state that the adapter sets and BLEManager turns into
 * a caption. The state is 0 until it is set, and only code in this package can create or change
 * one.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth;

import android.bluetooth.BluetoothDevice;

/** A row of the device list: a found device and its last connection state. */
public class Devicemodel {
    private final BluetoothDevice device;
    private int state;

    Devicemodel(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }
}
