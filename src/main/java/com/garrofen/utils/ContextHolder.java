/*
 * A process-wide static slot for a Context. get returns null until set runs, so set must come
 * before PrefsUtils, NetworkUtils.getHardwareId or ApkClassLoader use it.
 */
package com.garrofen.utils;

import android.content.Context;

/** The application context for the utilities that are called without one. */
public class ContextHolder {

    private static Context context;

    public static void set(Context ctx) {
        context = ctx;
    }

    public static Context get() {
        return context;
    }
}
