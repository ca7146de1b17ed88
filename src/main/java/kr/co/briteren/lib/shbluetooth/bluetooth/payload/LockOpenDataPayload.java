/*
 * Builds the LOCK_OPEN request and parses its response. The request is the user-type and
 * user-sequence prefix followed by the converted custom key. The response yields user type, a
 * five-byte user sequence and the lock status from the last byte, which genResponseJsonToWeb nests
 * under the result key.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.payload;

import android.util.Log;

import java.nio.ByteBuffer;

import kr.co.briteren.lib.shbluetooth.bluetooth.command.CMDType;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.ByteUtil;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LockOpenDataPayload extends DataPayload {

    private static final String TAG = "LockOpenDataPayload";

    private CMDType.LockStatus ls;
    private CMDType.UserType ut;
    private String userSeq;

    public LockOpenDataPayload() {


    }

    public LockOpenDataPayload(byte[] data) {
        super(data);
        parseResponse();
        SHLog.d(TAG, "response= " + toString());

    }

    private void parseResponse() {
        ByteBuffer buffer = ByteBuffer.wrap(mData);

        byte userType = buffer.get(I_IDX_PARAMETER);

        ByteBuffer userSeqBuffer = ByteBuffer.allocate(USER_SEQ_PACKET_LENG);
        // The sequence bytes are indices 2 to 6, so the packet needs at least seven bytes, or put
        // throws IndexOutOfBoundsException.
        userSeqBuffer.put(mData, I_IDX_DATA_1, USER_SEQ_PACKET_LENG);

        // The lock status comes from the final byte rather than a fixed offset, e.g. index 9 of a
        // ten-byte packet.
        byte lockStatus = buffer.get(buffer.limit()- 1);

        ut = CMDType.UserType.parse(userType);
        userSeq = super.parseResponseUserSeqBuffer(userSeqBuffer);
        ls = CMDType.LockStatus.parse(lockStatus);
    }

    @Override
    public JSONObject genResponseJsonToWeb() {
        try {
            // getResult dereferences ut and ls, so this works only on an instance parsed from a
            // response; on an empty one the NullPointerException is not caught.
            JSONObject resultJsonValue = getResult();
            return genResponseJson(CMDType.LOCK_OPEN, resultJsonValue);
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
        jsonResultValue.put("lockStatus", ls.toString());
        return jsonResultValue;
    }


    @Override
    public byte[] getRequestParams() {
        return null;
    }

    /**
     * 파라미터 + 데이터로 구성되는 패킷 데이터 생성
     */
    public byte[] genRequestDataPacket(boolean isUser, String sUserSeq, String sCustomKey) {

        // If generateUserSeqPacket returns an empty array, the packet holds only the converted
        // custom key.
        return ByteUtil.concat(
                super.generateUserSeqPacket(isUser, sUserSeq),
                ByteUtil.convertDecimalStringToDecimalBytes2(sCustomKey)
        );

    }

    public CMDType.UserType getUserType() {
        return ut;
    }

    public String getUserSeq() {
        return userSeq;
    }

    public CMDType.LockStatus getLockStatus() {
        return ls;
    }

    @Override
    public String toString() {
        return "LockOpenDataPayload{" +
                "ut=" + ut +
                ", ls=" + ls +
                ", userSeq='" + userSeq + '\'' +
                '}';
    }
}
