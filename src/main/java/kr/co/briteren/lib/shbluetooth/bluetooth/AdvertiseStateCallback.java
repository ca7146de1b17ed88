/*
 * Receives the result of a legacy BLE advertising start request and only logs it: success at
 * verbose level, failure with the platform's error code. Both use BLEManager's TAG, and each
 * callback also calls the base AdvertiseCallback.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.util.Log;

class AdvertiseStateCallback extends AdvertiseCallback {

    private final BLEManager manager;

    AdvertiseStateCallback(BLEManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        super.onStartSuccess(settingsInEffect);
        Log.v(manager.TAG, "onStartSuccess");
    }

    @Override
    public void onStartFailure(int errorCode) {
        Log.e(manager.TAG, "Advertising onStartFailure: " + errorCode);

        super.onStartFailure(errorCode);
    }
}
