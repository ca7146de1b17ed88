/*
 * Parses nothing from its bytes and produces no web JSON. Its request parameters are null, and its
 * data packet is a single zero byte.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.payload;

import org.json.JSONObject;

public class LockRestartDataPayload extends DataPayload {

    public LockRestartDataPayload() {

    }

    public LockRestartDataPayload(byte[] data) {
        super(data);
    }

    @Override
    public byte[] getRequestParams() {
        return null;
    }

    public byte[] getDataPacket() {
        return new byte[] {0x00};
    }

    @Override
    public void invokeNextRequestCmd() {

    }

    @Override
    public JSONObject genResponseJsonToWeb() {
        return null;
    }
}
