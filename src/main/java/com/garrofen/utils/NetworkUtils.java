/*
 * Answers whether a network is connected, and reads the device's Android id.
 */
package com.garrofen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/** Network and device helpers. */
public class NetworkUtils {

    /** True while the device has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The device's Android id; null when there is none. */
    public static String getHardwareId() {
        // Uses ContextHolder, which must be set first; otherwise this throws a
        // NullPointerException.
        return Settings.Secure.getString(ContextHolder.get().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
