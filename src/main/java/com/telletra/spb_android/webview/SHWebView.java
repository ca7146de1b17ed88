/*
 * Sends native events into the page in this WebView by calling a named global JavaScript function
 * with one string argument holding JSON. Each public method builds a JSONObject for one event and
 * passes it to evalJSFuncWithName, which serializes and escapes it into a single-quoted literal.
 * That call then goes to evalJSFunc, which posts evaluateJavascript onto the UI thread of the
 * Activity given to setActivity. setActivity must therefore be called before any event is sent.
 * JSON failures are logged and swallowed, except that evalJSCheckGpsInfo reports them through its
 * return value.
 */
package com.telletra.spb_android.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.telletra.spb_android.activity.SPBOtherWebViewActivity;
import com.telletra.spb_android.model.UserInfo;
import com.telletra.spb_android.sns.SNSType;
import com.telletra.spb_android.utills.CommonUtil;
import com.telletra.spb_android.utills.SPBPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 전용 webview 기능 클래스
 * @see WebView
 */
public class SHWebView extends WebView {

	private static final String TAG = SHWebView.class.getSimpleName();
	/**
	 * These are the names of the page's global functions, each used as the callee in a call such
	 * as scanInfo('{...}').
	 */
	private static final String JS_FUNC_ScanInfo = "scanInfo";
	private static final String JS_FUNC_ScanInfo_Direct = "scanInfoDirect";
	private static final String JS_FUNC_LockerResponse = "lockerResponse";
	private static final String JS_FUNC_RentStatusUpdate = "rentStatusUpdate";
	private static final String JS_FUNC_ChkGpsInfo = "chkGpsInfo";
	private static final String JS_FUNC_LoginResultInfo = "loginResultInfo";
	private static final String JS_FUNC_LoginSetSuccess = "loginSetSuccess";
	private static final String JS_FUNC_LoginSnsUser = "loginSnsUser";
	private static final String JS_FUNC_OsInfo = "osInfo";
	private static final String JS_FUNC_BleScanFinish = "bleScanFinish";
	private static final String JS_FUNC_QueryDeviceLog= "queryDeviceLog";

	/**
	 * This field supplies the UI thread for script evaluation. It stays null until setActivity is
	 * called, and any evaluation attempted before that throws NullPointerException.
	 */
	private Activity mActivity;
	
	private static final String DUMMY_QR_RESULT = "0123456789123456";

	public SHWebView(Context context) {
		super(context);
	}

