/*
 * Small static helpers that read, write and delete files; the writers create missing parent
 * folders first through makeDirs.
 */
package com.garrofen.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** File helpers over java.io. */
public class FileUtils {

    /** null when the file is absent or unreadable. */
    public static byte[] readFile(String path) {
        return readBytes(new File(path));
    }

    public static byte[] readBytes(File file) {
        try {
            // A missing path or a directory gives null without trying to read.
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the stream to path, creating its folders. */
    public static boolean saveFile(String path, InputStream in) throws IOException {
        // Returns true or throws IOException; the input stream is left open for the caller to
        // close.
        File file = new File(path);
        makeDirs(file.getParent());
        // An existing file is overwritten from the start.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static void makeDirs(String dir) {
        // A bare file name has no parent, so null means there is nothing to create.
        if (dir != null) {
            new File(dir).mkdirs();
        }
    }

    public static void saveBitmap(Bitmap bitmap, File file) {
        makeDirs(file.getParent());
        try (OutputStream out = new FileOutputStream(file)) {
            // A name ending in png, such as icon.png, gives lossless PNG, which ignores the
            // quality of 90; any other name gives JPEG at quality 90.
            bitmap.compress(file.getName().endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // Write errors are printed, not thrown, so the caller never sees them.
            e.printStackTrace();
        }
    }
}
