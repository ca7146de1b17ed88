/*
 * Builds outgoing lock packets. genDataBytes puts the command byte first and passes the result to
 * SandBoxBuilder. genEncryptDataSandBox first encrypts the payload, places the optional key bytes
 * before it, and only works once mDataPacket has been set.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.command;

import android.util.Log;

import kr.co.briteren.lib.shbluetooth.bluetooth.util.ByteUtil;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;

public class CommandDAO {

  private final String TAG = "CommandDAO";

  protected byte[] mDataPacket = null;
  protected byte[] mParams = null;


  private byte[] getSandBoxCommand(byte[] data) {
    return new SandBoxBuilder().setData(data).build();
  }

  private byte getLockerCmd(CMDType cmdType) {
    return cmdType.getCmd();
  }

  /**
   * Prefixes the command byte of cmdType to data and wraps it in a sandbox packet.
   *
   * @param data
   * @param cmdType
   * @return
   */
  protected byte[] genDataBytes(byte[] data, CMDType cmdType) {
    // The resulting layout is [command byte][data...], for example LOCK_STATUS with data {1,2}
    // becomes {0x03,1,2} before wrapping.
    return getSandBoxCommand(ByteUtil.concat(new byte[]{getLockerCmd(cmdType)}, data));
  }

  protected byte[] mDummyKey = new byte[]{0x02};

  protected byte[] genEncryptDataSandBox(byte[] encryptKey, byte[] data, CMDType cmdType) {
    SHLog.d(TAG, "genEncryptDataSandBox( " + cmdType.toString() + " )");

    // Only checks that mDataPacket is non-null; its contents are not inspected.
    if (isValidateAuthKey()) {
      byte[] encryptData;
      // Null or empty data makes ble_encrypt return null, so the method falls through and returns
      // null.
      if ((encryptData = BLEEncryptor.ble_encrypt(data)) != null) {
        // The key bytes stay unencrypted, ahead of the encrypted payload.
        if (encryptKey != null) {
          return genDataBytes(ByteUtil.concat(encryptKey, encryptData), cmdType);
        }
        return genDataBytes(encryptData, cmdType);
      }

    } else {
      Log.e(TAG, "mDataPacket is null !!");
    }
    return null;
  }

  protected boolean isValidateAuthKey() {
    return mDataPacket != null;
  }
}
