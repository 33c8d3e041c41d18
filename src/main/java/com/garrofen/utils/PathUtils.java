/*
 * Locates the app's private files folder and copies bundled assets into a folder.
 */
package com.garrofen.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** The app's private folders and its assets copied there. */
public class PathUtils {

    /** The app's private files folder. */
    public static String getPrivateDir(Context context) {
        return context.getFilesDir().getPath();
    }

    /** Copies the asset of that name into dir. */
    public static void copyAsset(File dir, String asset, Context context) throws IOException {
        try (InputStream in = context.getAssets().open(asset)) {
            // The target is dir/asset. saveFile creates missing folders, so an asset name with
            // subfolders keeps them, and it overwrites an existing copy. The asset stream is
            // closed here.
            FileUtils.saveFile(new File(dir, asset).getPath(), in);
        }
    }
}
