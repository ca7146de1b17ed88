/*
 * Turns framed responses from a lock into payload objects and builds the request frames sent back
 * to it. parseCommandResponse unframes bytes through SandBoxBuilder and reads the command type
 * from the first data byte. It then gives the matching DataPayload the relay listener so that
 * payload can issue a follow-up request; any JSON the payload yields goes to the ICmdResponse
 * listener, and failures are reported to the IUIResponseListener. The getCmd methods build
 * requests from payload classes and return null or mDummyKey instead when the inherited auth-key
 * check fails.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.command;

import android.util.Log;

import kr.co.briteren.lib.shbluetooth.bluetooth.payload.AuthDataPayload;
import kr.co.briteren.lib.shbluetooth.bluetooth.payload.AuthResultDataPayload;
import kr.co.briteren.lib.shbluetooth.bluetooth.payload.DataPayload;
import kr.co.briteren.lib.shbluetooth.bluetooth.payload.LockNotReturnedDataDataPayload;
import kr.co.briteren.lib.shbluetooth.bluetooth.payload.LockOpenDataPayload;
import kr.co.briteren.lib.shbluetooth.bluetooth.payload.LockRestartDataPayload;
import kr.co.briteren.lib.shbluetooth.bluetooth.payload.LockReturnDataPayload;
import kr.co.briteren.lib.shbluetooth.bluetooth.payload.LockStatusDataPayload;
import kr.co.briteren.lib.shbluetooth.bluetooth.payload.RtcInfoDataPayload;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.ByteUtil;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;

import org.json.JSONObject;

public class LockerCommandDAO extends CommandDAO implements ICommandGenerateProtocol {

	private final static String TAG = "LockerCommandDAO";

	private static LockerCommandDAO instance;

	// 명령을 연달아 내야하는 경우가 있음.
	private IRelayRequestListener mCmdRequestListener;

	public void setCmdResponseListener(ICmdResponse listener) {
		this.mCmdResponseListener = listener;
	}
	private ICmdResponse mCmdResponseListener;

	public void setCmdRequestListener(IRelayRequestListener listener) {
		this.mCmdRequestListener = listener;
	}

	private boolean isUser = false;

	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * listeners set on it stay in place for all callers.
	 */
	public static LockerCommandDAO getInstance() {
		if (instance == null) {
			instance = new LockerCommandDAO();
		}
		return instance;
	}

	public void setResponseListener(IUIResponseListener listener) {
		this.iTestUICallback = listener;
	}

	private IUIResponseListener iTestUICallback;

	/**
	 * Null or empty input only shows a test toast; anything else is logged as hex and unframed.
	 * SandBox.parse throws IllegalStateException for fewer than 7 bytes, and that message goes to
	 * lockOccurError. Example: the 11-byte frame 02 0B 00 04 00 AA 00 72 AC 03 79 gives the 4 data
	 * bytes AA 00 72 AC, and AA is the byte read as the command type.
	 */
	public void parseCommandResponse(byte[] res) {

		if (res == null || res.length < 1) {
			Log.e(TAG, "response is null!!");
            invokeCallback("response isServiceNull NULL !!!");
		} else {
			SHLog.d(TAG, "response(" + ByteUtil.byteArrayToHex(res) + ")");
            try {
                SandBox sandBox = new SandBoxBuilder().parse(res);
                if (sandBox == null) {
                    invokeErrorCallback("sandBox is NULL");
                    return;
                } else {
                    invokeResponse(sandBox);
                }
            } catch (IllegalStateException e) {
                Log.e("Err", "예외 발생");
                invokeErrorCallback(e.getMessage());
            }
        }
	}

	/**
	 * A null type (empty data or an unknown first byte) and an unhandled type both end in
	 * lockOccurError. The payload gets the relay listener before invokeNextRequestCmd runs.
	 * mParams is replaced before that call, so a getCmdAuthResponse made during it reads this
	 * response's params.
	 */
	private void invokeResponse(SandBox sandBox) {
		CMDType cmdType = sandBox.getCommandType();
		if (cmdType != null) {
			SHLog.d(TAG, "invokeResponse = " + cmdType.toString());
			DataPayload dpl = parseDataPayload(cmdType, sandBox.getData());

			if (dpl != null) {
				dpl.setListener(mCmdRequestListener);
                mParams = dpl.getRequestParams();
                dpl.invokeNextRequestCmd();

                // genResponseJsonToWeb is called once for the null check and again for the value
                // passed on; a null result sends nothing to the ICmdResponse listener.
                if (dpl.genResponseJsonToWeb() != null)
                    invokeCmdResponseCallback(cmdType, dpl.genResponseJsonToWeb());
			} else {
                invokeErrorCallback("dpl is NULL");
            }
		} else {
            invokeErrorCallback("type is NULL");
        }
	}

	/**
	 * Types with no case here, such as AUTH_RESPONSE or LOCK_ACK, give null, which is reported as
	 * "dpl is NULL".
	 */
	private DataPayload parseDataPayload(CMDType cmdType, byte[] data) {
		DataPayload dpl = null;
		switch (cmdType) {
		case AUTH:
			dpl = new AuthDataPayload(data);
			// An AUTH response also keeps its data packet in mDataPacket, which getCmdAuthResponse
			// encrypts together with mParams.
			AuthDataPayload authDataPayload = (AuthDataPayload) dpl;
            mDataPacket = authDataPayload.getDataPacket();
			break;
		case AUTH_RESULT:
			dpl = new AuthResultDataPayload(data);
			break;
		case RTC_INFO:
			dpl = new RtcInfoDataPayload(data);
			break;
		case LOCK_RESTART:
			dpl = new LockRestartDataPayload(data);
			break;
		case LOCK_OPEN:
			dpl = new LockOpenDataPayload(data);
			break;
		case LOCK_STATUS:
			dpl = new LockStatusDataPayload(data);
			break;
		case LOCK_RETURN_STATUS:
			dpl = new LockReturnDataPayload(data);
			break;
		case LOCK_NOT_RETURNED_DATA_DEL:
			dpl = new LockNotReturnedDataDataPayload(data);
			break;
		}
		return dpl;
	}


	/**
	 * This method and invokeErrorCallback do nothing until setResponseListener supplies a
	 * listener; this one shows a test toast, the other reports an error.
	 */
	private void invokeCallback(String message) {
		if (iTestUICallback != null) {
			iTestUICallback.showToastForTest(message);
		}
	}

    private void invokeErrorCallback(String message) {
        if (iTestUICallback != null) {
            iTestUICallback.lockOccurError(message);
        }
    }

	private void invokeCmdResponseCallback(CMDType cmdType, JSONObject obj) {
		if (mCmdResponseListener != null) {
			mCmdResponseListener.onCmdResponse(cmdType, obj);
		}
	}


	/**
	 * mDataPacket is set only by an AUTH response, while mParams comes from the latest response of
	 * any type. When the auth-key check fails this returns null, not mDummyKey.
	 */
	@Override
	public byte[] getCmdAuthResponse() {
        if(isValidateAuthKey()) {
            return genEncryptDataSandBox(mParams, mDataPacket, CMDType.AUTH_RESPONSE);
        } else {
            return null;
        }
    }


	/**
	 * Like getCmdAuthResponse, this returns null rather than mDummyKey when the auth-key check
	 * fails.
	 */
	@Override
	public byte[] getCmdRTCInfo() {
        if (isValidateAuthKey()) {
            return genDataBytes(new RtcInfoDataPayload().genRequestDataPacket(), CMDType.RTC_INFO);
        } else {
            return null;
        }
	}

	/**
	 * Empties mDataPacket before building the RTC request, which drops any packet kept from an
	 * AUTH response.
	 */
	public byte[] test_getCmdRTCInfo()
	{
        mDataPacket = new byte[0];
        return getCmdRTCInfo();
	}

	/**
	 * When the auth-key check fails, this and the lock commands below return mDummyKey, so a
	 * caller gets an array either way.
	 */
	@Override
	public byte[] getCmdLockOpen(boolean isUser, String userSeq, String couponTime) {
        if (isValidateAuthKey()) {
            return genDataBytes(new LockOpenDataPayload().genRequestDataPacket(isUser, userSeq, couponTime),
                    CMDType.LOCK_OPEN);
        } else {
            return mDummyKey;
        }

	}

	@Override
	public byte[] getCmdLockStatus(boolean isUser, String userSeq) {
        if (isValidateAuthKey()) {
            return genDataBytes(new LockStatusDataPayload().genRequestDataPacket(isUser, userSeq),
                    CMDType.LOCK_STATUS);
        } else {
            return mDummyKey;
        }
	}

	@Override
	public byte[] getCmdReturnStatusData(boolean isUser, String userSeq) {
        if (isValidateAuthKey()) {
            return genDataBytes(new LockReturnDataPayload().genRequestDataPacket(isUser, userSeq),
                    CMDType.LOCK_RETURN_STATUS);
        } else {
            return mDummyKey;
        }
	}

	@Override
	public byte[] getCmdNoReturnedDataReset(boolean isUser, String userSeq) {
        if (isValidateAuthKey()) {
            return genDataBytes(new LockNotReturnedDataDataPayload().genRequestDataPacket(isUser, userSeq), CMDType.LOCK_NOT_RETURNED_DATA_DEL);
        }
            return mDummyKey;

	}

	/**
	 * Uses the payload's getDataPacket rather than a genRequestDataPacket call, so the request
	 * takes no user or sequence arguments.
	 */
	@Override
	public byte[] getCmdRestart() {
        if (isValidateAuthKey()) {
            return genDataBytes(new LockRestartDataPayload().getDataPacket(), CMDType.LOCK_RESTART);
        }
        return mDummyKey;
	}


}
