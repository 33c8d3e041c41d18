/*
 * Tests the ChatMessageCenter singleton against ChatService on the local server.
 * TestSupport.connectChat signs this client in, and each ChatClient acts as a peer on the other
 * side. The tests cover verify and ping timing, the error a kicked session gets, channel and
 * private messages in both directions as stored in MessageStore, the channel sync, the tool grant
 * event and image upload. Recorder collects callbacks that arrive on other threads, and
 * whileTimePasses advances the main looper while it polls, because throttled sends and the ping
 * timer run on that looper. The center is shared, so every test unregisters the callbacks it
 * registered.
 */
package com.alnoVo.DanMuKu.chat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.alnoVo.DanMuKu.Main.MessageCenter;
import com.alnoVo.DanMuKu.chat.storage.ChatMessage;
import com.alnoVo.DanMuKu.chat.storage.MessageStore;
import com.alnoVo.View.xxApplication;
import com.garrofen.utils.FileUtils;
import com.proto.model.message.Message;
import com.proto.model.message.MessageType;
import com.proto.model.user.User;
import com.protocol.chat.ChatProtos;
import com.protocol.chat.msg.RoomPush;
import com.protocol.chat.push.PushEvent;
import com.xmodgamespro.TestSupport;
import com.xmodgamespro.TestSupport.ChatClient;

