/*
 * Keeps a snapshot of installed apps keyed by package name, rebuilt whole on each loadApps call.
 */
package com.alnoVo.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alnoVo.Model.AppItem;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The apps installed on the device by package name, as loadApps last read them. */
public class AppDataManager {

    private final Context context;
    /**
     * volatile, and replaced rather than edited, so a reader on another thread sees either the old
     * map or the complete new one.
     */
    private volatile Map<String, AppItem> appItems = new LinkedHashMap<String, AppItem>();

    public AppDataManager(Context context) {
        this.context = context;
    }

    public Map<String, AppItem> getAppItems() {
        return appItems;
    }

    public Collection<AppItem> getApps() {
        return appItems.values();
    }

    public void loadApps() {
        PackageManager pm = context.getPackageManager();
        Map<String, AppItem> items = new LinkedHashMap<String, AppItem>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            AppItem item = new AppItem(pm);
            // Falls back to the package name when the package has no application info.
            item.setName(info.applicationInfo == null ? info.packageName : String.valueOf(info.applicationInfo.loadLabel(pm)));
            item.setPackageName(info.packageName);
            item.setVersion(info.versionName);
            items.put(info.packageName, item);
        }
        // Callers that kept the old map or its values view keep the old snapshot.
        appItems = items;
    }
}
