/*
 * Asks the server, under command 1615, for channel information, optionally limited to a set of
 * ids, and converts each returned ChannelInfo into a ChatSession. The list of sessions goes into
 * the Reply payload; a response with no items leaves the payload null rather than holding an empty
 * list. A non-zero inner result becomes a ListError, a non-zero packet result a plain ErrorResult,
 * and an unparsable body error code 1999.
 */
package com.alnoVo.DanMuKu.chat.message;

import android.text.format.DateUtils;

import com.protocol.chat.ChatProtos;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 聊天室列表请求，返回List<ChatSession>
 */
public class ListRequest extends Request {

    /**
     * Ids added to the request; null sends the request with no id filter.
     */
    private Set filter;

    public ListRequest(Listener listener, Set filter, boolean signedIn) {
        super(listener);
        this.filter = filter;
        this.signedIn = signedIn;
    }

    @Override
    protected Object getResult() {
        return getFilterList();
    }

    /**
     * Initialized before the constructor body runs, so the constructor's argument always takes
     * effect.
     */
    private boolean signedIn = false;

    @Override
    protected boolean isSignedIn() {
        return signedIn;
    }

    @Override
    protected void onResponse(ChatProtos.Packet message) {
        Reply reply = new Reply();
        reply.setRequestId(getId());
        if (message.getResult() == 0) {
            try {
                ChatProtos.ChannelListPacket response = ChatProtos.ChannelListPacket.parseFrom(message.getBody());
                if (response.getResult() == 0) {
                    ChatProtos.ChannelListResponse result = response.getResponse();
                    if (result.getItemsCount() > 0) {
                        List<ChatProtos.ChannelInfo> items = result.getItemsList();
                        List<ChatSession> sessions = new ArrayList<ChatSession>(items.size());

                        for (ChatProtos.ChannelInfo item : items) {
                            sessions.add(ChatSession.fromProto(item));
                        }

                        reply.setPayload(sessions);
                    }
                } else {
                    reply.setError(new ListError(response.getResult()));
                }
            } catch (InvalidProtocolBufferException e) {
                reply.setError(new ErrorResult(1999));
            }
        } else {
            reply.setError(new ErrorResult(message.getResult()));
        }
        listener.onReply(reply);
    }

    @Override
    protected com.google.protobuf.ByteString buildRequest() {
        ChatProtos.ChannelListRequest.Builder param = ChatProtos.ChannelListRequest.newBuilder();
        if (filter != null) {
            param.addAllIds(filter);
        }

        return ChatProtos.ChannelListPacket.newBuilder().setVersion(0).setType(3).setSeq(0).setRequest(param).build().toByteString();
    }

    @Override
    protected int getCommand() {
        return 1615;
    }

    /**
     * Payload handed to fail() through getResult; here always null, so a failed list request
     * reports no sessions.
     */
    protected List getFilterList() {
        return null;
    }

    /**
     * Five minutes, which DateUtils gives as 300000 milliseconds.
     */
    public static long getCacheDuration() {
        return DateUtils.MINUTE_IN_MILLIS * 5;
    }
}
