/*
 * Builds the request for, and parses the response to, the LOCK_NOT_RETURNED_DATA_DEL command.
 * Built empty, it makes the request from the user type and user sequence. Built from bytes, it
 * parses user type, a five-byte user sequence and a delete status. genResponseJsonToWeb then nests
 * these three values, as strings, under the result key.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.payload;

import android.util.Log;

import java.nio.ByteBuffer;

import kr.co.briteren.lib.shbluetooth.bluetooth.command.CMDType;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LockNotReturnedDataDataPayload extends DataPayload {

    private static final String TAG = "LockNotReturnedDataDataPayload";

    private final static int I_DELETE_STATUS_PACKET_LENG = 1;

    private CMDType.UserType ut;
    private String userSeq;
    private CMDType.DeleteStatus ds;

    public LockNotReturnedDataDataPayload() {

    }

    public LockNotReturnedDataDataPayload(byte[] data) {
        super(data);
        parseResponse();
        SHLog.d(TAG, "response= " + toString());
    }

    private void parseResponse() {

        ByteBuffer buffer = ByteBuffer.wrap(mData);
        byte userType = buffer.get(I_IDX_PARAMETER);
        ByteBuffer userSeqBuffer = ByteBuffer.allocate(USER_SEQ_PACKET_LENG);
        // Copies response bytes 2 to 6, so a packet shorter than seven bytes throws
        // IndexOutOfBoundsException.
        userSeqBuffer.put(mData, I_IDX_DATA_1, USER_SEQ_PACKET_LENG);
        // The delete status is always the last byte, whatever the packet length; e.g. in an
        // eight-byte packet it is index 7.
        byte deleteStatus = buffer.get(buffer.limit() - I_DELETE_STATUS_PACKET_LENG);

        ut = CMDType.UserType.parse(userType);
        userSeq = super.parseResponseUserSeqBuffer(userSeqBuffer);
        ds = CMDType.DeleteStatus.parse(deleteStatus);
    }

    /**
     * The result is one type byte followed by the converted user sequence, or an empty array when
     * the conversion gives null.
     */
    public byte[] genRequestDataPacket(boolean isUser, String sUserSeq) {
        return super.generateUserSeqPacket(isUser, sUserSeq);
    }

    public CMDType.UserType getUt() {
        return ut;
    }

    public String getUserSeq() {
        return userSeq;
    }

    public CMDType.DeleteStatus getDs() {
        return ds;
    }

    @Override
    public String toString() {
        return "LockNotReturnedDataDataPayload{" +
                "ut=" + ut +
                ", userSeq='" + userSeq + '\'' +
                ", ds=" + ds +
                '}';
    }

    @Override
    public JSONObject genResponseJsonToWeb() {
        try {

            // Valid only on an instance parsed from a response: on one built empty, ut and ds are
            // null, and the resulting NullPointerException is not caught here.
            JSONObject jsonResultValue = getResult();
            return genResponseJson(CMDType.LOCK_NOT_RETURNED_DATA_DEL, jsonResultValue);

        } catch (JSONException e) {
            Log.e("Err", "예외 발생");
        }

        return null;
    }

    @Override
    public void invokeNextRequestCmd() {

    }

    private JSONObject getResult() throws JSONException {
        JSONObject jsonResultValue = new JSONObject();
        jsonResultValue.put("userType", ut.toString());
        jsonResultValue.put("userSeq", userSeq);
        jsonResultValue.put("deleteStatus", ds.toString());
        return jsonResultValue;
    }

    @Override
    public byte[] getRequestParams() {
        return null;
    }
}
