/*
 * Runs one phone-side BLE session with a smart lock. It finds the lock by name or MAC address,
 * opens a GATT link, writes commands to the lock's characteristics and hands each reply's bytes to
 * the shared LockerCommandDAO for parsing. Control goes from executeBleManager through onResume,
 * which asks to enable Bluetooth if it is off, to invokeParingOnEnableResult, which scans or
 * connects directly. GATT callbacks then post each state change through the mHStatus handler to
 * the status callback, which sends a lock status query once connected. Parsed replies come back
 * through parseLockerResponse, where the ReqSchema kept in mTempSchemaStatus picks the follow-up
 * command. initialized() has to run first, because it creates the handlers the connect path posts
 * to. A separate pair of methods starts and stops a 30-second non-connectable advertisement of a
 * fixed service UUID.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kr.co.briteren.lib.shbluetooth.R;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.CMDType;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.ICommandGenerateProtocol;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.IRelayRequestListener;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.LockerCommandDAO;
import kr.co.briteren.lib.shbluetooth.bluetooth.listener.IBluetoothListener;
import kr.co.briteren.lib.shbluetooth.bluetooth.model.BleParam;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.ByteUtil;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 블루투스 구현을 위한 메인 클래스로 bluetooth library아닌곳에서 사용하는 클래스
 */
public class BLEManager implements IRelayRequestListener {

    /**
     * Public so the helper callback classes in this package log under the same tag.
     */
    public static final String TAG = "BLEManager";
    public static final int LOADING_SHOW_DEFAULT_TIME = 10;
    /**
     * The flow the app asked for. Every value makes the manager query the lock status after
     * connecting and, when the lock reports closed, offer one follow-up: unlock leads to
     * sendLockOpen, return check to sendNoQueryReturnData, data reset to sendNoReturnDataReset.
     */
    public enum ReqSchema {
        toAppUnLock,
        toAppReturnCheck, 
        toAppNoReturnDataReset,
    }

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Pass counter for loopDisconnect, reset to 0 on each call and bounded by I_MAX_COUNT (3). The
     * first pass normally nulls mBluetoothGatt, so the second pass breaks out.
     */
    private int iDisConnectLoopCount = 0;
    private final int I_MAX_COUNT = 3;

    /**
     * Counts consecutive disconnects with status 133 or 62 and goes back to 0 on any other
     * disconnect; see onConnectionStateChange for how values 0 to 2 are treated.
     */
    private int disconnectCount;

    /** isUsingMacAddress : MacAddress가 직접 넘어오는 경우 true */
    private boolean isUsingMacAddress = false;

    /**
     * The live GATT link, or null when none. Each connect replaces it, and loopDisconnect closes
     * it and sets it to null.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Compared with the status argument of a DISCONNECTED event; this status also makes the scan
     * be reported as finished without a connection.
     */
    private static final int STATUS_CODE_DEVICE_NOT_FOUND = 133;
    /**
     * Delay in milliseconds (10 s) after which stopScanWithDelay stops the LE scan and may report
     * the scan as finished.
     */
    private static final long SCAN_PERIOD = 10 * 1000;

    private static final long SCAN_PERIOD_BELOW_LOLLIPOP = 15 * 1000;

    /**
     * Armed by setAutoConnectToDevice and cleared after the first matching scan result, so one arm
     * gives at most one connect. While it is false, found devices are only listed.
     */
    private boolean isPreAutoConnect;

    /**
     * Set true when a characteristic value has been parsed or Bluetooth is unsupported. Set false
     * on scan finish, pause, disconnect, discovery end and executeBleManager. While it is true,
     * the scan timeout does not report a finish.
     */
    private boolean isOccurResponse;

    /**
     * One a manager, so each manager's state changes reach its own callbackStatusChange.
     */
    private Handler mHStatus;

    /**
     * One a manager, so clearing it in removeScanFinishCallback drops only this manager's timeout.
     */
    private Handler mHScanFinish;

    /**
     * Last newState from onConnectionStateChange, written on the GATT callback thread, or
     * DISCONNECTED once loopDisconnect has closed the GATT (closed first, no callback follows).
     */
    private int mConnectState;

    private IStatusChangeCallback callbackStatusChange;

    /**
     * Current flow. checkAndResetTypeSchema sets it to null on any reply other than LOCK_STATUS or
     * AUTH_RESULT. While it is null, parseResponse forwards each reply and drops the link.
     */
    private ReqSchema mTempSchemaStatus;

    private IScanDeviceCallback callbackScanResult;

    private BluetoothLeScanner mLEScanner;

    /**
     * Stays empty, so the scanner reports every device and onScanResult does the name filtering.
     */
    private List<ScanFilter> filters;

    private ScanSettings settings;

    /** 블루투스 잠금 장치 Name 또는 macaddress**/
    private String sPreConnectDeviceName;

    /**
     * Device of the most recent connectGatt. sendMsgToLocker reconnects to it when no link is up,
     * and invokeParingOnEnableResult compares it with the target.
     */
    private BluetoothDevice recentConnectedDevice;

    /**
     * Last characteristic for which setCharacteristicNotification enabled notifications; switched
     * off and cleared before a readable one is registered.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristic;

    /**
     * Used for receivers, connectGatt and toasts. onResume and checkBLE cast it to Activity, so
     * there it must be one.
     */
    private Context ctx;

    private ScanCallback mScanCallback;

    /**
     * Shared singleton; initialized() and executeBleManager register this instance on it as the
     * relay listener, so the last instance to do so receives its requests.
     */
    private ICommandGenerateProtocol protocol = LockerCommandDAO.getInstance();

    private IBluetoothListener mListener;

    /**
     * Only stores the context; the adapter, handlers and callbacks are created later by
     * initialized().
     */
    public BLEManager(Context ctx) {
        super();
        this.ctx = ctx;
    }

    public void setOnBleListener(IBluetoothListener listener) {
        this.mListener = listener;
    }

