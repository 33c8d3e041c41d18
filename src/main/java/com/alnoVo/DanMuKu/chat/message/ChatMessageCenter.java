/*
 * Runs the chat client as one process-wide instance that opens a TCP connection to the server
 * list, verifies the user, keeps the link alive with pings and passes incoming packets to
 * registered listeners. Incoming packets reach PacketDispatcher, which parses them by command and
 * routes them to channel, room, system or tool handlers; these write to MessageStore before they
 * notify listeners. Outgoing messages are built as requests, spaced out in time and posted to a
 * main-looper Handler, which enqueues them on the RequestQueue unless the user has been kicked.
 * Image messages are uploaded first and sent after the upload. pause(), resume(), start() and
 * stop() tear down or reopen the connection, but none of them can connect until initServers has
 * created it.
 */
package com.alnoVo.DanMuKu.chat.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.protocol.chat.ChatProtos;
import com.proto.model.upload.UploadResult;
import com.protocol.chat.msg.RoomPush;
import com.protocol.chat.push.ChannelMessages;
import com.protocol.chat.push.PushEvent;
import com.protocol.chat.tool.ToolItem;
import com.protocol.chat.tool.ToolPush;
import com.alnoVo.DanMuKu.chat.storage.ChatMessage;
import com.alnoVo.DanMuKu.chat.storage.MessageStore;
import com.alnoVo.DanMuKu.chat.storage.RecentContact;
import com.alnoVo.DanMuKu.comment.fetch.LoadDanmuListTask;
import com.alnoVo.DanMuKu.comment.fetch.LoadItemTask;
import com.alnoVo.DanMuKu.comment.fetch.UploadImagesTask;
import com.alnoVo.DanMuKu.comment.fetch.UploadTask;
import com.alnoVo.DanMuKu.Main.MessageCenter;
import com.alnoVo.DanMuKu.Main.UserStateManager;
import com.alnoVo.DanMuKu.Tool.ToolAbilities;
import com.alnoVo.DanMuKu.View.Chat.ChatUtils;
import com.alnoVo.DanMuKu.chat.RequestDispatcher;
import com.alnoVo.Utils.AppUtils;
import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.View.xxApplication;
import com.garrofen.utils.log.Logger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatMessageCenter {

    private static final  String TAG = "ChatMessageCenter";
    /**
     * Handler message codes, numbered 0 to 5 in declaration order; ChatHandler switches on them.
     */
    private static final int MSG_HEARTBEAT = 0;
    private static final int MSG_SYNC_CHANNEL_INFO = MSG_HEARTBEAT + 1;
    private static final int MSG_SYNC_OFFLINE = MSG_SYNC_CHANNEL_INFO + 1;
    private static final int MSG_SEND_MESSAGE = MSG_SYNC_OFFLINE + 1;
    private static final int MSG_CHANNEL_SYNC = MSG_SEND_MESSAGE + 1;
    private static final int MSG_OWN_MESSAGE = MSG_CHANNEL_SYNC + 1;

    /**
     * Minimum gap in milliseconds between two channel sends; ROOM_SEND_DELAY is the same gap for
     * room sends.
     */
    private static final int CHANNEL_SEND_DELAY = 2100;
    private static final int ROOM_SEND_DELAY = 500;

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile ChatMessageCenter instance;

    /**
     * Created by the first initServers call and null until then, which the lifecycle methods check
     * before using it.
     */
    private TcpConnection connection;
    private RequestQueue requestQueue;

    /**
     * Set when verification fails with ConfigError 1001 and cleared only by stop(). While it is
     * true, canRequest() is false, scheduled sends fail, and send errors are rewritten as
     * ConfigError 1001.
     */
    private boolean kicked = false;
    /**
     * Set by pause() and cleared by resume(); while it is set, ping failures are ignored.
     */
    private boolean paused = false;

    private Handler handler;
    /**
     * Counts consecutive ping failures; only a successful ping resets it to 0.
     */
    private int pingFailCount = 0;
    /**
     * elapsedRealtime of the latest room send slot given out by scheduleRoomRequest.
     */
    private long nextSendTime;
    /**
     * Same as nextSendTime, but for channel sends, and advanced by scheduleChannelRequest.
     */
    private long nextChannelSendTime;

    private List serverList = new ArrayList();
    /**
     * Channels keyed by session id in insertion order, so getChannelInfoList returns them in the
     * order they were first added; a later put for the same id replaces the value in place.
     */
    private LinkedHashMap channelInfos = new LinkedHashMap();

    /**
     * Filled by addChannelCallback; these listeners hear every channel message and every channel
     * list change.
     */
    private Set globalListeners = Collections.synchronizedSet(new HashSet());
    private Set roomListeners = Collections.synchronizedSet(new HashSet());
    /**
     * Holds one callback per channel type, so registering again for a type replaces the earlier
     * one.
     */
    private Map typeCallbacks = Collections.synchronizedMap(new HashMap());
    /**
     * Holds one listener per target uin, keyed by the boxed long, so adding again for the same uin
     * replaces the earlier one.
     */
    private Map userListeners = Collections.synchronizedMap(new HashMap());

    private Map nicknames = new HashMap();

    /**
     * Integer values keyed by type; unlike the listener collections, this map is not synchronized.
     */
    private Map sessionValues = new HashMap();

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each building one.
     */
    public static ChatMessageCenter getInstance() {
        if (instance == null) {
            synchronized (ChatMessageCenter.class) {
                if (instance == null) {
                    instance = new ChatMessageCenter();
                }
            }
        }
        return instance;
    }

    private ChatMessageCenter() {
        // The handler runs on the main looper, so every ChatHandler case, including enqueuing
        // sends, runs on the main thread.
        handler = new Handler(Looper.getMainLooper(), new ChatHandler());
        // Packets received through the queue are handed to PacketDispatcher.
        requestQueue = new RequestQueue(new PacketDispatcher());

        // When a login already exists, the user state is seeded with the stored uin.
        if (LoginDataUtility.isLoggedIn(xxApplication.appContext)) {
            UserStateManager.getInstance().setUin(LoginDataUtility.getUin().longValue());
        }
    }

    /**
     * Replaces the stored server list on every call but builds the connection only on the first
     * call, so later calls do not change the addresses the connection uses.
     */
    public void initServers(List servers) {
        serverList.clear();
        serverList.addAll(servers);
        if (connection == null) {
            List addresses = new ArrayList(servers.size());
            Iterator iterator = servers.iterator();
            while (iterator.hasNext()) {
                ChatProtos.ServerAddress server = (ChatProtos.ServerAddress) iterator.next();
                int ip = server.getIp();
                int port = server.getPort();
                // A server whose int ip cannot be turned into an address is skipped, so the
                // connection may get fewer addresses than there are servers.
                InetAddress address = ChatUtils.toInetAddress(ip);
                if (address != null) {
                    addresses.add(new InetSocketAddress(address, port));
                }
            }

            this.connection = new TcpConnection(addresses, new ConnectionListener());
            // The connection is asked to reconnect here only when channels are known or a user is
            // logged in; otherwise start, stop or resume must do it later.
            if (channelInfos.size() > 0 || LoginDataUtility.isLoggedIn(null)) {
                connection.reconnect();
            }

        }
    }

    /**
     * A null or empty list is ignored, and a session whose id is already stored replaces the
     * stored one.
     */
    public void addChannelInfos(List channels) {
        if (channels != null && channels.size() > 0) {
            Iterator iterator = channels.iterator();
            while (iterator.hasNext()) {
                ChatSession session = (ChatSession) iterator.next();
                Logger.info("ChatMessageCenter", "Channel Info->" + session.toString());
                channelInfos.put(session.getId(), session);
            }
        }
    }

    /**
     * Drops pending requests and reconnects when a connection exists, then clears the kicked flag,
     * reloads the store and sets the current uin.
     */
    public void stop() {
        if (serverList != null && connection != null) {
            requestQueue.destroy();
            connection.reconnect();
        }

        kicked = false;
        MessageStore.getInstance().reload();
        UserStateManager.getInstance().setUin(LoginDataUtility.getUin().longValue());
    }

    /**
     * Drops pending requests, then reconnects when channels are known and closes the connection
     * otherwise. After that it clears tool ability 31, dispatches event 1019, reloads the store
     * and resets the user state; the kicked flag is left as it is.
     */
    public void start() {
        if (serverList != null && connection != null) {
            requestQueue.destroy();
            if (channelInfos.size() > 0) {
                connection.reconnect();
            } else{
                connection.close();
            }
        }

        ToolAbilities.clearAbility(31);
        MessageCenter.getInstance().dispatchEvent(1019, new Object[0]);

        MessageStore.getInstance().reload();
        UserStateManager.getInstance().reset();

    }

    /**
     * Runs the task on the shared RequestDispatcher rather than on the handler.
     */
    public void postTask(Runnable task) {
        RequestDispatcher.getInstance().execute(task);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Acts only after pause(), so a second call does nothing.
     */
    public void resume() {
        if (paused) {
            paused = false;
            // Before the server list arrives there is no connection; it is opened with the list.
            if (connection != null && (channelInfos.size() > 0 || LoginDataUtility.isLoggedIn(null))) {
                connection.reconnect();
            }
        }
    }

    /**
     * Sets the flag first so that ping failures are ignored from here on, then drops pending
     * requests, every scheduled handler message (heartbeats, channel syncs, delayed sends) and the
     * connection.
     */
    public void pause() {
        paused = true;
        requestQueue.destroy();
        handler.removeCallbacksAndMessages(null);
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * A new callback gets the current channel list at once when there is one, and then gets later
     * changes from syncChannelInfo.
     */
    public void addChannelCallback(ChannelCallback callback) {
        if (channelInfos.size() > 0) {
            callback.onChannelsChanged(this.getChannelInfoList());
        }

        this.globalListeners.add(callback);
    }

    /**
     * Removes the listener from the same set that addChannelCallback fills.
     */
    public void removeGlobalListener(ChatListener callback) {
        globalListeners.remove(callback);
    }

    public void registerTypeCallback(int type, ChannelCallback callback) {
        typeCallbacks.put(type, callback);
    }

    public void unregisterTypeCallback(int type) {
        typeCallbacks.remove(type);
    }

    public void addRoomListener(ChatListener listener) {
        roomListeners.add(listener);
    }

    public void removeRoomListener(ChatListener listener) {
        roomListeners.remove(listener);
    }

    public void addUserListener(long targetId, ChatListener listener) {
        userListeners.put(targetId, listener);
    }

    public void removeUserListener(long targetId) {
        userListeners.remove(targetId);
    }

    /**
     * The listener registered for the sender's uin hears the message first, and then every room
     * listener does.
     */
    private void notifyUserListeners(ChatMessage message) {
        ChatListener userListener = (ChatListener) userListeners.get(message.getUin());
        if (userListener != null) {
            userListener.onChatMessage(message);
        }

        Iterator iterator = roomListeners.iterator();
        while (iterator.hasNext()) {
            ChatListener roomListener = (ChatListener) iterator.next();
            roomListener.onChatMessage(message);
        }

    }

    /**
     * The callback registered for the message's channel type runs first, and then every global
     * listener does.
     */
    private void notifyTypeListeners(ChatMessage message) {
        ChatListener callback = (ChatListener) typeCallbacks.get(message.getChannelType());
        if (callback != null) {
            callback.onChatMessage(message);
        }

        Iterator iterator = globalListeners.iterator();

        while (iterator.hasNext()) {
            ChatListener listener = (ChatListener) iterator.next();
            listener.onChatMessage(message);
        }

    }

    /**
     * Tells each room listener to refresh after the store has changed.
     */
    public void onRoomSync() {
        Iterator iterator = roomListeners.iterator();
        while (iterator.hasNext()) {
            ChatListener listener = (ChatListener) iterator.next();
            listener.onChatSync();
        }

    }

    /**
     * Builds the request and schedules it at least CHANNEL_SEND_DELAY after the previous channel
     * send.
     */
    public void sendChannelMessage(ChatMessage message, int type) {
        Request request = buildChannelRequest(message, type);
        scheduleChannelRequest(request);
    }

    /**
     * Messages are keyed by image path. The list keeps the caller's order, while the map holds one
     * message per path, the later one when a path repeats. The upload step then sends the mapped
     * message once for each key in the list.
     */
    public void sendChannelMessages(List messages, int type) {
        List list = new ArrayList(messages.size());
        Map map = new HashMap(messages.size());
        ChatMessage msg;
        // The loop's update clause puts each message into the map after its path has been added to
        // the list.
        for (Iterator iterator = messages.iterator(); iterator.hasNext(); map.put(msg.getImagePath(), msg)) {
            msg = (ChatMessage) iterator.next();
            list.add(msg.getImagePath());
        }

        sendGroupedMessages(map, list, type);
    }

    /**
     * The listener of the returned request settles the stored message and then passes the reply to
     * the callback registered for this type.
     */
    private Request buildChannelRequest(final ChatMessage message, final int type) {
        return new DanmuRequest(new Request.Listener() {
            @Override
            public void onReply(Reply reply) {
                // On error the stored message and the payload both get state 2.
                if (reply.getError() != null) {
                    MessageStore.getInstance().updateChannelMessageState(((ChatMessage) reply.getPayload()).getId(), 2);
                    ((ChatMessage)reply.getPayload()).setState(2);
                    // A kicked user's failure is reported as ConfigError 1001, whatever the
                    // original error was.
                    if (kicked) {
                        reply.setError(new ConfigError(1001));
                    }

                } else {
                    MessageStore store = MessageStore.getInstance();
                    store.updateChannelMessageState(((ChatMessage) reply.getPayload()).getId(), 0);
                    // A server copy in extra takes the local id and replaces the stored message,
                    // so the local row keeps its id.
                    if (reply.getExtra() != null) {
                        ChatMessage newMsg = (ChatMessage) reply.getExtra();
                        newMsg.setId(((ChatMessage) reply.getPayload()).getId());
                        store.replaceChannelMessage(newMsg);
                    }

                    ((ChatMessage) reply.getPayload()).setState(0);
                }

                ChatListener callback = (ChatListener) typeCallbacks.get(type);
                if (callback != null) {
                    callback.onChatResponse(reply);
                }

            }
        }, message, type);
    }

    /**
     * Gives out send slots at least 2100 ms apart: if the last slot is less than 2100 ms before
     * now, or is in the future, the new slot is 2100 ms after it; otherwise the slot is now. For
     * example, with an old slot, calls at 10000, 10500 and 10600 get slots 10000, 12100 and 14200,
     * which means delays of 0, 1600 and 3600 ms.
     */
    private void scheduleChannelRequest(Request request) {
        Message m = handler.obtainMessage(MSG_SEND_MESSAGE, request);
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - this.nextChannelSendTime < CHANNEL_SEND_DELAY) {
            this.nextChannelSendTime += CHANNEL_SEND_DELAY;
        } else {
            this.nextChannelSendTime = currentTime;
        }

        Logger.debug(TAG, "channel msg delay time->" + (this.nextChannelSendTime - currentTime));
        handler.sendMessageDelayed(m, this.nextChannelSendTime - currentTime);
    }

    /**
     * Uses the same spacing as channel sends, with ROOM_SEND_DELAY as the gap.
     */
    public void sendRoomMessage(ChatMessage message) {
        Request request = buildRoomRequest(message);
        scheduleRoomRequest(request);
    }

    /**
     * Keys messages the same way as sendChannelMessages; type -1 makes sendGroupedMessages take
     * the room path.
     */
    public void sendRoomMessages(List messages) {
        List keys = new ArrayList(messages.size());
        Map messageMap = new HashMap(messages.size());
        Iterator iterator = messages.iterator();

        while (iterator.hasNext()) {
            ChatMessage message = (ChatMessage) iterator.next();
            keys.add(message.getImagePath());
            messageMap.put(message.getImagePath(), message);
        }

        this.sendGroupedMessages(messageMap, keys, -1);
    }

    /**
     * The target uin is read now, and the reply goes to whichever user listener is registered for
     * that uin when the reply arrives.
     */
    private Request buildRoomRequest(final ChatMessage message) {
        final long uin = message.getUin();
        return new DanmuListRequest(message, new Request.Listener() {
            @Override
            public void onReply(Reply reply) {
                if (reply.getError() == null) {
                    MessageStore store = MessageStore.getInstance();
                    // On success the stored message gets state 0, and a server copy in extra takes
                    // the local id and replaces it.
                    store.updateChatMessageState(((ChatMessage) reply.getPayload()).getId(), 0);
                    if (reply.getExtra() != null) {
                        ChatMessage newMsg = (ChatMessage) reply.getExtra();
                        newMsg.setId(((ChatMessage) reply.getPayload()).getId());
                        store.replaceRoomMessage(newMsg);
                    }
                } else {
                    MessageStore store = MessageStore.getInstance();
                    // On failure the stored message gets state 2, and a kicked user's error is
                    // rewritten as ConfigError 1001.
                    store.updateChatMessageState(((ChatMessage) reply.getPayload()).getId(), 2);
                    if (kicked) {
                        reply.setError(new ConfigError(1001));
                    }
                }

                ChatListener listener = (ChatListener) userListeners.get(uin);
                if (listener != null) {
                    listener.onChatResponse(reply);
                }
            }
        });
    }

    /**
     * Uses the same slot arithmetic as scheduleChannelRequest with a 500 ms gap: with an old slot,
     * calls at 1000 and 1200 get delays of 0 and 300 ms.
     */
    private void scheduleRoomRequest(Request request) {
        Message m = handler.obtainMessage(MSG_SEND_MESSAGE, request);
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - nextSendTime < ROOM_SEND_DELAY) {
            nextSendTime += ROOM_SEND_DELAY;
        } else {
            nextSendTime = currentTime;
        }

        handler.sendMessageDelayed(m, nextSendTime - currentTime);
    }

    public void putNickname(long uin, String nick) {
        nicknames.put(uin, nick);
    }

    public String removeNickname(long uin) {
        return (String) nicknames.remove(uin);
    }

    public int getUnreadCount(int type) {
        return MessageStore.getInstance().getUnreadCount(type);
    }

    /**
     * A type that has no stored value reads as 0.
     */
    public int getSessionValue(int type) {
        Integer value = (Integer) sessionValues.get(type);
        return value != null ? value : 0;
    }

    /**
     * The value comes first and the type key second.
     */
    public void putSessionValue(int value, int type) {
        sessionValues.put(type, value);
    }

    /**
     * Starts the repeating channel sync only when none is pending and channels are known; the
     * first sync runs at once, and each sync schedules the next.
     */
    public void scheduleSyncChannelInfo() {
        if (!handler.hasMessages(MSG_SYNC_CHANNEL_INFO) && channelInfos.size() > 0) {
            scheduleChannelSync(0);
        }
    }

    /**
     * Removing the pending sync also ends the cycle, because a sync schedules the next one only
     * when it runs.
     */
    public void cancelSyncChannelInfo() {
        Logger.info("ChatMessageCenter", "cancelScheduleSyncChannelInfo");
        handler.removeMessages(MSG_SYNC_CHANNEL_INFO);
    }

    /**
     * Sends the ids of all known channels for verification, with canRequest() taken as it is at
     * this moment.
     */
    private void verifyUser() {
        requestQueue.enqueue(new ConfigRequest(channelInfos.keySet(), new Request.Listener() {
            @Override
            public void onReply(Reply reply) {
                if (reply.getError() == null) {
                    Logger.info("ChatMessageCenter", "verify user response");
                    // On success the heartbeat is scheduled, and offline messages are fetched
                    // through the handler for a logged-in user who is not kicked.
                    scheduleHeartbeat(TimeRequest.elapsedSince(SystemClock.elapsedRealtime()));
                    if (LoginDataUtility.isLoggedIn(xxApplication.appContext) && !kicked) {
                        Logger.info("ChatMessageCenter", "get offLineChat");
                        handler.sendEmptyMessage(MSG_SYNC_OFFLINE);
                    }

                    AppUtils.reportConnectResult(xxApplication.appContext, connection.getCurrentAddress(), 0);
                } else {
                    ErrorResult error = reply.getError();
                    // Only a ConfigError with code 1001 marks the user as kicked, which blocks
                    // later sends until stop().
                    if (error instanceof ConfigError && error.getCode() == 1001) {
                        kicked = true;
                    }

                    Logger.info("ChatMessageCenter", "verify user error->" + error.getCode());
                    // Error codes map to report codes: -1 gives -10005, 1001 gives -10002, 1002
                    // gives -10003, 1999 gives -10001 and any other code gives -10004. The initial
                    // value is always overwritten by the switch.
                    int result = -10005;

                    switch (error.getCode()) {
                        case -1:
                             result = -10005;
                            break;
                        case 1001:
                            result = -10002;
                            break;
                        case 1002:
                            result = -10003;
                            break;
                        case 1999:
                            result = -10001;
                            break;
                        default:
                            result = -10004;
                            break;
                    }

                    AppUtils.reportConnectResult(xxApplication.appContext, connection.getCurrentAddress(), result);

                }
            }
        }, canRequest()));
    }

    /**
     * Removing any pending heartbeat first keeps at most one scheduled, so the newest delay wins.
     */
    private void scheduleHeartbeat(long delay) {
        if (handler.hasMessages(MSG_HEARTBEAT)) {
            handler.removeMessages(MSG_HEARTBEAT);
        }

        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, delay);
    }

    /**
     * Unlike scheduleHeartbeat, this does not remove a pending sync; scheduleSyncChannelInfo
     * checks for one before calling it.
     */
    private void scheduleChannelSync(long delay) {
        handler.sendEmptyMessageDelayed(MSG_SYNC_CHANNEL_INFO, delay);
    }

    private void pingServer() {
        Request request = new TimeRequest(new Request.Listener() {
            @Override
            public void onReply(Reply reply) {
                if (reply.getError() == null) {
                    Long interval = (Long) reply.getPayload();
                    // The reply carries the next ping interval in seconds, so an interval of 30
                    // schedules the next ping in 30000 ms.
                    scheduleHeartbeat(interval * 1000);
                    pingFailCount = 0;
                    Logger.info("ChatMessageCenter", "ping request response->" + interval);
                } else {
                    if (!paused) {
                        // While not paused, the first three consecutive failures each retry after
                        // 10 s; the fourth makes the count 4, which is above 3, so the connection
                        // reconnects instead.
                        ++pingFailCount;
                        if (pingFailCount > 3) {
                            connection.reconnect();
                        } else {
                            scheduleHeartbeat(10000);
                        }

                        Logger.info("ChatMessageCenter", "ping request network error->" + reply.getError().getCode());
                    }
                }

            }
        }, canRequest());
        requestQueue.enqueue(request);
    }

    /**
     * Refreshes the status of known channels only: a session in the reply whose id is not in
     * channelInfos is not added. Every global listener then gets the full list, and each returned
     * session goes to the callback stored under its id.
     */
    public void syncChannelInfo() {
        Request request = new ListRequest(new Request.Listener() {
            @Override
            public void onReply(Reply reply) {
                if (reply.getError() == null) {
                    List infos = (List) reply.getPayload();
                    Iterator globalListener = infos.iterator();
                    while (globalListener.hasNext()) {
                        ChatSession session = (ChatSession) globalListener.next();
                        ChatSession oldSession = (ChatSession) channelInfos.get(session.getId());
                        if (oldSession != null) {
                            oldSession.setStatus(session.getStatus());
                        }
                    }

                    // The loop body is empty; its update clause calls onChannelsChanged on each
                    // global listener with a fresh copy of the list.
                    for (globalListener = globalListeners.iterator(); globalListener.hasNext(); ((ChannelCallback) globalListener.next()).onChannelsChanged(getChannelInfoList()));

                    globalListener = infos.iterator();

                    while (globalListener.hasNext()) {
                        ChatSession channel = (ChatSession) globalListener.next();
                        // Looks up the callback by session id in the same map that
                        // registerTypeCallback fills by type.
                        ChannelCallback callback = (ChannelCallback) typeCallbacks.get(channel.getId());
                        if (callback != null) {
                            callback.onSessionUpdated(channel);
                        }
                    }
                }

            }
        }, channelInfos.keySet(), canRequest());
        requestQueue.enqueue(request);

    }

    /**
     * Returns a new list, so callers can change it without touching channelInfos; its order
     * follows first insertion.
     */
    public List getChannelInfoList() {
        List infoList = new ArrayList();
        infoList.addAll(channelInfos.values());

        return infoList;
    }

    /**
     * Requests may go out only when the user is not kicked and is logged in.
     */
    private boolean canRequest() {
        return !kicked && LoginDataUtility.isLoggedIn(null);
    }

    /**
     * Loads offline messages on the dispatcher and, once they are loaded, tells every room
     * listener that chat has started.
     */
    private void fetchOfflineMessages() {
        postTask(new LoadDanmuListTask(new LoadDanmuListTask.LoadDanmuListCallback() {
            @Override
            public void onLoaded() {
                Set listeners = ChatMessageCenter.this.roomListeners;
                Iterator iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    ChatListener listener = (ChatListener) iterator.next();
                    listener.onChatStart();
                }
            }
        }));
    }

    /**
     * Push type 5 carries one chat message and type 6 carries counts per channel; any other type
     * is dropped.
     */
    private void handlePushEvent(PushEvent event) {
        if (event.getType() == 5) {
            handleChatMessage(event.getChatMessage());
        } else if (event.getType() == 6) {
            handleChannelMessages(event.getChannelMessages());
        }

    }

    /**
     * Invalid messages are dropped. The user's own echoed message only updates the stored state
     * and goes to the main thread for the type callback. System-account messages are handled only
     * while a user is logged in. Any other message stores the sender and the message, then
     * notifies listeners on the calling thread.
     */
    private void handleChatMessage(com.proto.model.message.Message chatMsg) {
        final ChatMessage message = ChatMessage.fromProto(chatMsg);
        if (message.isValid()) {
            boolean isOwnMessage = message.getUin() == LoginDataUtility.getUin();
            if (isOwnMessage) {
                MessageStore.getInstance().updateChannelMessageState(message.getId(), message.getState());
                this.handler.obtainMessage(MSG_OWN_MESSAGE, message).sendToTarget();
            } else if (ChatMessage.isSystemAccount(message.getUin())) {
                if (LoginDataUtility.isLoggedIn(null)) {
                    this.handleSystemMessage(message);
                }
            } else {
                MessageStore store = MessageStore.getInstance();
                store.replaceUser(message.getContact());
                store.insertChannelMessage(message);
                this.notifyTypeListeners(message);
            }

        }
    }

    /**
     * Counts are written to the store on the calling thread, while the onChannelSynced calls for
     * each type happen later on the main thread through MSG_CHANNEL_SYNC.
     */
    private void handleChannelMessages(ChannelMessages channelMessages) {
        List messages = channelMessages.getMessagesList();
        MessageStore store = MessageStore.getInstance();
        Iterator iterator = messages.iterator();

        while (iterator.hasNext()) {
            com.proto.model.message.Message chatMsg = (com.proto.model.message.Message) iterator.next();
            store.updateChannelState(chatMsg.getChannelType(), chatMsg.getCount());
        }

        this.handler.obtainMessage(MSG_CHANNEL_SYNC, messages).sendToTarget();
    }

    private void handleRoomMessage(RoomPush push) {
        // Only room pushes of type 5 are handled.
        if (push.getType() == 5) {
            final ChatMessage message = ChatMessage.fromProto(push.getChatMessage());
            if (message.isValid()) {
                final long uin = message.getUin();
                if (ChatMessage.isSystemAccount(uin)) {
                    this.handleSystemMessage(message);
                } else {
                    final MessageStore store = MessageStore.getInstance();
                    boolean isFriend = store.hasUser(uin);
                    // A sender who is not a known user and has no earlier messages is looked up in
                    // the background. Whether or not a contact is found, a chat list entry is
                    // added with one less unread than the message carries (3 becomes 2), and then
                    // room listeners refresh.
                    if (!isFriend && !store.hasChatMessages(uin)) {
                        this.postTask(new LoadItemTask(uin, new LoadItemTask.LoadItemCallback() {
                            @Override
                            public void onLoaded(RecentContact contact) {
                                MessageStore messageStore = MessageStore.getInstance();
                                messageStore.replaceUser(contact);
                                messageStore.insertChatListEntry(message, message.getUnread() - 1);
                                ChatMessageCenter.getInstance().onRoomSync();
                            }

                            @Override
                            public void onEmpty() {
                                MessageStore messageStore = MessageStore.getInstance();
                                messageStore.replaceUser(message.getContact());
                                messageStore.insertChatListEntry(message, message.getUnread() - 1);
                                ChatMessageCenter.getInstance().onRoomSync();
                            }
                        }));
                    } else if (isFriend) {
                        if (!store.hasChatTarget(uin)) {
                            store.insertChatListEntry(message, message.getUnread() - 1);
                            message.setConversation(store.getConversation(uin));
                        }

                        this.notifyUserListeners(message);
                    }

                    // Every handled non-system message is stored here, before the background
                    // lookup above has finished.
                    store.insertChatMessage(message);
                }
            }
        }
    }

    private void handleSystemMessage(ChatMessage message) {
        // system messages are all filed under the fixed account 995925
        message.setUin(ChatMessage.SYSTEM_ACCOUNT);
        MessageStore store = MessageStore.getInstance();
        // A message id of 0 skips the duplicate check, so such messages are always inserted;
        // otherwise a message already stored for that id, type and account is ignored.
        boolean isExisted = message.getMsgId() != 0 && store.hasAdminMessage(message.getMsgId(), message.getChannelType(), message.getUin());
        if (!isExisted) {
            store.insertAdminMessage(message);
            if (message.getUin() == ChatMessage.SYSTEM_ACCOUNT) {
                // The chat list entry for the system account is created only once, with no unread
                // count.
                if (!store.hasChatTarget(ChatMessage.SYSTEM_ACCOUNT)) {
                    store.insertChatListEntry(message, 0);
                }

                this.notifyUserListeners(message);
            }
        }
    }

    /**
     * Only type 6 pushes with result 0 are counted. Each tool with a positive count adds its
     * ability flag by bitwise OR, so two such tools give the union of their flags. The abilities
     * and the event are applied only when the combined flags are above zero.
     */
    private void handleToolPush(ToolPush push) {
        if (push.getType() == 6 && push.getResult() == 0) {
            List items = push.getToolList().getItemsList();
            int flags = 0;
            Iterator iterator = items.iterator();

            while (iterator.hasNext()) {
                ToolItem item = (ToolItem) iterator.next();
                if (item.getCount() > 0) {
                    flags |= ToolAbilities.toAbilityFlag(item.getToolId());
                }
            }

            if (flags > 0) {
                ToolAbilities.addAbilities(flags);
                MessageCenter.getInstance().dispatchEvent(1019, new Object[0]);
            }
        }
    }

    /**
     * Uploads every image path in keys, then walks the keys in order. A path with no upload item
     * fails its message's request without sending it. Status 1 sends the copy, which carries the
     * image size and URL, at once; any other status goes through sendWithVerification first. A
     * type above 0 chooses the channel path with that type, and anything else chooses the room
     * path.
     */
    public void sendGroupedMessages(final Map messageMap, final List keys, final int type) {
        postTask(new UploadImagesTask(keys, new UploadImagesTask.UploadImagesCallback() {
            @Override
            public void onUploaded(Map imageMap) {
                for (int i = 0; i < keys.size(); ++i) {
                    String key = (String) keys.get(i);
                    UploadImagesTask.ImageItem imageItem = (UploadImagesTask.ImageItem) imageMap.get(key);
                    final ChatMessage message = (ChatMessage) messageMap.get(key);
                    if (imageItem == null) {
                        if (type > 0) {
                            buildChannelRequest(message, type).fail();
                        } else {
                            buildRoomRequest(message).fail();
                        }
                    } else {
                        UploadResult result = imageItem.getResult();
                        // The original message is left unchanged; only the copy gets the image
                        // fields and is sent.
                        ChatMessage newMsg = message.copy();
                        newMsg.setImageWidth(imageItem.getWidth());
                        newMsg.setImageHeight(imageItem.getHeight());
                        newMsg.setImageUrl(imageItem.getResult().getUrl());
                        if (result.getStatus() == 1) {
                            Request request;
                            if (type > 0) {
                                request = buildChannelRequest(newMsg, type);
                                scheduleChannelRequest(request);
                            } else {
                                request = buildRoomRequest(newMsg);
                                scheduleRoomRequest(request);
                            }
                        } else {
                            sendWithVerification(imageItem, newMsg, type);
                        }
                    }
                }

            }
        }));
    }

    /**
     * Runs UploadTask on the item. On success the send is scheduled with the usual spacing; on
     * failure the request for the message is failed. Progress is ignored.
     */
    private void sendWithVerification(final UploadImagesTask.ImageItem imageItem, final ChatMessage message, final int type) {
        this.postTask(new UploadTask(imageItem, new UploadTask.UploadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess() {
                if (type > 0) {
                    Request channelRequest = buildChannelRequest(message, type);
                    scheduleChannelRequest(channelRequest);
                } else {
                    Request roomRequest = buildRoomRequest(message);
                    scheduleRoomRequest(roomRequest);
                }

            }

            @Override
            public void onFailure() {
                if (type > 0) {
                    buildChannelRequest(message, type).fail();
                } else {
                    buildRoomRequest(message).fail();
                }

            }
        }));
    }

    /**
     * Routes server pushes by header command: 1607 to push events, 1608 to room pushes and 1614 to
     * tool pushes; any other command is ignored.
     */
    class PacketDispatcher implements PacketListener {
        PacketDispatcher() {
        }

        @Override
        public void onPacket(ChatProtos.Packet packet) {
            try {
                switch (packet.getHeader().getCommand()) {
                    case 1607:
                        PushEvent pushEvent = PushEvent.parseFrom(packet.getBody());
                        ChatMessageCenter.this.handlePushEvent(pushEvent);
                        break;
                    case 1608:
                        RoomPush roomPush = RoomPush.parseFrom(packet.getBody());
                        ChatMessageCenter.this.handleRoomMessage(roomPush);
                        break;
                    case 1614:
                        ToolPush toolPush = ToolPush.parseFrom(packet.getBody());
                        ChatMessageCenter.this.handleToolPush(toolPush);
                        break;
                    default:
                        break;
                }
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                // A body that fails to parse is printed and dropped, and later packets are still
                // handled.
                e.printStackTrace();
            }

        }
    }

    class ConnectionListener implements TcpConnection.Listener {
        ConnectionListener() {
        }

        @Override
        public void onConnected() {
            Logger.info("ChatMessageCenter", "Net work connect success!");
            // The queue must be attached before verifyUser, which enqueues the first request on
            // this connection.
            ChatMessageCenter.this.requestQueue.attach(ChatMessageCenter.this.connection);
            ChatMessageCenter.this.verifyUser();
        }

        @Override
        public void onConnectFailed() {
            Logger.info("ChatMessageCenter", "Net work connect fail!");
            // A failed connect drops pending requests and all scheduled handler work, including
            // heartbeats and channel syncs, so nothing keeps firing without a link.
            ChatMessageCenter.this.requestQueue.destroy();
            ChatMessageCenter.this.handler.removeCallbacksAndMessages(null);
        }
    }

    class ChatHandler implements Handler.Callback {
        ChatHandler() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            List channelMessages;
            Iterator iterator;
            switch (msg.what) {
                case MSG_HEARTBEAT:
                    ChatMessageCenter.this.pingServer();
                    break;
                case MSG_SYNC_CHANNEL_INFO:
                    ChatMessageCenter.this.syncChannelInfo();
                    // Each sync schedules the next one after ListRequest's cache duration, so the
                    // cycle continues until its message is removed.
                    ChatMessageCenter.this.scheduleChannelSync(ListRequest.getCacheDuration());
                    break;
                case MSG_SYNC_OFFLINE:
                    ChatMessageCenter.this.fetchOfflineMessages();
                    break;
                case MSG_SEND_MESSAGE:
                    Request req = (Request) msg.obj;
                    // The kicked check happens when the delayed send fires, so a request scheduled
                    // before a kick still fails.
                    if (ChatMessageCenter.this.kicked) {
                        req.fail();
                    } else {
                        ChatMessageCenter.this.requestQueue.enqueue(req);
                    }
                    break;
                case MSG_CHANNEL_SYNC:
                    channelMessages = (List) msg.obj;
                    iterator = channelMessages.iterator();
                    while (iterator.hasNext()) {
                        com.proto.model.message.Message chatMsg = (com.proto.model.message.Message) iterator.next();
                        ChannelCallback cb = (ChannelCallback) ChatMessageCenter.this.typeCallbacks.get(chatMsg.getChannelType());
                        if (cb != null) {
                            cb.onChannelSynced(chatMsg.getCount());
                        }
                    }
                    break;
                case MSG_OWN_MESSAGE:
                    ChatMessage ownMessage = (ChatMessage) msg.obj;
                    ChannelCallback callback = (ChannelCallback) ChatMessageCenter.this.typeCallbacks.get(ownMessage.getChannelType());
                    if (callback != null) {
                        callback.onMessageUpdated(ownMessage);
                    }
                    break;
                default:
                    break;
            }

            // Always returns true, marking every message as handled.
            return true;
        }
    }
}
