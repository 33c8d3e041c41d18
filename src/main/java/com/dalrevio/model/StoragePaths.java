/*
 * Holds one shared path constant: an apk folder under external storage, ending in a separator.
 */
package com.dalrevio.model;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static final String directory = Environment.getExternalStorageDirectory().getPath() + File.separator + "com.xmodgamespro"
            + File.separator + "apk" + File.separator;

}
