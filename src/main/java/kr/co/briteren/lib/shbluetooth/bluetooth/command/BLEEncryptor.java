/*
 * A symmetric byte stream cipher. Each byte is XORed with bits 8–15 of a running int, and that
 * running value is then advanced from the ciphertext byte.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.command;

import android.util.Log;

public class BLEEncryptor {
  private static final String TAG = BLEEncryptor.class.getSimpleName();

  private static final int KEY1 = 322;//0x0142;
  private static final int KEY2 = 1059;//0x0423;
  private static final int MASTER_KEY = 20788;

  public static byte[] ble_encrypt(byte[] data) {
    if (data == null || data.length <= 0) {
      Log.e(TAG, "Ecnrypt Data is not enough!!\n");
      return null;
    }

    byte[] encBuf = new byte[data.length];
    int c1 = MASTER_KEY;

    for (int i = 0; i < data.length; i++) {
      encBuf[i] = (byte) (data[i] ^ (c1 >> 8));
      // The update uses the signed ciphertext byte and lets the int overflow. Decrypt feeds the
      // same ciphertext byte, data[i], so both sides keep identical state.
      c1 = ((encBuf[i] + c1) * KEY1 + KEY2);
    }

    return encBuf;
  }

  public static byte[] ble_decrypt(byte[] data) {
    if (data == null || data.length <= 0) {
      Log.e(TAG, "Decrypt Data is not enough!!\n");
      return null;
    }

    byte[] decBuf = new byte[data.length];
    int c1 = MASTER_KEY;

    for (int i = 0; i < data.length; i++) {
      decBuf[i] = (byte) (data[i] ^ (c1 >> 8));
      // Uses the input, which is the ciphertext here, not decBuf, to mirror ble_encrypt's update.
      // Swapping these would desynchronise every byte after the first.
      c1 = ((data[i] + c1) * KEY1 + KEY2);
    }

    return decBuf;
  }
}
