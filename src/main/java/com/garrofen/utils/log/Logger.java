/*
 * Static forwarding methods over android.util.Log. d, debug and log share one path, as do i and
 * info, and e and error.
 */
package com.garrofen.utils.log;

import android.util.Log;

/** The one logger of the app, over android.util.Log. */
public class Logger {

    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, Throwable t) {
        // Logs the throwable's toString as the message, followed by its stack trace.
        Log.e(tag, String.valueOf(t), t);
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
