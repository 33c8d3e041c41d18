/*
 * Reports whether a view is at least partly on screen by returning View.getLocalVisibleRect on a
 * rect sized to the default display. The context must be an Activity, and a null context or view
 * gives false.
 */
package com.alnoVo.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;

public class ViewVisibilityUtil {
    //判断某个view是否显示在屏幕上
    public static boolean isViewVisible(Context context, View v) {
        boolean visible = false;
        if (context != null && v != null) {
            Display display = ((Activity) context)
                    .getWindowManager().getDefaultDisplay();
            if (display != null) {
                int screenWidth = display.getWidth();
                int screenHeight = display.getHeight();
                Rect rect = new Rect(0, 0, screenWidth, screenHeight);
                visible = v.getLocalVisibleRect(rect);
            }
        }
        return visible;
    }
}
