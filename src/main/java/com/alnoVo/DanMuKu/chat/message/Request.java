/*
 * Base type for requests queued in RequestQueue. Subclasses supply the command number, the
 * protobuf body and the reply parsing; this class frames them into bytes, orders them by priority
 * and reports failures. The id is assigned by RequestQueue.enqueue and serves as the in-flight
 * key.
 */
package com.alnoVo.DanMuKu.chat.message;

import com.net.client.message.MessageFactory;
import com.protocol.chat.ChatProtos;

abstract class Request implements Comparable {

    protected Listener listener;

    @Override
    public int compareTo(Object o) {
        Request other = (Request) o;
        return comparePriority(other);
    }

    public static enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    public interface Listener {
        void onReply(Reply reply);
    }

    private int requestId;

    public Request(Listener l) {
        listener = l;
    }

    protected boolean isSignedIn() {
        return true;
    }

    protected abstract void onResponse(ChatProtos.Packet message);

    protected abstract com.google.protobuf.ByteString buildRequest();

    protected abstract int getCommand();

    protected abstract Object getResult();

    public byte[] toBytes() {
        int command = getCommand();
        com.google.protobuf.ByteString body = buildRequest();
        // Signed-in requests use the short MessageFactory form; others pass an extra zero and an
        // empty string.
        return isSignedIn() ? MessageFactory.buildMessage(command, requestId, body).toByteArray() : MessageFactory.buildMessage(command, requestId, Long.valueOf(0L), "", body).toByteArray();
    }

    public void setId(int id) {
        requestId = id;
    }

    public int getId() {
        return requestId;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public long getTimeout() {
        return 15 * 1000L;
    }

    /**
     * Reports a failure with error code -1 and getResult() as payload; RequestQueue calls it for a
     * missing connection, cancel, timeout and flushing.
     */
    public void fail() {
        if (listener != null) {
            Reply reply = new Reply();
            reply.setError(new ErrorResult(-1));
            reply.setPayload(getResult());
            reply.setRequestId(requestId);

            listener.onReply(reply);
        }
    }

    /**
     * Example: a HIGH request (ordinal 2) against a NORMAL one (ordinal 1) gives 1 - 2 = -1, so it
     * goes first; two NORMAL requests with ids 5 and 7 give -2.
     */
    public int comparePriority(Request other) {
        Priority left = this.getPriority();
        Priority right = other.getPriority();

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO ordering.
        return left == right ?
                this.requestId - other.requestId :
                right.ordinal() - left.ordinal();
    }
}
