/*
 * Builds a channel verify request, sent as a SessionPacket of type 1 under command 1605, and turns
 * the server's reply into a Reply for the listener. Success needs three things: a zero packet
 * result, a reply packet of type 2 and a zero inner result. Anything else leaves an error on the
 * Reply, and the Reply carries no payload either way.
 */
package com.alnoVo.DanMuKu.chat.message;

import com.protocol.chat.ChatProtos;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Set;

public class ConfigRequest extends Request {

    /**
     * Channel ids added to the verify request; null sends none.
     */
    private Set ids;

    public ConfigRequest(Set ids, Listener listener, boolean signedIn) {
        super(listener);
        this.ids = ids;
        this.signedIn = signedIn;
    }

    @Override
    protected Object getResult() {
        return getParams();
    }

    /**
     * Field initializers run before the constructor body, so the value passed to the constructor
     * always replaces this false.
     */
    private boolean signedIn = false;

    @Override
    protected boolean isSignedIn() {
        return signedIn;
    }

    @Override
    protected void onResponse(ChatProtos.Packet message) {
        Reply reply = new Reply();
        if (message.getResult() == 0) {
            try {
                ChatProtos.SessionPacket response = ChatProtos.SessionPacket.parseFrom(message.getBody());
                if (response.getType() != 2 || response.getResult() != 0) {
                    reply.setError(new ConfigError(response.getResult()));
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
        ChatProtos.VerifyRequest.Builder params = ChatProtos.VerifyRequest.newBuilder();
        if (ids != null) {
            params.addAllChannelIds(ids);
        }

        return ChatProtos.SessionPacket.newBuilder().setVersion(0).setVerifyRequest(params).setSeq(getId()).setType(1).build().toByteString();
    }

    @Override
    protected int getCommand() {
        return 1605;
    }

    protected ChatSession getParams() {
        return null;
    }
}
