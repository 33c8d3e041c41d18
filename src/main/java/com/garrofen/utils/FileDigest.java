/*
 * Wraps Md5Utils.getFileMd5, turning the IOException of a missing or unreadable file into a null
 * result.
 */
package com.garrofen.utils;

import java.io.File;
import java.io.IOException;

/** The digest that names a file's bytes: its MD5, or null when it can't be read. */
public class FileDigest {

    public static String compute(File file) {
        try {
            return Md5Utils.getFileMd5(file);
        } catch (IOException e) {
            return null;
        }
    }
}
