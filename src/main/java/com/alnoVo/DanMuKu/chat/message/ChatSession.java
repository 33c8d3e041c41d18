/*
 * Built through fromProto, which copies a ChannelInfo's id and status; afterwards only the status
 * can change, and toString prints both, for example ChatSession{id=5, status=1}.
 */
package com.alnoVo.DanMuKu.chat.message;

import com.protocol.chat.ChatProtos;

/**
 * A chat channel: its id and its status on the server.
 */
public class ChatSession {

    private int id;
    private int status;

    public static ChatSession fromProto(ChatProtos.ChannelInfo info) {
        ChatSession session = new ChatSession();
        session.id = info.getId();
        session.status = info.getStatus();
        return session;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ChatSession{id=" + id + ", status=" + status + "}";
    }
}
