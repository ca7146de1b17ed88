/*
 * Called when an auth response needs to be relayed onward.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.command;

public interface IRelayRequestListener {
  void invokeAuthResponse();
}
