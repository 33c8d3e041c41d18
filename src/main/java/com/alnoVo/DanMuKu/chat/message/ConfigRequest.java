package com.alnoVo.DanMuKu.chat.message;

import com.b.a.ab;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Set;

public class ConfigRequest extends Request {

    private Set ids;

    public ConfigRequest(Set ids, Listener listener, boolean cacheable) {
        super(listener);
        this.ids = ids;
        this.cacheable = cacheable;
    }

    @Override
    protected Object getResult() {
        return getParams();
    }

    private boolean cacheable = false;

    @Override
    protected boolean isCacheable() {
        return cacheable;
    }

    @Override
    protected void onResponse(ab.ad message) {
        Reply reply = new Reply();
        if (message.c() == 0) {
            try {
                com.b.a.c_2.c_3 response = com.b.a.c_2.c_3.a(message.g());
                if (response.e() != 2 || response.c() != 0) {
                    reply.setError(new ConfigError(response.c()));
                }
            } catch (InvalidProtocolBufferException e) {
                reply.setError(new ErrorResult(1999));
            }
        } else {
            reply.setError(new ErrorResult(message.c()));
        }

        listener.onReply(reply);
    }

    @Override
    protected com.google.protobuf.ByteString buildRequest() {
        com.b.a.c_2.i.a_2 params = com.b.a.c_2.i.c();
        if (ids != null) {
            params.a(ids);
        }

        return com.b.a.c_2.c_3.r().a(0).a(params).c(getId()).b(1).b().toByteString();
    }

    @Override
    protected int getCommand() {
        return 1605;
    }

    protected ChatSession getParams() {
        return null;
    }
}
