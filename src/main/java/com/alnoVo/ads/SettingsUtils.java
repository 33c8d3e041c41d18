/*
 * Static helpers that check whether the system download provider package is enabled and open its
 * settings screen. They also store the current day of the year under a preferences key and compare
 * it with today's day, to tell whether that key was marked today.
 */
package com.alnoVo.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.garrofen.utils.prefs.PrefsUtils;

import java.util.Calendar;

public class SettingsUtils {
    public static boolean isDownloadEnabled(Context context) {
        int state;
        try {
            // Any exception, such as the package being absent, is treated as disabled.
            state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        } catch (Exception e) {
            return false;
        }

        // Above API 18 the "disabled until used" state also counts as disabled
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The DEFAULT and ENABLED states both pass, so a provider that was never toggled
            // counts as enabled.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        } else {
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        }
    }

    public static void openDownloadSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse("package:com.android.providers.downloads");
            intent.setData(uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("android.settings.MANAGE_APPLICATIONS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // Compares the stored day of year with today's
    public static boolean isShownToday(String key) {
        // The default 0 never matches, because DAY_OF_YEAR starts at 1, so an unset key reads as
        // not shown. The year is not stored: a mark on day 45 of one year also matches day 45 of
        // the next.
        int shownDay = PrefsUtils.getInt(key, 0);
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_YEAR);
        return shownDay == today;
    }

    public static void markShownToday(String key) {
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_YEAR);
        PrefsUtils.putInt(key, today);
    }
}
