package m.client.android.library.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES (CBC, a random IV before the cipher text, Base64) with the app's own key, made once and kept in private storage. */
public class AESUtil {
    private final SecretKeySpec key;

    public AESUtil(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mcore_aes", Context.MODE_PRIVATE);
        String saved = prefs.getString("key", null);
        if (saved == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            saved = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString("key", saved).commit();
        }
        key = new SecretKeySpec(Base64.decode(saved, Base64.NO_WRAP), "AES");
    }

    public String encrypt(String plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String encrypted) throws Exception {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
