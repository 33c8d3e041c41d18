/*
 * A static flag that starts false and lasts until the process ends.
 */
package com.alnoVo.Utils;

/** Whether the last plugin plist was put in place (PluginPlistWriter). */
public class PluginStatus {
    public static boolean ready;
}
