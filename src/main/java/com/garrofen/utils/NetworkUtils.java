package com.garrofen.utils;

import android.provider.Settings;

/** Network and device helpers. */
public class NetworkUtils {

    /** The device's Android id; null when there is none. */
    public static String getHardwareId() {
        return Settings.Secure.getString(ContextHolder.get().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
