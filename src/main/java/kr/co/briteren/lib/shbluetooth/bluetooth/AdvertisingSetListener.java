/*
 * Logs each stage of an extended BLE advertising set's life (started, advertising data set, scan
 * response set, stopped) under BLEManager's TAG. Its only state change is in
 * onAdvertisingSetStarted, which passes the new set back through the one-element array given to
 * the constructor, so the code that built this listener can read it from that same array.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth;

import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.util.Log;

class AdvertisingSetListener extends AdvertisingSetCallback {
    private final BLEManager manager;
    /**
     * Owned by the caller and must hold at least one slot, since slot 0 is written without a
     * length check.
     */
    private final AdvertisingSet[] currentAdvertisingSet;
    AdvertisingSetListener(BLEManager manager,
                                                AdvertisingSet[] currentAdvertisingSet) {
        this.manager = manager;
        this.currentAdvertisingSet = currentAdvertisingSet;
    }

//광고 등록 성공
    @Override
    public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
        Log.i(manager.TAG, "onAdvertisingSetStarted(): txPower:"+txPower+" , status: "+status);
        // Replaces any set stored by an earlier start; the status value is only logged above.
        currentAdvertisingSet[0] = advertisingSet;

    }

    @Override
    public void onAdvertisingDataSet (AdvertisingSet advertisingSet, int status) {
        Log.i(manager.TAG, "onAdvertisingDataSet() :status:"+status);
    }

    @Override
    public void onScanResponseDataSet(AdvertisingSet advertisingSet, int status) {
        Log.i(manager.TAG, "onScanResponseDataSet(): status:"+status);
    }

    @Override
    public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
        Log.i(manager.TAG, "onAdvertisingSetStopped():");
    }

}