    /**
     * Installs scan and status callbacks that translate manager events into IBluetoothListener
     * calls. Every forward checks mListener for null first.
     */
    private void initDefaultListener() {
        setScanDeviceCallback(new IScanDeviceCallback() {

            @Override
            public void onScanFinish(boolean isConnected) {
                // The loading indicator is dismissed on every scan end, but a failed result is
                // reported only when no link came up.
                if(mListener != null) {
                    mListener.onDismissLoading();
                }
                if(!isConnected && mListener != null) {
                    mListener.onBLEScanFinish(false, null);
                }
            }

            @Override
            public void onNotSupported() {
                if(mListener != null) {
                    mListener.onShowToastUIThread(R.string.str_not_supported_ble);
                }
            }

            @Override
            public void onScan(BluetoothDevice device) {}
        });

        setStatusChangeCallback(new IStatusChangeCallback() {

            @Override
            public void onChanged(int connectState, BluetoothDevice device) {
                SHLog.d(TAG, "onChanged() ::" + getStatusToString(connectState) + " deviceName = " + device.getName());

                // With no target name there is nothing to compare; this check also keeps
                // isCurrentConnect from calling equalsIgnoreCase on null.
                if(sPreConnectDeviceName == null) {
                    return;
                }

                if(isCurrentConnect(device)) {
                    if(BluetoothProfile.STATE_CONNECTED == connectState) {
                        // The name is needed for the toast text and for onBLEScanFinish, so a
                        // nameless device is not reported as connected.
                        if(device.getName() == null) return;
                        String deviceName = device.getName();

                        if(mListener != null) {
                            String msgName = getConnectedMsg(deviceName);
                            mListener.onShowToastUIThread(ctx.getString(R.string.str_ble_connected)
                                    + '\n' + '\'' + msgName + '\'');
                            mListener.onBLEScanFinish(true, deviceName);
                            // Starts the protocol: with a flow set, this sends the lock status
                            // query, and the lock's reply comes back through parseLockerResponse.
                            sendPreviousLockerCommand(mListener.getBleParams());
                        }

                    } else if(BluetoothProfile.STATE_DISCONNECTED == connectState) {
                        if(mListener != null) {
                            mListener.onDismissLoading();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets the listener first, then installs the forwarding callbacks, then prepares the adapter,
     * handlers and scan callback, and last takes the lock's parsed replies (parseLockerResponse).
     */
    public void initialized(IBluetoothListener listener) {
        this.mListener = listener;
        initDefaultListener();
        initialized();
        // Replaces the response listener of the shared singleton, so parsed replies now reach this
        // instance.
        LockerCommandDAO.getInstance().setCmdResponseListener(this::parseLockerResponse);
    }

    /**
     * Must run on a thread with a Looper, because the handlers are created here with the
     * calling thread's looper. Without an adapter it only reports not supported, which also sets
     * isOccurResponse.
     */
    public void initialized() {
        initAdapter();
        if(mBluetoothAdapter == null) {
            invokeNotSupported();
            return;
        }
        initStatusHandler();
        initScanCallback();
        initScanFinishHandler();
        // Registers as request listener, so relay requests from the shared protocol object reach
        // invokeAuthResponse on this instance.
        LockerCommandDAO.getInstance().setCmdRequestListener(BLEManager.this);
    }

    /**
     * Keeps an adapter that already exists. Because isUpperLollipop returns true, a new one always
     * comes from the BluetoothManager system service.
     */
    private void initAdapter() {
        if(mBluetoothAdapter == null) {
            if(isUpperLollipop()) {
                BluetoothManager mgr = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = mgr.getAdapter();
            } else {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }

        if(mBluetoothAdapter == null) {
            Log.i(TAG, "Device Not Supported Bluetooth !@!!! ");
        }
    }

    /**
     * The Handler without a looper argument binds to the calling thread's looper. That is why
     * state changes raised on GATT binder threads reach callbackStatusChange on that thread.
     */
    private void initStatusHandler() {
        if(mHStatus == null) {
            mHStatus = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if(callbackStatusChange != null) {
                        int connectstatus = msg.what;
                        BluetoothDevice device = (BluetoothDevice) msg.obj;
                        callbackStatusChange.onChanged(connectstatus, device);
                    }
                    // Returning false means "not handled", which lets the Handler's own
                    // handleMessage run as well.
                    return false;
                }
            });
        }
    }

    /**
     * Sends mConnectState as it is at send time, not the raw newState. After loopDisconnect has
     * run, this is DISCONNECTED. msg.obj carries the device of the GATT passed in.
     */
    private void sendToActivityCallback(BluetoothGatt gatt) {
        Message msg = new Message();
        msg.obj = gatt.getDevice();
        msg.what = mConnectState;
        mHStatus.sendMessage(msg);
    }

    /**
     * Maps the four BluetoothProfile connection states to names for logs; any other value, for
     * example 7, yields an empty string.
     */
    public static String getStatusToString(int status) {

        switch (status) {
            case BluetoothProfile.STATE_CONNECTING:
                return "CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "DISCONNECTING";
            case BluetoothProfile.STATE_DISCONNECTED:
                return "DISCONNECTED";
        }

        return "";
    }

    private void initScanFinishHandler() {
        if(mHScanFinish == null) {
            // Also bound to the calling thread's looper, so the scan timeout runs there.
            mHScanFinish = new Handler();
        }
    }

    /** initScannerFields : Lollipop 버전 이상일 때 BLE 스캔 기능을 위한 세팅 */
    private void initScannerFields() {
        // Once connectToDeviceByMacAddress has set isUsingMacAddress, no scanner is created here,
        // and scanDevicesWithFiler then starts no scan while mLEScanner is null.
        if(isUpperLollipop() && !isUsingMacAddress) {
            if(mLEScanner == null) {
                mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            if(settings == null) {
                // Low-latency mode scans most often, which shortens the time to find the lock
                // while the 10 s timeout runs.
                settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            }
            if(filters == null) {
                filters = new ArrayList<>();
            }
        }
    }

    /**
     * Starts the scan first and then arms the timeout, so each scan gets exactly one pending stop.
     */
    private synchronized void startScan() {
        if(isUpperLollipop()) {
            scanDevicesWithFiler();
            stopScanWithDelay();
        } else {
            if(isNotEnabled() || mBluetoothAdapter.isDiscovering()) return;
            registScanBCR();
            mBluetoothAdapter.startDiscovery();
            stopScanWithDelay();
        }
    }

    /**
     * removeScanFinishCallback runs first, so repeated calls leave only the newest timeout
     * pending. For example, a scan started at 0 s and restarted at 4 s stops at 14 s, not at 10 s.
     */
    private void stopScanWithDelay() {
        removeScanFinishCallback();
        if(isUpperLollipop()) {
            if(mHScanFinish != null) {
                mHScanFinish.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        SHLog.d(TAG, "stopScanWithDelay(upperLollipop) :: mHScanFinish");
                        stopScanDevices();
                        // Skips the finish report when a link is already up or a reply was parsed.
                        // A connect at 4 s also removes this runnable in onConnectionStateChange.
                        if(!isAlreadyConnected() && !isOccurResponse) {
                            invokeScanFinish();
                        }
                    }
                }, SCAN_PERIOD);
            }
        } else {
            if(mHScanFinish != null) {
                mHScanFinish.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        SHLog.d(TAG, "stopScanWithDelay() :: mHScanFinish");
                        mBluetoothAdapter.cancelDiscovery();
                        if(!isAlreadyConnected() && !isOccurResponse) {
                            invokeScanFinish();
                        }
                    }
                }, SCAN_PERIOD_BELOW_LOLLIPOP);
            }
        }

    }

