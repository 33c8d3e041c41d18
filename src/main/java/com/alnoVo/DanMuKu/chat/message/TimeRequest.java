/*
 * Pings the server with the client time in seconds, as a SessionPacket of type 3 under command
 * 1605. The interval from the ping response is reported as a Long payload. It has HIGH priority,
 * so it is sent ahead of queued NORMAL requests, and on failure fail() reports a payload of 0.
 */
package com.alnoVo.DanMuKu.chat.message;

import android.os.SystemClock;

import com.protocol.chat.ChatProtos;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * 服务器时间请求，返回Long
 */
public class TimeRequest extends Request {

    public TimeRequest(Listener listener, boolean signedIn) {
        super(listener);
        this.signedIn = signedIn;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected Object getResult() {
        return getDefaultResult();
    }

    private boolean signedIn = false;

    @Override
    protected boolean isSignedIn() {
        return signedIn;
    }

    @Override
    protected void onResponse(ChatProtos.Packet message) {
        Reply reply = new Reply();
        reply.setRequestId(getId());

        try {
            // The packet result is not checked here; RequestQueue only forwards packets whose
            // result is 0.
            reply.setPayload(Long.valueOf(ChatProtos.SessionPacket.parseFrom(message.getBody()).getPingResponse().getInterval()));
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            reply.setError(new ErrorResult(1999));
        }

        listener.onReply(reply);
    }

    @Override
    protected com.google.protobuf.ByteString buildRequest() {
        // Milliseconds are divided down to whole seconds before narrowing to int.
        int clientTime = (int) (System.currentTimeMillis() / 1000);

        ChatProtos.PingRequest.Builder ping = ChatProtos.PingRequest.newBuilder().setClientTime(clientTime);
        return ChatProtos.SessionPacket.newBuilder().setType(3).setVersion(0).setSeq(getId()).setPingRequest(ping).build().toByteString();
    }

    @Override
    protected int getCommand() {
        return 1605;
    }

    protected Long getDefaultResult() {
        return Long.valueOf(0);
    }

    /**
     * Expects a timestamp taken from SystemClock.elapsedRealtime, not from the wall clock.
     */
    public static long elapsedSince(long timestamp) {
        return SystemClock.elapsedRealtime() - timestamp;
    }
}
