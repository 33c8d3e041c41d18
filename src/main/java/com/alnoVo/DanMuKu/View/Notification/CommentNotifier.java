/*
 * Fetches comment notifications and the post and reply behind a tapped one, and reports each
 * outcome as a numbered code through sendMessage, which NotificationFragment's MessageHandler
 * switches on. Codes 1 and 2 are a first page loaded or failed, 3 and 4 a further page, 5 and 6 a
 * post detail, and 9, 10 and 11 a reply found, no reply, or a deleted comment. Each method builds
 * one request with an anonymous callback and queues it on the RequestDispatcher singleton, so
 * results arrive later through that callback. The fragment calls loadDetail first and calls
 * loadReplies only after code 5 arrives.
 */
package com.alnoVo.DanMuKu.View.Notification;

import android.os.Handler;

import com.protocol.bbs.NotificationProto;
import com.protocol.bbs.Protocol;
import com.alnoVo.DanMuKu.View.BaseChatView;
import com.alnoVo.DanMuKu.chat.RequestDispatcher;
import com.alnoVo.DanMuKu.net.request.DetailRequest;
import com.alnoVo.DanMuKu.net.request.MarkReadRequest;
import com.alnoVo.DanMuKu.net.request.NotificationListRequest;
import com.alnoVo.DanMuKu.net.request.RepliesRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复提醒
 * 
 */
public class CommentNotifier extends BaseChatView {

    public CommentNotifier(Handler handler) {
        super(handler);
    }

    /**
     * 加载最新
     */
    public void loadLatest() {
        // The request asks only for the types in this list; subclasses override this method to
        // send other types with the same result codes.
        List types = new ArrayList(1);
        types.add(NotificationProto.NotificationType.TYPE_CXMGNotification_COMMENT);
        NotificationListRequest request = new NotificationListRequest(types, new NotificationListRequest.ListCallback() {

            @Override
            public void onSuccess(List items) {
                CommentNotifier.this.sendMessage(1, items);
            }


            @Override
            public void onError(int errorCode) {
                CommentNotifier.this.sendMessage(2, errorCode);
            }

        });
        RequestDispatcher.getInstance().addRequest(request);
    }

    /**
     * 加载更多
     */
    public void loadMore(long lastId) {
        List types = new ArrayList(1);
        types.add(NotificationProto.NotificationType.TYPE_CXMGNotification_COMMENT);
        // lastId is the paging cursor; the fragment passes NotificationAdapter.getLastId(), the
        // time of the last shown row, or -1 when the list is empty.
        NotificationListRequest request = new NotificationListRequest(types, lastId, new NotificationListRequest.ListCallback() {

            @Override
            public void onSuccess(List items) {
                CommentNotifier.this.sendMessage(3, items);
            }


            @Override
            public void onError(int errorCode) {
                CommentNotifier.this.sendMessage(4, errorCode);
            }

        });
        RequestDispatcher.getInstance().addRequest(request);
    }

    /**
     * 标记已读
     */
    public void markRead(long messageId) {
        // The first argument is the kind sent with the mark-read request; LikeNotifier sends 2 and
        // NoticeNotifier sends 3.
        MarkReadRequest request = new MarkReadRequest(1, messageId, new MarkReadRequest.MarkReadCallback() {


            // Both outcomes are ignored. The fragment has already marked the row read locally, so
            // a failed request still shows the row as read until a reload replaces the items.
            @Override
            public void onSuccess() {

            }


            @Override
            public void onError() {

            }

        });
        RequestDispatcher.getInstance().addRequest(request);
    }

    public void loadDetail(final int userId, final int articleId) {
        DetailRequest request = new DetailRequest(userId, articleId, new DetailRequest.DetailCallback() {

            @Override
            public void onSuccess(Protocol.Post article) {
                // Code 5 carries the post; the fragment checks its status before asking for
                // replies.
                CommentNotifier.this.sendMessage(5, article);
            }


            @Override
            public void onError() {
                CommentNotifier.this.sendEmptyMessage(6);
            }

        });
        RequestDispatcher.getInstance().addRequest(request);
    }

    /**
     * 获取回复
     */
    public void loadReplies(final int userId, final int articleId, final int replyId) {
        // There is no failure callback here: the outcome is code 9 with the reply, 11 when the
        // comment was deleted, or 10 when there is no reply.
        RepliesRequest request = new RepliesRequest(userId, articleId, replyId, new RepliesRequest.RepliesCallback() {


            @Override
            public void onSuccess(Protocol.Score reply) {
                CommentNotifier.this.sendMessage(9, reply);
            }


            @Override
            public void onDeleted() {
                CommentNotifier.this.sendEmptyMessage(11);
            }


            @Override
            public void onEmpty() {
                CommentNotifier.this.sendEmptyMessage(10);
            }

        });
        RequestDispatcher.getInstance().addRequest(request);
    }
}
