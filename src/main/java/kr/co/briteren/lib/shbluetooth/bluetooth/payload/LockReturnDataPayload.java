/*
 * Builds the LOCK_RETURN_STATUS request and parses its response. The request is the shared
 * user-type and user-sequence prefix. The constructor taking bytes reads user type, user sequence,
 * a three-byte use-time count and a seven-byte beacon id at fixed offsets and converts them with
 * ByteUtil. genResponseJsonToWeb nests the four values under the result key.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.payload;

import android.util.Log;

import java.nio.ByteBuffer;

import kr.co.briteren.lib.shbluetooth.bluetooth.command.CMDType;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.ByteUtil;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LockReturnDataPayload extends DataPayload {


    private static final String TAG = "LockReturnDataPayload";

    private final static int I_BEACON_ID_PACKET_LENG = 7;
    private final static int I_USE_TIME_PACKET_LENG = 3;

    private String userSeq;
    private long useTime;
    private String beaconId;
    private CMDType.UserType ut;

    public LockReturnDataPayload() {

    }

    /**
     * 반납 - 발행 파라미터
     */
    public byte[] genRequestDataPacket (boolean isUser, String sUserSeq) {
        // Gives one type byte followed by the converted sequence, or an empty array when the
        // conversion returns null.
        return super.generateUserSeqPacket(isUser, sUserSeq);
    }

    public LockReturnDataPayload(byte[] data) {
        super(data);
        parseResponseData_ver2();
        SHLog.d(TAG, "response = " + toString());
    }

    /**
     * 버전 2
     * 반납 - 수신 파라미터
     * 반납 상태 + 이용자/관리자 구분 + 사용자/관리자 UEM 컨텐츠 일련번호(고객의 서브계정) + 사용시간 + 비콘 ID
     */
    private void parseResponseData_ver2() {
        ByteBuffer buffer = ByteBuffer.wrap(mData);

        // nCurIndex serves only the user-type read here; it is reassigned to the use-time offset
        // below.
        int nCurIndex = I_IDX_PARAMETER;

        //1. user type
        byte[] userType = new byte[]{buffer.get(nCurIndex)}; ++nCurIndex;

        //2. UEM 컨텐츠 일련번호
        ByteBuffer userSeqBuffer = ByteBuffer.allocate(USER_SEQ_PACKET_LENG);
        // The layout is fixed: type at 1, sequence at 2 to 6, use time at 7 to 9 and beacon id at
        // 10 to 16. The packet therefore needs at least 17 bytes, or a put throws
        // IndexOutOfBoundsException.
        userSeqBuffer.put(mData, I_IDX_DATA_1, USER_SEQ_PACKET_LENG);

        //3. use time 카운트
        nCurIndex = I_IDX_DATA_1 + USER_SEQ_PACKET_LENG;
        // nCurIndex is 2 + 5 = 7 here, the first use-time byte, and it advances to 10 for the
        // beacon id.
        ByteBuffer useTimeBuffer = ByteBuffer.allocate(I_USE_TIME_PACKET_LENG);
        useTimeBuffer.put(mData, nCurIndex, I_USE_TIME_PACKET_LENG);
        nCurIndex += I_USE_TIME_PACKET_LENG;

        //4. 비콘 id
        ByteBuffer beaconIdBuffer = ByteBuffer.allocate(I_BEACON_ID_PACKET_LENG);

        beaconIdBuffer.put(mData, nCurIndex, I_BEACON_ID_PACKET_LENG);

        ut = CMDType.UserType.parse(userType[0]);
        userSeq = super.parseResponseUserSeqBuffer(userSeqBuffer);
        useTime = Long.valueOf(ByteUtil.byteHexArrayToDecimal(useTimeBuffer.array()));
        beaconId = ByteUtil.byteHexArrayToStrBeconID(beaconIdBuffer.array());
        SHLog.d(TAG, "toString()" + toString());
    }

    public String getUserSeq() {
        return userSeq;
    }

    public long getUseTime() {
        return useTime;
    }

    public String getBeaconId() {
        return beaconId;
    }

    @Override
    public String toString() {
        return "LockReturnDataPayload{" +
                "userSeq='" + userSeq + '\'' +
                ", useTime=" + useTime +
                ", beaconId='" + beaconId + '\'' +
                ", ut=" + ut +
                '}';
    }

    @Override
    public JSONObject genResponseJsonToWeb() {
        try {
            // On an instance built empty, ut, userSeq and beaconId are null. org.json's put drops
            // those keys, so only useTime (0) remains in the result.
            JSONObject jsonResultValue = getResult();
            return genResponseJson(CMDType.LOCK_RETURN_STATUS, jsonResultValue);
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
        // Stores the UserType enum object itself, whereas the sibling payloads store its
        // toString().
        jsonResultValue.put("userType", ut);
        jsonResultValue.put("userSeq", userSeq);
        jsonResultValue.put("useTime", useTime);
        jsonResultValue.put("beaconId", beaconId);
        return jsonResultValue;
    }

    @Override
    public byte[] getRequestParams() {
        return null;
    }
}
