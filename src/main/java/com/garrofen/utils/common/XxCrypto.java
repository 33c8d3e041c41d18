/*
 * Thin wrappers around the XXTEA library that return null on failure.
 */
package com.garrofen.utils.common;

import org.xxtea.XXTEA;

import java.util.Arrays;

/**
 * The cipher of the HTTP bodies: XXTEA over the first len bytes, with the key zero-padded to 16
 * bytes. The local server uses this class too. null on failure.
 */
public class XxCrypto {

    public static byte[] encrypt(byte[] data, int len, byte[] key) {
        try {
            // copyOf keeps the first len bytes; a len above data.length pads with zeros, and a
            // negative len throws, which is caught below and returns null.
            return XXTEA.encrypt(Arrays.copyOf(data, len), key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static byte[] decrypt(byte[] data, int len, byte[] key) {
        try {
            return XXTEA.decrypt(Arrays.copyOf(data, len), key);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
