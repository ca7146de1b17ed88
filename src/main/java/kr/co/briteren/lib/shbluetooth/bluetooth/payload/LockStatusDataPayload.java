/*
 * Builds the LOCK_STATUS request and parses its response. The request is the shared user-type and
 * user-sequence prefix. A response yields user type, a five-byte user sequence, then three
 * consecutive status bytes for lock, bike and return data, each mapped to a CMDType enum.
 * genResponseJsonToWeb nests all five values, as strings, under the result key.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.payload;

import android.util.Log;

import java.nio.ByteBuffer;

import kr.co.briteren.lib.shbluetooth.bluetooth.command.CMDType;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LockStatusDataPayload extends DataPayload {
    private static final String TAG = "LockStatusDataPayload";

    private CMDType.BikeStatus bs;
    private CMDType.UserType ut;
    private CMDType.LockStatus ls;
    private CMDType.ReturnDataStatus rds;
    private String userSeq;

    public LockStatusDataPayload() {

    }

    public LockStatusDataPayload(byte[] data) {
        super(data);
        parseResponseData();
        SHLog.d(TAG, "responsed = " + toString());
    }

    private void parseResponseData() {
        ByteBuffer buffer = ByteBuffer.wrap(mData);

        byte usertype = buffer.get(I_IDX_PARAMETER);

        //유저 시퀀스 생성
        ByteBuffer userSeqBuffer = ByteBuffer.allocate(USER_SEQ_PACKET_LENG);
        // Copies bytes 2 to 6, so a packet under seven bytes throws IndexOutOfBoundsException.
        userSeqBuffer.put(mData, I_IDX_DATA_1, USER_SEQ_PACKET_LENG);

        // The absolute gets above leave the position at 0, so it is moved to 2 + 5 = 7 before the
        // relative reads.
        buffer.position(I_IDX_DATA_1 + USER_SEQ_PACKET_LENG);

        //CurrentStatein
        byte lockstatus = buffer.get();
        // With the previous get, the reads run at indices 7, 8 and 9 in turn: lock, bike, then
        // return-data status. Reordering these lines swaps their meanings, and a packet under ten
        // bytes throws BufferUnderflowException.
        byte bikestatus = buffer.get();
        byte returndataStatus = buffer.get();

        userSeq = super.parseResponseUserSeqBuffer(userSeqBuffer);
        ut = CMDType.UserType.parse(usertype);
        ls = CMDType.LockStatus.parse(lockstatus);
        bs = CMDType.BikeStatus.parse(bikestatus);
        rds = CMDType.ReturnDataStatus.parse(returndataStatus);
    }

    @Override
    public JSONObject genResponseJsonToWeb() {
        try {
            // getResult calls toString() on all four enums, so an instance built empty throws an
            // uncaught NullPointerException.
            JSONObject jsonResultValue = getResult();
            return genResponseJson(CMDType.LOCK_STATUS, jsonResultValue);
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
        jsonResultValue.put("bikeStatus", bs.toString());
        jsonResultValue.put("userType", ut.toString());
        jsonResultValue.put("lockStatus", ls.toString());
        jsonResultValue.put("returnDataStatus", rds.toString());
        jsonResultValue.put("userSeq", userSeq);
        return jsonResultValue;
    }

    public CMDType.BikeStatus getBikeStatus() {
        return bs;
    }

    public CMDType.UserType getUserType() {
        return ut;
    }

    public CMDType.LockStatus getLockStatus() {
        return ls;
    }

    public CMDType.ReturnDataStatus getReturnDataStatus() {
        return rds;
    }

    public String getUserSeq() {
        return userSeq;
    }

    @Override
    public String toString() {
        return "LockStatusDataPayload{" +
                "bikestatus=" + bs +
                ", usertype=" + ut +
                ", lockstatus=" + ls +
                ", returnDataStatus=" + rds +
                ", userSeq='" + userSeq + '\'' +
                '}';
    }

    public byte[] genRequestDataPacket(boolean isUser, String sUserSeq) {
        // Gives one type byte followed by the converted sequence, or an empty array when the
        // conversion returns null.
        return super.generateUserSeqPacket(isUser, sUserSeq);
    }

    @Override
    public byte[] getRequestParams() {
        return null;
    }

}
