/*
 * Holds one row of the conversation list as plain fields that callers fill through setters;
 * nothing here loads or saves it. Its only behaviour is the natural order, which compares
 * timestamp alone, so sorting a list of items with it runs from the oldest to the newest
 * conversation.
 */
package com.alnoVo.DanMuKu.chat.storage;

/**
 * One conversation of the chat list: its target, the time up to which it was read (then the
 * time of its newest message), its last message, unread count and the target's profile. Items
 * sort by time.
 */
public class ChatListItem implements Comparable<ChatListItem> {

    private long targetId;
    /**
     * An int, like ChatMessage's timestamp, and the only key compareTo uses.
     */
    private int timestamp;
    private ChatMessage lastMessage;
    private int unreadCount;
    private String nickName;
    private String headUrl;

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ChatMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    @Override
    public int compareTo(ChatListItem other) {
        // Ascending, so an item at 100 sorts before one at 200. Equal timestamps compare as 0
        // whatever the targets, so a stable sort keeps such items in their input order.
        return Integer.compare(timestamp, other.timestamp);
    }
}
