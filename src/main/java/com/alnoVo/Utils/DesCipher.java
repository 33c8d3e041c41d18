/*
 * Encrypts and decrypts byte arrays with one fixed key, building a new Cipher on every call.
 */
package com.alnoVo.Utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The cipher of the login files: DES/ECB/PKCS5Padding with the app's key. null on failure. */
public class DesCipher {

    private static final byte[] KEY = "xmodgame".getBytes();

    public static byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "DES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Every failure, including a wrong key or bad padding on decrypt, returns null, so
            // callers must check the result.
            return null;
        }
    }
}
