/*
 * Clones an installed app into a new apk. It locates the installed apk and decodes it into a fresh
 * workspace under the storage directory. It can rename the app in the strings.xml of each values
 * folder, then rewrites the manifest package to the source name plus a timestamp. Finally it
 * rebuilds the apk and signs it to a separate file. All of this runs synchronously inside repack,
 * which reports fixed percentages through a ProgressListener and ends by calling onFinished, while
 * the private helpers supply the storage root, the installed apk path and recursive directory
 * clearing.
 */
package com.dalrevio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import b.b.a.l;

import com.dalrevio.model.StoragePaths;
import com.dalrevio.model.StringHolder;
import com.dalrevio.util.XmlEditor;
import com.garrofen.utils.log.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

public class ApkRepacker {
  
  /**
   * Callback for repack: percentages rise from 0 to 100 in fixed steps, and onFinished carries the
   * signed apk path on success or null on failure.
   */
  public interface ProgressListener {
    void onProgress(int percentage);
    void onFinished(boolean isSuccess, String apkPath);
  }

  /**
   * 将apk解包到 /package目录, 重新打包并生成testkey签名.
   * @param inputPkgName 源包名
   * @param newName 修改的游戏名, 若null, 则不修改
   * @return 新的apk路径
   */
  public static String repack(Context context, String inputPkgName, String newName, ProgressListener listener) {
    // A no-op listener stands in for null so the rest of the method can call the listener without
    // checks.
    listener = listener != null ? listener : new ProgressListener() {
      @Override
      public void onProgress(int percentage) {}
      @Override
      public void onFinished(boolean isSuccess, String apkPath) {}
    };
    
    try {
      // Appending the current millis gives each run its own package name and workspace, e.g.
      // com.example.game with millis 123456 becomes com.example.game123456.
      final String multiPkgName = inputPkgName + System.currentTimeMillis();
      final String workspacePath = getApkDir() + multiPkgName + "/package";
      
      File dist = new File(workspacePath + "/dist");
      // mkdirs returns false when the directory already exists, so isDirectory is checked before
      // treating the result as a failure.
      if (!dist.mkdirs() && !dist.isDirectory()) {
        throw new Exception("create dist dir failed");
      }
      
      long timeBegin = System.currentTimeMillis();
      
      final StringHolder stringHolder = new StringHolder();
      listener.onProgress(0);

      
      // Clears the storage directory recursively; deleteDir keeps a directory named apk itself and
      // removes only its contents.
      deleteDir(new File(getApkDir()));
      
      listener.onProgress(3);
      
      // Find installed apk
      Logger.debug("MultiApkHelper", "拷贝apk...");
      // Gives an empty string when no installed package matches, and then apkFileName below is
      // empty too.
      String apkPath = findInstalledApkPath(context, inputPkgName);
      // Keeps the part after the last slash, e.g. /data/app/x/base.apk gives base.apk.
      String apkFileName = apkPath.substring(apkPath.lastIndexOf("/") + 1, apkPath.length());
      
      Logger.debug("MultiApkHelper", "fileName = " + apkFileName);
      
      Logger.debug("MultiApkHelper", "拷贝apk成功 cost " + (System.currentTimeMillis() - timeBegin));

      
      timeBegin = System.currentTimeMillis();
      // 解包
      listener.onProgress(10);
      listener.onProgress(12);
      Logger.debug("MultiApkHelper", "开始解apk包...");
      // Decodes the apk into workspacePath with the flags shown; anything it throws ends in the
      // catch below.
      brut.a.a_2.a(new String[] {
          "d", apkPath, "-o", workspacePath, "-s", "-f", "-k"
      });
      Logger.debug("MultiApkHelper", "解apk包成功 cost " + (System.currentTimeMillis() - timeBegin));
      
      
      timeBegin = System.currentTimeMillis();
      listener.onProgress(46);
      System.gc();
      // 修改游戏名
      if (newName != null && newName.length() > 0) {
        listener.onProgress(47);
        Logger.debug("MultiApkHelper", "开始修改游戏名为" + newName + "...");
        // Matches every res subfolder whose name contains values, such as values, values-zh or
        // values-night, so the app name is set in each one's strings.xml.
        File[] folderList = new File(workspacePath + "/res").listFiles(new FilenameFilter() {
          @Override
          public boolean accept(File dir, String fileName) {
            return fileName.contains("values");
          }
        });
        for (File resDir : folderList) {
          XmlEditor.setAppName(resDir.getAbsolutePath() + "/strings.xml", "name", newName);
        }
        Logger.debug("MultiApkHelper", "修改游戏名成功 cost " + (System.currentTimeMillis() - timeBegin));
      }
      
      
      // Rewrite manifest
      listener.onProgress(48);
      Logger.debug("MultiApkHelper", "开始修改manifest...");
      // The manifest package becomes multiPkgName, so the rebuilt apk does not keep the source
      // package name.
      XmlEditor.rewriteManifest(workspacePath + "/AndroidManifest.xml", "package", multiPkgName);
      Logger.debug("MultiApkHelper", "修改manifest完毕");
      
      listener.onProgress(50);
      
      listener.onProgress(52);
      
      // first holds the source apk, second the rebuilt but unsigned output under dist, and third
      // the signed result beside the workspace, which is also the return value.
      stringHolder.first = apkPath;
      stringHolder.second = workspacePath + "/dist/" + apkFileName;
      stringHolder.third = getApkDir() + multiPkgName + "/signed_unalign_" + apkFileName;

      listener.onProgress(56);
      
      listener.onProgress(66);
      
      timeBegin = System.currentTimeMillis();
      // 重新打包
      Logger.debug("MultiApkHelper", "重新打包...");
      
      // Rebuilds from workspacePath; the signing step reads the result from stringHolder.second,
      // the dist path set above.
      brut.a.a_2.a(new String[] {
          "b", workspacePath, "-f"
      });

      Logger.debug("MultiApkHelper", "打包完毕 cost " + (System.currentTimeMillis() - timeBegin));
      listener.onProgress(84);
      
      System.gc();
      listener.onProgress(93);
      timeBegin = System.currentTimeMillis();
      Logger.debug("MultiApkHelper", "开始签名...");
      // The l instance is given testkey first, then called with the unsigned path as source and
      // the signed path as target.
      l signApk = new l();
      signApk.a("testkey");
      signApk.a(stringHolder.second, stringHolder.third);
      
      Logger.debug("MultiApkHelper", "签名成功 cost " + (System.currentTimeMillis() - timeBegin));
      listener.onProgress(99);
      
      System.gc();
      listener.onProgress(100);
      listener.onFinished(true, stringHolder.third);
      
      return stringHolder.third;
    } catch (Throwable e) {
      Logger.debug("MultiApkHelper", "解包失败" + e.getMessage());
      e.printStackTrace();
      listener.onFinished(false, null);
      return null;
    }
  }

