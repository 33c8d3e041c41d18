/*
 * Sends one chat message inside a RoomPush of type 1 under command 1608 and reports the outcome to
 * the listener. The Reply always carries the request id and the original ChatMessage as payload,
 * so the caller can match it to what it sent. When the server echoes back a text message, its
 * parsed copy goes into extra. Transport or server failures become SendError, and an unparsable
 * body becomes error code 1999.
 */
package com.alnoVo.DanMuKu.chat.message;

import com.protocol.chat.ChatProtos;
import com.protocol.chat.msg.RoomPush;
import com.protocol.chat.msg.RoomSendResponse;
import com.proto.model.message.Message;
import com.proto.model.message.MessageType;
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
    protected void onResponse(ChatProtos.Packet message) {
        Reply reply = new Reply();
        reply.setRequestId(getId());
        reply.setPayload(chatParams);

        if (message.getResult() == 0) {
            try {
                RoomPush response = RoomPush.parseFrom(message.getBody());
                if (response.getResult() == 0) {
                    RoomSendResponse result = response.getSendResponse();
                    if (result.hasChatMessage()) {
                        Message chatItem = result.getChatMessage();
                        // Only text messages are copied into extra; other types leave it null
                        // while the Reply still counts as a success.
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

        listener.onReply(reply);
    }

    /**
     * 耗时操作，在子线程执行
     *
     * @return 请求的body部分
     */
    @Override
    protected com.google.protobuf.ByteString buildRequest() {
        Message.Builder builder = chatParams.toProtoBuilder();
        // The local id is set to the request id, the same value used as the packet seq.
        builder.setLocalId(getId());

        return RoomPush.newBuilder().setVersion(0).setType(1).setSeq(getId()).setChatMessage(builder).build().toByteString();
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
