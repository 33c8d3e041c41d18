/*
 * Tests the chat pages shown by DanmuViewManager against the local ChatService, with ChatClient
 * acting as the other users. It covers the recent-contact list (1100) opening a conversation, the
 * conversation list (1107) and the channel page (1105). The other client's blocking receive runs
 * on the single-thread executor other while the main thread types and clicks. tearDown destroys
 * the manager's static pages and interrupts any receive still waiting.
 */
package com.alnoVo.DanMuKu.View.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alnoVo.DanMuKu.Main.DanmuViewManager;
import com.alnoVo.DanMuKu.chat.storage.MessageStore;
import com.alnoVo.DanMuKu.chat.storage.RecentContact;
import com.google.protobuf.ByteString;
import com.proto.model.message.Message;
import com.proto.model.message.MessageType;
import com.proto.model.user.User;
import com.protocol.chat.msg.RoomPush;
import com.protocol.chat.push.PushEvent;
import com.xmodgamespro.R;
import com.xmodgamespro.TestSupport;
import com.xmodgamespro.TestSupport.ChatClient;

import localserver.ChatService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class ChatPagesTest {

    private final ExecutorService other = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
    }

    @After
    public void tearDown() {
        DanmuViewManager.destroy();
        other.shutdownNow();
    }

    private static View top() {
        return (View) DanmuViewManager.viewStack.peek();
    }

    private static ListView list(int id) {
        return (ListView) top().findViewById(id);
    }

    /** Types the text on the top page and sends it; gives what the other client then receives. */
    private ByteString send(String text, Callable<ByteString> receive) throws Exception {
        // receive is submitted before the click, so the other client is already waiting when the
        // message goes out.
        Future<ByteString> received = other.submit(receive);
        ((EditText) top().findViewById(R.id.chat_input)).setText(text);
        top().findViewById(R.id.chat_send).performClick();
        // the chat center spaces its sends on the main looper's clock
        TestSupport.waitFor(() -> {
            // Each poll moves the main looper's clock on by one second so a delayed send can run.
            // The loop ends once the other client has the bytes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return received.isDone();
        });
        return received.get();
    }

    @Test
    public void recentContactsOpenTheConversationWhichSendsThroughTheChatCenter() throws Exception {
        TestSupport.connectChat(10041);
        ChatService.get().profiles.put(10042L, User.newBuilder().setUin(10042).setNickName("Dee")
                .setHeadUrl("http://localhost/dee.png").build());
        ChatClient dee = new ChatClient(10042);
        // The push below is addressed to 10041 by setUin, so Dee sends it only after the server
        // lists 10041 as online.
        TestSupport.waitFor(() -> ChatService.get().isOnline(10041));
        RoomPush.Builder push = RoomPush.newBuilder().setType(1).setChatMessage(Message.newBuilder().setUin(10041)
                .setText("hi there").setMsgType(MessageType.CXMGMessage_Type_TEXT));
        dee.send(1608, push.build());
        TestSupport.waitFor(() -> MessageStore.getInstance().hasChatMessages(10042));

        DanmuViewManager.showPageWithoutData(1100);
        // The recent list fills asynchronously. Once it holds two rows, Dee's row must be at
        // position 1.
        TestSupport.waitFor(() -> list(R.id.chat_recent_list_view).getAdapter().getCount() == 2);
        ListView contacts = list(R.id.chat_recent_list_view);
        assertEquals("Dee", ((RecentContact) contacts.getAdapter().getItem(1)).getName());
        contacts.performItemClick(null, 1, 1);
        assertTrue(top() instanceof ChatClearView);
        // Message rows are plain strings of the form "name: text".
        assertEquals("Dee: hi there", list(R.id.chat_message_list).getAdapter().getItem(0));

        ByteString sent = send("hello Dee", () -> dee.receive(1608));
        assertEquals("hello Dee", RoomPush.parseFrom(sent).getChatMessage().getText());
        // Reuses the same push and changes only its text, so the reply again goes to 10041.
        dee.send(1608, push.setChatMessage(push.getChatMessage().toBuilder().setText("again")).build());
        TestSupport.waitFor(() -> list(R.id.chat_message_list).getAdapter().getCount() == 3);
        assertEquals("Dee: again", list(R.id.chat_message_list).getAdapter().getItem(2));

        // the conversation is listed on 1107, and a tap opens it
        TestSupport.waitFor(() -> MessageStore.getInstance().getChatMessages(10042, 0, 10).size() == 3);
        DanmuViewManager.showPageWithoutData(1107);
        // List pages put their ListView first in content_layout.
        ListView conversations = (ListView) ((ViewGroup) top().findViewById(R.id.content_layout)).getChildAt(0);
        TestSupport.waitFor(() -> conversations.getCount() == 1);
        assertTrue(((String) conversations.getItemAtPosition(0)).startsWith("Dee: "));
        conversations.performItemClick(null, 0, 0);
        assertEquals(3, list(R.id.chat_message_list).getCount());

        // a row that showed Dee's head shows no image for Eve, who has none
        ChatService.get().profiles.put(10043L, User.newBuilder().setUin(10043).setNickName("Eve").build());
        ChatClient eve = new ChatClient(10043);
        eve.send(1608, push.build());
        DanmuViewManager.showPageWithoutData(1100);
        TestSupport.waitFor(() -> list(R.id.chat_recent_list_view).getAdapter().getCount() == 3);
        contacts = list(R.id.chat_recent_list_view);
        // The order of Dee's and Eve's rows is not fixed, so dees finds Dee's position and 3 -
        // dees gives Eve's. For example, with Dee at 1, Eve is at 2.
        int dees = "Dee".equals(((RecentContact) contacts.getAdapter().getItem(1)).getName()) ? 1 : 2;
        // Dee's row is passed back as convertView for Eve's position. A reused row must therefore
        // clear the head image when the contact has no head URL.
        View row = contacts.getAdapter().getView(3 - dees, contacts.getAdapter().getView(dees, null, contacts), contacts);
        assertNull(((ImageView) row.findViewById(R.id.chat_recent_item_icon)).getDrawable());
        dee.close();
        eve.close();
    }

    @Test
    public void theChannelPageShowsItsChannelsAndSendsToTheChosenOne() throws Exception {
        TestSupport.connectChat(10051);
        // The client is given 3 as its second argument, the same channel chosen below, so it
        // receives what is sent there.
        ChatClient bea = new ChatClient(10052, 3);
        TestSupport.waitFor(() -> ChatService.get().isOnline(10051));

        DanmuViewManager.showPageWithoutData(1105);
        // channel 3, beside any that a game's zone gave the chat center in an earlier test
        ListView channels = list(R.id.chat_channel_list);
        TestSupport.waitFor(() -> channels.getCount() > 0);
        // getAsInt fails the test if no row starts with "Channel 3 ".
        int position = IntStream.range(0, channels.getCount())
                .filter(i -> ((String) channels.getItemAtPosition(i)).startsWith("Channel 3 ")).findFirst().getAsInt();
        channels.performItemClick(null, position, position);
        // the channel's stored messages, then those sent and received
        ListView messages = list(R.id.chat_message_list);
        // stored counts the messages already shown, so new rows are found by offset: the sent one
        // at stored and the reply at stored + 1.
        int stored = messages.getCount();
        ByteString sent = send("hi all", () -> bea.receive(1607));
        assertEquals("hi all", PushEvent.parseFrom(sent).getChatMessage().getText());
        assertEquals("Me: hi all", messages.getItemAtPosition(stored));

        // Bea's message to channel type 3 shows as a row ending ": yo", after the sender's name.
        bea.send(1607, PushEvent.newBuilder().setType(1).setChatMessage(Message.newBuilder().setChannelType(3)
                .setText("yo").setMsgType(MessageType.CXMGMessage_Type_TEXT)).build());
        TestSupport.waitFor(() -> messages.getCount() == stored + 2);
        assertTrue(((String) messages.getItemAtPosition(stored + 1)).endsWith(": yo"));
        bea.close();
    }
}
