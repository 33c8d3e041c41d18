/*
 * Sends a read mark for one notification with command 3, blocking the thread that runs it, and
 * reports only success or failure.
 */
package com.alnoVo.DanMuKu.net.request;

import com.protocol.bbs.NotificationProto;

/**
 * Marks one of the signed-in user's notifications read; kind 1 comment, 2 like, 3 notice. The
 * callback may be null.
 */
public class MarkReadRequest implements Runnable {

    private final int kind;
    private final long messageId;
    private final MarkReadCallback callback;

    public MarkReadRequest(int kind, long messageId, MarkReadCallback callback) {
        this.kind = kind;
        this.messageId = messageId;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean done;
        try {
            done = NotificationListRequest.send(NotificationProto.NotificationMessage.newBuilder().setCmd(3)
                    .setReadQuery(NotificationProto.ReadQuery.newBuilder().setKind(kind).setId(messageId))).getResult() == 0;
        } catch (Exception e) {
            // Failures of every kind, including a reply that cannot be parsed, count as not done.
            done = false;
        }
        // The null check lets a mark sent without a listener still reach the server.
        if (callback != null) {
            if (done) {
                callback.onSuccess();
            } else {
                callback.onError();
            }
        }
    }

    public interface MarkReadCallback {
        void onSuccess();

        void onError();
    }
}
