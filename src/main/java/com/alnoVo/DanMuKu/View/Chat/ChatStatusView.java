package com.alnoVo.DanMuKu.View.Chat;

import android.os.Handler;

import com.alnoVo.DanMuKu.chat.message.ChatListener;
import com.alnoVo.DanMuKu.chat.message.ChatMessageCenter;
import com.alnoVo.DanMuKu.chat.message.Reply;
import com.alnoVo.DanMuKu.chat.storage.ChatMessage;
import com.alnoVo.DanMuKu.chat.storage.MessageStore;
import com.alnoVo.Utils.LoginDataUtility;

/**
 * Reports unread state as handler codes: 7 when the store has unread messages or a room event
 * arrives, and 8 otherwise.
 */
public class ChatStatusView extends com.alnoVo.DanMuKu.View.BaseChatView implements ChatListener {

    class StatusCheckTask implements Runnable {
        StatusCheckTask() {
            super();
        }

        @Override
        public void run() {
            if(MessageStore.getInstance().hasUnreadMessages()) {
                ChatStatusView.this.sendEmptyMessage(7);
            }
            else {
                ChatStatusView.this.sendEmptyMessage(8);
            }
        }
    }

    public ChatStatusView(Handler handler) {
        super(handler);
    }

    @Override
    public void destroy() {
        super.destroy();
        ChatMessageCenter.getInstance().removeRoomListener(this);
    }

    public void checkAndRegister() {
        ChatMessageCenter.getInstance().addRoomListener(this);
        // A uin of 0 reports 8 straight away without querying the store.
        if(LoginDataUtility.getUin().longValue() == 0) {
            this.sendEmptyMessage(8);
        }
        else {
            // The store is read inside the posted task, not in this call.
            ChatMessageCenter.getInstance().postTask(new StatusCheckTask());
        }
    }

    @Override
    public void onChatMessage(ChatMessage message) {
        this.sendEmptyMessage(7);
    }

    @Override
    public void onChatResponse(Reply reply) {
    }

    @Override
    public void onChatStart() {
        this.sendEmptyMessage(7);
    }

    @Override
    public void onChatSync() {
        this.sendEmptyMessage(7);
    }

    public void unregister() {
        ChatMessageCenter.getInstance().removeRoomListener(this);
    }
}
