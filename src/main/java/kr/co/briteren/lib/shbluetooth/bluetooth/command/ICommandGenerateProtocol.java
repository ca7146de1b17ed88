/*
 * Builds the raw byte packet for each lock command. Open, status and return-data commands depend
 * on the user flag and sequence.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.command;

public interface ICommandGenerateProtocol {
  byte[] getCmdAuthResponse();

  byte[] getCmdRTCInfo();

  byte[] getCmdLockOpen(boolean isUser, String userSeq, String couponTime);

  byte[] getCmdLockStatus(boolean isUser, String userSeq);

  byte[] getCmdReturnStatusData(boolean isUser, String userSeq);

  byte[] getCmdNoReturnedDataReset(boolean isUser, String userSeq);

  byte[] getCmdRestart();
}