    /**
     * Passing null removes every pending runnable and message on this manager's handler.
     */
    private void removeScanFinishCallback() {
        if(mHScanFinish != null) {
            mHScanFinish.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Synchronized so that two results arriving close together cannot both pass the
     * isPreAutoConnect check and connect twice. Every non-null device goes to onScan before any
     * auto-connect check.
     */
    private synchronized void setScanResult(BluetoothDevice device) {
        if(device == null) {
            SHLog.d(TAG, "setScanResult():: device is NULL !!");
            return;
        }

        // Built for every device but logged only when the device has a name.
        String sDevice = "name=" + device.getName() + ", bondStatus=" + device.getBondState() + ", address=" + device.getAddress() + ", type" + device.getType();

        if(device.getName() != null) {
            SHLog.d(TAG, "setScanResult(" + sDevice + ")");
        }

        if(callbackScanResult != null) {
            callbackScanResult.onScan(device);
        }

        if(isPreAutoConnect) {
            if(isCurrentConnect(device)) {
                SHLog.d(TAG, "start Auto Connect to " + sPreConnectDeviceName);
                connectToDeviceAfterScan(device);
                isPreAutoConnect = false;
            }
        }
    }


    private void initScanCallback() {
        if(isUpperLollipop()) {
            if(mScanCallback == null) {
                mScanCallback = new ScanCallback() {

                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        // Only devices named exactly "Bicycle" or containing "SPB" reach
                        // setScanResult. A name like "SPB-000123" passes, while a nameless device
                        // is dropped even when its address equals the target.
                        if(result.getDevice().getName()!=null) {
                            if( (result.getDevice().getName().length() > 1)
                                && (
                               "Bicycle".equals(result.getDevice().getName())

                                       || result.getDevice().getName().contains("SPB")) ) {
                                Log.e(TAG, "test initScanCallback onScanResult(" + callbackType + ":" + result.getDevice().getName() + ")");
                                BluetoothDevice device = result.getDevice();
                                setScanResult(device);
                            }

                        }
                    }

                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        // Batched results are only logged and never passed to setScanResult.
                        for (ScanResult sr : results) {
                            SHLog.d(TAG, "onBatchScanResults()::" + sr.getDevice().getName());
                        }
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        // A failed scan is only logged; the pending timeout still fires and
                        // reports the scan as finished.
                        SHLog.d(TAG, "Error Code: " + errorCode);
                    }
                };
            }
        } else {
            registScanBCR();
        }
    }

    /**
     * Scans with the empty filter list and low-latency settings. If mLEScanner is null nothing
     * starts, but startScan still arms the timeout.
     */
    private void scanDevicesWithFiler() {
        if(isUpperLollipop()) {
            if(mLEScanner != null) {
                mLEScanner.startScan(filters, settings, mScanCallback);
            }
        } else {
            if(mBluetoothAdapter != null) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }
    }

