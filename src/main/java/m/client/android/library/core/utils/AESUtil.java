/*
 * Derives an AES key from the SHA-256 of the package name and the device's ANDROID_ID, so a value
 * decrypts only where both match. encrypt puts a fresh random 16-byte IV in front of the CBC
 * output and Base64-encodes the whole. decrypt splits the first 16 bytes back off to use as the
 * IV.
 */
package m.client.android.library.core.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES (CBC) for values the app keeps, with a key of this app on this device; the text is Base64 of IV + cipher text. */
public class AESUtil {
    private final SecretKeySpec key;

    public AESUtil(Context context) {
        try {
            String seed = context.getPackageName() + ":"
                    + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // SHA-256 gives 32 bytes, which SecretKeySpec takes as an AES-256 key.
            key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) throws Exception {
        byte[] iv = new byte[16];
        // A new IV on every call means the same text encrypts to different output each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
        // Example: 5 bytes of text pad to one 16-byte block, so the decoded input is 32 bytes and
        // the cipher text is bytes 16 to 31. Input shorter than 16 bytes, or made with another
        // key, throws.
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
