/*
 * Looks up Camera.Parameters' supported preview and picture size methods once by reflection when
 * the class loads, then calls them on a given Parameters object through one shared helper. If
 * either lookup fails, both cached methods are null and both getters return null instead of
 * throwing.
 */
package com.alnoVo.Utils;

import android.hardware.Camera;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraSizeUtils {

    /**
     * Set by the static initializer before any public method can run; null means the lookup
     * failed.
     */
    private static Method previewSizesMethod=null;
    private static Method pictureSizesMethod=null;

    private static void initSizeMethods() {
        try {
            // Parameters.getSupportedPreviewSizes()
            previewSizesMethod = Camera.Parameters.class.getMethod(
                    "getSupportedPreviewSizes");
            // Parameters.getSupportedPictureSizes()
            pictureSizesMethod = Camera.Parameters.class.getMethod(
                    "getSupportedPictureSizes");
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
            // Both are reset, so a partial lookup (preview found, picture missing) still leaves
            // both getters returning null.
            pictureSizesMethod=null;
            previewSizesMethod=null;
        }
    }

    //静态初始化
    static {
        initSizeMethods();
    }
    public static List getPreviewSizes(Camera.Parameters parameters){
        return invokeSizeList(parameters,previewSizesMethod);
    }
    public static List getPictureSizes(Camera.Parameters parameters){
        return invokeSizeList(parameters,pictureSizesMethod);
    }
    private static List invokeSizeList(final Camera.Parameters parameters,final Method sizeMethod){
        List sizes=null;
        try {
            // A null method gives null sizes here rather than a NullPointerException.
            sizes=sizeMethod!=null?(List)sizeMethod.invoke(parameters):null;
        } catch (InvocationTargetException e) {
            Throwable target = e.getCause();
            if (target instanceof RuntimeException) {
                throw (RuntimeException) target;
            }
            if (target instanceof Error) {
                throw (Error) target;
            }
            // Checked exceptions from the invoked method are wrapped; unchecked ones and Errors
            // above pass through unchanged.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            //ignore
        }
        // Also null when access is denied, because IllegalAccessException is swallowed.
        return sizes;
    }
}
