/*
 * Checks that a string is a Bluetooth MAC address before it reaches the Bluetooth adapter,
 * rejecting null before BluetoothAdapter sees it.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.util;

import android.bluetooth.BluetoothAdapter;

public class StringUtils {
    /** True for a MAC address such as "00:11:22:AA:BB:CC" (upper case, as BluetoothAdapter takes it). */
    public static boolean validateMacAddStr(String value) {
        return value != null && BluetoothAdapter.checkBluetoothAddress(value);
    }
}
