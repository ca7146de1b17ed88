/*
 * Checks the active network through ConnectivityManager and shows a one-button alert before
 * returning false when offline; if the service is missing, the device counts as offline.
 */
package com.telletra.spb_android.utills;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telletra.spb_android.R;

import kr.co.briteren.lib.shbluetooth.bluetooth.util.ShowPopup;

public class NetworkStatus {

    /** 네트워크 연결 여부를 돌려주고, 연결이 없으면 알림 팝업을 띄운다. */
    public static boolean getNetworkConnected(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as not connected.
        boolean connected = info != null && info.isConnected();
        if (!connected) {
            // The alert uses the given activity, so that activity must still be showing.
            ShowPopup.showAlertDialog(activity, activity.getString(R.string.network_error_msg),
                    activity.getString(R.string.alert_ok), null, null, null).show();
        }
        return connected;
    }
}
