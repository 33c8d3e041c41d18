/*
 * Asks for one comment of a post with command 7 and sorts the reply into one of three outcomes.
 */
package com.alnoVo.DanMuKu.net.request;

import com.protocol.bbs.NotificationProto;
import com.protocol.bbs.Protocol;

/**
 * The comment of a notification: given when it stands, onDeleted when removed, onEmpty when the
 * post has no such comment or the request fails.
 */
public class RepliesRequest implements Runnable {

    private final int userId;
    private final int articleId;
    private final int replyId;
    private final RepliesCallback callback;

    public RepliesRequest(int userId, int articleId, int replyId, RepliesCallback callback) {
        this.userId = userId;
        this.articleId = articleId;
        this.replyId = replyId;
        this.callback = callback;
    }

    @Override
    public void run() {
        NotificationProto.NotificationMessage reply;
        try {
            reply = NotificationListRequest.send(NotificationProto.NotificationMessage.newBuilder().setCmd(7)
                    .setDetailQuery(NotificationProto.DetailQuery.newBuilder().setUserId(userId).setPostId(articleId).setScoreId(replyId)));
        } catch (Exception e) {
            reply = null;
        }
        // && binds before ||, so a successful reply with neither a score nor the deleted flag
        // counts as empty. Any failure also lands here.
        if (reply == null || reply.getResult() != 0 || !reply.hasScore() && !reply.getDeleted()) {
            callback.onEmpty();
        } else if (reply.getDeleted()) {
            callback.onDeleted();
        } else {
            callback.onSuccess(reply.getScore());
        }
    }

    public interface RepliesCallback {
        void onSuccess(Protocol.Score reply);

        void onDeleted();

        void onEmpty();
    }
}
