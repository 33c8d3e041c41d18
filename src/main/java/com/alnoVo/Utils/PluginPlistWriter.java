/*
 * Prepares a plugin's plist for a game, links it as plist.xx in the cache dir, records success in
 * PluginStatus.ready and removes the link 3 s later. If any plugin config file is found in the
 * plugin's app_plugin dir, a JSON file with plugin id, package name and version is written to
 * plist.xx in the app's data dir, and that file is linked. Otherwise the link points at
 * <package>.xxplist inside the plugin dir.
 */
package com.alnoVo.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import com.xmodgamespro.R;
import com.garrofen.utils.log.Logger;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class PluginPlistWriter {
    /**
     * 准备plist文件，并软链接到cache目录下的plist.xx，3秒后删除该链接
     * @param context ctx
     * @param pluginUid 插件ID
     * @param packageName 游戏包名
     */
    public static void writePluginPlist(final Context context, int pluginUid, String packageName) {
        try {
            // 先检查cache目录是否存在
            File tempDir = new File(context.getCacheDir(), "");
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }

            File plist;
            // This check alone decides which file becomes the link target.
            boolean pluginInstalled = isPluginInstalled(context, pluginUid);
            Logger.debug("WriteNativeFile", "isNewXXPlugin " + pluginInstalled);

            if (pluginInstalled) {
                String oldPluginPath = "/data/data/" + context.getPackageName() + "/plist.xx";
                plist = new File(oldPluginPath);
                if (!plist.exists()) {
                    plist.createNewFile();
                }
                // Opening the stream truncates the file, so it holds only the latest JSON.
                FileOutputStream outputStream = new FileOutputStream(new File(oldPluginPath));
                String json = buildPluginInfoJson(context, packageName, pluginUid);
                Logger.debug("WriteNativeFile", json);
                outputStream.write(json.getBytes());
                outputStream.flush();
                outputStream.close();
            }
            else {
                // For plugin 7 and package "a.b" this is .../app_plugin/7/a.b.xxplist. Whether the
                // file exists is not checked here.
                String newPluginPath = "/data/data/" + context.getPackageName() + "/app_plugin/" + pluginUid + "/" + packageName + ".xxplist";
                plist = new File(newPluginPath);
            }

            // If this fails, the user only sees a toast. No link exists, so no removal is
            // scheduled.
            // AppLauncher.startPlugin reads the outcome from PluginStatus.ready.
            PluginStatus.ready = Utility.doSymlinkAndChmod(plist.getAbsolutePath(), context.getCacheDir().toString() + "/plist.xx");
            if (PluginStatus.ready) {
                // The removal runs on the main thread 3000 ms later, through the same context's
                // cache dir.
                Handler handler = new Handler(context.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Utility.doRemoveFile(context.getCacheDir().toString() + "/plist.xx");
                        Logger.info("WriteNativeFile", "删除 plist");
                    }
                }, 3000);
            } else {
                Toast.makeText(context,
                        context.getResources().getString(R.string.plugin_fileinstall_fail), Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            // An exception raised before the link step leaves PluginStatus.ready at its previous
            // value, and startPlugin reads that value next.
            Logger.error("WriteNativeFile", e.toString());
        }
    }

    /**
     * 检测插件是否安装
     *
     * @param ctx      ctx
     * @param pluginId 插件ID
     * @return 是否安装
     */
    private static boolean isPluginInstalled(Context ctx, int pluginId) {
        File pluginJsonFileNew = new File("/data/data/" + ctx.getPackageName()
                + "/app_plugin/" + pluginId + "/xx_" + pluginId + ".json");
        File pluginJsonFileOld = new File("/data/data/" + ctx.getPackageName()
                + "/app_plugin/" + pluginId + "/xxp_config_" + pluginId + ".json");
        File pluginApkFileOld = new File("/data/data/" + ctx.getPackageName()
                + "/app_plugin/" + pluginId + "/xxp_config_" + pluginId + ".apk");

        return pluginJsonFileNew.exists() || pluginJsonFileOld.exists() || pluginApkFileOld.exists();
    }

    /**
     * getPackageInfo runs before any put, so an unknown package yields "{}" after the failure is
     * logged.
     */
    private static String buildPluginInfoJson(Context context, String packageName, int pluginId) {
        JSONObject json = new JSONObject();
        try {
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            json.put("pluginID", pluginId);
            json.put("packageName", packageName);
            json.put("versionName", packageinfo.versionName);
            json.put("versionCode", packageinfo.versionCode);
        } catch (Exception ex) {
            Logger.debug("WriteNativeFile", ex.toString());
        }
        return json.toString();
    }
}
