/*
 * Launches an installed game through its launcher activity and then starts DanMuKuService, passing
 * the game's package name, display name, plugin id, serialized GameSoftData and float-view
 * settings as intent extras. startPlugin resolves the game name and writes the plugin plist
 * through PluginPlistWriter, and each of its branches then ends in startApp. startApp and
 * startAppWithService both start the service and hand a copy of its intent to a ServiceKeeperTask.
 * That task checks once a second whether the service runs and sends the intent again if it does
 * not. Static fields hold the single SharingReceiver and the sharing flag and package name it
 * stores from broadcasts.
 */
package com.alnoVo.Utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.protocol.message.GameSoftProto;
import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanMuKuService;
import com.alnoVo.Model.AppItem;
import com.alnoVo.Model.DownloadTask;
import com.alnoVo.View.xxApplication;
import com.alnoVo.database.PluginDao;
import com.alnoVo.database.UserGameDao;
import com.alnoVo.manager.AppDataManager;
import com.garrofen.logging.PluginRegistry;
import com.garrofen.utils.PathUtils;
import com.garrofen.utils.log.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppLauncher {

    /**
     * Both sharing values are written only by SharingReceiver, through setSharing and
     * setSharingPackageName.
     */
    private static boolean isSharing = false;
    private static String sharingPackageName;
    /**
     * Created once and reused, so registerSharingReceiver can unregister the same instance it
     * registered before.
     */
    private static SharingReceiver sharingReceiver = null;

    /**
     * Returns true as soon as the launcher activity was started, even if starting the service
     * afterwards threw, because the catch swallows every exception. The service setup and the
     * receiver registration run only after a successful launch. A pluginUid of -1 means no plugin
     * id is put on the service intent.
     */
    public static Boolean startApp(String pkgName, String appName, Context ctx, int pluginUid) {
        Boolean launchFlag = false;

        try {
            launchFlag = launchMainActivity(pkgName, ctx);

            if (launchFlag) {
                // start service
                startGameService(ctx, pkgName, pluginUid, xxApplication.instance.getAppDataManager());
                registerSharingReceiver(ctx);
            }
        }
        catch (Exception ex) {
            // This is also reached when the activity already started and only the service setup
            // threw, so launchFlag keeps whether the game started.
        }

        return launchFlag;
    }

    /**
     * Queries the package's CATEGORY_LAUNCHER activities and starts the first one returned.
     * Returns false when the query yields no launcher activity.
     */
    private static boolean launchMainActivity(String pkgName, Context ctx){
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pinfo = null;
        boolean launchFlag = false;
        try {
            pinfo = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent mainActivityIntent = new Intent(Intent.ACTION_MAIN, null);
        mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Restricting the query to the game's package keeps launcher activities of other apps out
        // of the result.
        mainActivityIntent.setPackage(pinfo.packageName);
        List<ResolveInfo> appList = pm.queryIntentActivities(mainActivityIntent, 0);

        if (appList.iterator().hasNext()) {
            ResolveInfo tmpInfo = appList.iterator().next();
            String strPkgName = tmpInfo.activityInfo.packageName;
            String strClassName = tmpInfo.activityInfo.name;
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, as with the
            // application context.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // An explicit component starts exactly the activity that was resolved, instead of
            // resolving the intent a second time.
            launchIntent.setComponent(new ComponentName(strPkgName, strClassName));

            ctx.startActivity(launchIntent);
            launchFlag = true;
        }
        return launchFlag;
    }

    /**
     * Uses the same launch steps as launchMainActivity, but returns false for an unknown package,
     * for no launcher activity or for any exception. The service starts only when no ":floatview"
     * process of this app exists and the plugin entry is absent or enabled; otherwise the method
     * returns true after the launch alone. Unlike startGameService, it neither stops an old
     * service nor kills processes, and it always puts GamePluginUid.
     */
    public static Boolean startAppWithService(String pkgName, Context ctx) {
        PackageInfo pinfo = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            try {
                pinfo = pm.getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            Intent mainActivityIntent = new Intent(Intent.ACTION_MAIN, null);
            mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainActivityIntent.setPackage(pinfo.packageName);
            List<ResolveInfo> appList = pm.queryIntentActivities(
                    mainActivityIntent, 0);

            if (!appList.iterator().hasNext()) {
                return false;
            }
            ResolveInfo tmpInfo = appList.iterator().next();
            String strPkgName = tmpInfo.activityInfo.packageName;
            String strClassName = tmpInfo.activityInfo.name;
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName(strPkgName, strClassName));

            ctx.startActivity(launchIntent);

            if (!isFloatViewRunning(xxApplication.instance)) {
                PluginRegistry.PluginEntry pluginEntry = PluginRegistry.getPluginEntry(pkgName);
                // The positive form of startGameService's early-return test: a game without a
                // plugin entry still gets the service.
                if (pluginEntry == null || PluginRegistry.isPluginEnabled(pluginEntry.floatViewControl)) {
                    // The plugin id is read from UserGameDao here instead of being passed in by
                    // the caller.
                    int pluginUid = new UserGameDao(ctx).getPluginUid(pkgName);
                    // start service
                    Intent service = new Intent(ctx, DanMuKuService.class);
                    service.putExtra("GamePkgName", pkgName);

                    AppDataManager appdm = xxApplication.instance.getAppDataManager();
                    Map<?, ?> data = appdm.getAppItems();
                    AppItem gameItem = (AppItem) data.get(pkgName);
                    if (gameItem != null) {
                        service.putExtra("GameAppName", gameItem.getName());
                    }

                    service.putExtra("GamePluginUid", pluginUid);
                    DownloadTask dt = new UserGameDao(ctx).getGame(pkgName);
                    service.putExtra("GameSoftDataV2", dt.getResponse().toByteArray());
                    int floatViewControl = pluginEntry == null ? 0 : pluginEntry.floatViewControl;
                    String speedWording = pluginEntry == null ? "" : pluginEntry.speedWording;
                    service.putExtra("GameFloatViewControl", floatViewControl);
                    service.putExtra("GameSpeedWording", speedWording);
                    ctx.startService(service);

                    ServiceKeeperTask taskKeeper = new ServiceKeeperTask(ctx, pkgName, strPkgName, pluginUid, dt.getResponse(), floatViewControl, speedWording);
                    Timer timerkeeper = new Timer();
                    taskKeeper.timer = timerkeeper;
                    // First check after 1 s, then once a second until the task cancels its own
                    // timer.
                    timerkeeper.schedule(taskKeeper, 1000L, 1000L);

                    registerSharingReceiver(ctx);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * -1 is the "no plugin" value, so GamePluginUid is left off the service intent.
     */
    public static Boolean startAppDefault(String pkgName, Context context) {
        return startApp(pkgName, "", context, -1);
    }

    /**
     * Builds the service intent, stops any running instance, kills every ":floatview" process of
     * this app, starts the service again and schedules a keeper task for it.
     */
    private static void startGameService(Context ctx, String pkgName, int pluginUid, AppDataManager appDataManager) {
        Logger.debug("AppTool", pkgName);
        // only start when there is no plugin entry or its float view is enabled
        PluginRegistry.PluginEntry pluginEntry = PluginRegistry.getPluginEntry(pkgName);
        if (pluginEntry != null && !PluginRegistry.isPluginEnabled(pluginEntry.floatViewControl)) {
            return;
        }

        DownloadTask dt = new UserGameDao(ctx).getGame(pkgName);
        Intent service = new Intent(ctx, DanMuKuService.class);
        service.putExtra("GamePkgName", pkgName);

        Map<?, ?> data = appDataManager.getAppItems();
        AppItem game = (AppItem) data.get(pkgName);
        if (game != null) {
            service.putExtra("GameAppName", game.getName());
        }

        // The keeper's intent keeps the id only when it is above 0. With pluginUid 0, the first
        // start carries GamePluginUid=0, but any restart by the keeper carries no GamePluginUid.
        if (pluginUid != -1) {
            service.putExtra("GamePluginUid", pluginUid);
        }

        service.putExtra("GameSoftDataV2", dt.getResponse().toByteArray());
        int floatViewControl = pluginEntry == null ? 0 : pluginEntry.floatViewControl;
        String speedWording = pluginEntry == null ? "" : pluginEntry.speedWording;
        service.putExtra("GameFloatViewControl", floatViewControl);
        service.putExtra("GameSpeedWording", speedWording);

        try {
            // stopService matches on the component, so the extras don't matter here. A failure is
            // ignored so the launch still goes on.
            ctx.stopService(service);
        } catch (Exception e) {
            // ignored
        }

        // keep killing :floatview processes until none is left
        while (killProcessesWithSuffix(ctx, ":floatview")) {
        }

        // Reached only after a pass over the running processes finds no ":floatview" process, so
        // the fresh service doesn't meet a leftover float view.
        ctx.startService(service);
        // Both package arguments are the game's package name here.
        ServiceKeeperTask taskKeeper = new ServiceKeeperTask(ctx, pkgName, pkgName, pluginUid, dt.getResponse(), floatViewControl, speedWording);
        Timer timerkeeper = new Timer();
        taskKeeper.timer = timerkeeper;
        timerkeeper.schedule(taskKeeper, 1000L, 1000L);
    }

    /**
     * path is used as the game's package name: it keys the plugin lookup and the app items, and it
     * is passed to startApp. oldPlugin is read first and goes to every startApp call, while the
     * second read at pluginUid only selects the plugin record and plist. When gameName is empty,
     * the app list is reloaded once if the game is missing.
     */
    public static void startPlugin(final String path, Context context, String gameName) {
        final Context ctx = context;
        int oldPlugin = new UserGameDao(ctx).getPluginUid(path);

        try {
            if (gameName == null || gameName.length() == 0) {
                final AppDataManager appdm = xxApplication.instance.getAppDataManager();
                Map<?, ?> data = appdm.getAppItems();
                AppItem game = (AppItem) data.get(path);
                if (game != null) {
                    gameName = game.getName();
                } else {
                    appdm.loadApps();
                    data = appdm.getAppItems();
                    game = (AppItem) data.get(path);
                    gameName = game.getName();
                }
            }
        }
        catch (Exception ex){
            // Any exception while resolving the name shows the failure toast on the main thread
            // after 3000 ms. The game is then launched without a plist being written.
            Handler handler = new Handler(ctx.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.plugin_start_fail), Toast.LENGTH_SHORT).show();
                }
            }, 3000);
            startApp(path, gameName, ctx, oldPlugin);
            return;
        }

        UserGameDao ugDao = new UserGameDao(ctx);
        int pluginUid = ugDao.getPluginUid(path);
        PluginDao pluginDao = new PluginDao(ctx);
        // No stored plugin for this id means a plain launch with no plist.
        if (pluginDao.getPlugin(pluginUid) == null) {
            startApp(path, gameName, ctx, oldPlugin);
        } else {
            // writePluginPlist sets PluginStatus.ready, so it must run before the check below.
            PluginPlistWriter.writePluginPlist(ctx, pluginUid, path);

            // The game is launched either way. A failed plist only adds the delayed toast.
            if (PluginStatus.ready) {
                startApp(path, gameName, ctx, oldPlugin);
            } else {
                Handler handler = new Handler(ctx.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.plugin_start_fail), Toast.LENGTH_SHORT).show();
                    }
                }, 3000);
                startApp(path, gameName, ctx, oldPlugin);
            }
        }
    }

    /**
     * Matches process names exactly against this app's package plus the suffix; for example,
     * package "a.b" with ":floatview" matches only "a.b:floatview". Every match is killed. The
     * result is true if any matched, so startGameService keeps looping until a pass finds none.
     */
    public static boolean killProcessesWithSuffix(Context context, String suffix) {
        boolean gameFloatViewIsRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName() + suffix)) {
                gameFloatViewIsRunning = true;
                // kill the matching process
                Logger.debug("MulProcess", "kill : " + appProcess.pid);
                android.os.Process.killProcess(appProcess.pid);
            }
        }
        return gameFloatViewIsRunning;
    }

    /**
     * Unregistering first keeps repeated calls from leaving the receiver registered twice. On the
     * first call nothing is registered yet, so that unregister throws and the exception is only
     * logged.
     */
    public static void registerSharingReceiver(Context context) {
        if (sharingReceiver == null) {
            sharingReceiver = new SharingReceiver();
        }

        if (sharingReceiver != null) {
            try {
                context.unregisterReceiver(sharingReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            IntentFilter intentFilter = new IntentFilter("com.alnoVo.ACTION_SHARING");
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            context.registerReceiver(sharingReceiver, intentFilter);
        }
    }

    public static void setSharing(boolean sharing) {
        isSharing = sharing;
    }
    public static void setSharingPackageName(String pkgname) {
        sharingPackageName = pkgname;
    }

    @SuppressWarnings("deprecation")
    public static boolean isFloatViewRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        boolean floatViewRunning = false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName() + ":floatview")) {
                floatViewRunning = true;
            }
        }
        return floatViewRunning;
    }

    /**
     * Reports whether a process named this app's package plus ":upload" is running.
     */
    public static boolean isUploadRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        boolean uploadRunning = false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName() + ":upload")) {
                uploadRunning = true;
            }
        }
        return uploadRunning;
    }


    /**
     * Stores both extras from each sharing broadcast. A missing flag becomes false and a missing
     * package name is stored as null.
     */
    static class SharingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isSharing = intent.getBooleanExtra("com.xxAssistan.DATA_ISSHARING", false);
            setSharing(isSharing);
            String packageName = intent.getStringExtra("com.xxAssistan.DATA_PACKAGE_NAME");
            setSharingPackageName(packageName);
            Logger.debug("MulProcess", "isSharing: " + isSharing);
            Logger.debug("MulProcess", "package: " + packageName);
        }
    }

    /**
     * Keeps a fully built copy of the service intent so that each timer run can resend it without
     * going back to the databases.
     */
    static class ServiceKeeperTask extends TimerTask {
        private Intent serviceIntent = null;
        private Context context;
        private int runCount;
        /**
         * Must be set before the task is scheduled because run() calls timer.cancel(). Both
         * callers assign it before schedule.
         */
        Timer timer;

        public ServiceKeeperTask(Context ctx, String pkgName, String launchPkgName, int pluginUid, GameSoftProto.GameSoftData softData, int floatViewControl, String speedWording) {
            context = ctx;
            serviceIntent = new Intent(context, DanMuKuService.class);
            serviceIntent.putExtra("GamePkgName", pkgName);

            AppDataManager appdm =xxApplication.instance.getAppDataManager();
            Map<?, ?> data = appdm.getAppItems();
            AppItem gameItem = (AppItem) data.get(pkgName);
            if (gameItem != null) {
                serviceIntent.putExtra("GameAppName", gameItem.getName());
            }
            serviceIntent.putExtra("GameSoftDataV2", softData.toByteArray());

            // Only positive ids are kept, so both -1 and 0 leave the extra off.
            if (pluginUid > 0) {
                serviceIntent.putExtra("GamePluginUid", pluginUid);
            }

            serviceIntent.putExtra("GameFloatViewControl", floatViewControl);
            serviceIntent.putExtra("GameSpeedWording", speedWording);

            runCount = 0;
        }

        @Override
        public void run() {
            // timer.cancel() only stops later runs and ends the timer's thread; this run still
            // finishes. With runCount 0 to 4, at most five runs happen, at 1 s to 5 s.
            if (runCount > 3) {
                timer.cancel();
            }

            // A running service ends the task on any run; otherwise the saved intent is sent again
            // and the next run checks once more.
            if (isServiceRunning()) {
                Log.i("StartServiceTask", "service started, cancel task");
                timer.cancel();
            } else {
                context.startService(serviceIntent);
                Log.i("StartServiceTask", "need to restart service");
            }

            ++runCount;
        }

        /**
         * Lists all running services (Integer.MAX_VALUE as the limit) and compares class names
         * with DanMuKuService. On a rooted device it first runs oom_adj_mdf from the private dir
         * with the pid and 0. For pid 1234, it opens /proc/1234/oom_adj with chmod 777, runs
         * "<private dir>/oom_adj_mdf 1234 0", and sets 444 only if that run succeeds. The result
         * is true whenever the service is found, whatever the root steps did.
         */
        private boolean isServiceRunning() {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
            for (Iterator<ActivityManager.RunningServiceInfo> it = runningServices.iterator(); it.hasNext(); ) {
                ActivityManager.RunningServiceInfo serviceInfo = it.next();
                if (DanMuKuService.class.getName().equals(serviceInfo.service.getClassName())) {
                    if (Utility.isRoot()) {
                        int pid = serviceInfo.pid;
                        String path = "/proc/" + pid + "/oom_adj";
                        Utility.exec("chmod " + "777" + " " + path);
                        // The leading space separates the program path from its arguments when
                        // prgmPath and cmd are joined.
                        String cmd = " " + pid + " 0";
                        String prgmPath = PathUtils.getPrivateDir(context) + "/oom_adj_mdf";

                        boolean isSuccMdf0 = Utility.exec(prgmPath + cmd);
                        Logger.debug("AppTool", "isSuccMdf0 " + isSuccMdf0);
                        if (isSuccMdf0) {
                            Utility.exec("chmod " + "444" + " " + path);
                        }
                    } else {
                        Logger.debug("AppTool", "Utility.isRoot() false, not to mdf oom_adj");
                    }
                    return true;
                }
            }
            return false;
        }
    }
}
