/*
 * Shows the chat channels and one channel's messages on one page. onShow asks the presenter to
 * refresh, the channel list reaches the handler as 1002 and is redrawn, and the first channel is
 * chosen if none is yet. Incoming channel messages come as 1000 and are appended only when they
 * belong to the chosen channel. Sending stores the message, sends it to the chosen channel and
 * shows it at once.
 */
package com.alnoVo.DanMuKu.View.Chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.BaseActionBarView;
import com.alnoVo.DanMuKu.chat.message.ChatMessageCenter;
import com.alnoVo.DanMuKu.chat.message.ChatSession;
import com.alnoVo.DanMuKu.chat.storage.ChatMessage;
import com.alnoVo.DanMuKu.chat.storage.MessageStore;
import com.alnoVo.Utils.LoginDataUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 1105: the chat channels, each with its unread count; the stored messages of the
 * chosen one (the first at the start) and a line to send a text to it.
 */
public class DiscoveryChatView extends BaseActionBarView {

    private List<ChatSession> channels;
    private List<String> channelRows;
    private List<String> messageRows;
    private ArrayAdapter<String> channelAdapter;
    private ArrayAdapter<String> messageAdapter;
    /**
     * 0 means no channel is chosen yet; send is refused, and showChannels picks the first channel
     * while it is 0.
     */
    private int channelId;
    private EditText input;
    private ChatMessagePresenter presenter;
    private Handler handler;

    public DiscoveryChatView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_channels));
        setupActionBar();
        setContentLayout(R.layout.chat_message_view);
        channels = new ArrayList<ChatSession>();
        channelRows = new ArrayList<String>();
        messageRows = new ArrayList<String>();
        channelAdapter = new ArrayAdapter<String>(context, R.layout.float_list_item, channelRows);
        messageAdapter = new ArrayAdapter<String>(context, R.layout.float_list_item, messageRows);
        ListView channelList = (ListView) findViewById(R.id.chat_channel_list);
        channelList.setVisibility(View.VISIBLE);
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // channels and channelRows are rebuilt together, so the position matches.
                selectChannel(channels.get(position).getId());
            }
        });
        ((ListView) findViewById(R.id.chat_message_list)).setAdapter(messageAdapter);
        input = (EditText) findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(input.getText().toString());
            }
        });
        // 1002: the channel list, 1000: a message of a channel
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1002) {
                    showChannels((List) msg.obj);
                } else if (msg.what == 1000 && ((ChatMessage) msg.obj).getChannelId() == channelId) {
                    addRow((ChatMessage) msg.obj);
                }
                return true;
            }
        });
        presenter = new ChatMessagePresenter(handler);
        presenter.registerMessageListener();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Runs on every show, so the channel list and unread counts are refreshed each time the
        // page appears.
        presenter.refresh();
    }

    private void showChannels(List list) {
        channels.clear();
        channels.addAll(list);
        channelRows.clear();
        for (ChatSession channel : channels) {
            channelRows.add(getContext().getString(R.string.chat_channel_item, channel.getId(),
                    presenter.getUnreadCount(channel.getId())));
        }
        channelAdapter.notifyDataSetChanged();
        // A channel already chosen stays chosen across refreshes, even if the new list no longer
        // contains it.
        if (channelId == 0 && !channels.isEmpty()) {
            selectChannel(channels.get(0).getId());
        }
    }

    private void selectChannel(int id) {
        channelId = id;
        messageRows.clear();
        // Rebuilds the rows from the store, asking it for 50, so anything appended before is
        // replaced.
        for (Object message : MessageStore.getInstance().getChannelMessages(id, 50)) {
            messageRows.add(rowText((ChatMessage) message));
        }
        messageAdapter.notifyDataSetChanged();
    }

    /** Stored as sending, then sent to the chosen channel. */
    private void send(String text) {
        // Nothing goes out before a channel is chosen, or when the text is empty.
        if (TextUtils.isEmpty(text) || channelId == 0) {
            return;
        }
        ChatMessage message = new ChatMessage();
        // The target is the user's own uin here, with the channel carried separately.
        message.setTargetId(LoginDataUtility.getUin());
        message.setChannelId(channelId);
        message.setMessageType(1);
        message.setMessage(text);
        message.setIsSend(1);
        message.setMessageState(1);
        // Seconds since the epoch, cast to int.
        message.setTimestamp((int) (System.currentTimeMillis() / 1000));
        MessageStore.getInstance().insertChannelMessage(message);
        ChatMessageCenter.getInstance().sendChannelMessage(message, channelId);
        input.setText("");
        addRow(message);
    }

    private void addRow(ChatMessage message) {
        messageRows.add(rowText(message));
        messageAdapter.notifyDataSetChanged();
    }

    private String rowText(ChatMessage message) {
        String name = message.getContact().getName();
        // Own messages show the float_me string; others show the sender's name, or the uin when no
        // name is known.
        return (message.getIsSend() == 1 ? getResString(R.string.float_me) : name != null ? name
                : String.valueOf(message.getUin())) + ": " + message.getMessage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        // Drops pending 1000 and 1002 messages so none of them reaches the destroyed page.
        handler.removeCallbacksAndMessages(null);
    }
}
