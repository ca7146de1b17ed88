/*
 * Computes MD5 digests as 32 lower-case hex characters, either by streaming a file or by hashing a
 * byte array. Any failure is reported as an empty string instead of an exception, and both paths
 * share toHex.
 */
package m.client.android.library.core.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of downloaded resource packages, as lower-case hex.
 */
public class MD5Util {

    /** The MD5 of the file at path, or "" when it can't be read. */
    public static String getDigest(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reading in 8 KB chunks keeps memory use flat however large the package is, and only
            // the n bytes actually read go into the digest.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            PLog.printTrace(e);
            // An empty result can never equal a real 32-character digest, so a comparison with an
            // expected hash fails.
            return "";
        }
    }

    /** The MD5 of the given bytes, or "" for none. */
    public static String getMD5Hash(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // %02x on a byte pads to two digits and treats the byte as unsigned: 10 gives "0a" and
            // -1 gives "ff", so 16 bytes always make 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
