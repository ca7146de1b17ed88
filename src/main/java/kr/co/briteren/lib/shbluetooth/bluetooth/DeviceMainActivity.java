/*
 * A test screen that scans for BLE lock devices, lists them, connects to the one tapped, and sends
 * locker commands from a row of buttons. onCreate binds the views and builds the permission
 * dialog. onResume then checks the location permissions. Once both are granted, initBleManager
 * creates the BLEManager with its scan and status callbacks and registers the LockerCommandDAO
 * listeners, setAdapter attaches the device list, and bleMgr.onResume starts the Bluetooth side. A
 * denied permission shows the dialog, which either asks again or closes the screen. Declining to
 * enable Bluetooth also closes it.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.briteren.lib.shbluetooth.R;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.CMDType;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.ICmdResponse;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.IUIResponseListener;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.LockerCommandDAO;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.ShowPopup;

import org.json.JSONObject;

/**
 * Acts as the click listener for the connect button and every command button, and onClick
 * dispatches on the view id.
 */
public class DeviceMainActivity extends Activity implements View.OnClickListener {
    private static final String TAG = DeviceMainActivity.class.getSimpleName();

    private Button btn_Connect;
    private TextView txt_Result;
    private RecyclerView rvDevice;

    private BleDeviceAdapter adt;
    private BLEManager bleMgr;

    private final static int REQ_CODE_PERMISSION = 111;
    /**
     * The request code handed to bleMgr.onResume and matched in onActivityResult, so the two must
     * stay equal.
     */
    private int REQUEST_ENABLE_BT = 1;

    /**
     * Each id is bound to this listener in onCreate; btn_connect is bound separately in setup. A
     * missing id makes findViewById return null, and setOnClickListener then throws.
     */
    private int[] buttonIds = {R.id.btn_auth, R.id.btn_rct_info, R.id.btn_lock_open,
            R.id.btn_lock_status, R.id.btn_no_return_data, R.id.btn_no_return_data_reset, R.id.btn_restart};
    /**
     * Fixed test values passed to every lock command; nothing in this class changes them.
     */
    private boolean isUser = false;

