/*
 * A shared decoder that turns a file into a full-size Bitmap or an IOException.
 */
package com.garrofen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

/** Decodes image files. */
public class BitmapDecoder {

    private static final BitmapDecoder INSTANCE = new BitmapDecoder();

    public static BitmapDecoder getInstance() {
        return INSTANCE;
    }

    public Bitmap decode(Context context, File file) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // BitmapFactory reports a missing, unreadable or undecodable file as null; this turns all
        // three cases into one checked failure.
        if (bitmap == null) {
            throw new IOException("not an image: " + file);
        }
        return bitmap;
    }
}
