/*
 * Tests the chat and list task classes by calling run() directly against the local ChatService,
 * with each task reporting through its own callback type. The tests cover loading the inbox only
 * once, the order and storage of recent contacts, the results and failure codes of the send tasks,
 * the channel query, lookups of profiles, levels and types, and the trimming done by preload.
 * Result records the outcome of the shared Callback interface. signIn logs in with a per-uin key
 * and reloads MessageStore so that reads go to that user's data. Assertions follow run() directly,
 * so the tasks complete before run() returns.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnoVo.DanMuKu.chat.storage.ChatListItem;
import com.alnoVo.DanMuKu.chat.storage.ChatMessage;
import com.alnoVo.DanMuKu.chat.storage.MessageStore;
import com.alnoVo.DanMuKu.chat.storage.RecentContact;
import com.alnoVo.DanMuKu.forum.ListCursor;
import com.alnoVo.DanMuKu.request.Callback;
import com.proto.model.message.Message;
import com.proto.model.message.MessageType;
import com.proto.model.user.User;
import com.protocol.chat.msg.RoomPush;
import com.protocol.chat.push.PushEvent;
import com.protocol.model.LevelConfig;
import com.xmodgamespro.TestSupport;
import com.xmodgamespro.TestSupport.ChatClient;

import localserver.ChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTasksTest {

    /** What a task reported: its result, or the failure code. */
    static class Result implements Callback {
        /**
         * Set only by onSuccess, so a Result that has only seen failures stays false.
         */
        boolean succeeded;
        Object success;
        /**
         * Holds the last failure code; a Result reused for two tasks keeps the code of the later
         * failure.
         */
        int failure;

        public void onSuccess(Object result) { succeeded = true; success = result; }
        public void onFailure(ListCursor cursor) { failure = cursor.getCode(); }
    }

    private static void sendPrivate(ChatClient from, long to, String text) throws Exception {
        // For a private message, setUin carries the recipient and not the sender.
        from.send(1608, RoomPush.newBuilder().setType(1).setChatMessage(Message.newBuilder().setUin(to).setText(text)
                .setMsgType(MessageType.CXMGMessage_Type_TEXT)).build());
    }

    private static void signIn(long uin) throws Exception {
        // Each uin gets its own key, so 10042 signs in with "key10042".
        TestSupport.login(uin, "key" + uin);
        // Reloading makes MessageStore read the data of the user who just signed in.
        MessageStore.getInstance().reload();
    }

    @Test
    public void inboxMessagesAndTheirSendersAreFetchedOnce() throws Exception {
        signIn(10042);
        ChatService.get().profiles.put(10041L, User.newBuilder().setUin(10041).setNickName("Al").build());
        ChatClient sender = new ChatClient(10041);
        ChatClient system = new ChatClient(995925);
        // send returns the server's response bytes, and their send response holds the msgId
        // assigned to the system client's message.
        long welcome = PushEvent.parseFrom(system.send(1608, RoomPush.newBuilder().setType(1).setChatMessage(Message.newBuilder()
                .setUin(10042).setText("welcome").setMsgType(MessageType.CXMGMessage_Type_TEXT)).build()))
                .getSendResponse().getChatMessage().getMsgId();
        sendPrivate(sender, 10042, "one");
        sendPrivate(sender, 10042, "two");
        List<String> loaded = new ArrayList<>();

        new LoadDanmuListTask(() -> loaded.add("loaded")).run();
        // The second run never calls its callback, so the inbox is fetched only once.
        new LoadDanmuListTask(() -> loaded.add("again")).run();

        assertEquals(Arrays.asList("loaded"), loaded);
        MessageStore store = MessageStore.getInstance();
        assertEquals(2, store.getChatMessages(10041, 0, 10).size());
        assertEquals("Al", store.getUserInfo(10041).getNickName());
        // getChatList(-1) starts with the sender's conversation, which has 2 unread messages.
        ChatListItem conversation = (ChatListItem) store.getChatList(-1).get(0);
        assertEquals(10041, conversation.getTargetId());
        assertEquals(2, conversation.getUnreadCount());
        // the system's message is kept apart under its id, so its push is known when it comes
        assertTrue(store.hasAdminMessage(welcome, 0, 995925));
        sender.close();
        system.close();
    }

    @Test
    public void recentContactsComeOnlineFirstAndAreStored() throws Exception {
        TestSupport.server();
        ChatClient away = new ChatClient(10051);
        ChatClient online = new ChatClient(10053);
        // Both messages are sent before the recipient signs in, and the away client then
        // disconnects.
        sendPrivate(away, 10052, "hi");
        sendPrivate(online, 10052, "hi");
        away.close();
        signIn(10052);
        List<Object> records = new ArrayList<>();
        LoadRecordsTask.LoadRecordsCallback callback = new LoadRecordsTask.LoadRecordsCallback() {
            public void onLoaded(List list) { records.addAll(list); }
            public void onEmpty() { records.add("empty"); }
        };

        // The test waits until the server has marked 10051 offline, so the ordering by online
        // state is settled before the load.
        TestSupport.waitFor(() -> !ChatService.get().isOnline(10051));
        new LoadRecordsTask(callback).run();
        assertEquals(2, records.size());
        // The contact that is still online comes first, then the offline one, and both are stored
        // as users.
        assertEquals(10053, ((RecentContact) records.get(0)).getUin());
        assertEquals(10051, ((RecentContact) records.get(1)).getUin());
        assertTrue(MessageStore.getInstance().hasUser(10051));

        records.clear();
        TestSupport.server();
        new LoadRecordsTask(callback).run();
        // After the second TestSupport.server() call, the load finds no contacts and calls
        // onEmpty.
        assertEquals(Arrays.asList("empty"), records);
        online.close();
    }

    @Test
    public void sendTasksReachTheServerOrReportItsCode() throws Exception {
        signIn(10061);
        ChatMessage danmu = new ChatMessage();
        danmu.setMessage("wow");
        // Starts at 1, so a callback that never runs looks like a failure rather than a success.
        int[] danmuResult = {1};
        SendDanmuTask.SendDanmuCallback danmuCallback = new SendDanmuTask.SendDanmuCallback() {
            public void onSuccess() { danmuResult[0] = 0; }
            public void onFailure(int code) { danmuResult[0] = code; }
        };
        new SendDanmuTask(77, danmu, danmuCallback).run();
        assertEquals(0, danmuResult[0]);
        // The server keeps danmaku per id, here 77, in the order they arrived.
        assertEquals("wow", ChatService.get().danmaku.get(77L).get(0).getText());

        // a channel message that the server holds, and one it never saw
        ChatClient other = new ChatClient(10062, 3);
        long msgId = PushEvent.parseFrom(other.send(1607, PushEvent.newBuilder().setType(1).setChatMessage(Message.newBuilder()
                .setChannelType(3).setText("held")).build())).getSendResponse().getChatMessage().getMsgId();
        other.close();
        Result text = new Result();
        // A query on channel 3 with that msgId succeeds and returns the msgId, while the same id
        // on channel 4 fails with NOT_HELD.
        new SendTextMessageTask(3, msgId, text).run();
        assertEquals(msgId, text.success);
        new SendTextMessageTask(4, msgId, text).run();
        assertEquals(ChatService.NOT_HELD, text.failure);
        Result id = new Result();
        new LongIdRequestTask(10061, id).run();
        assertTrue(id.succeeded);
        // A negative id fails with NOT_HELD, and that code overwrites id.failure.
        new LongIdRequestTask(-5, id).run();
        assertEquals(ChatService.NOT_HELD, id.failure);
        ChatMessage stored = new ChatMessage();
        stored.setChannelId(3);
        stored.setMsgId(msgId);
        MessageStore store = MessageStore.getInstance();
        // A local copy is stored so the media task has a row it can remove.
        store.insertChannelMessage(stored);
        // Slot 0 marks success and slot 1 holds the failure code, and both stay at -1 until set.
        int[] media = {-1, -1};
        SendMediaMessageTask.SendMediaCallback mediaCallback = new SendMediaMessageTask.SendMediaCallback() {
            public void onSuccess() { media[0] = 0; }
            public void onFailure(ListCursor cursor) { media[1] = cursor.getCode(); }
        };
        // An id 1000 past the held one is unknown to the server, so it fails with NOT_HELD.
        new SendMediaMessageTask(3, msgId + 1000, 3, mediaCallback).run();
        assertEquals(ChatService.NOT_HELD, media[1]);
        new SendMediaMessageTask(3, msgId, 3, mediaCallback).run();
        assertEquals(0, media[0]);
        // A successful media send removes the local message with that id from the channel.
        assertFalse(((List<ChatMessage>) store.getChannelMessages(3, 100)).stream().anyMatch(m -> m.getMsgId() == msgId));

        TestSupport.server();
        new SendDanmuTask(77, danmu, danmuCallback).run();
        // After the second TestSupport.server() call, both the danmu send and the query fail with
        // code 1002.
        assertEquals(1002, danmuResult[0]);
        Result query = new Result();
        new QueryTask(7, query).run();
        assertEquals(1002, query.failure);
    }

    @Test
    public void aChannelQuerySucceedsOnlyOnAChannelTheServerHolds() throws Exception {
        // startOverlay returns the channel the overlay joined, which the server therefore holds.
        int channel = TestSupport.startOverlay("com.game.query");
        TestSupport.signIn("quin", true);
        Result held = new Result();
        Result missing = new Result();
        new QueryTask(channel, held).run();
        new QueryTask(-5, missing).run();
        // run() has already reported both results, so the overlay can be stopped before the
        // assertions.
        TestSupport.stopOverlay();
        assertTrue(held.succeeded);
        assertEquals(ChatService.NOT_HELD, missing.failure);
    }

    @Test
    public void lookupTasksGiveWhatTheServerKnows() throws Exception {
        TestSupport.server();
        ChatService chat = ChatService.get();
        chat.profiles.put(10071L, User.newBuilder().setUin(10071).setNickName("Di").setHeadUrl("http://h/1.png").build());
        LevelConfig.Level channelLevel = LevelConfig.Level.newBuilder().setType(3).setId(7).setValue(1500).build();
        LevelConfig.Level level = LevelConfig.Level.newBuilder().setType(1).setId(2).setValue(10).build();
        chat.levels.addAll(Arrays.asList(channelLevel, level));
        // The peer joins channel 31, so LoadTypesTask is expected to list a type with id 31.
        ChatClient member = new ChatClient(10072, 31);

        List<Object> contacts = new ArrayList<>();
        LoadItemTask.LoadItemCallback callback = new LoadItemTask.LoadItemCallback() {
            public void onLoaded(RecentContact item) { contacts.add(item); }
            public void onEmpty() { contacts.add("empty"); }
        };
        new LoadItemTask(10071, callback).run();
        // The server has no profile for 10079, so the callback gets onEmpty instead of a contact.
        new LoadItemTask(10079, callback).run();
        assertEquals("Di", ((RecentContact) contacts.get(0)).getName());
        assertEquals("http://h/1.png", ((RecentContact) contacts.get(0)).getIconUrl());
        assertEquals("empty", contacts.get(1));

        List<List> levels = new ArrayList<>();
        // The first id set matches the channel level with id 7, the second matches the level with
        // id 2, and the callback returns them in that order.
        new QueryIdSetsTask(new HashSet<>(Arrays.asList(7)), new HashSet<>(Arrays.asList(2)), new QueryIdSetsTask.QueryIdSetsCallback() {
            public void onFailure(ListCursor cursor) { }
            public void onSuccess(List idSet, List extraSet) { levels.add(idSet); levels.add(extraSet); }
        }).run();
        assertEquals(Arrays.asList(Arrays.asList(channelLevel), Arrays.asList(level)), levels);

        Result types = new Result();
        new LoadTypesTask(types).run();
        assertTrue(((List<com.proto.model.chat.TypeItem>) types.success).stream().anyMatch(type -> type.getId() == 31));
        member.close();
    }

    @Test
    public void preloadTrimsTheStoreAndFailsWhatWasLeftSending() throws Exception {
        signIn(10081);
        List<ChatMessage> messages = new ArrayList<>();
        // Creates 1001 messages with timestamps 0 to 1000, where only the last one is left in
        // state 1.
        for (int i = 0; i < 1001; i++) {
            ChatMessage message = new ChatMessage();
            message.setTargetId(10082);
            message.setTimestamp(i);
            message.setMessageState(i == 1000 ? 1 : 0);
            messages.add(message);
        }
        MessageStore store = MessageStore.getInstance();
        store.insertChatMessages(messages);

        // Preload keeps 1000 messages, dropping the one with timestamp 0 so the oldest kept has
        // timestamp 1, and moves the state 1 message to state 2.
        new PreloadTask().run();

        List<ChatMessage> kept = store.getChatMessages(10082, 0, 2000);
        assertEquals(1000, kept.size());
        assertEquals(1, kept.get(0).getTimestamp());
        assertEquals(2, kept.get(999).getMessageState());
    }
}
