/*
 * Callbacks a host implements for the Bluetooth layer: toast and loading-dismiss requests,
 * supplying the BleParam user data, receiving lock JSON results and scan outcomes, plus a nested
 * single-method status callback.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.listener;

import kr.co.briteren.lib.shbluetooth.bluetooth.model.BleParam;

import org.json.JSONObject;

public interface IBluetoothListener {
    void onShowToastUIThread(String text);
    void onShowToastUIThread(int strId);
    BleParam getBleParams();
    void onRentStatusUpdate(JSONObject jsonObject, ILockerStatusListener onLockerStatusListener);
    void onLockerResponse(JSONObject jsonObject);
    void onBLEScanFinish(boolean foundBLE, String lockId);
    void onDismissLoading();

    interface ILockerStatusListener {
        void onCurrentCommand();
    }
}
