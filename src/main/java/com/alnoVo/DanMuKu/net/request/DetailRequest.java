/*
 * Fetches one post through the shared notification endpoint with command 5. It calls back on the
 * thread that runs this Runnable.
 */
package com.alnoVo.DanMuKu.net.request;

import com.protocol.bbs.NotificationProto;
import com.protocol.bbs.Protocol;

/**
 * The post of a notification, removed or not (status 0).
 */
public class DetailRequest implements Runnable {

    private final int userId;
    private final int articleId;
    private final DetailCallback callback;

    public DetailRequest(int userId, int articleId, DetailCallback callback) {
        this.userId = userId;
        this.articleId = articleId;
        this.callback = callback;
    }

    @Override
    public void run() {
        NotificationProto.NotificationMessage reply;
        try {
            reply = NotificationListRequest.send(NotificationProto.NotificationMessage.newBuilder().setCmd(5)
                    .setDetailQuery(NotificationProto.DetailQuery.newBuilder().setUserId(userId).setPostId(articleId)));
        } catch (Exception e) {
            // Every failure, network or parse, is folded into onError, which carries no code.
            reply = null;
        }
        // Exactly one callback is called, and a non-zero result goes to onError just like a
        // missing reply.
        if (reply != null && reply.getResult() == 0) {
            callback.onSuccess(reply.getPost());
        } else {
            callback.onError();
        }
    }

    public interface DetailCallback {
        void onSuccess(Protocol.Post article);

        void onError();
    }
}
