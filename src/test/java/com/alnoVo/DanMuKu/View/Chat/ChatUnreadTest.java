/*
 * Runs the whole overlay through TestSupport, using startOverlay, signIn and openFromPanel, and
 * checks what its pages show of chat. It covers unread counts on the channel page, a conversation
 * read once opened and while open, the bubble's dot, and the tools list. ChatClient stands in for
 * the other users. It sends 1608 RoomPush messages addressed by uin and 1607 PushEvent messages
 * addressed by channel type. tearDown stops the overlay after each test.
 */
package com.alnoVo.DanMuKu.View.Chat;

import static com.xmodgamespro.TestSupport.top;
import static com.xmodgamespro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alnoVo.DanMuKu.chat.message.ChatMessageCenter;
import com.alnoVo.DanMuKu.chat.storage.MessageStore;
import com.proto.model.message.Message;
import com.proto.model.message.MessageType;
import com.protocol.chat.msg.RoomPush;
import com.protocol.chat.push.PushEvent;
import com.xmodgamespro.R;
import com.xmodgamespro.TestSupport;
import com.xmodgamespro.TestSupport.ChatClient;

import localserver.ChatService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.stream.IntStream;

/** What the overlay's pages show of chat: unread counts, read conversations, the bubble's dot, the tools. */
@RunWith(RobolectricTestRunner.class)
public class ChatUnreadTest {

    @After
    public void tearDown() {
        TestSupport.stopOverlay();
    }

    /**
     * Leaves the destination unset, so callers add a uin for a private message or a channel type
     * for a channel message.
     */
    private static Message.Builder text(String text) {
        return Message.newBuilder().setText(text).setMsgType(MessageType.CXMGMessage_Type_TEXT);
    }

    private static void sendPrivate(ChatClient from, long to, String text) throws Exception {
        from.send(1608, RoomPush.newBuilder().setType(1).setChatMessage(text(text).setUin(to)).build());
    }

    /**
     * List pages put their ListView first in content_layout, and its rows are read as plain
     * strings.
     */
    private static ListView content() {
        return (ListView) ((ViewGroup) top().findViewById(R.id.content_layout)).getChildAt(0);
    }

    private static String row(ListView list, int position) {
        return (String) list.getItemAtPosition(position);
    }

    @Test
    public void messagesOfOthersInTheZonesChannelAreUnreadOnTheChannelPage() throws Exception {
        // startOverlay returns the channel of the game's zone, and bob joins that same channel.
        int channel = TestSupport.startOverlay("com.game.unread");
        TestSupport.signIn("una", true);
        ChatClient bob = new ChatClient(10131, channel);
        top().performClick();
        for (String message : new String[]{"one", "two"}) {
            bob.send(1607, PushEvent.newBuilder().setType(1).setChatMessage(text(message).setChannelType(channel)).build());
        }
        // Both messages must be counted before the page opens, which makes the expected row "· 2
        // unread".
        waitFor(() -> ChatMessageCenter.getInstance().getUnreadCount(channel) == 2);

        TestSupport.openFromPanel(R.string.title_channels);
        ListView channels = (ListView) top().findViewById(R.id.chat_channel_list);
        String expected = "Channel " + channel + " · 2 unread";
        // The channel row may be at any position, so every row is searched.
        waitFor(() -> IntStream.range(0, channels.getCount()).anyMatch(i -> expected.equals(row(channels, i))));
        bob.close();
    }

    @Test
    public void aConversationIsReadOnceItShowsAndWhileItShows() throws Exception {
        TestSupport.startOverlay("com.game.read");
        long uin = TestSupport.signIn("rea", true);
        ChatClient bob = new ChatClient(10132);
        sendPrivate(bob, uin, "hi");
        TestSupport.openFromPanel(R.string.title_messages);
        ListView conversations = content();
        waitFor(() -> conversations.getCount() == 1 && row(conversations, 0).contains("(1 unread)"));

        conversations.performItemClick(null, 0, 0);
        top().findViewById(R.id.action_bar_back).performClick();
        ListView again = content();
        // Opening the conversation and going back must turn the count from 1 to 0.
        waitFor(() -> again.getCount() == 1 && row(again, 0).contains("(0 unread)"));

        again.performItemClick(null, 0, 0);
        // unread counts go by the second: this message comes a second after the one read
        Thread.sleep(1000);
        // The conversation is still on top when this message arrives, so it must count as read.
        sendPrivate(bob, uin, "again");
        ListView messages = (ListView) top().findViewById(R.id.chat_message_list);
        // Waiting on both the page and the store ensures "again" is stored before going back to
        // the list.
        waitFor(() -> messages.getCount() == 2 && MessageStore.getInstance().getChatMessages(10132, 0, 10).size() == 2);
        top().findViewById(R.id.action_bar_back).performClick();
        ListView last = content();
        waitFor(() -> last.getCount() == 1 && row(last, 0).contains("(0 unread)"));
        bob.close();
    }

    @Test
    public void theBubbleShowsADotWhileMessagesAreUnread() throws Exception {
        TestSupport.startOverlay("com.game.dot");
        long uin = TestSupport.signIn("dot", true);
        ChatClient bob = new ChatClient(10133);
        sendPrivate(bob, uin, "hi");
        // Child 1 of the bubble is the dot, which becomes VISIBLE once the private message is
        // stored unread.
        waitFor(() -> ((ViewGroup) top()).getChildAt(1).getVisibility() == View.VISIBLE);

        TestSupport.openFromPanel(R.string.title_messages);
        ListView conversations = content();
        waitFor(() -> conversations.getCount() == 1);
        conversations.performItemClick(null, 0, 0);
        // a tap beside the conversation goes back to the bubble, which checks the store again
        top().performClick();
        boolean[] checked = new boolean[1];
        // The test relies on postTask running after the store check that the tap queued on the
        // chat center. Idling the looper afterwards applies that check's result to the dot.
        ChatMessageCenter.getInstance().postTask(() -> checked[0] = true);
        waitFor(() -> checked[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MessageStore.getInstance().hasUnreadMessages());
        assertEquals(View.GONE, ((ViewGroup) top()).getChildAt(1).getVisibility());
        bob.close();
    }

    @Test
    public void theToolPageListsTheToolsPushedToTheUser() throws Exception {
        TestSupport.startOverlay("com.game.tools");
        long uin = TestSupport.signIn("tom", true);
        TestSupport.openFromPanel(R.string.title_tools);
        ListView tools = content();
        // The tools are granted after the page is open, so the list must update on its own. The
        // rows come in the order tool 2, then tool 4.
        ChatService.get().grantTool(uin, 2, 1);
        ChatService.get().grantTool(uin, 4, 1);
        waitFor(() -> tools.getCount() == 2 && "Tool 4".equals(row(tools, 1)));
        assertEquals("Tool 2", row(tools, 0));
    }
}
