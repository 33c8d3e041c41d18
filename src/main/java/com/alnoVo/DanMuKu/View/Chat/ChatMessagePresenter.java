package com.alnoVo.DanMuKu.View.Chat;

import android.os.Handler;

import com.alnoVo.DanMuKu.chat.RequestDispatcher;
import com.alnoVo.DanMuKu.chat.message.ChannelCallback;
import com.alnoVo.DanMuKu.chat.message.ChatListener;
import com.alnoVo.DanMuKu.chat.message.ChatMessageCenter;
import com.alnoVo.DanMuKu.chat.message.ChatSession;
import com.alnoVo.DanMuKu.chat.message.Reply;
import com.alnoVo.DanMuKu.comment.fetch.LoadCachedListTask;
import com.alnoVo.DanMuKu.chat.storage.ChatMessage;
import com.alnoVo.DanMuKu.chat.storage.MessageStore;

import java.util.List;

/**
 * Bridges the chat message center to the UI by turning callbacks and cached-list loads into
 * handler messages with codes 1000 to 1006.
 */
public class ChatMessagePresenter extends com.alnoVo.DanMuKu.View.BaseChatView {

    private ChatMessageCenter manager = ChatMessageCenter.getInstance();
    private ChatListener eventListener;
    private ChannelCallback messageListener;

    public ChatMessagePresenter(Handler handler) {
        super(handler);
    }

    @Override
    public void destroy() {
        super.destroy();
        if(this.messageListener != null) {
            ChatMessageCenter.getInstance().removeGlobalListener(this.messageListener);
        }

        if(this.eventListener != null) {
            ChatMessageCenter.getInstance().removeRoomListener(this.eventListener);
        }

        // Cleared only after both listeners are removed; any later call that uses manager throws
        // NullPointerException, so nothing may be called once destroyed.
        this.manager = null;
    }

    public int getTotalCount(int type) {
        return this.manager.getSessionValue(type);
    }

    public int getUnreadCount(int type) {
        return this.manager.getUnreadCount(type);
    }

    public void refresh() {
        this.manager.scheduleSyncChannelInfo();
    }

    /**
     * The listener is created once and kept, so unregisterEventListener and destroy remove the
     * same instance that was added.
     */
    public void registerEventListener() {
        if(this.eventListener == null) {
            this.eventListener = new ChatEventListener();
        }

        this.manager.addRoomListener(this.eventListener);
    }

    public void registerMessageListener() {
        if(this.messageListener == null) {
            this.messageListener = new ChatMessageListener();
        }

        this.manager.addChannelCallback(this.messageListener);
    }

    /**
     * Loading runs on the dispatcher; the result is posted as code 1004, while requestRecentList
     * posts its list as 1003.
     */
    public void requestChatList(int timestamp) {
        RequestDispatcher.getInstance().execute(new LoadCachedListTask(timestamp, new LoadCachedListTask.LoadCachedListCallback() {
            @Override
            public void onLoaded(List list) {
                ChatMessagePresenter.this.sendMessage(1004, list);
            }
        }));
    }

    public void requestRecentList() {
        RequestDispatcher.getInstance().execute(new LoadCachedListTask(new LoadCachedListTask.LoadCachedListCallback() {
            @Override
            public void onLoaded(List list) {
                ChatMessagePresenter.this.sendMessage(1003, list);
            }
        }));
    }

    /**
     * eventListener is kept, so a later registerEventListener re-adds the same instance.
     */
    public void unregisterEventListener() {
        if(this.eventListener != null) {
            this.manager.removeRoomListener(this.eventListener);
        }
    }

    /**
     * Deletion runs on the dispatcher, so it may finish after this method returns.
     */
    public void deleteConversation(final long targetId) {
        RequestDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MessageStore store = MessageStore.getInstance();
                // this target id is removed through its own store call
                if(targetId == ChatMessage.SYSTEM_ACCOUNT) {
                    store.deleteAdminChat(targetId);
                }
                else {
                    store.deleteChat(targetId);
                }
            }
        });
    }

    /**
     * Forwards room events as handler codes: each new message as 1001, start as 1005 and sync as
     * 1006. Responses are dropped.
     */
    class ChatEventListener implements ChatListener {
        ChatEventListener() {
            super();
        }

        @Override
        public void onChatMessage(ChatMessage message) {
            ChatMessagePresenter.this.sendMessage(1001, message);
        }

        @Override
        public void onChatResponse(Reply reply) {
        }

        @Override
        public void onChatStart() {
            ChatMessagePresenter.this.sendEmptyMessage(1005);
        }

        @Override
        public void onChatSync() {
            ChatMessagePresenter.this.sendEmptyMessage(1006);
        }
    }

    /**
     * Only loaded message lists (1002) and single messages (1000) reach the handler; every other
     * channel callback is ignored.
     */
    class ChatMessageListener implements ChannelCallback {
        ChatMessageListener() {
            super();
        }

        @Override
        public void onChatStart() {
        }

        @Override
        public void onChannelSynced(long count) {
        }

        @Override
        public void onSessionUpdated(ChatSession session) {
        }

        @Override
        public void onChatResponse(Reply reply) {
        }

        @Override
        public void onMessageUpdated(ChatMessage message) {
        }

        @Override
        public void onChannelsChanged(List list) {
            ChatMessagePresenter.this.sendMessage(1002, list);
        }

        @Override
        public void onChatSync() {
        }

        @Override
        public void onChatMessage(ChatMessage message) {
            ChatMessagePresenter.this.sendMessage(1000, message);
        }
    }
}
