/*
 * Base for the lock payloads: subclasses built from received bytes parse them, and empty ones
 * build request packets. Helpers shared by subclasses produce the {command, result} JSON, the
 * user-type plus user-sequence request prefix, and the string form of a five-byte user sequence.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.payload;

import android.util.Log;

import java.nio.ByteBuffer;

import kr.co.briteren.lib.shbluetooth.bluetooth.command.CMDType;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.IRelayRequestListener;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.ByteUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataPayload {

    public static final String KEY_COMMAND = "command";
    public static final String KEY_RESULT = "result";
    public static final String KEY_LOCK_STATUS = "lockStatus";

    protected final int USER_SEQ_PACKET_LENG = 5;
    protected static final int I_USER_TYPE_PACKET_LENG = 1;

    /**
     * Index 1 holds the parameter byte (user type or result), and data starts at index 2.
     */
    protected final int I_IDX_PARAMETER = 1;
    protected final int I_IDX_DATA_1 = 2;
    protected final int I_IDX_DATA_2 = 3;

    protected IRelayRequestListener mRelayListener;
    /**
     * Holds the caller's array reference itself; the assignment makes no copy.
     */
    protected byte[] mData;

    public DataPayload(byte[] data) {
        mData = data;
    }

    public DataPayload() {

    }

    public void setListener(IRelayRequestListener listener) {
        mRelayListener = listener;
    }

    protected JSONObject genResponseJson(CMDType cmd, Object result) {
        JSONObject jsonResponse = null;
        try {
            jsonResponse = new JSONObject();
            jsonResponse.put(KEY_COMMAND, cmd.toString());
            // If put throws, the catch only logs, and the partly filled object is returned rather
            // than null.
            jsonResponse.put(KEY_RESULT, result);
        } catch (JSONException e) {
            Log.e("Err", "예외 발생");
        }

        return jsonResponse;
    }

    public abstract byte[] getRequestParams();
    public abstract void invokeNextRequestCmd();
    public abstract JSONObject genResponseJsonToWeb();

    protected byte[] generateUserSeqPacket(boolean isUser, String sUserSeq) {

        byte userType = (isUser) ? CMDType.UserType.UT_USER.getType() : CMDType.UserType.UT_ADMIN.getType();

        // When the conversion gives null, the method returns an empty array, so the type byte is
        // dropped as well.
        byte[] userSeqParameter =  ByteUtil.convertDecimalStringToDecimalBytes(sUserSeq);

        //유저 타입 + 유저 시퀀스 생성
        return (userSeqParameter != null) ? ByteUtil.concat(new byte[]{userType}, userSeqParameter) : new byte[] {};
    }

    protected String parseResponseUserSeqBuffer(ByteBuffer buffer) {

        // array() ignores position and limit, so callers pass a fresh five-byte buffer that holds
        // exactly the sequence bytes.
        byte[] dst = buffer.array();
        return ByteUtil.byteHexArrayToDecimalForUserSeq(dst);
    }



}
