/*
 * Supplies the UUIDs used to find the lock's GATT service and its write, read and descriptor
 * entries. Each one is resolved once, when the class is first used.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth;

import java.util.UUID;

/**
 * The lock's GATT contract: its service, the characteristic the app writes commands to (with the descriptor the
 * command is copied into) and the one it reads replies from. Each can be set with the system property named
 * beside it; the lock stand-in reads the same fields.
 */
public class Characteristic {
    public static final UUID UUID_BRITEREN_SMART_LOCK_SERVICE =
            setting("shbluetooth.service", "0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_BRITEREN_SMART_LOCK_WRITE =
            setting("shbluetooth.write", "0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_BRITEREN_SMART_LOCK_READ =
            setting("shbluetooth.read", "0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_BRITEREN_SMART_LOCK_WRITE_DESCRIPTOR =
            setting("shbluetooth.write.descriptor", "00002902-0000-1000-8000-00805f9b34fb");

    private static UUID setting(String key, String uuid) {
        // System.getProperty falls back to the default when the key is unset. Setting the property
        // after class initialisation changes nothing. A malformed value makes UUID.fromString
        // throw during initialisation, and every use of the class then fails.
        return UUID.fromString(System.getProperty(key, uuid));
    }
}
