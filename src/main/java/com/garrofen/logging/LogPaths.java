/*
 * Builds storage paths from the app package name when the class first loads, and creates the log
 * directory during that load.
 */
package com.garrofen.logging;

import android.os.Environment;

import com.garrofen.utils.ContextHolder;
import com.garrofen.utils.FileUtils;

public class LogPaths {

  public static String logDir =
      Environment.getExternalStorageDirectory().toString() + "/" + ContextHolder.get().getPackageName() + "/log/";
  public static final String apkDir = String.format("/data/data/%s/apk/", ContextHolder.get().getPackageName());
  public final static String exceptionCheckPath;
  static{
    // Static initialization runs in source order, so logDir is already assigned here.
    FileUtils.makeDirs(logDir);
    exceptionCheckPath = Environment.getExternalStorageDirectory().toString() + "/"
        + ContextHolder.get().getPackageName()+"/exception_check";
  }
}
