/*
 * Runs ChatMessagePresenter and ChatStatusView against the MessageStore singleton of a logged-in
 * user. Their results are read from the handler messages they post to the main looper. A stored
 * conversation is listed with its unread count and then deleted. After that, the status view's
 * registration with ChatMessageCenter is followed through onRoomSync until it is unregistered.
 */
package com.alnoVo.DanMuKu.View.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.alnoVo.DanMuKu.chat.message.ChatMessageCenter;
import com.alnoVo.DanMuKu.chat.storage.ChatListItem;
import com.alnoVo.DanMuKu.chat.storage.ChatMessage;
import com.alnoVo.DanMuKu.chat.storage.MessageStore;
import com.xmodgamespro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class ChatMessagePresenterTest {

    /** The handler messages of a page, by code. */
    private final Map<Integer, Object> posted = new ConcurrentHashMap<>();
    /**
     * A null obj is stored as an empty string because ConcurrentHashMap rejects null values.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        posted.put(message.what, message.obj == null ? "" : message.obj);
        return true;
    });

    /**
     * Polls until the code is posted, then removes it so the same code can be awaited again later.
     */
    private Object await(int what) throws InterruptedException {
        TestSupport.waitFor(() -> posted.containsKey(what));
        return posted.remove(what);
    }

    @Test
    public void listsStoredConversationsWithUnreadCountsUntilDeleted() throws Exception {
        TestSupport.login(10091, "key10091");
        MessageStore store = MessageStore.getInstance();
        store.reload();
        ChatMessage read = new ChatMessage();
        read.setTargetId(10092);
        // The list entry is inserted at 100, so of the messages at 100, 120 and 130 only the two
        // later ones count as unread. That gives the unread count of 2 asserted below.
        store.insertChatListEntry(read, 100);
        for (int timestamp : new int[]{100, 120, 130}) {
            ChatMessage message = new ChatMessage();
            message.setTargetId(10092);
            message.setTimestamp(timestamp);
            message.setMessage("m" + timestamp);
            store.insertChatMessage(message);
        }
        ChatMessagePresenter presenter = new ChatMessagePresenter(handler);
        ChatStatusView status = new ChatStatusView(handler);

        presenter.requestRecentList();
        List<ChatListItem> list = (List<ChatListItem>) await(1003);
        assertEquals(1, list.size());
        assertEquals(2, list.get(0).getUnreadCount());
        assertEquals("m130", list.get(0).getLastMessage().getMessage());
        // With a conversation stored, checkAndRegister posts code 7. After the deletion it posts
        // 8, and it still posts 8 once the server is started.
        status.checkAndRegister();
        await(7);

        presenter.deleteConversation(10092);
        presenter.requestRecentList();
        assertTrue(((List) await(1003)).isEmpty());
        status.checkAndRegister();
        await(8);

        TestSupport.server();
        status.checkAndRegister();
        await(8);

        // once unregistered, the view hears nothing more of the room
        ChatMessageCenter.getInstance().onRoomSync();
        // While registered, onRoomSync reaches the status view as code 7. After unregister, idling
        // the looper must leave no 7 posted.
        await(7);
        status.unregister();
        ChatMessageCenter.getInstance().onRoomSync();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(posted.containsKey(7));
    }
}