  /**
   * Scans all installed applications for a case-insensitive package name match. If several match,
   * the last one wins, and an empty string is returned when none do.
   */
  private static String findInstalledApkPath(Context context, String pkgName) {
    String apkPath = "";
    List<ApplicationInfo> applicationInfoList = context.getPackageManager().getInstalledApplications(PackageManager.GET_ACTIVITIES);
    for (ApplicationInfo info : applicationInfoList) {
      apkPath = info.packageName.equalsIgnoreCase(pkgName) ? info.sourceDir : apkPath;
    }
    return apkPath;
  }
  
  /**
   * Makes sure the storage root exists, creating it when needed; the isDirectory check keeps a
   * directory created meanwhile from counting as a failure.
   */
  private static String getApkDir() throws IOException {
    File dir = new File(StoragePaths.directory);
    if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
      throw new IOException("make dir fail");
    }
    return StoragePaths.directory;
  }
  
  /**
   * Deletes files and subdirectories depth first, then removes dir itself unless its name is apk;
   * failed deletions are ignored.
   */
  private static void deleteDir(File dir) {
    if (dir.exists()) {
      File[] files = dir.listFiles();
      if (files != null) {
        for (File f : files) {
          if (f.isDirectory()) {
            deleteDir(f);
            f.delete();
          } else if (f.isFile()) {
            f.delete();
          }
        }
      }
      if (!dir.getName().equals("apk")) {
        dir.delete();
      }
    }
  }
  
}
