package com.alnoVo.DanMuKu.chat.message;

import com.b.a.ab;
import com.google.protobuf.InvalidProtocolBufferException;
import com.alnoVo.DanMuKu.chat.storage.ChatMessage;

/**
 * 发送弹幕数据
 */
public class DanmuRequest extends com.alnoVo.DanMuKu.chat.message.Request {
    private ChatMessage chatParams;
    private int sequence;

    public DanmuRequest(Listener l, ChatMessage params, int sequence) {
        super(l);
        this.chatParams = params;
        this.sequence = sequence;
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
                com.b.a.e.a_2 response = com.b.a.e.a_2.a(message.g());
                if (response.c() == 0) {
                    com.b.a.e.c_2 result = response.m();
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

        if (message.c() != 0) {
            reply.setError(new ErrorResult(message.c()));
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
        com.b.a.f.i chatItem = buildMessage();
        return com.b.a.e.a_2.z().b(chatItem).b(1).a(0).c(getId()).b().toByteString();
    }

    @Override
    protected int getCommand() {
        return 1607;
    }

    @Override
    protected Object getResult() {
        return getChatParams();
    }

    protected ChatMessage getChatParams() {
        return chatParams;
    }

    private com.b.a.f.i buildMessage() {
        com.b.a.f.i.a_2 builder = chatParams.toProtoBuilder();
        builder.a(sequence);
        builder.c((int)chatParams.getLocalId());

        return builder.b();
    }
}
