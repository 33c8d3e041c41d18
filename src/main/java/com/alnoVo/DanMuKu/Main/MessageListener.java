/*
 * Callback that MessageCenter invokes with an event id and its arguments.
 */
package com.alnoVo.DanMuKu.Main;

public interface MessageListener {
    void onMessage(int msgId, Object... data);
}
