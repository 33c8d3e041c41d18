/*
 * Swaps CommentNotifier's list, mark-read and detail requests for ones about like notifications,
 * so the fragment can drive it through the CommentNotifier type. The list methods ask only for the
 * like type, and mark-read sends kind 2 with empty callbacks. loadReplies is inherited unchanged.
 */
package com.alnoVo.DanMuKu.View.Notification;

import android.os.Handler;

import com.protocol.bbs.NotificationProto;
import com.protocol.bbs.Protocol;
import com.alnoVo.DanMuKu.chat.RequestDispatcher;
import com.alnoVo.DanMuKu.net.request.DetailRequest;
import com.alnoVo.DanMuKu.net.request.MarkReadRequest;
import com.alnoVo.DanMuKu.net.request.NotificationListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the same codes 1 to 6 as CommentNotifier, but for like notifications. Replies load as in
 * CommentNotifier, codes 9 to 11: the praised comment, or none for a praised post.
 */
public class LikeNotifier extends CommentNotifier {

    public LikeNotifier(Handler handler) {
        super(handler);
    }

    /**
     * 加载更多
     */
    public void loadMore(long lastId) {
        List types = new ArrayList(1);
        // This single type replaces the comment type used by the parent's request, so a next page
        // holds only like notifications.
        types.add(NotificationProto.NotificationType.TYPE_CXMGNotification_LIKE);
        NotificationListRequest request = new NotificationListRequest(types, lastId, new NotificationListRequest.ListCallback() {

            @Override
            public void onSuccess(List items) {
                LikeNotifier.this.sendMessage(3, items);
            }


            @Override
            public void onError(int errorCode) {
                LikeNotifier.this.sendMessage(4, errorCode);
            }

        });
        RequestDispatcher.getInstance().addRequest(request);
    }

    /**
     * 加载最新
     */
    public void loadLatest() {
        List types = new ArrayList(1);
        types.add(NotificationProto.NotificationType.TYPE_CXMGNotification_LIKE);
        // Uses the same success and failure codes as the parent; only the requested type differs.
        NotificationListRequest request = new NotificationListRequest(types, new NotificationListRequest.ListCallback() {

            @Override
            public void onSuccess(List items) {
                LikeNotifier.this.sendMessage(1, items);
            }


            @Override
            public void onError(int errorCode) {
                LikeNotifier.this.sendMessage(2, errorCode);
            }

        });
        RequestDispatcher.getInstance().addRequest(request);
    }

    /**
     * 标记已读
     */
    public void markRead(long messageId) {
        // Sends kind 2 where the parent sends 1. The empty callbacks mean the outcome is never
        // reported back to the fragment.
        MarkReadRequest request = new MarkReadRequest(2, messageId, new MarkReadRequest.MarkReadCallback() {


            @Override
            public void onSuccess() {

            }


            @Override
            public void onError() {

            }

        });
        RequestDispatcher.getInstance().addRequest(request);
    }

    /**
     * Same request and codes as the parent's version, so a tapped like row opens its post the same
     * way as a comment row.
     */
    public void loadDetail(final int userId, final int articleId) {
        DetailRequest request = new DetailRequest(userId, articleId, new DetailRequest.DetailCallback() {

            @Override
            public void onSuccess(Protocol.Post article) {
                LikeNotifier.this.sendMessage(5, article);
            }


            @Override
            public void onError() {
                LikeNotifier.this.sendEmptyMessage(6);
            }

        });
        RequestDispatcher.getInstance().addRequest(request);
    }
}
