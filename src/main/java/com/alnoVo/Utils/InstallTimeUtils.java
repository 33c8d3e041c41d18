/*
 * Reads this app's firstInstallTime from the package manager; that value stays the same across
 * updates.
 */
package com.alnoVo.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstallTimeUtils {

    /** When this app was first installed (ms since the epoch); 0 if unknown. */
    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
