/*
 * Shows one private conversation. The constructor loads the stored messages into string rows, and
 * a chat-center listener for the contact's uin posts new messages and replies to a handler, which
 * appends rows and stops the sending animation on the view's thread. Sending stores the message,
 * marks the conversation in the chat list, sends it and adds the row at once, without waiting for
 * a reply. onDestroy removes the listener, the presenter and any pending messages.
 */
package com.alnoVo.DanMuKu.View.Chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;
import com.alnoVo.DanMuKu.chat.message.ChatListener;
import com.alnoVo.DanMuKu.chat.message.ChatMessageCenter;
import com.alnoVo.DanMuKu.chat.message.Reply;
import com.alnoVo.DanMuKu.chat.storage.ChatMessage;
import com.alnoVo.DanMuKu.chat.storage.MessageStore;
import com.alnoVo.DanMuKu.chat.storage.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 1102: the conversation with the contact it is given: its stored messages, then those that
 * arrive, a line to send a text, and Clear, which deletes the conversation. What shows is read.
 */
public class ChatClearView extends BaseActionBarView {
    /**
     * MSG_RECEIVED carries a ChatMessage; MSG_REPLY carries nothing and only stops the sending
     * indicator.
     */
    private static final int MSG_RECEIVED = 1;
    private static final int MSG_REPLY = 2;

    private RecentContact contact;
    private List<String> rows;
    private ArrayAdapter<String> adapter;
    private EditText input;
    private TypingIndicatorDrawable sending;
    private ChatMessagePresenter presenter;
    private Handler handler;

    public ChatClearView(Context context, Object data) {
        super(context, data);
        contact = (RecentContact) data;
        setActionBarTitle(contact.getName());
        setupActionBar();
        setupActionBarExtras();
        setContentLayout(R.layout.chat_message_view);
        // Bound to the looper of the thread that builds the page, so listener calls from other
        // threads reach the views only through it.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_RECEIVED) {
                    // Each received message also moves its conversation's time in the chat list.
                    MessageStore.getInstance().updateChatListTimestamp((ChatMessage) msg.obj);
                    addRow((ChatMessage) msg.obj);
                } else {
                    // Any reply, whatever its content, stops the indicator started by send.
                    sending.stop();
                }
                return true;
            }
        });
        presenter = new ChatMessagePresenter(handler);
        MessageStore store = MessageStore.getInstance();
        // Kept as a raw List, so each element is cast to ChatMessage when its row is built.
        List messages = ChatMessage.isSystemAccount(contact.getUin()) ? store.getAdminMessages(contact.getUin(), 0, 50)
                : store.getChatMessages(contact.getUin(), 0, 50);
        rows = new ArrayList<String>();
        for (Object message : messages) {
            rows.add(rowText((ChatMessage) message));
        }
        adapter = new ArrayAdapter<String>(context, R.layout.float_list_item, rows);
        ((ListView) findViewById(R.id.chat_message_list)).setAdapter(adapter);
        input = (EditText) findViewById(R.id.chat_input);
        sending = new TypingIndicatorDrawable();
        findViewById(R.id.chat_sending).setBackground(sending);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(input.getText().toString());
            }
        });
        ChatMessageCenter.getInstance().addUserListener(contact.getUin(), new ChatListener() {
            @Override
            public void onChatMessage(ChatMessage message) {
                handler.obtainMessage(MSG_RECEIVED, message).sendToTarget();
            }

            @Override
            public void onChatResponse(Reply reply) {
                handler.sendEmptyMessage(MSG_REPLY);
            }

            @Override
            public void onChatStart() {
            }

            @Override
            public void onChatSync() {
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        // An empty conversation is not added to the chat list just by opening it.
        if (!rows.isEmpty()) {
            MessageStore.getInstance().upsertChatListEntry(contact.getUin());
        }
    }

    @Override
    public void setupActionBarExtras() {
        Button clear = new Button(context);
        clear.setText(R.string.float_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // presenter is assigned later in the constructor, but a tap can only come after
                // the constructor finishes, so it is set here.
                presenter.deleteConversation(contact.getUin());
                rows.clear();
                adapter.notifyDataSetChanged();
            }
        });
        ((ViewGroup) findViewById(R.id.action_bar_extras)).addView(clear);
    }

    /** Stored as sending, then sent through the chat center; the conversation is read up to it. */
    private void send(String text) {
        // Empty input sends nothing; text made only of spaces still goes out.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ChatMessage message = new ChatMessage();
        message.setTargetId(contact.getUin());
        message.setMessageType(1);
        message.setMessage(text);
        message.setIsSend(1);
        message.setMessageState(1);
        // Seconds since the epoch, so 12,345,678 ms becomes 12,345.
        message.setTimestamp((int) (System.currentTimeMillis() / 1000));
        MessageStore store = MessageStore.getInstance();
        store.insertChatMessage(message);
        store.upsertChatListEntry(contact.getUin());
        ChatMessageCenter.getInstance().sendRoomMessage(message);
        input.setText("");
        // Runs until the handler sees a reply or the page is destroyed.
        sending.start();
        addRow(message);
    }

    private void addRow(ChatMessage message) {
        rows.add(rowText(message));
        adapter.notifyDataSetChanged();
    }

    private String rowText(ChatMessage message) {
        // Own messages are labelled with the float_me string, others with the contact's name.
        return (message.getIsSend() == 1 ? getResString(R.string.float_me) : contact.getName()) + ": " + message.getMessage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sending.stop();
        // The listener is removed by uin, matching how it was added.
        ChatMessageCenter.getInstance().removeUserListener(contact.getUin());
        presenter.destroy();
        // Drops queued messages so none of them reaches the detached views.
        handler.removeCallbacksAndMessages(null);
    }
}
