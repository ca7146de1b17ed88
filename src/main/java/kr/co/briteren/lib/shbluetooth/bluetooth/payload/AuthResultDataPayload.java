/*
 * The constructor parses an authentication-result response by mapping the byte at index 1 to a
 * CMDType.ResultStatus. genResponseJsonToWeb reports that status under the AUTH_RESULT command,
 * and nothing is sent onward.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.payload;

import java.nio.ByteBuffer;

import kr.co.briteren.lib.shbluetooth.bluetooth.command.CMDType;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;

import org.json.JSONObject;

public class AuthResultDataPayload extends DataPayload {

    private static final String TAG = "AuthResultDataPayload";

    private CMDType.ResultStatus rs;

    public AuthResultDataPayload(byte[] data) {
        super(data);
        parseResponse();
        SHLog.d(TAG, "response = " + toString());
    }

    private void parseResponse() {
        ByteBuffer buffer = ByteBuffer.wrap(mData);
        // ByteBuffer.get(int) throws IndexOutOfBoundsException if the packet is shorter than two
        // bytes.
        byte result = buffer.get(I_IDX_PARAMETER);

        rs = CMDType.ResultStatus.parse(result);
    }

    @Override
    public String toString() {
        return "AuthResultDataPayload{" +
                "rs=" + rs +
                '}';
    }

    @Override
    public JSONObject genResponseJsonToWeb() {
        // The result value is rs.toString(), so a null rs throws NullPointerException here.
        return genResponseJson(CMDType.AUTH_RESULT, rs.toString());
    }

    @Override
    public void invokeNextRequestCmd() {

    }

    @Override
    public byte[] getRequestParams() {
        return null;
    }


}
