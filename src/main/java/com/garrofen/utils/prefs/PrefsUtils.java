/*
 * Reads and writes SharedPreferences files by name through the ContextHolder context, so
 * ContextHolder.set must run first. Writes use apply, which updates memory at once and saves to
 * disk in the background. getInt, getLong, putInt and putLong use only DEFAULT_PREFS.
 */
package com.garrofen.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrofen.utils.ContextHolder;

/** SharedPreferences by file name; the forms without a file use DEFAULT_PREFS. */
public class PrefsUtils {

    public static final String DEFAULT_PREFS = "default_prefs";
    public static final String CONFIG_PREFS = "config_prefs";

    private static SharedPreferences prefs(String name) {
        // MODE_PRIVATE keeps the file to this app; the platform returns one instance per name, so
        // repeated calls share state.
        return ContextHolder.get().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return getString(key, def, DEFAULT_PREFS);
    }

    public static String getString(String key, String def, String name) {
        return prefs(name).getString(key, def);
    }

    public static void putString(String key, String value, String name) {
        prefs(name).edit().putString(key, value).apply();
    }

    public static void put(String key, String value) {
        putString(key, value, DEFAULT_PREFS);
    }

    /**
     * An int literal, as in put(key, 5, name), picks this long form, so read the value back with
     * getLong.
     */
    public static void put(String key, long value, String name) {
        prefs(name).edit().putLong(key, value).apply();
    }

    public static void put(String key, boolean value, String name) {
        prefs(name).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        // Reading a key stored with another type throws ClassCastException.
        return prefs(DEFAULT_PREFS).getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return prefs(DEFAULT_PREFS).getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs(DEFAULT_PREFS).edit().putLong(key, value).apply();
    }

    public static void remove(String key, String name) {
        prefs(name).edit().remove(key).apply();
    }

    public static void putString(String key, String value) {
        putString(key, value, DEFAULT_PREFS);
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value, DEFAULT_PREFS);
    }

    public static void putInt(String key, int value) {
        prefs(DEFAULT_PREFS).edit().putInt(key, value).apply();
    }
}
