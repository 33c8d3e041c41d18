/*
 * Fills the static fields that the rest of the code reads, then hands the application context to
 * ContextHolder and MessageCenter.
 */
package com.alnoVo.View;

import android.app.Application;
import android.content.Context;

import com.alnoVo.DanMuKu.Main.MessageCenter;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.manager.AppDataManager;
import com.garrofen.utils.ContextHolder;

/**
 * The application: holds the process-wide context under the names the code reads, set first in
 * onCreate, before any other part runs.
 */
public class xxApplication extends Application {

    public static Context appContext;
    public static Context context;
    public static xxApplication instance;
    public static float density;
    public static String tempDir;

    private AppDataManager appDataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both names refer to the same application context, which lives as long as the process;
        // code that reads either before this line sees null.
        appContext = context = getApplicationContext();
        instance = this;
        // Read once, at start.
        density = getResources().getDisplayMetrics().density;
        tempDir = getCacheDir().getPath();
        ContextHolder.set(appContext);
        MessageCenter.getInstance().setContext(appContext);
        // the base URL a server handed out at sign-in outlives the process
        UrlConfig.setBaseUserUrl(UrlConfig.getBaseUserUrl());
    }

    /** The installed apps, loaded when first needed; loadApps reads them again. */
    public synchronized AppDataManager getAppDataManager() {
        // synchronized makes concurrent first calls create and load a single manager.
        if (appDataManager == null) {
            appDataManager = new AppDataManager(this);
            appDataManager.loadApps();
        }
        return appDataManager;
    }
}
