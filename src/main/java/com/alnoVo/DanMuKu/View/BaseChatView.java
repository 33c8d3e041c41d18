/*
 * Forwards messages to a handler until destroy() drops it; after that every send is ignored.
 */
package com.alnoVo.DanMuKu.View;

import android.os.Handler;

/**
 * The base of the objects that hand a page's data to its handler as messages, until destroyed.
 */
public class BaseChatView {

    private Handler handler;

    public BaseChatView(Handler handler) {
        this.handler = handler;
    }

    public void destroy() {
        handler = null;
    }

    public void sendMessage(int what, Object obj) {
        // Read once into a local, so a destroy between the check and the send cannot leave a null.
        Handler target = handler;
        if (target != null) {
            target.obtainMessage(what, obj).sendToTarget();
        }
    }

    public void sendEmptyMessage(int what) {
        Handler target = handler;
        if (target != null) {
            target.sendEmptyMessage(what);
        }
    }
}
