/*
 * Static lookup of per-game overlay settings held in a ConcurrentHashMap, so reads from any thread
 * need no lock.
 */
package com.garrofen.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The overlay settings of the games that have a plugin entry, by package name. Nothing in the app
 * registers one yet, so every game counts as enabled.
 */
public class PluginRegistry {

    public static class PluginEntry {
        public int floatViewControl;
        public String speedWording;
    }

    private static final Map<String, PluginEntry> entries = new ConcurrentHashMap<String, PluginEntry>();

    /** null for a game without an entry. */
    public static PluginEntry getPluginEntry(String pkg) {
        // pkg must not be null, because ConcurrentHashMap rejects null keys with a
        // NullPointerException.
        return entries.get(pkg);
    }

    /** Control 0 shows the overlay, as for a game without an entry. */
    public static boolean isPluginEnabled(int floatViewControl) {
        return floatViewControl == 0;
    }
}
