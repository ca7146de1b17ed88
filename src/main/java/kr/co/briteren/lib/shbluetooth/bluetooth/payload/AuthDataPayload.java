/*
 * Takes a received packet, decrypts its two data bytes and folds them into one byte. When
 * prompted, it passes control on through the relay listener set by setListener. It sends a single
 * zero byte as its request parameters and produces no web JSON.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.payload;

import kr.co.briteren.lib.shbluetooth.bluetooth.command.BLEEncryptor;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.ByteUtil;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;

import org.json.JSONObject;

public class AuthDataPayload extends DataPayload {

    private final String TAG = "AuthDataPayload";

    public AuthDataPayload(byte[] data) {
        super(data);
    }

    @Override
    public void invokeNextRequestCmd() {
        // mRelayListener stays null until setListener is called, so calling this first throws
        // NullPointerException.
        mRelayListener.invokeAuthResponse();
    }

    @Override
    public byte[] getRequestParams() {
        return new byte[] {
                0x00
        };
    }

    public byte[] getDataPacket() {


        // Reads indices 2 and 3, so the packet needs at least four bytes.
        byte[] originResultAuthData = new byte[] {mData[I_IDX_DATA_1], mData[I_IDX_DATA_2]};
        byte[] decResultAuthData = BLEEncryptor.ble_decrypt(
                originResultAuthData
        );

        // The sum wraps to one byte, e.g. 0x90 + 0x80 = 0x110 keeps 0x10; the decrypted array must
        // hold at least two bytes.
        byte[] restoreData = new byte[] {(byte) (decResultAuthData[0] + decResultAuthData[1])};

        SHLog.d(TAG, "\n origin = \t" + ByteUtil.byteArrayToHex(decResultAuthData) + "\n data = \t" + ByteUtil.byteArrayToHex(restoreData));

        return restoreData;
    }

    @Override
    public JSONObject genResponseJsonToWeb() {
        return null;
    }

}
