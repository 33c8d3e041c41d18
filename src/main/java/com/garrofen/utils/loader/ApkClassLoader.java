/*
 * Loads a named class from an APK at runtime through a fresh DexClassLoader.
 */
package com.garrofen.utils.loader;

import com.garrofen.utils.ContextHolder;
import com.garrofen.utils.log.Logger;

import dalvik.system.DexClassLoader;

/** Loads classes out of an APK file. */
public class ApkClassLoader {

    private static final ApkClassLoader instance = new ApkClassLoader();

    public static ApkClassLoader getInstance() {
        return instance;
    }

    /** The class of that name in the APK at apkPath; null when it can't be loaded. */
    public Class loadClass(String apkPath, String className) {
        try {
            String optimized = ContextHolder.get().getCodeCacheDir().getPath();
            // A new loader is made per call, so loading the same class twice gives two distinct
            // Class objects; the parent is this class's own loader, which is asked first.
            return new DexClassLoader(apkPath, optimized, null, getClass().getClassLoader()).loadClass(className);
        } catch (Exception e) {
            Logger.error("ApkClassLoader", e);
            return null;
        }
    }
}
