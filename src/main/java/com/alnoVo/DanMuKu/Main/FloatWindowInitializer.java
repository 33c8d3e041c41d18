/*
 * Shows the overlay's first page, 1000, without data, after handing the context to MessageCenter.
 */
package com.alnoVo.DanMuKu.Main;

import android.content.Context;

/**
 * Puts up the overlay when its service starts: MessageCenter gets its context, then the first
 * page, 1000, is shown.
 */
public class FloatWindowInitializer {
    private static FloatWindowInitializer instance;

    /**
     * Lazy and synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized FloatWindowInitializer getInstance() {
        if (instance == null) {
            instance = new FloatWindowInitializer();
        }
        return instance;
    }

    public void init(Context context) {
        MessageCenter.getInstance().setContext(context);
        DanmuViewManager.showPageWithoutData(1000);
    }
}
