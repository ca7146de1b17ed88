/*
 * Holds app-wide static values: the server origin, the map screen's call mode and station, the
 * current position and the last QR code read. SPB_URL is computed when the class loads, from the
 * framework's selected network settings.
 */
package com.telletra.spb_android;

import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

import m.client.android.library.core.common.CommonLibHandler;

import org.json.JSONException;
import org.json.JSONObject;

/** 앱 공용 값 */
public class Const {
    private static final String TAG = "Const";

    /** 앱 서버 주소: 앱 매니페스트의 서버(seoulbike_svr) address 의 origin(scheme://host:port). 앱 시작(Startup)마다 다시 읽는다. */
    public static String SPB_URL = serverAddress();

    /** 지도 화면 호출 모드("Y": 스테이션 지정)와 스테이션 아이디 */
    public static String c_mode;
    public static String c_stationId;

    /** 현재 위치(위도, 경도) */
    public static String c_lat = "0";
    public static String c_lng = "0";

    /** 마지막으로 읽은 QR 코드 */
    public static String qr_code;

    static String serverAddress() {
        HashMap<String, Object> info = CommonLibHandler.getInstance().getSelectedNetInfo("seoulbike_svr");
        Uri address = Uri.parse(info == null ? "" : String.valueOf(info.get("ADDRESS")));
        return address.getAuthority() == null ? "" : address.getScheme() + "://" + address.getAuthority();
    }

    /** JSON 문자열을 들여쓰기 하여 로그로 출력한다. */
    public static void printJson(String json) {
        try {
            Log.d(TAG, new JSONObject(json).toString(2));
        } catch (JSONException e) {
            // Text that is not a JSON object is logged unchanged, and a null argument is logged as
            // the text "null".
            Log.d(TAG, String.valueOf(json));
        }
    }
}
