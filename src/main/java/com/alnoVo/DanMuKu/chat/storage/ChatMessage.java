/*
 * Carries one message between its wire form, the Message proto, and the local fields: fromProto
 * reads a proto and toProtoBuilder writes one. Several getters are second names for the same field
 * (the local id, the target, the text, the state, the channel and the message id), so setting one
 * changes what its aliases return. The sender profile and the conversation are attached after
 * construction and shared by reference, and copy keeps that sharing.
 */
package com.alnoVo.DanMuKu.chat.storage;

import com.google.protobuf.ByteString;
import com.proto.model.message.Message;

/**
 * A chat message, private (chat_message, with target_id the other party) or of a channel
 * (channel_message, with channelId the channel type). The text of a picture message is its image
 * path, then its url once uploaded. State: 0 sent, 1 sending, 2 failed.
 */
public class ChatMessage {

    /** the account under which the server files its system notices */
    public static final long SYSTEM_ACCOUNT = 995925L;

    /**
     * The local row id; on the wire it travels as localId, narrowed to int.
     */
    private long id;
    private long targetId;
    /**
     * Any non-zero value marks a group message for isGroup; fromProto never sets it, so received
     * messages keep 0.
     */
    private int groupId;
    private int isSend;
    private String message;
    private int expression;
    /**
     * Opaque extra bytes. They may be null on a message built by hand, and toProtoBuilder sends
     * null as an empty array.
     */
    private byte[] messageExtra;
    private int messageType;
    private int timestamp;
    /**
     * fromProto leaves this at 0, the sent state.
     */
    private int messageState;
    private int imageWidth;
    private int imageHeight;
    private int channelId;
    private long msgId;
    private int unread;
    /**
     * The profile as received. It is null until set, and getContact fills it in lazily.
     */
    private RecentContact sender;
    private ChatListItem conversation;

    /**
     * Plain equality with SYSTEM_ACCOUNT, so a uin of 0 gives false.
     */
    public static boolean isSystemAccount(long uin) {
        return uin == SYSTEM_ACCOUNT;
    }

    /** The local id is the sender's own row id, carried through the server. */
    public static ChatMessage fromProto(Message proto) {
        // Fields the proto does not carry (groupId, isSend, messageState, conversation) keep their
        // defaults of 0 or null.
        ChatMessage message = new ChatMessage();
        message.id = proto.getLocalId();
        message.targetId = proto.getUin();
        message.message = proto.getText();
        message.expression = proto.getExpression();
        // toByteArray gives a fresh array, so this message owns its extra bytes.
        message.messageExtra = proto.getExtra().toByteArray();
        message.messageType = proto.getMsgTypeValue();
        message.timestamp = proto.getTimestamp();
        message.imageWidth = proto.getImageWidth();
        message.imageHeight = proto.getImageHeight();
        message.channelId = proto.getChannelType();
        message.msgId = proto.getMsgId();
        message.unread = proto.getCount();
        // Without this check, getSender would return the default User and give a contact with
        // empty fields. Leaving sender null lets getContact supply a contact holding only the uin.
        if (proto.hasSender()) {
            message.sender = RecentContact.fromProto(proto.getSender());
        }
        return message;
    }

    public Message.Builder toProtoBuilder() {
        // Null text and null extra become empty values because protobuf setters reject null. The
        // (int) cast keeps only the low 32 bits of id, so an id of 2^32 + 5 goes out as 5.
        // groupId, isSend, messageState and unread are not written, so a message sent this way and
        // read back with fromProto loses them.
        return Message.newBuilder().setLocalId((int) id).setUin(targetId).setText(message == null ? "" : message)
                .setExpression(expression).setExtra(ByteString.copyFrom(messageExtra == null ? new byte[0] : messageExtra))
                .setMsgTypeValue(messageType).setTimestamp(timestamp).setImageWidth(imageWidth)
                .setImageHeight(imageHeight).setChannelType(channelId).setMsgId(msgId);
    }

    public Message toProto() {
        return toProtoBuilder().build();
    }

    public ChatMessage copy() {
        // Shallow: messageExtra, sender and conversation are the same objects as in this message,
        // so a change to the array or to the contact shows in both.
        ChatMessage copy = new ChatMessage();
        copy.id = id;
        copy.targetId = targetId;
        copy.groupId = groupId;
        copy.isSend = isSend;
        copy.message = message;
        copy.expression = expression;
        copy.messageExtra = messageExtra;
        copy.messageType = messageType;
        copy.timestamp = timestamp;
        copy.messageState = messageState;
        copy.imageWidth = imageWidth;
        copy.imageHeight = imageHeight;
        copy.channelId = channelId;
        copy.msgId = msgId;
        copy.unread = unread;
        copy.sender = sender;
        copy.conversation = conversation;
        return copy;
    }

    public boolean isValid() {
        // Only a positive target counts; 0, the value of an unset message, and negatives are
        // rejected.
        return targetId > 0;
    }

    public boolean isGroup() {
        // Any non-zero groupId, negative included, counts as a group.
        return groupId != 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLocalId() {
        return id;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public long getUin() {
        return targetId;
    }

    public void setUin(long uin) {
        this.targetId = uin;
    }

    public long getUserId() {
        return targetId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImagePath() {
        // Reads the same field as getMessage; before upload it holds the local path.
        return message;
    }

    public void setImageUrl(String url) {
        // Overwrites the local path held in message, so getImagePath returns the url afterwards.
        this.message = url;
    }

    public int getExpression() {
        return expression;
    }

    public void setExpression(int expression) {
        this.expression = expression;
    }

    public byte[] getMessageExtra() {
        return messageExtra;
    }

    public void setMessageExtra(byte[] messageExtra) {
        this.messageExtra = messageExtra;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public int getState() {
        return messageState;
    }

    public void setState(int state) {
        this.messageState = state;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelType() {
        return channelId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getMessageId() {
        return msgId;
    }

    public int getUnread() {
        return unread;
    }

    public void setSender(RecentContact sender) {
        this.sender = sender;
    }

    /** The sender's profile as the message carried it; only the uin when it carried none. */
    public RecentContact getContact() {
        // Created once and cached in sender, so later calls return the same object and changes to
        // it stick. The uin is copied from targetId at that moment only.
        if (sender == null) {
            sender = new RecentContact();
            sender.setUin(targetId);
        }
        return sender;
    }

    public void setConversation(ChatListItem conversation) {
        this.conversation = conversation;
    }
}
