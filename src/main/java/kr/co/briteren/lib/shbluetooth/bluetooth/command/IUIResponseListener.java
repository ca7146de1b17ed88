/*
 * Receives error and test messages meant for display.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.command;

public interface IUIResponseListener {
    void lockOccurError(String eMsg);

    void showToastForTest(String tMsg);
}
