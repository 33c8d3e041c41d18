package com.alnoVo.DanMuKu.chat.message;

import android.text.format.DateUtils;

import com.b.a.ab;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 聊天室列表请求，返回List<ChatSession>
 */
public class ListRequest extends Request {

    private Set filter;

    public ListRequest(Listener listener, Set filter, boolean cacheable) {
        super(listener);
        this.filter = filter;
        this.cacheable = cacheable;
    }

    @Override
    protected Object getResult() {
        return getFilterList();
    }

    private boolean cacheable = false;

    @Override
    protected boolean isCacheable() {
        return cacheable;
    }

    @Override
    protected void onResponse(ab.ad message) {
        Reply reply = new Reply();
        reply.setRequestId(getId());
        if (message.c() == 0) {
            try {
                com.b.a.k.e response = com.b.a.k.e.a(message.g());
                if (response.c() == 0) {
                    com.b.a.k.c_2 result = response.o();
                    if (result.c() > 0) {
                        List<com.b.a.c_2.a_2> items = result.b();
                        List<ChatSession> sessions = new ArrayList<ChatSession>(items.size());

                        for (com.b.a.c_2.a_2 item : items) {
                            sessions.add(ChatSession.fromProto(item));
                        }

                        reply.setPayload(sessions);
                    }
                } else {
                    reply.setError(new ListError(response.c()));
                }
            } catch (InvalidProtocolBufferException e) {
                reply.setError(new ErrorResult(1999));
            }
        }
        listener.onReply(reply);
    }

    @Override
    protected com.google.protobuf.ByteString buildRequest() {
        com.b.a.k.a_2.a_3 param = com.b.a.k.a_2.c();
        if (filter != null) {
            param.a(filter);
        }

        return com.b.a.k.e.r().a(0).b(3).c(0).a(param).b().toByteString();
    }

    @Override
    protected int getCommand() {
        return 1615;
    }

    protected List getFilterList() {
        return null;
    }

    public static long getCacheDuration() {
        return DateUtils.MINUTE_IN_MILLIS * 5;
    }
}
