/*
 * Runs shell commands as child processes of the app and checks files, reporting success as a
 * boolean.
 */
package com.alnoVo.Utils;

import com.garrofen.utils.log.Logger;

import java.io.File;

/** Shell helpers for plugin files and the overlay process. */
public class Utility {

    /** Whether the device has an su binary. */
    public static boolean isRoot() {
        // Only these two paths are checked; an su binary anywhere else is not seen.
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    /** Runs a command and waits for it; true when it exits with 0. */
    public static boolean exec(String cmd) {
        try {
            // Runtime.exec splits the command at whitespace and uses no shell, so paths must not
            // contain spaces. waitFor blocks until the process exits.
            return Runtime.getRuntime().exec(cmd).waitFor() == 0;
        } catch (Exception e) {
            Logger.error("Utility", e);
            return false;
        }
    }

    /** Makes link a symbolic link to target and lets everyone read target. */
    public static boolean doSymlinkAndChmod(String target, String link) {
        // && stops after a failed ln, so chmod runs only once the link exists.
        return exec("ln -sf " + target + " " + link) && exec("chmod 644 " + target);
    }

    /** Removes the file or link itself, not what a link points to. */
    public static boolean doRemoveFile(String path) {
        return new File(path).delete();
    }
}
