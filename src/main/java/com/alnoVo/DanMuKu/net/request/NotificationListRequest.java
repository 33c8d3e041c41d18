/*
 * Runs one list query with command 1 and turns each Notification in the reply into a DanMuNotice,
 * in the reply's order. Its send helper is the path every notification request in this package
 * takes: it wraps the request under command 1901, posts it to bbsDataUrl and parses the reply.
 */
package com.alnoVo.DanMuKu.net.request;

import com.alnoVo.DanMuKu.notice.DanMuNotice;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;
import com.net.client.exception.NetworkException;
import com.net.client.exception.NotLoggedInException;
import com.net.client.message.MessageFactory;
import com.net.client.message.ResponseParser;
import com.protocol.bbs.NotificationProto;

import java.util.ArrayList;
import java.util.List;

/**
 * One page (20) of the signed-in user's notifications of the given types, newest first: the
 * latest, or those older than lastTime (s). Errors: 1001 not signed in, -1 no reply, -2 a reply
 * that failed, else the server's result.
 */
public class NotificationListRequest implements Runnable {

    /**
     * A raw List passed as it is to addAllType, so its elements must be the type values the query
     * accepts.
     */
    private final List types;
    private final long lastTime;
    private final ListCallback callback;

    public NotificationListRequest(List types, ListCallback callback) {
        this(types, 0, callback);
    }

    public NotificationListRequest(List types, long lastTime, ListCallback callback) {
        this.types = types;
        this.lastTime = lastTime;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A negative lastTime is clamped to 0, which asks for the latest page; 20 is the page
        // size.
        NotificationProto.NotificationMessage.Builder request = NotificationProto.NotificationMessage.newBuilder().setCmd(1)
                .setListQuery(NotificationProto.ListQuery.newBuilder().addAllType(types).setLastTime(Math.max(lastTime, 0)).setCount(20));
        try {
            NotificationProto.NotificationMessage reply = send(request);
            // A non-zero result goes to onError as it is, before any notice is parsed.
            if (reply.getResult() != 0) {
                callback.onError(reply.getResult());
                return;
            }
            List items = new ArrayList(reply.getNotificationCount());
            for (NotificationProto.Notification notification : reply.getNotificationList()) {
                items.add(DanMuNotice.fromMessage(notification));
            }
            // This call sits inside the try, so an exception thrown by onSuccess is caught below
            // and also reported as onError(-2).
            callback.onSuccess(items);
        } catch (NotLoggedInException e) {
            // The specific exceptions are caught before Exception, so each keeps its own code.
            callback.onError(1001);
        } catch (NetworkException e) {
            callback.onError(-1);
        } catch (Exception e) {
            callback.onError(-2);
        }
    }

    /** Sends a notification request (1901) as the signed-in user and gives the reply. */
    static NotificationProto.NotificationMessage send(NotificationProto.NotificationMessage.Builder request) throws Exception {
        // The cast assumes the parser returns a NotificationMessage. Any other type throws
        // ClassCastException, which callers treat like any other failure.
        byte[] data = MessageFactory.buildMessage(1901, request.build().toByteString()).toByteArray();
        return (NotificationProto.NotificationMessage) ResponseParser.parseResponse(HttpHelper.post(UrlConfig.bbsDataUrl, data));
    }

    public interface ListCallback {
        void onSuccess(List items);

        void onError(int errorCode);
    }
}
