/*
 * Extends ChatListener with four channel callbacks; the channel list arrives as a raw List, so
 * listeners must cast its elements themselves.
 */
package com.alnoVo.DanMuKu.chat.message;

import com.alnoVo.DanMuKu.chat.storage.ChatMessage;

import java.util.List;

/**
 * A listener of the channels: their list, one channel's status, a type's unread count and the
 * user's own message coming back.
 */
public interface ChannelCallback extends ChatListener {

    public void onChannelsChanged(List channels);

    public void onSessionUpdated(ChatSession session);

    public void onChannelSynced(long count);

    public void onMessageUpdated(ChatMessage message);
}
