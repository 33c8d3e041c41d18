/*
 * Tells whether the package com.facebook.katana is installed by asking the package manager. It
 * reads xxApplication.context, so the application's onCreate must already have run.
 */
package com.alnoVo.Utils;

import android.content.pm.PackageManager;

import com.alnoVo.View.xxApplication;

public class FacebookInstallChecker {

    /** Facebook's ads are only asked for where its app is installed. */
    public static boolean isFacebookInstalled() {
        try {
            xxApplication.context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
