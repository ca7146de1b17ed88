/*
 * Requests runtime permissions and reports which were granted through a listener. check stores the
 * permission array and, when any permission is missing, asks the system and remembers the request
 * code. The activity must then forward its permission callback to onRequestPermissionsResult,
 * which splits the results into granted and denied lists. Both steps use the single shared
 * instance, so a second check made before the first result arrives replaces the stored array and
 * code. A static helper also reports whether any location provider is on.
 */
package com.telletra.spb_android.utills;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    public interface IPermissionResultListener{
        void onResult(ArrayList<String> arrLAgreePermission, ArrayList<String> mArrLDenyPermission);
    }

    /**
     * Maps agreement and denial to the short codes A and D.
     */
    public enum PermissionResult{
        AGREE("A"),
        DENINE("D");

        PermissionResult(String stat){
            this.value = stat;
        }
        private String value;
        public String getValue() {
            return value;
        }
    }

    public static final String[] LIST_S_REQ_PERMISSION = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    // 개별 권한 문제 해결을 위한 Map
    private HashMap<String,String> hmPermission;
    public HashMap<String, String> getHmPermission(){
        return hmPermission;
    }


    // 특수문자
    public static final String PERMISSION_RESULT_SEPERATOR = "\\";

    private String[] arrSPermission;
    private int iLastRequestedPermissionCode = 0;

    private static PermissionUtil instance;

    private PermissionUtil(){
        initMap();
    }

    public static PermissionUtil getInstance() {
        if(instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    /**
     * Returns true without prompting when every permission is already granted. Otherwise it starts
     * the system request and returns false, and the outcome arrives later through
     * onRequestPermissionsResult.
     */
    public boolean check(Activity activity, String[] arrSPermission, int requestCode) {
        this.arrSPermission = arrSPermission;
        boolean flag = checkPermission(activity);
        if(!flag) {
            requestPermissions(activity, requestCode);
        }
        return flag;
    }

    /**
     * 권한이 모두 승인되었는지 체크
     */
    private boolean checkPermission(Activity activity) {
        int iResult;
        // Stops at the first permission that is not granted; an empty array passes as all granted.
        for (String permission : arrSPermission) {

            iResult = ContextCompat.checkSelfPermission(activity, permission);

            if (iResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    private void requestPermissions(Activity activity, int requestCode) {
        this.iLastRequestedPermissionCode = requestCode;

        ActivityCompat.requestPermissions(
                activity,
                arrSPermission,
                requestCode
        );
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult, IPermissionResultListener listener) {
        // Callbacks for any other request code are ignored, and the listener is not called.
        if(requestCode == iLastRequestedPermissionCode) {
            // When the system returns a different count, such as the empty arrays of a cancelled
            // dialog, every requested permission is reported as denied and the granted list is
            // null.
            if(permissions.length == arrSPermission.length) {
                ArrayList<String> mArrLAgreePermission = new ArrayList<>();
                ArrayList<String> mArrLDenyPermission = new ArrayList<>();
                int i=0;
                // permissions[i] and grantResult[i] describe the same permission. For results
                // granted then denied, the first permission goes to the agree list and the second
                // to the deny list.
                for(int result : grantResult) {
                    if(result == PackageManager.PERMISSION_GRANTED) {
                        mArrLAgreePermission.add(permissions[i]);
                    } else {
                        mArrLDenyPermission.add(permissions[i]);
                    }
                    i++;
                }
                listener.onResult(mArrLAgreePermission,mArrLDenyPermission);
            } else {
                listener.onResult(null, new ArrayList<>(Arrays.asList(arrSPermission)));
            }
        }
    }

    /**
     * 개별 권한 문제 해결을 위한 Map
     * */
    private void initMap(){
        // Adds one entry per element of LIST_S_REQ_PERMISSION, keyed P0, P1 and so on in array
        // order.
        hmPermission = new HashMap<>();
        int i = 0; String strKey = null;
        for(String permission :LIST_S_REQ_PERMISSION){
            strKey = String.format("P%d",i);
            hmPermission.put(strKey,Manifest.permission.CAMERA);
            i++;
        }
    }



    /**
     * GPS 설정 여부 확인
     *
     * */

    public static boolean isOnGPSLocationService(Activity activity) {
        // Returns true when either the GPS or the network provider is enabled; a provider whose
        // check throws IllegalArgumentException counts as off.
        LocationManager manager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        try {
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (IllegalArgumentException ex) {
            Log.e("Err", "예외 발생");
        }

        try {
            networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (IllegalArgumentException ex) {
            Log.e("Err", "예외 발생");
        }

        if (!gpsEnabled && !networkEnabled) {
         return false;
        }

        return true;
    }

}
