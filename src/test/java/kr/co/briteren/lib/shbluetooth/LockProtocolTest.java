/*
 * Checks the lock protocol parts that need no Bluetooth link: SandBox framing and its check byte,
 * LockerCommandDAO's answer to the auth challenge, BLEEncryptor round trips, ByteUtil's decimal
 * conversions, and how malformed frames reach the error listener. LockerCommandDAO comes from
 * getInstance, so a listener set in one test stays set for the other tests that run in the same
 * process.
 */
package kr.co.briteren.lib.shbluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.briteren.lib.shbluetooth.bluetooth.command.BLEEncryptor;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.IUIResponseListener;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.LockerCommandDAO;
import kr.co.briteren.lib.shbluetooth.bluetooth.command.SandBox;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.ByteUtil;

/** Frame, checksum, cipher and conversion rules, and the parse error paths. */
@RunWith(RobolectricTestRunner.class)
public class LockProtocolTest {
    /** SandBoxBuilder's sample AUTH frame: 11 bytes, 4 data bytes, BCC 0x79. */
    static final byte[] SAMPLE = {0x02, 0x0B, 0x00, 0x04, 0x00, (byte) 0xAA, 0x00, 0x72, (byte) 0xAC, 0x03, 0x79};

    @Test
    public void theSampleFrameRebuildsWithItsBcc() {
        SandBox sandBox = new SandBox();
        // Parsing and then rebuilding from the data alone must give back every byte, so build
        // recomputes the length, the framing and the check byte itself.
        sandBox.parse(SAMPLE);
        assertArrayEquals(SAMPLE, new SandBox().build(sandBox.getData()));
    }

    @Test
    public void theAuthChallengeIsAnsweredWithTheEncipheredSumOfItsBytes() {
        LockerCommandDAO dao = LockerCommandDAO.getInstance();
        // A no-op request listener lets parsing the AUTH frame go on to prepare the answer without
        // a link.
        dao.setCmdRequestListener(() -> { });
        dao.parseCommandResponse(SAMPLE);
        // 72 AC deciphers to 23 1A; their sum 3D goes back enciphered as 3D ^ 51 = 6C.
        assertArrayEquals(new byte[]{0x02, 0x0A, 0x00, 0x03, 0x00, (byte) 0xBB, 0x00, 0x6C, 0x03, (byte) 0xDC},
                dao.getCmdAuthResponse());
        byte[] plain = {0x7F, (byte) 0x80, (byte) 0xFF, 0x00};
        // Encrypt then decrypt must return the input, including the values on either side of 0x80
        // and 0xFF.
        assertArrayEquals(plain, BLEEncryptor.ble_decrypt(BLEEncryptor.ble_encrypt(plain)));
    }

    @Test
    public void decimalConversionsRoundTrip() {
        byte[] seq = ByteUtil.convertDecimalStringToDecimalBytes("0000001234");
        // Two decimal digits go into each byte, so 0000001234 becomes 00 00 00 12 34 and converts
        // back with its leading zeros.
        assertArrayEquals(new byte[]{0, 0, 0, 12, 34}, seq);
        assertEquals("0000001234", ByteUtil.byteHexArrayToDecimalForUserSeq(seq));
        assertEquals(7, ByteUtil.convertDecimalStringToDecimalBytes("20261215073000").length);
        // An odd number of digits, or characters that are not digits, give null instead of a
        // partial array.
        assertNull(ByteUtil.convertDecimalStringToDecimalBytes("12345"));
        assertNull(ByteUtil.convertDecimalStringToDecimalBytes("SPB-00"));
        // This variant gives the binary value instead: 300 is 0x012C.
        assertArrayEquals(new byte[]{0x01, 0x2C}, ByteUtil.convertDecimalStringToDecimalBytes2("300"));
        assertEquals("300", ByteUtil.byteHexArrayToDecimal(new byte[]{0x00, 0x01, 0x2C}));
    }

    @Test
    public void badFramesGoToTheErrorListener() {
        final List<String> errors = new ArrayList<>();
        LockerCommandDAO dao = LockerCommandDAO.getInstance();
        dao.setResponseListener(new IUIResponseListener() {
            // Only the first eight characters are kept, so the messages are compared by how they
            // start.
            public void lockOccurError(String message) { errors.add(message.substring(0, 8)); }
            public void showToastForTest(String message) { errors.add("toast"); }
        });
        dao.parseCommandResponse(new byte[0]);
        dao.parseCommandResponse(new byte[]{0x02, 0x07, 0x00});
        dao.parseCommandResponse(new byte[]{0x02, 0x08, 0x00, 0x01, 0x00, 0x15, 0x03, 0x1E});
        dao.parseCommandResponse(new byte[]{0x02, 0x08, 0x00, 0x01, 0x00, 0x77, 0x03, 0x7C});
        // Each bad frame leaves exactly one entry, in order: the empty frame only a toast, the
        // other three an error message.
        assertEquals("[toast, response, dpl is N, type is ]", errors.toString());
    }
}