    private synchronized void stopScanDevices() {
        if(isUpperLollipop()){
            if(mLEScanner != null) {
                try {
                    // Stops only while the adapter is on; the catch covers the
                    // IllegalStateException that BluetoothLeScanner throws when Bluetooth goes off
                    // meanwhile.
                    if(!isNotEnabled() && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                        mLEScanner.stopScan(mScanCallback);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if(mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                mBluetoothAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * Callback for the pre-Lollipop LE scan API; it forwards every device without any name filter.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =  new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
           setScanResult(device);
        }
    };

    /**
     * Discovery receiver: each found device goes to setScanResult, and the end of discovery
     * unregisters the receiver and clears isOccurResponse.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SHLog.d(TAG, "mReceiver() : action = " + action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                setScanResult(device);
            }

            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Unregisters itself through the context given to onReceive, so a later
                // registScanBCR call registers it fresh.
                context.unregisterReceiver(this);
                isOccurResponse = false;
            }
        }
    };

    private void registScanBCR() {
        IntentFilter filter = new  IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        ctx.registerReceiver(mReceiver, filter);
    }

    /** onEnableResult : 블루투스 Enable일때 호출되는 함수 */
    public void invokeParingOnEnableResult() {
        // The adapter may have been missing before the user enabled Bluetooth, so both it and the
        // scanner fields are set up again here.
        initAdapter();
        initScannerFields();

        // There are three outcomes. If a link is already up to the target, the current state is
        // only sent again. If the target is a MAC-formatted string, it is connected directly.
        // Otherwise a scan starts and setScanResult connects on the first match.
        if (sPreConnectDeviceName != null
            && isAlreadyConnected()
            && isCurrentConnect(recentConnectedDevice)) {
            sendToActivityCallback(mBluetoothGatt);
        } else {
            // The branch depends only on the format of the string as StringUtils.validateMacAddStr
            // checks it, not on whether such a device exists.
            if (StringUtils.validateMacAddStr(sPreConnectDeviceName)) {
                connectToDeviceByMacAddress(sPreConnectDeviceName);
            } else {
                startScan();
            }
        }
    }

    /**
     * Precondition: sPreConnectDeviceName is not null. The match is case-insensitive against
     * either the device name or its address, and a null name simply fails the first test.
     */
    private boolean isCurrentConnect(BluetoothDevice device) {
        return (sPreConnectDeviceName.equalsIgnoreCase(device.getName())
                || sPreConnectDeviceName.equalsIgnoreCase(device.getAddress()));
    }

    /** onResume : 액티비티의 onResume에서 호출되는 함수 */
    public void onResume(int requestEnableCode) {
        if (isNotEnabled()) {
            // When Bluetooth is off, nothing is scanned here. The system enable dialog's result
            // goes to the Activity's onActivityResult under requestEnableCode.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity)ctx).startActivityForResult(enableBtIntent, requestEnableCode);
        } else {
            invokeParingOnEnableResult();
        }
    }

    /**
     * Same prompt as onResume, but it never starts a scan or connect.
     */
    public void checkBLE(int requestEnableCode){
        if (isNotEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity)ctx).startActivityForResult(enableBtIntent, requestEnableCode);
        }
    }

    public boolean isEnabled(){
        return !isNotEnabled();
    }

    /** onPause : 액티비티의 onPause에서 호출되는 함수 */
    public void onPause() {
        SHLog.d(TAG, "onPause()");
        // When Bluetooth is off or missing, nothing is stopped.
        if(!isNotEnabled()) {
            if(isUpperLollipop()) {
                stopScanDevices();
            } else {
                mBluetoothAdapter.cancelDiscovery();
            }
            // Cleared so that, after resuming, a scan timeout can again report a finish.
            isOccurResponse = false;
        }
    }

    /** onDestroy : 액티비티의 onDestroy에서 호출되는 함수// */
    public void onDestroy() {
        // The timeout is dropped even when there is no GATT; the early return below skips the
        // close and the unregister.
        removeScanFinishCallback();
        if(mBluetoothGatt == null) {
            return;
        }

        mBluetoothGatt.close();
        mBluetoothGatt = null;

        // unregisterReceiver throws IllegalArgumentException when mReceiver is not registered, for
        // example after discovery already ended; that case is caught and logged.
        try {
            if (ctx != null) {
                ctx.unregisterReceiver(mReceiver);
            }
        } catch (NullPointerException | IllegalArgumentException ex) {
            Log.e("Err", "예외 발생");
        }
    }

    /**
     * Reports whether mConnectState is CONNECTED at this moment, then clears isOccurResponse so a
     * later scan can report again.
     */
    private synchronized void invokeScanFinish() {
        if(callbackScanResult != null) {
            callbackScanResult.onScanFinish(isConnected());
        }
        isOccurResponse = false;
    }

    /**
     * Setting isOccurResponse keeps any pending scan timeout from also reporting a finish.
     */
    private void invokeNotSupported() {
        if(callbackScanResult != null) {
            callbackScanResult.onNotSupported();
        }
        isOccurResponse = true;
    }

    /**
     * True both when the device has no adapter and when Bluetooth is off.
     */
    private boolean isNotEnabled() {
        return (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()); //Bluetooth is not Supported
    }

    /**
     * Checks only the last state value; isAlreadyConnected also requires a live GATT object.
     */
    private boolean isConnected() {
        return (mConnectState == BluetoothProfile.STATE_CONNECTED);
    }

    /**
     * Returns true, so every branch keyed on it takes the BluetoothManager and BluetoothLeScanner
     * side.
     */
    private boolean isUpperLollipop() {
        return true;
    }


    /**
     * Looks up a characteristic on the current GATT, loads a value into it and registers it. Use
     * it in order: construct, call invoke(), check isServiceNull(), and only then call getCh().
     */
    private class RegistSendNotify {
        private boolean isServiceNull;
        private UUID serviceUuid;
        private UUID characteristicUuid;
        private byte[] value;
        private BluetoothGattCharacteristic ch;

        /**
         * A byte[] passed here, as sendWriteCharacteristicValue does, becomes values itself, not a
         * copy.
         */
        public RegistSendNotify(UUID service, UUID characteristic, byte ...values) {
            this.serviceUuid = service;
            this.characteristicUuid = characteristic;
            this.value = values;
        }

        boolean isServiceNull() {
            return isServiceNull;
        }

        public BluetoothGattCharacteristic getCh() {
            return ch;
        }

        /**
         * Each missing link (no GATT, no service, no characteristic) sets isServiceNull and
         * returns early, leaving ch null or unusable to the caller.
         */
        public RegistSendNotify invoke() {
            if(mBluetoothGatt == null) {
                isServiceNull = true;
                return this;
            }
            BluetoothGattService service = mBluetoothGatt.getService(serviceUuid);
            if(service == null) {
                isServiceNull = true;
                return this;
            }

            ch = service.getCharacteristic(characteristicUuid);
            if(ch == null) {
                SHLog.d(TAG, "ch is NULL !!!");
                isServiceNull = true;
                return this;
            }

            // The value is loaded before setCharacteristicNotification, because that method may
            // issue a write of this characteristic itself.
            if(value != null) ch.setValue(value);
            setCharacteristicNotification(ch, true);

            isServiceNull = false;
            return this;
        }


        /**
         * Acts only on the lock's read and write characteristics; any other UUID is just logged.
         */
        private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
            SHLog.d(TAG, "setCharacteristicNotification()!!!!" + enabled);

            if (mBluetoothAdapter != null && mBluetoothGatt != null) {
                SHLog.d(TAG, "characteristic.getUuid() = " + characteristic.getUuid().toString());
                if(Characteristic.UUID_BRITEREN_SMART_LOCK_WRITE.equals(characteristic.getUuid())
                        || Characteristic.UUID_BRITEREN_SMART_LOCK_READ.equals(characteristic.getUuid())) {
                    boolean isWrite = false;
                    boolean isRead = false;

                    final int charaProp = characteristic.getProperties();
                    if ((charaProp | BluetoothGattCharacteristic.PROPERTY_READ) == BluetoothGattCharacteristic.PROPERTY_READ) {
                        isRead = true;
                    }

                    if ((charaProp | BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                        isWrite = true;
                    }

                    SHLog.d(TAG, "isWrite = " + isWrite + ", isRead = " + isRead);
                    if (isRead) {
                        // At most one characteristic keeps notifications registered through this
                        // helper: the previous one is switched off and forgotten before this one
                        // is enabled.
                        if (mNotifyCharacteristic != null) {
                            mBluetoothGatt.setCharacteristicNotification(mNotifyCharacteristic, false);
                            mNotifyCharacteristic = null;
                        }
                        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                        mBluetoothGatt.readCharacteristic(characteristic);
                    }

                    if (isWrite) {
                        mBluetoothGatt.writeCharacteristic(characteristic);
                    }

                    if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        mNotifyCharacteristic = characteristic;
                        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                    }
                } else {
                    SHLog.d(TAG, "setCharacteristicNotification()!!!! UUID is not equal");
                }
            } else {
                Log.w(TAG, "BluetoothAdapter not initialized");
            }
        }
    }

    /**
     * Returns false when the GATT, service or characteristic is missing; otherwise it returns what
     * writeCharacteristic reports for the write it queues.
     */
    private boolean sendWriteCharacteristicValue(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        RegistSendNotify regist = new RegistSendNotify(serviceUuid, characteristicUuid, value).invoke();
        if(regist.isServiceNull()) return false;

        BluetoothGattCharacteristic ch = regist.getCh();
        return mBluetoothGatt.writeCharacteristic(ch);
    }


    /**
     * A missing value clears isOccurResponse. A present value sets it and goes to the shared
     * parser, whose response listener then calls parseLockerResponse.
     */
    private void parseResponseWithCharacteristic(final BluetoothGattCharacteristic characteristic) {
        if (characteristic == null || characteristic.getValue() == null) {
            isOccurResponse = false;
        } else {
            isOccurResponse = true;
            byte[] data = characteristic.getValue();
            LockerCommandDAO.getInstance().parseCommandResponse(data);
        }
    }

    /**
     * Only records the target and arms the auto-connect; invokeParingOnEnableResult or a later
     * scan result does the actual connect.
     */
    public synchronized void setAutoConnectToDevice(String prefConnectedName) {
        sPreConnectDeviceName = prefConnectedName;
        isPreAutoConnect = true;
    }

    /**
     * Runs on the scan callback thread from within setScanResult. It remembers the device, drops
     * the old link, connects, and only then stops the scan.
     */
    synchronized void connectToDeviceAfterScan(BluetoothDevice device) {
        recentConnectedDevice = device;
        SHLog.d(TAG, "connectToDeviceAfterScan resetGatt start ()");
        resetGatt();

        SHLog.d(TAG, "connectToDeviceAfterScan resetGatt end ()");

        // autoConnect false asks for a direct connection, so the state change, or a 133 failure,
        // arrives in gattCallback soon.
        mBluetoothGatt = device.connectGatt(ctx, false, gattCallback);
        SHLog.d(TAG, "mBluetoothGatt connectGatt end ()");

        stopScanDevices();
        SHLog.d(TAG, "mBluetoothGatt stopScanDevices end ()");
    }

    /**
     * Tears down the old link only when mBluetoothGatt.connect() returns true; otherwise the field
     * is left as it is and the caller overwrites it with the new connection.
     */
    private void resetGatt() {
        if (mBluetoothGatt != null) {
            if (mBluetoothGatt.connect()) {
                loopDisconnect();
                mBluetoothGatt =  null;
            }
        }
    }

    /**
     * A null address is ignored. isUsingMacAddress is never set back to false in this class, so
     * after this call initScannerFields creates no scanner.
     */
    synchronized void connectToDeviceByMacAddress(String macAddress) {
        if(macAddress  == null) return;
        isUsingMacAddress = true;
        resetGatt();
        // getRemoteDevice throws IllegalArgumentException for a malformed address; the
        // invokeParingOnEnableResult path checks the format first.
        recentConnectedDevice = mBluetoothAdapter.getRemoteDevice(macAddress);
        mBluetoothGatt = recentConnectedDevice.connectGatt(ctx, false, gattCallback);
    }


    /**
     * With a live link, the scan is stopped and the command written. Without one, the command is
     * not kept: the link is rebuilt to recentConnectedDevice, and the caller has to send again
     * after CONNECTED.
     */
    private void sendMsgToLocker(byte[] command) {
        SHLog.d(TAG, "sendMsgToLocker(" + ByteUtil.byteArrayToHex(command) + ")");
        if(isAlreadyConnected()) {
            stopScanDevices();
            boolean result = sendWriteCharacteristicValue(Characteristic.UUID_BRITEREN_SMART_LOCK_SERVICE, Characteristic.UUID_BRITEREN_SMART_LOCK_WRITE, command);
            SHLog.d(TAG, "sendMsgToLocker(" + ByteUtil.byteArrayToHex(command) + ") result = " + result);
        } else {
            SHLog.d(TAG, "is Not Connected");
            if(recentConnectedDevice != null) {
                loopDisconnect();
                mBluetoothGatt = recentConnectedDevice.connectGatt(ctx, false, gattCallback);
            }
        }
    }

    private boolean isAlreadyConnected() {
        return ((mBluetoothGatt != null) && isConnected());
    }


    /**  BluetoothGattCallback 연결 후 Callback을 받기 위한 구현 함수 */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Found at service discovery. After a descriptor write, onDescriptorWrite reads
        // mReadChracteristic again to fetch the lock's answer.
        private BluetoothGattCharacteristic mReadChracteristic;
        private BluetoothGattCharacteristic mWriteChracteristic;

        // Runs on a Binder thread. It records the state, reacts to it, and always ends by posting
        // the state to mHStatus.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            SHLog.d(TAG, "onConnectionStateChange(status = " + status + ", " + newState + ")");
            SHLog.d(TAG, "BluetoothProfile.STATE_CONNECTED = " + BluetoothProfile.STATE_CONNECTED);
            mConnectState = newState;

            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // A connection cancels the scan timeout, so a successful connect never reports
                    // a failed scan.
                    removeScanFinishCallback();
                    // The result comes back in onServicesDiscovered, which starts the first read.
                    gatt.discoverServices();
                    break;

                case BluetoothProfile.STATE_CONNECTING:
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                    // With counter values 0 to 2 a 133 or 62 disconnect counts up and closes the
                    // GATT. Only 133 also reports the scan as finished with connected false.
                    if((status == STATUS_CODE_DEVICE_NOT_FOUND || status == 62) && disconnectCount <= 2) {
                        disconnectCount++;
                        if(mBluetoothGatt != null) {
                            loopDisconnect();
                        }

                        if(status == STATUS_CODE_DEVICE_NOT_FOUND) {
                            invokeScanFinish();
                        }
                    } else {
                        // Reached for any other status, or for a 133 or 62 after three counted
                        // ones. For example, a fourth 133 in a row (counter 3) resets the counter
                        // to 0, refreshes the cache and closes.
                        disconnectCount = 0;
                        if(mBluetoothGatt != null) {
                            // The cache refresh needs the GATT still open, so it runs before
                            // loopDisconnect closes it.
                            refreshDeviceCache(mBluetoothGatt);
                        }
                        loopDisconnect();
                    }
                    // Cleared so that a later scan timeout can report a finish.
                    isOccurResponse = false;
                    break;
            }

