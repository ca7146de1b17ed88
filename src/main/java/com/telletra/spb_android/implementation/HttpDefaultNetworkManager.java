/*
 * Runs each request of the client library's network layer. requestData may show a progress dialog,
 * registers the request with HttpPacketManager under a sequence number, and then builds and sends
 * the message on a new thread. The message is a JSON {"head", "body"}: setRequestHttpHeader builds
 * the HTTP headers, setRequestHeader builds the app and device head, and setRequestData joins that
 * head with the caller's body. getResponseData parses an answer, finds the caller through the
 * packet sequence and passes on the body when result_code is "200", or an error otherwise. Errors
 * end in handlingError, which shows a toast or forwards to the activity on its UI thread.
 */
package com.telletra.spb_android.implementation;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.Toast;

import io.imqa.mpm.network.HttpClientInterceptor;

import java.util.HashMap;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.networks.http.AsyncHttpNetwork;
import m.client.android.library.core.networks.http.HttpPacketManager;
import m.client.android.library.core.networks.http.RequestParams;
import m.client.android.library.core.utils.Indicator;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.AbstractActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDefaultNetworkManager extends AsyncHttpNetwork {

	private final String CLASS_TAG = "NETWORK_PROCESSING";

	/**
	 * Shared singleton holding the app, device and server settings that the header builders read.
	 */
	CommonLibHandler commHandle = CommonLibHandler.getInstance();
	ProgressDialog progressDialog = null;
	Indicator mProgress = null;

	public HttpDefaultNetworkManager() {
		super();
	}

	/**
	 * Synchronized, so registering packets and showing progress dialogs happen one call at a time.
	 * The network work runs on a new thread, so the method returns before any answer arrives.
	 */
	@Override

	public synchronized void requestData(final String trCode, final DataHandler sb, final String otherInfos, final Object caller,final NetReqOptions netReqOpt) {

		NetReqOptions tmpNetReqOpt = netReqOpt;

		// A null option set means defaults, so callers may pass null.
		if (tmpNetReqOpt == null) tmpNetReqOpt = new NetReqOptions();

		//////////////////////////////////////////////////////////////////////////////////
		//
		// PROGRESS INDICATOR 설정.
		//
		//////////////////////////////////////////////////////////////////////////////////


		ProgressDialog progress = null;

		// With the indicator off no dialog is created, and null is registered as the packet's
		// progress dialog.
		if (tmpNetReqOpt.indicator) { // is using indicator

			String strIndicateMsg = tmpNetReqOpt.indicatorMsg;

			// The cast requires the caller to be an AbstractActivity whenever the indicator is on.
			// The dialog is indeterminate and is cancelable only if the options allow it.
			progress = ProgressDialog.show((AbstractActivity) caller, "", strIndicateMsg, true,tmpNetReqOpt.cancelable);

			// ProgressDialog Custom.
			// Without a message the custom network progress layout is used.
			if(strIndicateMsg.trim().equals("")){
				progress.setContentView( m.client.android.library.core.utils.Utils
						.getDynamicID(commHandle.getApplicationContext(),"layout","addon_net_progressnetworkdialoglayout"));
			}
			// Color 0 is fully transparent, so only the dialog's content is drawn.
			progress.getWindow().setBackgroundDrawable(new ColorDrawable(0));

			progress.show();
		}

		//////////////////////////////////////////////////////////////////////////////////
		//
		// Request Data.
		//
		//////////////////////////////////////////////////////////////////////////////////
		final NetReqOptions finalNetReqOptions = tmpNetReqOpt;
		// The sequence number is the key for every later lookup of this request's trCode, options,
		// caller and progress dialog, both in getResponseData and in handlingError.
		final int packetSeq = HttpPacketManager.getInstance().putPacketInfo(trCode,
				finalNetReqOptions, otherInfos, progress, caller);

		// Results come back through callbacks rather than a return value, because the request runs
		// off the calling thread.
		new Thread() {
			public void run() {

				RequestParams params = null;

				try {

					PLog.i(CLASS_TAG,"////////////////////////////////////////////////////////////////////////////////");
					PLog.i(CLASS_TAG,"// Request Data trCode[" + trCode + "], Options["
									+ "dummy:" + finalNetReqOptions.dummy + ", "
									+ "encrypt:" + finalNetReqOptions.encrypt + ", "
									+ "indicator:" + finalNetReqOptions.indicator + ", "
									+ "indicatorMsg:" + finalNetReqOptions.indicatorMsg
									+ "], packetSeqId:" + packetSeq + "]");
					PLog.i(CLASS_TAG,"////////////////////////////////////////////////////////////////////////////////");

					///////////////////////////////////////////////////////////////////////////////////
					//
					// 비동기로 네트워크 접속, 데이타 전송 및 처리.
					//
					///////////////////////////////////////////////////////////////////////////////////

					// connect network.
					if (!connect(packetSeq)) return;
					//Imqa
					HttpClientInterceptor.setIMQAInterceptor(getHttpClient());
					//

					// Set request header(http).
					JSONObject reqHttpHeader = setRequestHttpHeader(trCode,finalNetReqOptions,packetSeq);
					// Set request header.
					JSONObject reqHeader = setRequestHeader(otherInfos,packetSeq,finalNetReqOptions);
					// Set request data.
					String reqData = setRequestData(reqHeader,sb, finalNetReqOptions, packetSeq);

					// A null string means setRequestData has already reported the error, so the
					// thread just ends.
					if (reqData == null)
						return;
					else {
						params = new RequestParams(_encoding );
						PLog.e("STRAT", "-- Update 전문 통신 시작 <<<<<<<<<<<<<<");

						// Sends to the options' retargetUrl with the HTTP header object and the
						// serialized head and body string.
						requestAndReceiveData(finalNetReqOptions.retargetUrl, reqHttpHeader, null, reqData,finalNetReqOptions, packetSeq);


					}
				} catch (NullPointerException ne) {
					// A NullPointerException anywhere in building or sending is reported for this
					// packet with code 9997 and the internal_network1 message.
					handlingError(9997,
							m.client.android.library.core.utils.Utils.getDynamicID(commHandle.getApplicationContext(),"string","mp_addon_net_error_msg_internal_network1"),packetSeq);
				}
			}
		}.start();
	}

	/**
	 * Chooses between two header sets depending on whether the selected server's settings contain
	 * a resource-update URI.
	 */
	@Override
	public JSONObject setRequestHttpHeader(String trCode,NetReqOptions netReqOpt,int packetSeq) {

		boolean useEncrypt = netReqOpt.encrypt;
		boolean useDummy = netReqOpt.dummy;
		HashMap<String, Object> mNetInfo = commHandle.getSelectedNetInfo(netReqOpt.targetServerName);


		String resourceUpdateUri =  null;

		String encoding = null;

		// A missing server entry or a non-string value leaves both variables null, which selects
		// the custom header set below.
		try {
			resourceUpdateUri = (String) mNetInfo.get("RESOURCEUPDATEURI");
			encoding = (String) mNetInfo.get("ENCODING");
		} catch (ClassCastException | NullPointerException e) {
			PLog.i(CLASS_TAG, e.toString());
		}

		JSONObject reqHeader = new JSONObject();

		JSONObject reqHttpHeader = null;
		try {

			// Both names refer to one object, so the puts below fill the value that is returned.
			reqHttpHeader = reqHeader;

			// Without the URI, the custom user_* headers are sent. With it, standard JSON content
			// headers are sent and trCode is copied into the options.
			if (resourceUpdateUri == null) {
				reqHeader.put("user_data_type", commHandle.g_strNetworkDataType);
				reqHeader.put("user_com_code", trCode);
				reqHeader.put("user_data_enc", (useEncrypt) ? "y" : "n");

				// service_code is "dummy" only when the dummy option is set, and empty otherwise.
				if (useDummy)
					reqHeader.put("service_code", "dummy");
				else
					reqHeader.put("service_code", "");
			}
			else {
				reqHeader.put("Content-Type", "application/json; charset=" + encoding);
				reqHeader.put("Accept", "application/json");

				netReqOpt.trCode = trCode;
			}

			PLog.i(CLASS_TAG, "// Request Http Header [" + reqHttpHeader.toString() + "]");
		} catch (JSONException e) {
			PLog.printTrace(e);
		} catch (Exception e) {
			// A JSONException above only logs and still returns the partly filled header. Any
			// other failure reports 9997 with the internal_network1 message and returns null.
			handlingError(9997,
					m.client.android.library.core.utils.Utils.getDynamicID(commHandle.getApplicationContext(),"string","mp_addon_net_error_msg_internal_network1"),packetSeq);
			reqHttpHeader = null;
			PLog.printTrace(e);
		}

		return reqHttpHeader;
	}

	/**
	 * Returns {"head": {...}} holding the app and device identity from commHandle, the packet
	 * sequence and, from the options' userData JSON, action and service_id. The userData parameter
	 * itself is not read; the method uses netReqOpt.userData.
	 */
	@Override
	public JSONObject setRequestHeader(String userData,int packetSeqId,NetReqOptions netReqOpt) {

		JSONObject reqHttpHeader = new JSONObject();
		JSONObject reqHeader = new JSONObject();

		try {
			reqHttpHeader.put("app_version", commHandle.g_strAppVersion);
			reqHttpHeader.put("app_name", commHandle.g_strAppName);
			reqHttpHeader.put("appid", commHandle.g_strAppID);
			// The head carries the packet sequence as text, for example 12 becomes "12".
			// getResponseData reads screen_id back from the answer's head to pick the packet.
			reqHttpHeader.put("screen_id", String.valueOf(packetSeqId));
			reqHttpHeader.put("system_version", commHandle.g_strDeviceOsVersion);
			reqHttpHeader.put("system_name", commHandle.g_strAppSystemName);
			reqHttpHeader.put("device_id", commHandle.g_strDeviceID);
			reqHttpHeader.put("device_md", commHandle.g_strDeviceModelName);
			reqHttpHeader.put("callback_request_data_flag", "n");

			// The inner object is stored before it is filled, and later puts still reach it
			// because put keeps the object itself.
			reqHeader.put("head", reqHttpHeader);

			// userData must be a JSON object with string fields action and service_id. If it is
			// not, the head is sent without them, or with only action when just service_id is
			// missing, and the error is only logged.
			try {
				JSONObject userDataJson = new JSONObject(netReqOpt.userData);
				reqHttpHeader.put("action", 		userDataJson.getString("action"));
				reqHttpHeader.put("service_id", 	userDataJson.getString("service_id"));
			} catch (JSONException e) {
				PLog.printTrace(e);
			}

			PLog.i(CLASS_TAG, "// Request Header [" + reqHeader.toString() + "]");
		} catch (JSONException e) {
			reqHeader = null;
			PLog.printTrace(e);
		}catch (Exception e) {
			// A failure other than JSON building reports 9997 with the internal_network2 message;
			// both catch paths return null.
			handlingError(9997,
					m.client.android.library.core.utils.Utils.getDynamicID(commHandle.getApplicationContext(),"string","mp_addon_net_error_msg_internal_network2"),packetSeqId);
			reqHeader = null;
			PLog.printTrace(e);
		}

		return reqHeader;
	}

	/**
	 * Returns the whole message text as {"head": ..., "body": ...}. A null sb sends the head
	 * alone.
	 */
	@Override
	public String setRequestData(JSONObject reqHeader, DataHandler sb, NetReqOptions netReqOpt,int packetSeqId) {

		String reqData = null;
		JSONObject reqObjData = new JSONObject();
		boolean useEncrypt = netReqOpt.encrypt;

		try {

			// Set Head.
			reqObjData.put("head", reqHeader.get("head"));

			// Set Body.
			if (sb == null) {
				// no action.
			} else {
				// The body text is tried first as a JSON object and then as an array. For example
				// "[1,2]" fails the first parse and succeeds as an array. Text that is neither is
				// logged, and the message goes out without a body.
				try {
					reqObjData.put("body", new JSONObject(sb.toString()));
					PLog.i(CLASS_TAG,"// Request Data [" + sb.toString() + "]");
				} catch (JSONException e) {
					if (sb == null) {
						// no action.
					} else {
						try {
							reqObjData.put("body", new JSONArray(sb.toString()));
							PLog.i(CLASS_TAG,"// Request Data [" + sb.toString() + "]");
						} catch (JSONException e2) {
							PLog.printTrace(e2);
						} // try
					} // if
				} // try-catch
			} // if

			// JSON to String.
			reqData = reqObjData.toString();

		} catch (JSONException e) {
			// Fails when reqHeader has no "head". It reports 9997 with internal_network2 and
			// returns null, which makes requestData stop.
			handlingError(9997,
					m.client.android.library.core.utils.Utils.getDynamicID(commHandle.getApplicationContext(),"string","mp_addon_net_error_msg_internal_network2"),packetSeqId);
			reqData = null;
			PLog.printTrace(e);
		}


		return reqData;
	}

	/**
	 * Copies the response headers into a JSON object, name to value, so a name sent twice keeps
	 * its last value. The user_* fields are read out only for logging. Returns null after
	 * reporting 9997 if building fails.
	 */
	public JSONObject getResponseHttpHeader(Header[] headers,int packetSeqId) {

		JSONObject resHttpHeader = null;
		try {
			resHttpHeader = new JSONObject();

			for (int i = 0; i < headers.length; i++) {
				resHttpHeader.put(headers[i].getName(), headers[i].getValue());

			}

			// TO DO: use or check fields in http-header.
			String tmpUserDataType = (!resHttpHeader.isNull("user_data_type")) ? resHttpHeader.getString("user_data_type") : null;
			String tmpUserCom = (!resHttpHeader.isNull("user_com_code")) ? resHttpHeader.getString("user_com_code") : null;
			String tmpEnc = (!resHttpHeader.isNull("user_data_enc")) ? resHttpHeader.getString("user_data_enc") : null;
			String tmpContentType = (!resHttpHeader.isNull("Content-Type")) ? resHttpHeader.getString("Content-Type") : null;

			PLog.i(CLASS_TAG,"////////////////////////////////////////////////////////////////////////////////");
			PLog.i(CLASS_TAG,"// Response Data trCode[" + tmpUserCom + "]");
			PLog.i(CLASS_TAG,"////////////////////////////////////////////////////////////////////////////////");
			PLog.i(CLASS_TAG,"// Response Http Header[" + resHttpHeader.toString() + "]");
		} catch (JSONException e) {
			handlingError(9997,
					m.client.android.library.core.utils.Utils.getDynamicID(commHandle.getApplicationContext(),"string","mp_addon_net_error_msg_internal_network3"),packetSeqId);
			resHttpHeader = null;
			PLog.printTrace(e);
		}

		return resHttpHeader;
	}

	/**
	 * Synchronized, so answers are handled one at a time. It parses the answer, picks the packet
	 * from the head, hands the body or the error to the caller activity, and then removes the
	 * packet entry.
	 */
	@Override
	public synchronized void getResponseData(Header[] headers,String responseString,int packetSeqId) {

		String tmpTrCode = "";
		String tmpResCode = "";
		String tmpResMsg = "";
		String tmpResData = null;
		JSONObject resHttpHeader = null;
		JSONObject resHeader = null;
		// Falls back to the request's own sequence when the response cannot be parsed.
		int packId = packetSeqId;

		try {

			// Get header.
			resHttpHeader = getResponseHttpHeader(headers,packetSeqId);

			// String to JSON.
			JSONObject msgJson = new JSONObject(responseString);


			// A missing "head" or "body" throws JSONException, which the catch reports as 9997.
			resHeader = (JSONObject)msgJson.get("head");

			PLog.i(CLASS_TAG,"// Response Header[" + resHeader.toString() + "]");

			Object bodyObj = msgJson.get("body");
			// A body that is neither an object nor an array goes as its JSON text, e.g. "abc", 5 or null.
			if(bodyObj instanceof  JSONObject){
				tmpResData = ((JSONObject)msgJson.get("body")).toString();
				PLog.i(CLASS_TAG,"// Response Data[" + tmpResData + "]");
			}else if(bodyObj instanceof JSONArray){
				tmpResData = ((JSONArray)msgJson.get("body")).toString();
				PLog.i(CLASS_TAG,"// Response Data[" + tmpResData + "]");
			}else{
				tmpResData = (bodyObj instanceof String) ? JSONObject.quote((String) bodyObj) : bodyObj.toString();
			}

			// Takes the response's user_com_code header when present and non-empty, and otherwise
			// the trCode stored for the request.
			tmpTrCode = (!resHttpHeader.isNull("user_com_code")) ? resHttpHeader.getString("user_com_code") : null;
			if (tmpTrCode == null || tmpTrCode.equals("")) {
				tmpTrCode = (String) HttpPacketManager.getInstance().getTrCode(
						packetSeqId);
			} // if //

			tmpResCode = (!resHeader.isNull("result_code")) ? resHeader.getString("result_code") : "";
			// A missing or non-numeric result code can't be reported as such: it fails like an unreadable answer.
			Integer.parseInt(tmpResCode);
			tmpResMsg = (!resHeader.isNull("result_msg")) ? resHeader.getString("result_msg") : "";
			String tempCallBackFuncName = (!resHeader.isNull("callback_function")) ? resHeader.getString("callback_function") : "";
			// screen_id in the answer overrides the request's sequence; for example, a head with
			// {"screen_id":"7"} looks up packet 7. A non-numeric screen_id throws before the
			// assignment, so the catch keeps the request's own sequence.
			packId = (!resHeader.isNull("screen_id")) ? Integer.valueOf(resHeader.getString("screen_id")) : packetSeqId;
			PLog.i(CLASS_TAG, "// Result Code[" + tmpResCode + "], Message[" + tmpResMsg + "], PacketId[" + packId + "]");
			PLog.i(CLASS_TAG,"////////////////////////////////////////////////////////////////////////////////");

		} catch (JSONException | NumberFormatException e) {
			PLog.printTrace(e);
			// An answer that isn't {"head", "body"} is a transfer error of this request.
			tmpTrCode = (String) HttpPacketManager.getInstance().getTrCode(packetSeqId);
			tmpResCode = "9997";
		}
		// From here on, packetSeqId means the answered packet for the caller, the options and the
		// cleanup below.
		packetSeqId = packId;


		// Null when no caller is registered under that sequence. In that case the result goes,
		// whatever its code, to handlingError on the top activity without options.
		AbstractActivity caller = (AbstractActivity) HttpPacketManager
				.getInstance().getCallerObject(packetSeqId);




		//전문 전송 완료 처리 및 에러 처리////////////////////////////////////////////////////////////////////////////////

		if(caller != null){
			String task = HttpPacketManager.getInstance().getCallBackFunctionName(packetSeqId);
			NetReqOptions netReqOpt = HttpPacketManager.getInstance().getNetworkOptions(packetSeqId);
			// On success only this packet's progress dialog is closed; the error branch below
			// closes all of them.
			HttpPacketManager.getInstance().removeProgressDialog(packetSeqId);

			// Only "200" counts as success. Any other result code is numeric here, since it is
			// parsed to an int for the error path.
			if (tmpResCode.compareTo("200") == 0) {
				//Success
				caller.responseData(0, tmpTrCode, task, tmpResData.toString(), netReqOpt);
			}else{
				HttpPacketManager.getInstance().removeAllProgressDialog();
				handlingError(caller,tmpTrCode, Integer.valueOf(tmpResCode).intValue(), tmpResMsg,netReqOpt);
			}
		}else{

			HttpPacketManager.getInstance().removeAllProgressDialog();
			AbstractActivity topActivity = (AbstractActivity) ActivityHistoryManager.getInstance().getTopActivity();
			int nErrorCode = Integer.valueOf(tmpResCode);
			handlingError(topActivity,tmpTrCode, nErrorCode, tmpResMsg,null);
		}
		// Removes the answered packet's entry once the result has been handed on.
		HttpPacketManager.getInstance().removePacketInfo(packetSeqId);
	}

	/**
	 * Only logs when the activity is null. Otherwise, on the UI thread, codes 9996 and 9997 show a
	 * toast, using the connection-error string when the message is empty. Code 404 always shows
	 * that string. Both cases then call the activity's own handlingError. Any other code, for
	 * example 500, goes straight to the activity without a toast.
	 */
	public synchronized void handlingError(final AbstractActivity caller,
										   final String trCode, final int errCode, final String errMsg,
										   final NetReqOptions netReqOpt) {

		final AbstractActivity activity = caller;

		PLog.i(CLASS_TAG,"// Handling Error trCode[" + trCode + "], errCode["
				+ errCode + "], errMessage[" + errMsg + "]");

		if(activity != null) {

			activity.runOnUiThread(new Runnable() {
				public void run() {

					String tmp_errCode = String.valueOf(errCode);
					String tmp_errMsg = errMsg;

					switch (errCode) {

						case 9996:
						case 9997:
							if (tmp_errMsg == null || tmp_errMsg.equals("")) {
								tmp_errMsg = activity.getString(m.client.android.library.core.utils.Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_network_connection_error"));
							}

							Toast.makeText(caller, tmp_errMsg, Toast.LENGTH_SHORT).show();
							break;

						case 404:
							String strTimeoutMessage = activity.getString(m.client.android.library.core.utils.Utils.getDynamicID(commHandle.getApplicationContext(), "string", "mp_network_connection_error"));
							Toast.makeText(caller, strTimeoutMessage, Toast.LENGTH_SHORT).show();
							// The toast text also replaces the message passed on to the activity.
							tmp_errMsg = strTimeoutMessage;
							break;

						default:
							activity.handlingError(_agent, trCode, tmp_errCode,tmp_errMsg, netReqOpt);
							return;
					}

					activity.handlingError(_agent, trCode, tmp_errCode,tmp_errMsg, netReqOpt);
				}
			});
		}
	}

	/**
	 * Error path for failures before an answer is parsed. The options and trCode are read first,
	 * while the packet entry still exists. Then the packet's progress dialog and entry are removed
	 * and the error goes to the top activity.
	 */
	@Override
	public synchronized void handlingError(int errCode, String errMsg,int packetSeqId) {

		// Get option.
		NetReqOptions netReqOpt = HttpPacketManager
				.getInstance().getNetworkOptions(packetSeqId);

		// Get trCode.
		String tmpTrCode = (String) HttpPacketManager.getInstance().getTrCode(
				packetSeqId);

		HttpPacketManager.getInstance().removeProgressDialog(packetSeqId);
		HttpPacketManager.getInstance().removePacketInfo(packetSeqId);

		final AbstractActivity topActivity = (AbstractActivity) ActivityHistoryManager
				.getInstance().getTopActivity();

		handlingError(topActivity, tmpTrCode, errCode, errMsg,netReqOpt);
	}

	/**
	 * Turns a string resource id into text on the top activity, or into an empty string when there
	 * is no top activity. An empty message later becomes the connection-error text for 9996 and
	 * 9997.
	 */
	public synchronized void handlingError(int errCode,int msgResId,int packetSeqId) {

		// Get last actvity.
		AbstractActivity topActivity = (AbstractActivity) ActivityHistoryManager.getInstance().getTopActivity();
		String errMsg = (topActivity != null) ? topActivity.getString(msgResId): "";

		handlingError(errCode, errMsg, packetSeqId);

	}

	/**
	 * Clears all packet entries first, then closes the connection through the base class's
	 * netDisconnect.
	 */
	@Override
	public void disconnect() {

		// 모든 패킷정보를 제거한다.
		HttpPacketManager.getInstance().clearAllPacketInfo();

		// super
		super.netDisconnect();
	}
}
