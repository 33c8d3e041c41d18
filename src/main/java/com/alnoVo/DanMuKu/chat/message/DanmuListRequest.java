package com.alnoVo.DanMuKu.chat.message;

import com.b.a.ab;
import com.google.protobuf.InvalidProtocolBufferException;
import com.alnoVo.DanMuKu.chat.storage.ChatMessage;

/**
 * 发送弹幕拉取请求
 */
public class DanmuListRequest extends Request {
    private ChatMessage chatParams;

    public DanmuListRequest(ChatMessage params, Listener l) {
        super(l);
        this.chatParams = params;
    }

    /**
     * 处理服务器返回的结果
     *
     * @param message
     */
    @Override
    protected void onResponse(ab.ad message) {
        Reply reply = new Reply();
        reply.setRequestId(getId());
        reply.setPayload(chatParams);

        if (message.c() == 0) {
            try {
                com.b.a.f.g response = com.b.a.f.g.a(message.g());
                if (response.c() == 0) {
                    com.b.a.f.k result = response.m();
                    if (result.d()) {
                        com.b.a.f.i chatItem = result.e();
                        if (chatItem.c() == com.b.a.f.m_2.CXMGMessage_Type_TEXT) {
                            reply.setExtra(ChatMessage.fromProto(chatItem));
                        }
                    }
                } else {
                    reply.setError(new SendError(response.c()));
                }
            } catch (InvalidProtocolBufferException e) {
                reply.setError(new ErrorResult(1999));
            }
        } else {
            reply.setError(new SendError(message.c()));
        }

        listener.onReply(reply);
    }

    /**
     * 耗时操作，在子线程执行
     *
     * @return 请求的body部分
     */
    @Override
    protected com.google.protobuf.ByteString buildRequest() {
        com.b.a.f.i.a_2 builder = chatParams.toProtoBuilder();
        builder.c(getId());

        return com.b.a.f.g.t().a(0).b(1).c(getId()).a(builder).b().toByteString();
    }

    @Override
    protected int getCommand() {
        return 1608;
    }

    @Override
    protected Object getResult() {
        return getChatParams();
    }

    protected ChatMessage getChatParams() {
        return chatParams;
    }
}
