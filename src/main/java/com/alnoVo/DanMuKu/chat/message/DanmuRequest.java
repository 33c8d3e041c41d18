/*
 * Sends one chat message inside a PushEvent of type 1 under command 1607, tagged with a channel
 * type, and reports the outcome to the listener. The Reply carries the request id and the original
 * ChatMessage as payload, and a text message echoed by the server is parsed into extra. A non-zero
 * inner result becomes a SendError, while a non-zero packet result ends up as a plain ErrorResult.
 */
package com.alnoVo.DanMuKu.chat.message;

import com.protocol.chat.ChatProtos;
import com.protocol.chat.push.PushEvent;
import com.protocol.chat.push.PushSendResponse;
import com.proto.model.message.Message;
import com.proto.model.message.MessageType;
import com.google.protobuf.InvalidProtocolBufferException;
import com.alnoVo.DanMuKu.chat.storage.ChatMessage;

/**
 * 发送弹幕数据
 */
public class DanmuRequest extends Request {
    private ChatMessage chatParams;
    /**
     * Written into the outgoing message's channel type field by buildMessage.
     */
    private int channelType;

    public DanmuRequest(Listener l, ChatMessage params, int channelType) {
        super(l);
        this.chatParams = params;
        this.channelType = channelType;
    }

    /**
     * 处理服务器返回的结果
     *
     * @param message
     */
    @Override
    protected void onResponse(ChatProtos.Packet message) {
        Reply reply = new Reply();
        reply.setRequestId(getId());
        reply.setPayload(chatParams);

        if (message.getResult() == 0) {
            try {
                PushEvent response = PushEvent.parseFrom(message.getBody());
                if (response.getResult() == 0) {
                    PushSendResponse result = response.getSendResponse();
                    if (result.hasChatMessage()) {
                        Message chatItem = result.getChatMessage();
                        if (chatItem.getMsgType() == MessageType.CXMGMessage_Type_TEXT) {
                            reply.setExtra(ChatMessage.fromProto(chatItem));
                        }
                    }
                } else {
                    reply.setError(new SendError(response.getResult()));
                }
            } catch (InvalidProtocolBufferException e) {
                reply.setError(new ErrorResult(1999));
            }
        } else {
            reply.setError(new SendError(message.getResult()));
        }

        // This replaces the SendError set above, so a failing packet result reaches the listener
        // as a plain ErrorResult with the same code.
        if (message.getResult() != 0) {
            reply.setError(new ErrorResult(message.getResult()));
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
        Message chatItem = buildMessage();
        return PushEvent.newBuilder().setChatMessage(chatItem).setType(1).setVersion(0).setSeq(getId()).build().toByteString();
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

    /**
     * Starts from the ChatMessage's own proto builder, then overrides the channel type and local
     * id before building.
     */
    private Message buildMessage() {
        Message.Builder builder = chatParams.toProtoBuilder();
        builder.setChannelType(channelType);
        // The ChatMessage's local id is narrowed to int by this cast before it is sent.
        builder.setLocalId((int)chatParams.getLocalId());

        return builder.build();
    }
}
