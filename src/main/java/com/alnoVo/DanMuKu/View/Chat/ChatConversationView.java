/*
 * Lists the stored conversations as text rows. The presenter requests the recent list, the handler
 * receives it as 1003, and showItems rebuilds the rows; any other message from the registered
 * event listener triggers a new request. items and rows stay index-aligned, so the position of a
 * tap picks the conversation to open.
 */
package com.alnoVo.DanMuKu.View.Chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.View.BaseActionBarView;
import com.alnoVo.DanMuKu.chat.storage.ChatListItem;
import com.alnoVo.DanMuKu.chat.storage.MessageStore;
import com.alnoVo.DanMuKu.chat.storage.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 1107: the stored conversations, each with its last message, unread count and time, newest
 * first; reloaded when a private message arrives. A tap opens the conversation, 1102.
 */
public class ChatConversationView extends BaseActionBarView {

    private List<ChatListItem> items;
    private List<String> rows;
    private ArrayAdapter<String> adapter;
    private ChatMessagePresenter presenter;
    private Handler handler;

    public ChatConversationView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_messages));
        setupActionBar();
        items = new ArrayList<ChatListItem>();
        rows = new ArrayList<String>();
        adapter = new ArrayAdapter<String>(context, R.layout.float_list_item, rows);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because items and rows are rebuilt together in showItems.
                long targetId = items.get(position).getTargetId();
                MessageStore store = MessageStore.getInstance();
                // An unknown user opens with an empty contact whose uin is still set.
                RecentContact contact = store.hasUser(targetId) ? store.getUserInfo(targetId) : new RecentContact();
                contact.setUin(targetId);
                DanmuViewManager.showPage(1102, contact);
            }
        });
        setContentWidget(list);
        setNoDataText(getResString(R.string.no_conversation));
        // 1003: the conversations; 1001, 1005, 1006: a private message, a start or a sync
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1003) {
                    showItems((List<ChatListItem>) msg.obj);
                } else {
                    // Each such event fetches the whole list again instead of patching it.
                    presenter.requestRecentList();
                }
                return true;
            }
        });
        presenter = new ChatMessagePresenter(handler);
        presenter.registerEventListener();
        presenter.requestRecentList();
    }

    private void showItems(List<ChatListItem> list) {
        // items is replaced wholesale, never merged, so conversations no longer in the list drop
        // out.
        items.clear();
        items.addAll(list);
        rows.clear();
        for (ChatListItem item : items) {
            // Falls back to the numeric id when no nickname is stored.
            String name = item.getNickName() != null ? item.getNickName() : String.valueOf(item.getTargetId());
            rows.add(getContext().getString(R.string.chat_conversation_item, name, item.getLastMessage().getMessage(),
                    item.getUnreadCount(), ChatUtils.formatTime(item.getTimestamp() * 1000L)));
        }
        adapter.notifyDataSetChanged();
        // An empty result shows the no-data message set in the constructor.
        if (items.isEmpty()) {
            showNoDataView();
        } else {
            hideStateViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        // Clears pending messages so a late list does not reach a destroyed page.
        handler.removeCallbacksAndMessages(null);
    }
}
