/*
 * Shared mutable root, temp and image directory paths, all starting empty.
 */
package com.alnoVo.config;

import android.annotation.SuppressLint;

@SuppressLint("SdCardPath")
public class PathConfig {
	public static String rootDir = "";
	public static String tempDir = "";
	public static String imageDir = "";
}