import localserver.ChatService;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageCenterTest {

    /**
     * The singleton is the same object in every test, so a callback left registered would also
     * receive the next test's events.
     */
    private final ChatMessageCenter center = ChatMessageCenter.getInstance();

    /** Records what the center hands a listener. */
    static class Recorder implements ChannelCallback {
        /**
         * CopyOnWriteArrayList because callbacks are added from the chat thread while the test
         * thread streams the list. Each stream reads a snapshot, so it never sees a concurrent
         * change.
         */
        final List<Object> events = new CopyOnWriteArrayList<>();

        public void onChatMessage(ChatMessage message) { events.add(message); }
        public void onChatResponse(Reply reply) { events.add(reply); }
        public void onChatStart() { events.add("start"); }
        public void onChatSync() { events.add("sync"); }
        public void onChannelsChanged(List channels) { events.add(channels); }
        public void onSessionUpdated(ChatSession session) { events.add(session); }
        public void onChannelSynced(long count) { }
        public void onMessageUpdated(ChatMessage message) { }

        <T> T first(Class<T> type) throws InterruptedException {
            // Waits until an event of the type has arrived and then returns the earliest one, so a
            // later event of the same type is ignored.
            whileTimePasses(() -> events.stream().anyMatch(type::isInstance));
            return type.cast(events.stream().filter(type::isInstance).findFirst().get());
        }
    }

    /** Waits for the condition while the main looper's time goes by, so throttled sends go out. */
    static void whileTimePasses(BooleanSupplier condition) throws InterruptedException {
        TestSupport.waitFor(() -> {
            // Each poll advances the main looper by 50 ms, so something that is due after 500 ms
            // of looper time is seen after about ten polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * Builds an outgoing message on channel 3 in state 1, which the tests see change to 0 once the
     * server's reply arrives.
     */
    private static ChatMessage message(long target, int type, String text) {
        ChatMessage message = new ChatMessage();
        message.setTargetId(target);
        message.setChannelId(3);
        message.setMessageType(type);
        message.setMessage(text);
        message.setIsSend(1);
        message.setMessageState(1);
        return message;
    }

    @Test
    public void verifiesThenPingsAtTheServersIntervalAndAKickedClientCannotSend() throws Exception {
        TestSupport.connectChat(10001);
        ChatService chat = ChatService.get();
        TestSupport.waitFor(() -> chat.lastPing.containsKey(10001L));
        // The first verify for this uin was answered with 0.
        assertEquals(0, (int) chat.verified.get(10001L));
        // The real sleeps give the chat thread time to send a ping if one is due. Without them,
        // the check after 29 seconds could pass only because the thread had not run yet.
        Thread.sleep(1000);
        chat.lastPing.remove(10001L);
        // After the recorded ping is removed, 29 seconds of looper time bring no new ping, but one
        // more second does, so the ping interval falls at 30 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        Thread.sleep(1000);
        assertFalse(chat.lastPing.containsKey(10001L));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> chat.lastPing.containsKey(10001L));

        // signed in again elsewhere: this session's verify is answered 1001
        TestSupport.connectChat(10002);
        // Giving the server a different key for 10002 makes it answer this session's verify with
        // 1001.
        LocalServer.start().loginKeys.put(10002L, "elsewhere");
        TestSupport.waitFor(() -> chat.verified.containsKey(10002L));
        assertEquals(1001, (int) chat.verified.get(10002L));
        Recorder recorder = new Recorder();
        center.registerTypeCallback(3, recorder);
        center.sendChannelMessage(message(10002, 1, "hi"), 3);
        // A send on the rejected session reaches the channel 3 callback as a Reply that carries
        // the 1001 error.
        assertEquals(1001, recorder.first(Reply.class).getError().getCode());
        center.unregisterTypeCallback(3);
    }

    @Test
    public void channelMessagesReachTheOtherClientsOfTheChannel() throws Exception {
        TestSupport.connectChat(10011);
        // The profile is seeded so that the center can fetch the nickname when this peer's message
        // arrives.
        ChatService.get().profiles.put(10012L, User.newBuilder().setUin(10012).setNickName("Bea").build());
        ChatClient other = new ChatClient(10012, 3);
        TestSupport.waitFor(() -> ChatService.get().isOnline(10011));
        Recorder typeCallback = new Recorder();
        Recorder global = new Recorder();
        center.registerTypeCallback(3, typeCallback);
        center.addChannelCallback(global);
        MessageStore store = MessageStore.getInstance();

        // The message is inserted first so the store has a row that the server's reply can update
        // with its id and state.
        ChatMessage sent = store.insertChannelMessage(message(10011, 1, "hi"));
        center.sendChannelMessage(sent, 3);
        assertNull(typeCallback.first(Reply.class).getError());
        ChatMessage stored = (ChatMessage) store.getChannelMessages(3, 1).get(0);
        // After the reply, the stored row is in state 0 and carries the positive msgId the server
        // assigned.
        assertEquals(0, stored.getMessageState());
        assertTrue(stored.getMsgId() > 0);
        // The peer receives the message on 1607 as a push of type 5, carrying the text and this
        // client's uin.
        PushEvent push = PushEvent.parseFrom(other.receive(1607));
        assertEquals(5, push.getType());
        assertEquals("hi", push.getChatMessage().getText());
        assertEquals(10011, push.getChatMessage().getUin());

        // A type 1 push from the peer reaches both the channel 3 callback and the global callback,
        // and it is also stored together with the sender's profile.
        other.send(1607, PushEvent.newBuilder().setType(1).setChatMessage(Message.newBuilder().setChannelType(3)
                .setText("yo").setMsgType(MessageType.CXMGMessage_Type_TEXT)).build());
        assertEquals("yo", typeCallback.first(ChatMessage.class).getMessage());
        assertEquals(10012, global.first(ChatMessage.class).getUin());
        assertTrue(((List<ChatMessage>) store.getChannelMessages(3, 10)).stream().anyMatch(m -> m.getMessage().equals("yo")));
        assertEquals("Bea", store.getUserInfo(10012).getNickName());

        // the channel sync gives each channel's status: here the count of its clients
        center.scheduleSyncChannelInfo();
        // The status counts the clients in the channel, and both this client and the peer are in
        // channel 3, hence at least 2.
        whileTimePasses(() -> ((List<ChatSession>) center.getChannelInfoList()).stream().anyMatch(c -> c.getId() == 3 && c.getStatus() >= 2));
        center.cancelSyncChannelInfo();

        // a tool granted to the user reaches the app as event 1019
        List<Integer> events = new CopyOnWriteArrayList<>();
        MessageCenter.getInstance().addListener(1019, (event, data) -> events.add(event));
        // The grant is expected to reach the app as a MessageCenter event 1019.
        ChatService.get().grantTool(10011, 2, 1);
        TestSupport.waitFor(() -> !events.isEmpty());
        center.unregisterTypeCallback(3);
        center.removeGlobalListener(global);
        other.close();
    }

    @Test
    public void privateMessagesReachTheirTarget() throws Exception {
        TestSupport.connectChat(10021);
        ChatService.get().profiles.put(10022L, User.newBuilder().setUin(10022).setNickName("Cy").build());
        // Without a channel argument, this peer is used only for private messages.
        ChatClient other = new ChatClient(10022);
        TestSupport.waitFor(() -> ChatService.get().isOnline(10021));
        Recorder room = new Recorder();
        Recorder user = new Recorder();
        center.addRoomListener(room);
        // This listener is keyed by the peer's uin, so it receives only that conversation's
        // messages and replies.
        center.addUserListener(10022, user);
        MessageStore store = MessageStore.getInstance();
        RoomPush.Builder send = RoomPush.newBuilder().setType(1).setChatMessage(Message.newBuilder().setUin(10021)
                .setText("hey").setMsgType(MessageType.CXMGMessage_Type_TEXT));

        // from a stranger: its profile is fetched, then it and the conversation are stored
        other.send(1608, send.build());
        TestSupport.waitFor(() -> room.events.contains("sync"));
        assertEquals("Cy", store.getUserInfo(10022).getNickName());
        assertTrue(store.hasChatTarget(10022));
        // from a known contact: its listener gets the message
        other.send(1608, send.build());
        assertEquals("hey", user.first(ChatMessage.class).getMessage());
        // stored on the chat thread just after its listeners have it
        TestSupport.waitFor(() -> store.getChatMessages(10022, 0, 10).size() == 2);

        ChatMessage sent = store.insertChatMessage(message(10022, 1, "hello"));
        center.sendRoomMessage(sent);
        // The Reply to a private send goes to the listener for the target uin 10022.
        assertNull(user.first(Reply.class).getError());
        List stored = store.getChatMessages(10022, 0, 10);
        // The newest stored message is the one just sent, now in state 0.
        assertEquals(0, ((ChatMessage) stored.get(stored.size() - 1)).getMessageState());
        RoomPush push = RoomPush.parseFrom(other.receive(1608));
        assertEquals("hello", push.getChatMessage().getText());
        assertEquals(10021, push.getChatMessage().getUin());
        center.removeRoomListener(room);
        center.removeUserListener(10022);
        other.close();
    }

    @Test
    public void imagesAreUploadedThenSentWithTheirUrlAndSize() throws Exception {
        TestSupport.connectChat(10031);
        ChatClient other = new ChatClient(10032, 3);
        TestSupport.waitFor(() -> ChatService.get().isOnline(10031));
        File image = new File(xxApplication.context.getCacheDir(), "photo.jpg");
        // A 40 by 30 bitmap is saved, so the sent message can be checked for those same
        // dimensions.
        FileUtils.saveBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), image);
        // A type 3 message carries the local file path as its text until the upload replaces it.
        ChatMessage message = MessageStore.getInstance().insertChannelMessage(message(10031, 3, image.getPath()));

        Recorder recorder = new Recorder();
        center.registerTypeCallback(3, recorder);
        // The message goes through sendChannelMessages, which uploads the file before sending.
        center.sendChannelMessages(Collections.singletonList(message), 3);
        assertNull(recorder.first(Reply.class).getError());
        Message sent = PushEvent.parseFrom(other.receive(1607)).getChatMessage();
        // The text sent to the peer is now the upload URL, no longer the local path.
        assertTrue(sent.getText().startsWith("http://userapi.vendor.example/qiniu/"));
        assertEquals(40, sent.getImageWidth());
        assertEquals(30, sent.getImageHeight());
        // The last path segment of the URL is the key under which ChatService holds the uploaded
        // file.
        assertTrue(ChatService.get().files.containsKey(sent.getText().substring(sent.getText().lastIndexOf('/') + 1)));
        center.unregisterTypeCallback(3);
        other.close();
    }
}
