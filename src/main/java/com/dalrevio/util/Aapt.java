/*
 * Wraps a native aapt entry point reached through JNI. Each construction retries loading the two
 * native libraries until a load succeeds, and a static flag records that success; execute joins
 * its arguments with tabs and passes them to the synchronized native call.
 */
package com.dalrevio.util;

import java.util.HashMap;

public class Aapt {

    private static boolean loaded = false;
    private HashMap map;


    public Aapt() {
        if (!loaded) {
            loadNativeLibraries();
        }
        map = new HashMap();
    }

    private static boolean loadNativeLibraries() {
        boolean loadedHere = true;
        try {

            // Loaded first; if this throws, aapt is not loaded and loaded stays false.
            System.loadLibrary("crystax");

            System.loadLibrary("aapt");
            loaded = true;

        } catch (Exception | UnsatisfiedLinkError err) {
            System.err.println(err.getMessage());
            loadedHere = false;
        }
        return loadedHere;
    }

    public synchronized int run(String args) {
        return JNImain(args);
    }


    public boolean isLoaded() {
        return loaded;
    }

    // Joins the arguments with tabs, dropping "--forced-package-id" and the value after it
    public void execute(String[] args) {
        String joined = "";

        for (int i = 0; i < args.length; i++) {
            if(args[i].equalsIgnoreCase("--forced-package-id")) {
                i++;
            } else {
                joined = joined + args[i];

                // No tab follows the last argument, so {"a", "b"} becomes a, a tab, then b.
                if (i != args.length - 1) {
                    joined = joined + "\t";
                }
            }
        }
        run(joined);
    }

    private native int JNImain(String args);

}
