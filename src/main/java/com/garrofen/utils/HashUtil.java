/*
 * Hashes strings with MD5 and formats digests as hex; Md5Utils reuses hex, so file hashes and
 * string hashes share one form.
 */
package com.garrofen.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of a string, as lowercase hex of its UTF-8 bytes. */
public class HashUtil {

    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex of the bytes. */
    public static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // %02x prints each byte as two unsigned digits: 0x0a gives 0a, and (byte) 0xff gives
            // ff, not ffffffff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