            // Every state, including CONNECTING, is posted; after loopDisconnect the value sent is
            // DISCONNECTED.
            sendToActivityCallback(gatt);
        }

        // Calls BluetoothGatt's non-public refresh method through reflection; any reflection
        // failure is logged and yields false.
        private boolean refreshDeviceCache(BluetoothGatt gatt){
            try {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return ((Boolean) refresh.invoke(gatt)).booleanValue();
                }
            }
            catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                SHLog.d(TAG, "An exception occured while refreshing device");
            }
            return false;
        }


        // Only a GATT_SUCCESS result with the lock service present leads anywhere. It stores both
        // characteristics and reads the read characteristic, whose reply is parsed in
        // onCharacteristicRead.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            SHLog.d(TAG, "onServicesDiscovered(" + status + ")");

            switch (status){
                case BluetoothGatt.GATT_SUCCESS:
                    BluetoothGattService service = gatt.getService(Characteristic.UUID_BRITEREN_SMART_LOCK_SERVICE);
                    if (service == null) {
                        break;
                    } else {
                        //Read와 Write Characteristic 찾음
                        mWriteChracteristic = service.getCharacteristic(Characteristic.UUID_BRITEREN_SMART_LOCK_WRITE);
                        mReadChracteristic = service.getCharacteristic(Characteristic.UUID_BRITEREN_SMART_LOCK_READ);

                        //Read
                        gatt.readCharacteristic(mReadChracteristic);

                    }
                    break;
                default:
                    break;
            }
        }



        // Each read reply goes to the parser, whether it comes from service discovery or from the
        // re-read in onDescriptorWrite.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            SHLog.d(TAG, "\n\n====== onCharacteristicRead :: \n=>>" + ByteUtil.byteArrayToHex(characteristic.getValue()) + "\n==============================");

            parseResponseWithCharacteristic(characteristic);
        }


        // Continues the command chain. The characteristic write completes here, the same bytes go
        // to the write descriptor, onDescriptorWrite reads the read characteristic, and
        // onCharacteristicRead parses the answer.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            // If the write characteristic has no such descriptor, the chain stops here and no read
            // follows.
            BluetoothGattDescriptor descriptor = characteristic
                    .getDescriptor(Characteristic.UUID_BRITEREN_SMART_LOCK_WRITE_DESCRIPTOR);

            if (descriptor != null) {
                SHLog.d(TAG, "onCharacteristicWrite:: characteristic.getValue() = " + ByteUtil.byteArrayToHex(characteristic.getValue()));
                SHLog.d(TAG, "onCharacteristicWrite(" + gatt.getDevice().getName() + ", " + descriptor.getUuid() + ", " + status + ")");
                descriptor.setValue(characteristic.getValue());
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            SHLog.d(TAG, "onReliableWriteCompleted ::" + ((gatt == null)? "":gatt.toString())
                    + ", status = " + status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            SHLog.d(TAG, "onPhyUpdate()");
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
            SHLog.d(TAG, "onPhyRead()");
        }


        // Notifications go to the same parser as read replies.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            SHLog.d(TAG, "onCharacteristicChanged()");
            parseResponseWithCharacteristic(characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            SHLog.d(TAG, "onDescriptorRead( " + descriptor.getValue() + " )");
        }

        // Reads the read characteristic again once the descriptor write completes; this is the
        // step that fetches the lock's reply to a command.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            SHLog.d(TAG, "onDescriptorWrite(" + gatt.getDevice().getName() + ", " + descriptor.getUuid() + ", "
                    + status + ", " + descriptor.getPermissions() + ", " + descriptor.getValue() + ")");
            gatt.readCharacteristic(mReadChracteristic);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            SHLog.d(TAG, "onReadRemoteRssi()");
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            SHLog.d(TAG, "onMtuChanged()");
        }
    };

    //Gatt 연결 해제 초기화
    public synchronized void loopDisconnect() {
        // Reset on each call, so every call allows up to I_MAX_COUNT passes.
        iDisConnectLoopCount = 0;
        while (iDisConnectLoopCount < I_MAX_COUNT) {
            try {
                if(mBluetoothGatt == null) break;
                // After close no more GATT callbacks arrive, which is why mConnectState is set to
                // DISCONNECTED here directly.
                mBluetoothGatt.close();
                mBluetoothGatt.disconnect();
                mBluetoothGatt = null;
                mConnectState = BluetoothProfile.STATE_DISCONNECTED;

                // The 100 ms pause holds this object's monitor, so other synchronized methods of
                // this manager wait. This also happens when the method is called from a GATT
                // callback.
                Thread.sleep(100);

            } catch (NullPointerException npe) {
                npe.printStackTrace();
                break;
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                break;
            }
            iDisConnectLoopCount++;
        }
    }

    private List<UUID> serviceUUIDsList = new ArrayList<UUID>();
    private List<UUID> characteristicUUIDsList = new ArrayList<UUID>();
    private List<UUID> descriptorUUIDsList = new ArrayList<UUID>();

    @SuppressWarnings("unused")
    private void defineCharAndDescrUUIDs(BluetoothGatt gatt) {
        int charCount = 0, descCount = 0;
        List<BluetoothGattService> bluetoothServicesList = gatt.getServices();

        for(int i = 0; i < bluetoothServicesList.size(); i++) {
            BluetoothGattService service = bluetoothServicesList.get(i);
            if (serviceUUIDsList.contains(service.getUuid())) {
                List<BluetoothGattCharacteristic> servicChars = service.getCharacteristics();
                for(BluetoothGattCharacteristic charac : servicChars){
                    if (!characteristicUUIDsList.contains(charac.getUuid())) {
                        characteristicUUIDsList.add(charac.getUuid());
                    }
                    List<BluetoothGattDescriptor> charDescriptors = charac.getDescriptors();
                    for(BluetoothGattDescriptor dscptr : charDescriptors) {
                        if (!descriptorUUIDsList.contains(charac.getUuid())) {
                            descriptorUUIDsList.add(dscptr.getUuid());
                        }
                    }
                }
            }
        }

        for(UUID uuid: characteristicUUIDsList) {
            SHLog.d(TAG, " characteristicUUIDsList[" + charCount + "] = " + uuid.toString());
            charCount++;
        }

        for(UUID uuid: descriptorUUIDsList) {
            SHLog.d(TAG, " descriptorUUIDsList[" + descCount + "] = " + uuid.toString());
            descCount++;
        }
    }

    /** sendAuthResponse : 인증 전송 */
    public void sendAuthResponse() {
        // The protocol object builds the bytes; they are written only if a link is up (see
        // sendMsgToLocker).
        sendMsgToLocker(protocol.getCmdAuthResponse());
    }

    public void sendRTCInfo() {
        sendMsgToLocker(protocol.getCmdRTCInfo());
    }

    /** sendLockOpen : Locker 오픈, 리턴 불필요 */
    public void sendLockOpen(boolean isUser, String userSeq, String couponTime) {
        Log.w("BLE", "userSeq : " + userSeq + ", couponTime : " + couponTime);
        sendMsgToLocker(protocol.getCmdLockOpen(isUser, userSeq, couponTime));
    }

    /**
     * Unpacks the parameter object. bleParam must not be null, since its getters are called
     * directly.
     */
    public void sendLockOpen(BleParam bleParam) {
        sendLockOpen(bleParam.isUser(),bleParam.getUserSeq(), bleParam.getCouponTime());
    }

    /** sendLockStatus : Status Query, 락커 상태 체크 */
    public void sendLockStatus(boolean isUser, String userSeq) {
        sendMsgToLocker(protocol.getCmdLockStatus(isUser, userSeq));
    }

    public void sendLockStatus(BleParam bleParam) {
        sendLockStatus(bleParam.isUser() ,bleParam.getUserSeq());
    }

    /** sendNoQueryReturnData : 미반납 데이터 쿼리 및 반납 빌린 시간 */
    public void sendNoQueryReturnData(boolean isUser, String userSeq) {
        sendMsgToLocker(protocol.getCmdReturnStatusData(isUser, userSeq));
    }

    public void sendNoQueryReturnData(BleParam bleParam) {
        sendNoQueryReturnData(bleParam.isUser(), bleParam.getUserSeq());
    }


    /** sendNoReturnDataReset : 미반납 시간 데이터 초기화 */
    public void sendNoReturnDataReset(boolean isUser, String userSeq) {
        sendMsgToLocker(protocol.getCmdNoReturnedDataReset(isUser, userSeq));
    }

    public void sendNoReturnDataReset(BleParam bleParam) {
        sendNoReturnDataReset(bleParam.isUser(), bleParam.getUserSeq());
    }

    /** sendLockRestart : 락커 재시작 */
    public void sendLockRestart() {
        sendMsgToLocker(protocol.getCmdRestart());
    }

    /**
     * Reached through the IRelayRequestListener registration made in initialized() and
     * executeBleManager, and answers with the authentication response.
     */
    @Override
    public void invokeAuthResponse() {
        sendAuthResponse();
    }

    /**
     * A closed lock (or any reply other than LOCK_STATUS) gives the listener the reply and a
     * continuation. The follow-up command goes out only when the listener calls
     * statusListener.onCurrentCommand(). Otherwise the reply is reported and the link dropped.
     */
    private boolean checkAndSendCommand(CMDType cmdType, JSONObject json, IBluetoothListener.ILockerStatusListener statusListener) {
        boolean isOK = isCheckJsonCloseFlag(cmdType, json);
        if(isOK) {
            //잠금 닫힘 상태 일때 Locker Command 데이터 보내기
            if(mListener != null) {
                mListener.onRentStatusUpdate(json, statusListener);
            }
        } else {
            if(mListener != null) {
                mListener.onLockerResponse(json);
            }
            loopDisconnect();
        }

        return isOK;
    }

    /** Locker가 open된 상태인지 체크하고 close아니면 분기타게할 로직 처리 */
    private boolean isCheckClosedWithUIListener(CMDType cmdType, JSONObject json, BleParam bleParam) {
        Log.w("BLE", "CMDType : " + cmdType + ", BLE Param : "+bleParam+", JSON : " + json.toString() + ", Schema : " + getTempSchemaStatus());
        // The default true means no toast. The switch below never sees null, because callers reach
        // this method only after isQueryLockStatusCmd() has confirmed a flow; switching on a null
        // enum would throw NullPointerException.
        boolean result = true;

        switch (getTempSchemaStatus()) {
            case toAppUnLock:
                result = checkAndSendCommand(cmdType, json, new IBluetoothListener.ILockerStatusListener() {
                    @Override
                    public void onCurrentCommand() {
                        // Captures the bleParam given with the status reply, so the follow-up uses
                        // those parameters and not later ones.
                        sendLockOpen(bleParam);
                    }
                });
                break;

            case toAppReturnCheck:
                result = checkAndSendCommand(cmdType, json, new IBluetoothListener.ILockerStatusListener() {
                    @Override
                    public void onCurrentCommand() {
                        sendNoQueryReturnData(bleParam);
                    }
                });
                break;

            case toAppNoReturnDataReset:
                result = checkAndSendCommand(cmdType, json, new IBluetoothListener.ILockerStatusListener() {
                    @Override
                    public void onCurrentCommand() {
                        sendNoReturnDataReset(bleParam);
                    }
                });
                break;

            default:
                break;
        }
        return result;
    }

    /** executeBleManager : BLEManager 사용하기 위해 필수 호충 요망 */
    public synchronized void executeBleManager(String deviceName, ReqSchema appSchema, int enableBluetoothCode) {
        Log.w(TAG, "deviceName : " + deviceName+", appSchema : " + appSchema+ ", enable bt : " + enableBluetoothCode);
        // Registers this instance again with the shared singleton, so it receives requests and
        // replies even if another manager registered after it.
        LockerCommandDAO.getInstance().setCmdRequestListener(this);
        LockerCommandDAO.getInstance().setCmdResponseListener(this::parseLockerResponse);
        // Cleared so that this run's scan timeout can report a finish.
        isOccurResponse = false;

        // The target and the flow are set before onResume, because onResume may scan or connect at
        // once, and the connected callback reads both.
        this.setAutoConnectToDevice(deviceName);
        this.setTempSchemaStatus(appSchema);
        this.onResume(enableBluetoothCode);
    }

    /**
     * IStatusChangeCallback : BLEManager 상태 변화 구현 콜백
     */
    public interface IStatusChangeCallback {
        void onChanged(int status, BluetoothDevice device);
    }

    /**
     * IScanDeviceCallback : 스캔 완료 및 기기 스캔시 호출되는 콜백
     */
    public interface IScanDeviceCallback {
        void onScanFinish(boolean isConnected);
        void onNotSupported();
        void onScan(BluetoothDevice device);
    }

    /**
     * setStatusChangeCallback : setStatusChangeCallback 설정하는 함수
     * @param cb IStatusChangeCallback
     */
    public void setStatusChangeCallback(IStatusChangeCallback cb) {
        this.callbackStatusChange = cb;
    }

    /**
     * setScanDeviceCallback : setScanDeviceCallback 설정하는 함수
     * @param cb IScanDeviceCallback
     */
    public void setScanDeviceCallback(IScanDeviceCallback cb) {
        this.callbackScanResult = cb;
    }

    /**
     * ReqSchema has exactly these three values, so this is true for any non-null flow.
     */
    private boolean isQueryLockStatusCmd() {
        return (mTempSchemaStatus == ReqSchema.toAppUnLock
                || mTempSchemaStatus == ReqSchema.toAppReturnCheck
                || mTempSchemaStatus == ReqSchema.toAppNoReturnDataReset);
    }

    /**
     * checkAndResetTypeSchema : 스키마 타입에 따라 동작시켜주는 구현 함수 ::
     * Lock Status가 아닐시에 매번 초기화해줌.
     * @param cmdType CMDType
     */
    private void checkAndResetTypeSchema(CMDType cmdType) {
        // Any reply type other than these two ends the flow. parseResponse then forwards that
        // reply and drops the link.
        if(cmdType != CMDType.LOCK_STATUS && cmdType != CMDType.AUTH_RESULT) {
            setTempSchemaStatus(null);
        }
    }

    /** getTempSchemaStatus : Schema  Enum 반환하는 함수 */
    public ReqSchema getTempSchemaStatus() {
        return mTempSchemaStatus;
    }

    /** setTempSchemaStatus : Schema  Enum 설정하는 함수 */
    public void setTempSchemaStatus(ReqSchema schemeStatus) {
        this.mTempSchemaStatus = schemeStatus;
    }


    /**
     * Expects {"result": {"lockStatus": ...}} and compares the text with CMDType.LockStatus.CLOSE.
     * A missing key or object raises JSONException, which counts as not closed.
     */
    private boolean isLockerClosed(JSONObject json) {
        try {
            JSONObject body = json.getJSONObject("result");
            if(CMDType.LockStatus.CLOSE.toString().equals(body.getString("lockStatus"))) {
                return true;
            }
        } catch (JSONException e) {
            Log.e("Err", "예외 발생");
        }
        return false;
    }

    /**
     * False only for a non-null LOCK_STATUS reply whose lock is not closed. A null json or any
     * other reply type gives true.
     */
    private boolean isCheckJsonCloseFlag(CMDType cmdType, JSONObject json) {
        if(json != null && cmdType == CMDType.LOCK_STATUS
                && (!isLockerClosed(json))) {
            return false;
        }
        return true;
    }

    /**
     * sendCurrentCmdAfterStatus : 락커 쿼리 함수의 결과를 받아서 면밀히 조건 체크후 AppSchema에 따라 동작해야한다.
     * @param cmdType AppCmdType app 타입 enum, json data
     */
    private void sendCurrentCmdAfterStatus(CMDType cmdType, JSONObject json, BleParam bleParam) {
        // A lock that is already open ends with a toast after the reply has been forwarded and the
        // link dropped.
        if(!isCheckClosedWithUIListener(cmdType, json, bleParam)) {
            if(mListener != null) mListener.onShowToastUIThread(R.string.str_please_already_open);
        }
    }

    /**
     * sendPreviousLockerCommand : 락커 연결 후, 조건체크를 처리한다.
     */
    private void sendPreviousLockerCommand(BleParam bleParam) {

        // A user flow needs a non-empty user sequence; without one only a toast appears and
        // nothing is sent. bleParam itself must not be null.
        if(bleParam.isUser() && (bleParam.getUserSeq() == null || bleParam.getUserSeq().isEmpty())) {
            if(mListener != null) {
                mListener.onShowToastUIThread(R.string.str_user_seq_is_null);
            }
        } else {
            // The status query goes out only while a flow is set.
            if(isQueryLockStatusCmd()) {

                sendLockStatus(bleParam);
            }
        }
    }

    /**
     * parseLockerResponse : BLE로부터 받은 명령어 라서 이 후 명령어 선처리 및 Close 판정과 이후 명령어 처리
     * @param cmdType AppCmdType app 타입 enum, json data
     * @param json AppCmdType app 타입 enum, json data
     */
    public void parseLockerResponse(CMDType cmdType, JSONObject json) {

        // Trace for toAppUnLock: AUTH_RESULT sends the status query again. A closed LOCK_STATUS
        // hands the listener a continuation that sends the open command. An open one forwards the
        // reply, disconnects and shows a toast. The reply to the open command is another type, so
        // it ends in parseResponse.
        if(isQueryLockStatusCmd()) {
            if(cmdType == CMDType.LOCK_STATUS) {
                if(mListener != null) {
                    sendCurrentCmdAfterStatus(cmdType, json, mListener.getBleParams());
                }
                return;
            } else if(cmdType == CMDType.AUTH_RESULT) {
                if(mListener != null) {
                    sendPreviousLockerCommand(mListener.getBleParams());
                }
                return;
            }
        }
        parseResponse(cmdType, json);

    }

    /**
     * parseResponse : 위 동작이 아닌 스키마가 Null이 아니거나 없을 시 response 받은 데이터 처리부분
     * @param cmdType AppCmdType app 타입 enum, json data
     * @param json AppCmdType app 타입 enum, json data
     */
    private void parseResponse(CMDType cmdType, JSONObject json) {
        Log.w(TAG, "parseLockerResponse(mSchemaStatus = " + getTempSchemaStatus()+", json = " + (json == null? "" : json.toString())+")");
        checkAndResetTypeSchema(cmdType);
        // A null json is neither forwarded nor followed by a disconnect, so the link stays up.
        if(getTempSchemaStatus() == null && json != null) {
            if(mListener != null) {
                mListener.onLockerResponse(json);
            }
            //qrcode로 인식하여 app을 시작하여 동작하는 명령어는 실행시 한 명령어에 대한 response가 전송되었으므로 이 후 disconnect시켜야 한다.
            //ex) open(받고 isClose => close), status(리턴 받은 데이터 처리 이 후 disconnect)<반드시 status, returncheck, reset는 연달아 처리>
            loopDisconnect();
        }
    }

    /**
     * Only the length of the pattern is used (7 characters), not its text. "SPB-000123" gives
     * "123", "ABCDEFG42" gives "42", and a name of 7 characters or fewer is returned unchanged.
     */
    private String getConnectedMsg(String deviceName) {
        String deviceFormat = "SPB-000";

        String msgName = deviceName;
        if(deviceName.length() > deviceFormat.length()) {
            msgName = deviceName.substring(deviceFormat.length());
        }
        return msgName;
    }

    /**
     * Service UUID put in the advertisement; UUID.fromString parses it in
     * bluetoothAdvertisingStart.
     */
    String ble_uuid = "ffffffff-0000-1111-2222-cccccccccccc";

    /**
     * Set by bluetoothAdvertisingStart and cleared by bluetoothAdvertisingStop after a stop.
     */
    BluetoothLeAdvertiser advertiser = null;

    /**
     * Replaces mBluetoothAdapter with the default adapter. It then advertises the service UUID
     * without the device name, non-connectable, at high power, for at most 30 seconds. The result
     * arrives in advertiseCallback.
     */
    public void bluetoothAdvertisingStart() {

        Log.i("---", "---");
        Log.w("//===========//", "================================================");
        Log.i("", "\n[A_BluetoothAdvertising > bluetoothAdvertisingStart() 메소드 : 블루투스 신호 활성 시작]");
        Log.i("", "\n[UUID : " + ble_uuid + "]");
        Log.w("//===========//", "================================================");
        Log.i("---", "---");

        // Any exception in this block is caught at the end and only printed, for example one from
        // a null adapter or advertiser.
        try {
            // 블루투스 어댑터 가져오기
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            advertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            if (mBluetoothAdapter != null && mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                // 광고세팅 : 설정 상수 (광고 모드, 광고 타임아웃, 광고 연결여부, 광고 전력 레벨)
                // 광고 모드
                // 1) ADVERTISE_MODE_LOW_POWER
                // 2) ADVERTISE_MODE_BALANCED
                // 3) ADVERTISE_MODE_LOW_LATENCY
                // 광고 타임아웃
                // 1) 최대 광고 타임아웃 시간 : 180초 (180000ms)
                // 2) 최소 광고 타임아웃 시간 : 1초 (1000ms)
                // 광고 연결여부
                // 1) setConnectable(true) : 연결 할 수 있음(ADV_IND)
                // 2) setConnectable(false) : 연결 할 수 없음(ADV_NONCONN_IND)
                // 광고 전력 레벨
                // 참고) 레벨이 높을수록 신호의 세기강도가 높아져 다른 기기에서의 감도도 높아지게 되어 선명한 광고 데이터의 수신이 가능하지만,
                //      앱 쪽에서의 에너지 소모도가 높아지게 되어 전력 소모가 빨라짐.
                // 1) ADVERTISE_TX_POWER_ULTRA_LOW : 광고 전송 강도 최소 레벨
                // 2) ADVERTISE_TX_POWER_LOW : 광고 전송 강도 낮은 레벨
                // 3) ADVERTISE_TX_POWER_MEDIUM : 광고 전송 강도 보통 레벨
                // 4) ADVERTISE_TX_POWER_HIGH : 광고 전송 강도 최대 레벨
                AdvertiseData advertiseData = null;
                AdvertiseSettings advertiseSettings = null;
                // 30 * 1000 = 30000 ms, which is within the 180 s maximum listed above and matches
                // the "30 s" in the success toast.
                int LIMITED_ADVERTISING_TIMEOUT = 30 * 1000;
                ParcelUuid parcelUuid = new ParcelUuid(UUID.fromString(ble_uuid));
                    // 광고 데이터 생성
                    advertiseData = new AdvertiseData.Builder()
                            .setIncludeDeviceName(false) // 디바이스명 포함여부
                            .addServiceUuid(parcelUuid) //ServiceData 및 ParcelUuid 추가
                            .build(); // 광고 데이터 세팅 ( 연결 가능한 디바이스에 표시 될 광고의 세팅 값 )
                    // 광고 설정 생성
                    advertiseSettings = new AdvertiseSettings.Builder()
                            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY) // 광고 모드
                            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH) // 광고 전송 강도 레벨
                            .setConnectable(false) // 연결 여부, 연결 할 수 없음
                            .setTimeout(LIMITED_ADVERTISING_TIMEOUT) // 광고 타임아웃
                            .build(); // 광고 설정 세팅 ( 세팅 한 광고를 어떻게 할지에 대한 세팅 값 )
                    // Without the BLUETOOTH_ADVERTISE runtime permission the method returns
                    // silently: no advertisement and no toast.
                    if (ActivityCompat.checkSelfPermission(
                            ctx,
                            Manifest.permission.BLUETOOTH_ADVERTISE
                    ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return;
                    }

                    // 블루투스 신호 활성
                    advertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback);
            } else {
                Toast.makeText(ctx, "[알림] 블루투스 신호 활성을 할 수 없는 디바이스입니다.", Toast.LENGTH_SHORT).show();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the advertisement that bluetoothAdvertisingStart began and shows a toast. With no
     * advertiser it skips the stop but still shows the toast.
     */
    public void bluetoothAdvertisingStop() {
        Log.i("---", "---");
        Log.e("//===========//", "================================================");
        Log.i("", "\n[A_BluetoothAdvertising > bluetoothAdvertisingStop() 메소드 : 블루투스 신호 활성 종료]");
        Log.e("//===========//", "================================================");
        Log.i("---", "---");

        if (advertiser != null) {
            if (ActivityCompat.checkSelfPermission(
                    ctx,
                    Manifest.permission.BLUETOOTH_ADVERTISE
            ) != PackageManager.PERMISSION_GRANTED
            ) {
                return;
            }
            // The platform matches a running advertisement by its callback object, so the same
            // advertiseCallback instance used to start has to be passed here.
            advertiser.stopAdvertising(advertiseCallback);
            advertiser = null;
        }

        Toast.makeText(ctx, "[알림]블루투스 신호 활성을 종료했습니다.", Toast.LENGTH_SHORT).show();
    }

    // 블루투스 신호 활성 상태 감지 확인
    AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        // Shows the start result as a toast. On failure, a code equal to one of the five listed
        // AdvertiseCallback constants gets that constant's name appended after " / "; any other
        // code is shown as the number alone.
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);

            Log.i("---", "---");
            Log.w("//===========//", "================================================");
            Log.i("", "\n[A_BluetoothAdvertising > advertiseCallback() 메소드 : 블루투스 신호 활성 상태 감지 확인]");
            Log.i("", "\n[RESULT : SUCCESS]");
            Log.w("//===========//", "================================================");
            Log.i("---", "---");

            Toast.makeText(ctx, "[알림] 블루투스 신호 활성을 성공하였습니다.[30초 신호 활성].", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);

            Log.i("---", "---");
            Log.e("//===========//", "================================================");
            Log.i("", "\n[A_BluetoothAdvertising > advertiseCallback() 메소드 : 블루투스 신호 활성 상태 감지 확인]");
            Log.i("", "\n[RESULT : FAIL]");
            Log.i("", "\n[ERROR : " + errorCode + "]");
            Log.e("//===========//", "================================================");
            Log.i("---", "---");

            String errStr = String.valueOf(errorCode);
            switch (errorCode) {
                case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE: errStr += " / ADVERTISE_FAILED_DATA_TOO_LARGE"; break;
                case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS: errStr += " / ADVERTISE_FAILED_TOO_MANY_ADVERTISERS"; break;
                case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED: errStr += " / ADVERTISE_FAILED_ALREADY_STARTED"; break;
                case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR: errStr += " / ADVERTISE_FAILED_INTERNAL_ERROR"; break;
                case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED: errStr += " / ADVERTISE_FAILED_FEATURE_UNSUPPORTED"; break;
            }
            Toast.makeText(ctx, "[알림] 블루투스 신호 활성을 실패하였습니다. error : " + errStr, Toast.LENGTH_SHORT).show();
        }
    };
}
