/*
 * Stores the current time in milliseconds in the "CheckRemindShare" preferences, under a name
 * chosen by the key argument. Unknown keys store nothing. For "Date" it keeps up to three day
 * stamps, Date1 to Date3, and shifts them down only when more than a day has passed since Date3.
 */
package com.alnoVo.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class ShareRemindHelper {

    /**
     * 保留时间戳
     */
    public static void saveTimestamp(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("CheckRemindShare",
                Context.MODE_PRIVATE);
        if (key.equals("ShareDate")) {
            prefs.edit().putLong("ShareDate", new Date().getTime()).commit();
        }
        else if (key.equals("RemindDate")) {
            prefs.edit().putLong("RemindDate", new Date().getTime()).commit();
        }
        else if (key.equals("Date")) {
            Date today = new Date();
            // An absent Date3 reads as 0, the epoch, so the first call always shifts. Date3 30 h
            // ago gives 1.25 and shifts; 20 h ago gives about 0.83 and changes nothing.
            double diff = daysBetween(new Date(prefs.getLong("Date3", 0)), today);
            if (diff > 1) {
                // Date2 moves to Date1 and Date3 to Date2 before the new time goes into Date3.
                // Each commit writes synchronously.
                prefs.edit().putLong("Date1", prefs.getLong("Date2", 0)).commit();
                prefs.edit().putLong("Date2", prefs.getLong("Date3", 0)).commit();
                prefs.edit().putLong("Date3", new Date().getTime()).commit();
            }
        } else if (key.equals("SP_ROOT_VIEW_DISMISS_TIME")) {
            prefs.edit().putLong("SP_ROOT_VIEW_DISMISS_TIME", System.currentTimeMillis()).commit();
        } else if (key.equals("SP_ROOT_FAIL_TIME")) {
            prefs.edit().putLong("SP_ROOT_FAIL_TIME", System.currentTimeMillis()).commit();
        }
    }

    /**
     * 计算之前保留的时间跟当前时间相差多少天
     *
     * @param dateBefore  之前保留的时间
     * @param dateNow  当前时间
     * @return 天数
     */
    public static double daysBetween(Date dateBefore, Date dateNow) {
        // Fractional days, for example 36 h gives 1.5. The result is negative when dateBefore is
        // later than dateNow.
        return (dateNow.getTime() - dateBefore.getTime()) / (24.0 * 3600.0 * 1000.0);
    }

}
