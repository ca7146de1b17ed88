/*
 * Packs and unpacks the byte fields of lock frames: joined arrays, the frame check byte, hex for
 * logs, two-digit decimal strings and big-endian counts. All methods are static and keep no state.
 * Several return null on bad input instead of throwing, so callers check the result.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.util;

import java.nio.ByteBuffer;

/**
 * Byte helpers of the lock protocol. Decimal strings travel two digits a byte ("1234567890" gives the five bytes
 * 12 34 56 78 90, each as its value), counts as unsigned big-endian numbers.
 */
public class ByteUtil {

    private static final String TAG = "ByteUtil";

    /** a followed by b; a null side counts as empty. */
    public static byte[] concat(byte[] a, byte[] b) {
        if (a == null) a = new byte[0];
        if (b == null) b = new byte[0];
        // With a = {1, 2} and b = {3} the result is {1, 2, 3}. Two nulls give an empty array.
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /**
     * XOR of seed and the frame bytes written so far from STX up to the data's last byte: the byte just written
     * before the buffer's position (ETX) is left out.
     */
    public static byte calcBcc(ByteBuffer buf, byte seed) {
        byte bcc = seed;
        // Reads by absolute index, so the position does not move, and the frame must start at
        // index 0. Example: seed 0x00 and bytes 02 10 20 03 written (position 4) give 02^10^20 =
        // 0x32, with 03 left out. A position of 0 or 1 returns the seed.
        for (int i = 0; i < buf.position() - 1; i++) {
            bcc ^= buf.get(i);
        }
        return bcc;
    }

    public static void printBuf(ByteBuffer buf) {
        // Prints the whole backing array, including bytes past the position. A buffer without an
        // accessible array throws here.
        SHLog.d(TAG, byteArrayToHex(buf.array()));
    }

    /** Upper-case hex, two digits a byte; null gives "null". */
    public static String byteArrayToHex(byte[] bytes) {
        if (bytes == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF prints (byte) -1 as FF, not as a sign-extended value.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** "20250101120000" gives 20 25 01 01 12 00 00; null, an odd length or a non-digit gives null. */
    public static byte[] convertDecimalStringToDecimalBytes(String digits) {
        // The pattern admits only ASCII digits, so parseInt below cannot fail. An empty string
        // passes and gives an empty array.
        if (digits == null || digits.length() % 2 != 0 || !digits.matches("[0-9]*")) return null;
        byte[] out = new byte[digits.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Each pair is stored as its value, so "12" gives 0x0C and "99" gives 0x63.
            out[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2));
        }
        return out;
    }

    /** A decimal number (0 to 65535) as two big-endian bytes; null or no number gives null. */
    public static byte[] convertDecimalStringToDecimalBytes2(String number) {
        int value;
        try {
            value = Integer.parseInt(number.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
        // Example: " 300 " is trimmed to 300, which is 0x012C and gives the bytes 0x01 and 0x2C.
        if (value < 0 || value > 0xFFFF) return null;
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /** Reverse of convertDecimalStringToDecimalBytes: each byte as two decimal digits. */
    public static String byteHexArrayToDecimalForUserSeq(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Bytes of 0 to 99 give two digits and round-trip with
            // convertDecimalStringToDecimalBytes. A byte of 100 or more gives three digits, so
            // 0xFF prints as 255.
            sb.append(String.format("%02d", b & 0xFF));
        }
        return sb.toString();
    }

    /** The bytes as one unsigned big-endian number, in decimal. */
    public static String byteHexArrayToDecimal(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            // {0x01, 0x2C} gives 300, and an empty array gives 0. Past eight bytes the earliest
            // ones shift out of the long. Eight bytes whose first has its top bit set give a
            // negative number.
            value = (value << 8) | (b & 0xFF);
        }
        return String.valueOf(value);
    }

    public static String byteHexArrayToStrBeconID(byte[] bytes) {
        // Same output as byteArrayToHex.
        return byteArrayToHex(bytes);
    }
}
