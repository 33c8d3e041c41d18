/*
 * Callbacks a chat screen implements to get incoming messages, send replies, start and sync
 * signals.
 */
package com.alnoVo.DanMuKu.chat.message;

import com.alnoVo.DanMuKu.chat.storage.ChatMessage;

public interface ChatListener {

    public void onChatMessage(ChatMessage message);

    public void onChatResponse(Reply reply);

    public void onChatStart();

    public void onChatSync();
}
