package com.alnoVo.DanMuKu.chat.message;

import android.os.SystemClock;

import com.b.a.ab;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * 服务器时间请求，返回Long
 */
public class TimeRequest extends Request {

    public TimeRequest(Listener listener, boolean cacheable) {
        super(listener);
        this.cacheable = cacheable;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected Object getResult() {
        return getDefaultResult();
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

        try {
            reply.setPayload(Long.valueOf(com.b.a.c_2.c_3.a(message.g()).o().e()));
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            reply.setError(new ErrorResult(1999));
        }

        listener.onReply(reply);
    }

    @Override
    protected com.google.protobuf.ByteString buildRequest() {
        int clientTime = (int) (System.currentTimeMillis() / 1000);

        com.b.a.c_2.e.a_2 require = com.b.a.c_2.e.d().a(clientTime);
        return com.b.a.c_2.c_3.r().b(3).a(0).c(getId()).a(require).b().toByteString();
    }

    @Override
    protected int getCommand() {
        return 1605;
    }

    protected Long getDefaultResult() {
        return Long.valueOf(0);
    }

    public static long elapsedSince(long timestamp) {
        return SystemClock.elapsedRealtime() - timestamp;
    }
}