    private String mUserSeq = "1234567890";
    private String mCouponTime = "60";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ble_device);
        // Must run before setup, which dereferences the fields it fills.
        initLayoutField();
        setup();

        // Built once here but shown only when a permission request is denied.
        initAlertDialog();
        for (int buttonId : buttonIds) {
            Button button = findViewById(buttonId);
            button.setOnClickListener(this);
        }
    }

    private void requestLocationPermission() {
        // Both permissions must already be granted to skip the prompt; otherwise the answer
        // arrives in onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            initBleManager();
            setAdapter();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQ_CODE_PERMISSION);
        }
    }

    private AlertDialog dlg;

    private void initAlertDialog() {
        // The null guard means repeated calls reuse one dialog.
        if (dlg == null) {
            dlg = ShowPopup.showAlertDialog(this,
                    "권한 설정을 하지 않으시면\n사용이 불가합니다."
                    , "설정하기", "닫기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestLocationPermission();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SHLog.d(TAG, "Dialog onClick()");
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CODE_PERMISSION) {
            // Starts false, so an empty grantResults array, as from a cancelled request, counts as
            // denied and shows the dialog.
            boolean granted = false;
            for (int grantResult : grantResults) {
                granted = grantResult == PackageManager.PERMISSION_GRANTED;
                // Stops at the first denial, so granted ends true only if every entry was granted.
                if (!granted) break;
            }

            if (granted) {
                initBleManager();
                setAdapter();

                // Re-runs the resume path now that permission exists, so bleMgr.onResume and the
                // adapter refresh happen, since they were skipped while bleMgr was null.
                onResume();
            } else {
                if (dlg != null) {
                    dlg.show();
                }
            }
        }
    }

    private void initBleManager() {
        // Only one BLEManager per activity. Both callbacks are set before initialized() is called
        // on it.
        if (bleMgr == null) {
            bleMgr = new BLEManager(DeviceMainActivity.this);

            bleMgr.setScanDeviceCallback(new BLEManager.IScanDeviceCallback() {

                @Override
                public void onNotSupported() {
                    showShortToast(getString(R.string.str_not_supported_ble));
                }

                @Override
                public void onScan(BluetoothDevice device) {
                    // Devices that report no name are never added to the list.
                    if (device.getName() != null) {
                        adt.add(device);
                    }
                }

                @Override
                public void onScanFinish(boolean isSuccess) {
                    if (!isSuccess) {
                        showShortToast(getString(R.string.str_fail_to_pairing));
                    }
                }
            });

            bleMgr.setStatusChangeCallback(new BLEManager.IStatusChangeCallback() {

                @Override
                public void onChanged(int state, BluetoothDevice device) {
                    Log.e(TAG, "test setStatusChangeCallback onChanged (" + state + ")");
                    Log.e(TAG, "test setStatusChangeCallback onChanged (" + state + ")");
                    Log.e(TAG, "test setStatusChangeCallback onChanged (" + state + ")");
                    Log.e(TAG, "test setStatusChangeCallback onChanged (" + state + ")");
                    Log.e(TAG, "test setStatusChangeCallback onChanged (" + state + ")");
                    txt_Result.setText(BLEManager.getStatusToString(state));
                    adt.update(state, device);
                }
            });
            bleMgr.initialized();
        }

        // Sits outside the null guard, so both listeners are set again each time permission is
        // confirmed. The singleton then holds listeners that reference this activity.
        LockerCommandDAO.getInstance().setResponseListener(new IUIResponseListener() {
            @Override
            public void lockOccurError(String message) {
                showShortToast(message);
            }

            @Override
            public void showToastForTest(String msg) {
                showLongToast(msg);
            }
        });

        LockerCommandDAO.getInstance().setCmdResponseListener(new ICmdResponse() {
            @Override
            public void onCmdResponse(CMDType cmd, JSONObject resObj) {
                showShortToast(resObj != null ? resObj.toString() : "null");
            }
        });
    }

    private void showLongToast(final String msg) {
        // Posts to the UI thread so BLE and command callbacks can call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "" + msg, Toast.LENGTH_LONG).show();
                Log.e("MSG L", "msg : " + msg);
            }
        });
    }


    private void showShortToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Short toasts always carry a fixed prefix before the message.
                Toast.makeText(getApplicationContext(), "SPB TEST" + msg, Toast.LENGTH_SHORT).show();
                Log.e("MSG S", "msg : " + msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the denial dialog is up, the whole resume path is skipped. This stops it from
        // prompting again behind the dialog and also skips bleMgr.onResume.
        if (dlg != null && dlg.isShowing()) return;
        requestLocationPermission();

        // On the first resume before permission, bleMgr is still null, so this is skipped until
        // onRequestPermissionsResult calls onResume again.
        if (bleMgr != null) bleMgr.onResume(REQUEST_ENABLE_BT);
        if (adt != null) adt.refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bleMgr != null) bleMgr.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bleMgr != null) bleMgr.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user cancels the enable-Bluetooth request, the screen closes.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            SHLog.d(TAG, "onActivityResult()");
            finish();
        }
    }

    private void setup() {
        btn_Connect.setOnClickListener(this);
        txt_Result.setText("Ready");
    }

    private void setAdapter() {
        // The adapter is created and attached once; later calls only notify it of data changes.
        if (adt == null) {
            adt = new BleDeviceAdapter();
            adt.setOnDeviceClickListner(new BleDeviceAdapter.OnDeviceClickListner() {

                @Override
                public void onClicked(View view, int position) {
                    Devicemodel model = adt.get(position);
                    if (model != null) {
                        Log.e("BLE", "model.getDevice() : " + model.getDevice().getName() + ", " + model.getDevice().getAddress() + ", " + model.getState());
                        // bleMgr is non-null here because setAdapter is only called after
                        // initBleManager.
                        bleMgr.connectToDeviceAfterScan(model.getDevice());
                    }
                }
            });
            rvDevice.setAdapter(adt);
        }
        adt.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        if (btnId == R.id.btn_connect) {
            // Reconnect just replays onResume: the permission check, bleMgr.onResume and the list
            // refresh.
            onResume();
        } else if (btnId == R.id.btn_auth) {
            // Each command is silently ignored until permission has been granted and bleMgr
            // exists.
            if (bleMgr != null) bleMgr.sendAuthResponse();
        } else if (btnId == R.id.btn_rct_info) {
            if (bleMgr != null) bleMgr.sendRTCInfo();
        } else if (btnId == R.id.btn_lock_open) {
            if (bleMgr != null) bleMgr.sendLockOpen(isUser, mUserSeq, mCouponTime);
        } else if (btnId == R.id.btn_lock_status) {
            if (bleMgr != null) bleMgr.sendLockStatus(isUser, mUserSeq);
        } else if (btnId == R.id.btn_no_return_data) {
            if (bleMgr != null) bleMgr.sendNoQueryReturnData(isUser, mUserSeq);
        } else if (btnId == R.id.btn_no_return_data_reset) {
            if (bleMgr != null) bleMgr.sendNoReturnDataReset(isUser, mUserSeq);
        } else if (btnId == R.id.btn_restart) {
            if (bleMgr != null) bleMgr.sendLockRestart();
        }
    }

    private void initLayoutField() {
        btn_Connect = findViewById(R.id.btn_connect);
        txt_Result = findViewById(R.id.txt_result);
        rvDevice = findViewById(R.id.rv_device);
    }
}
