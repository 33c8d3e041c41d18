package com.alnoVo.Utils;

import android.content.Context;

import com.garrofen.utils.log.Logger;

/**
 * The app's usage reports.
 */
public class AppUtils {

    /** The outcome of connecting to a chat server: 0, or a negative code. */
    public static void reportConnectResult(Context context, String address, int result) {
        Logger.info("AppUtils", "chat connect " + address + " -> " + result);
    }

    /** A tap on a notification. */
    public static void recordNotificationClick(Context context) {
        Logger.info("AppUtils", "notification click");
    }
}
