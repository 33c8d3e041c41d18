/*
 * Hashes a file by streaming it in 8 KB chunks, so a large file is never held in memory whole.
 */
package com.garrofen.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of a file, as lowercase hex. */
public class Md5Utils {

    public static String getFileMd5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            // Same hex form as HashUtil.md5, so a file and a string with equal bytes compare
            // equal.
            return HashUtil.hex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm becomes an IOException, so callers such as FileDigest handle
            // only one exception type.
            throw new IOException(e);
        }
    }
}
