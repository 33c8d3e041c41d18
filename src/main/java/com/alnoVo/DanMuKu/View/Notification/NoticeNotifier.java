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
 * 系统提醒、加精提醒、置顶提醒
 * 
 */
public class NoticeNotifier extends CommentNotifier {

    public NoticeNotifier(Handler handler) {
        super(handler);
    }

    /**
     * 加载更多
     */
    public void loadMore(long lastId) {
        // Three types go in one request, so system, featured and pinned notices form a single
        // list. loadLatest must request the same set so that paging continues that list.
        List types = new ArrayList(3);
        types.add(NotificationProto.NotificationType.TYPE_CXMGNotification_NOTICE);
        types.add(NotificationProto.NotificationType.TYPE_CXMGNotification_JIAJING);// 加精提醒
        types.add(NotificationProto.NotificationType.TYPE_CXMGNotification_ZHIDING); // 置顶提醒
        NotificationListRequest request = new NotificationListRequest(types, lastId, new NotificationListRequest.ListCallback() {

            @Override
            public void onSuccess(List items) {
                NoticeNotifier.this.sendMessage(3, items);
            }


            @Override
            public void onError(int errorCode) {
                NoticeNotifier.this.sendMessage(4, errorCode);
            }

        });
        RequestDispatcher.getInstance().addRequest(request);
    }

    /**
     * 加载最新
     */
    public void loadLatest() {
        // Must match the type set in loadMore.
        List types = new ArrayList(3);
        types.add(NotificationProto.NotificationType.TYPE_CXMGNotification_NOTICE);
        types.add(NotificationProto.NotificationType.TYPE_CXMGNotification_JIAJING);
        types.add(NotificationProto.NotificationType.TYPE_CXMGNotification_ZHIDING);
        NotificationListRequest request = new NotificationListRequest(types, new NotificationListRequest.ListCallback() {

            @Override
            public void onSuccess(List items) {
                NoticeNotifier.this.sendMessage(1, items);
            }


            @Override
            public void onError(int errorCode) {
                NoticeNotifier.this.sendMessage(2, errorCode);
            }

        });
        RequestDispatcher.getInstance().addRequest(request);
    }

    /**
     * 标记已读
     */
    @Override
    public void markRead(long messageId) {
        markRead(messageId, 3);
    }

    public void markRead(long messageId, int type) {
        // Kind 3 is passed and sent without a callback, so no result ever reaches the handler.
        MarkReadRequest request = new MarkReadRequest(3, messageId, null);
        RequestDispatcher.getInstance().addRequest(request);
    }

    public void loadDetail(final int userId, final int articleId) {
        DetailRequest request = new DetailRequest(userId, articleId, new DetailRequest.DetailCallback() {

            @Override
            public void onSuccess(Protocol.Post article) {
                NoticeNotifier.this.sendMessage(5, article);
            }


            @Override
            public void onError() {
                NoticeNotifier.this.sendEmptyMessage(6);
            }

        });
        RequestDispatcher.getInstance().addRequest(request);
    }
}