	public SHWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SHWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SHWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SHWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	public void setActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}
	
	/**
	 * WebView methods must run on the UI thread, so the call is always posted through
	 * runOnUiThread whatever thread the caller is on. resultCallback may be null when the script's
	 * result is not needed.
	 */
	private void evalJSFunc(final String jsStr,final ValueCallback<String> resultCallback) {
		mActivity.runOnUiThread(new Runnable() {
			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			public void run() {
				evaluateJavascript(jsStr, resultCallback);
			}
		});
	}
	
	private void evalJSFuncWithName(String jsFuncName, JSONObject jsObj, ValueCallback<String> resultCallback) {
		// String.valueOf turns a null object into the text null, so the page then receives the
		// string 'null'. For example, {"k":"a'b"} becomes {\"k\":\"a\'b\"}, which inside single
		// quotes reads back in JavaScript as the original JSON text.
		String strJsonEnc = escapeJsStringLiteral(String.valueOf(jsObj));
		evalJSFunc("javascript:" + jsFuncName + "('" + strJsonEnc + "')", resultCallback);
	}

	/**
	 * This escapes every character that would end or break a single-quoted JavaScript literal:
	 * backslashes, both quote kinds, CR, LF, and U+2028/U+2029, which older JavaScript treats as
	 * line terminators. All other characters pass through unchanged, and the 16 spare characters
	 * of capacity absorb the added backslashes.
	 */
	private static String escapeJsStringLiteral(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	private void evalJSFuncWithName(String jsFuncName, JSONObject jsObj) {
		// The function name and payload are logged first, and these calls pass no result callback.
		Log.d(TAG, jsFuncName + "" + (null != jsObj ? jsObj.toString() : ""));
		evalJSFuncWithName(jsFuncName, jsObj, null);
	}

	public void evalJsLockerResponse(final JSONObject jsScanResult) {
		evalJSFuncWithName(JS_FUNC_LockerResponse, jsScanResult);
	}

	/**
	 * js 의 scanInfo() 함수 호출한다.
	 * 
	 * @param jsScanResult
	 */
	private void evalJSScanInfo(JSONObject jsScanResult) {
		evalJSFuncWithName(JS_FUNC_ScanInfo, jsScanResult);
	}
	

	/**
	 * js 의 rentStatusUpdate() 함수 호출한다.
	 *
	 * @param jsScanResult
	 */
	public void evalJSRentStatusUpdate(final JSONObject jsScanResult,ValueCallback<String> callback) {
		evalJSFuncWithName(JS_FUNC_RentStatusUpdate, jsScanResult,callback);
	}
	
	private JSONObject genGPSLocationJson(String lat, String lng) throws JSONException {
		JSONObject jsonLocation = new JSONObject();
		// Null coordinates are stored as empty strings, so both keys are always present.
		jsonLocation.put("lat", (null == lat) ? "" : lat);
		jsonLocation.put("log", (null == lng) ? "" : lng);
		return jsonLocation;
	}

	private JSONObject genGPSDataJson(final String strLat, final String strLng, final boolean timeoutFlag) throws JSONException {
		JSONObject resultJson = new JSONObject();
		resultJson.put("gpsLoc", genGPSLocationJson(strLat, strLng));
		resultJson.put("gpsStatus", (timeoutFlag ? 0 : 1)); // 시간초과된 경우 0, 이외 1
		resultJson.put("errorMsg", (timeoutFlag ? "" : "time out"));
		return resultJson;
	}

	/**
	 * GPS 위치정보를 JS 로 전달한다.
	 * 
	 * @param strLat 위도
	 * @param strLng 경도
	 * @param timeoutFlag true 인 경우임 (gpsStatus 변수는)
	 *            - 시간초과일 경우 : 0
	 *            - 정상일 경우 : 1
	 * @return 예외발생 유무에 따라 true/false
	 */
	public boolean evalJSCheckGpsInfo(final String strLat, final String strLng, final boolean timeoutFlag) {
		// The method returns true only when building the JSON throws, and then nothing is sent to
		// the page. Otherwise the call is queued and false is returned.
		try {
			JSONObject resultJson = genGPSDataJson(strLat, strLng, timeoutFlag);
			evalJSFuncWithName(JS_FUNC_ChkGpsInfo, resultJson);
		} catch (JSONException e) {
			Log.e("Err","예외 발생");
			return true;
		}
		return false;
	}

	private void evalJSLoginResultInfo(JSONObject jsonResult) {
		evalJSFuncWithName(JS_FUNC_LoginResultInfo,jsonResult);
	}

	public void evalJSSetLoginSuccess(UserInfo mUserInfo) throws JSONException {
		JSONObject json = genUserInfoJsonObject(mUserInfo);
		evalJSFuncWithName(JS_FUNC_LoginSetSuccess,json);
	}

	public void evalJSSnsUserLogin(SNSType snsType, String userId) {
		JSONObject jsonResult = new JSONObject();
		try {
			// snsType must be non-null because toString is called on it. A non-null userId gives
			// code 200 plus the id, while a null one gives code 100 and no userId key. The call is
			// sent even if a put failed, carrying whatever keys were added.
			jsonResult.put("snsType", snsType.toString());
			if(null != userId) {
				jsonResult.put("userId", userId);
				jsonResult.put("code", 200);
			} else {
				jsonResult.put("code", 100);
			}
		} catch (JSONException e) {
			Log.e("Err","예외 발생");
		}
		evalJSFuncWithName(JS_FUNC_LoginSnsUser,jsonResult);
	}

	public void invokeJSLoginResultInfo() {
		// The payload is the saved user info plus the registration token and osType android. On a
		// JSONException the page function is not called at all.
		UserInfo mUserInfo = SPBPref.getInstance().loadUserInfo();

		String token = CommonUtil.getInstance().getRegistrationId(getContext().getApplicationContext());
		String osVersion = Build.VERSION.RELEASE;
		String deviceModel = Build.MODEL;

		JSONObject json;
		try {
			json = genUserInfoJsonObject(mUserInfo);
			json.put("token", token);
			json.put("osType", "android");
			evalJSLoginResultInfo(json);
		} catch (JSONException e) {
			Log.e("Err", "예외 발생");
		}
	}

	/**
	 * mUserInfo must be non-null. Values are copied as the getters return them, and org.json
	 * removes a key whose value is null.
	 */
	private JSONObject genUserInfoJsonObject(UserInfo mUserInfo) throws JSONException {
		JSONObject jsonResult = new JSONObject();
		jsonResult.put("id", mUserInfo.getUserId());
		jsonResult.put("pw", mUserInfo.getUserPw());
		jsonResult.put("auto", mUserInfo.getAuto());
		jsonResult.put("snsType", mUserInfo.getSnsType());
		return jsonResult;
	}

	public void invokeWebviewResult(final String resultFunction) {
		// This forwards the result SPBOtherWebViewActivity left in its static field to the page
		// function named by resultFunction. A stored success of "2" sends nothing, and a stored
		// object without a success key throws, is logged and sends nothing. When nothing is
		// stored, {"success":"1"} is sent; any other stored object is sent unchanged.
		JSONObject result = SPBOtherWebViewActivity.mWebviewResultJSON;
		String success = "";
		if (result != null) {
			try {
				success = result.getString("success");
			} catch (JSONException e) {
				Log.e("Err","예외 발생");
				return;
			}
		}
		if("2".equals(success))
			return;
		if((SPBOtherWebViewActivity.mWebviewResultJSON == null)){
			result = new JSONObject();
			try {
				result.put("success", "1");
			} catch (JSONException e) {
				Log.e("Err","예외 발생");
			}
		}
		evalJSFuncWithName(resultFunction,result);
	}
    /**
     * QR 결과값 받음 : js function 호출
     * 
     * @param result QR 코드 내용
     */
	public void evalJSScanInfoSuccess(final String result) {
		try {
			JSONObject jsonResult = new JSONObject();
			// The payload carries the scanned text with success as the number 0.
			// evalJSScanInfoFail sends the same function success "1" and no scanInfo key.
			jsonResult.put("scanInfo", result);
			jsonResult.put("success", 0);
			evalJSScanInfo(jsonResult);
		} catch (JSONException e) {
			Log.e("Err","예외 발생");
		}
	}

	/**
	 * QR 결과값 받음 : js function 호출
	 *
	 * @param result QR 코드 내용
	 */
	public void evalJSScanInfoDirectSuccess(final String result) {
		try {
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("scanInfo", result);
			jsonResult.put("success", 0);
			// This builds the same payload as evalJSScanInfoSuccess, but delivers it to
			// scanInfoDirect instead of scanInfo.
			evalJSFuncWithName(JS_FUNC_ScanInfo_Direct, jsonResult);
		} catch (JSONException e) {
			Log.e("Err","예외 발생");
		}
	}
	
	/**
	 * QR 스캔 실패일 경우 Web 으로 전송
	 */
	public void evalJSScanInfoFail() {
		JSONObject jsonResult = new JSONObject();
		try {
			jsonResult.put("success", "1");
		} catch (JSONException e) {
			Log.e("Err","예외 발생");
		}
		evalJSScanInfo(jsonResult);
	}

	public void evalJSOsInfo() {
		try {
			JSONObject jsonResult = new JSONObject();
			// The key reuses the function name, so the page receives {"osInfo":"android"}.
			jsonResult.put(JS_FUNC_OsInfo, "android");
			evalJSFuncWithName(JS_FUNC_OsInfo, jsonResult);
		} catch (JSONException e) {
			Log.e("Err","예외 발생");
		}
	}

	public void evalJSLockerResponse(final JSONObject jsScanResult) {
		evalJSFuncWithName(JS_FUNC_LockerResponse, jsScanResult);
	}

	public void evalJSBleScanFinish(final boolean isBleConnected, final String strDevName) {
		try {
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("isConnected", isBleConnected);
			// When no device name is known, deviceName is left out rather than sent empty.
			if (null != strDevName) {
				jsonResult.put("deviceName", strDevName);
			}
			evalJSFuncWithName(JS_FUNC_BleScanFinish, jsonResult);
		} catch (JSONException e) {
			Log.e("Err","예외 발생");
		}
	}

	public void evalJSDeviceLog(final String logresult) {
		try {
			JSONObject jsonResult = new JSONObject();
			// A null logresult removes the deviceLog key, so the page gets an empty object.
			jsonResult.put("deviceLog", logresult);

			evalJSFuncWithName(JS_FUNC_QueryDeviceLog, jsonResult);
		} catch (JSONException e) {
			Log.e("Err","예외 발생");
		}
	}
}
