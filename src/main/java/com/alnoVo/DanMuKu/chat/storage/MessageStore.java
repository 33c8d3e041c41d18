package com.alnoVo.DanMuKu.chat.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.alnoVo.Model.UserInfo;
import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.View.xxApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息存储类
 */
public class MessageStore {

    /**
     * User profiles and channel messages live in this database. It is opened once and is not
     * reopened by reload().
     */
    private UserDbHelper userHelper;
    /**
     * Per-account database for chat_list, chat_message and admin_message. It is rebuilt by init()
     * on each reload().
     */
    private ChatDbHelper chatHelper;
    /**
     * Guards only getChatList and upsertChatListEntry. The synchronized user-table writers lock on
     * this instance, which is a different monitor.
     */
    private Object lock = new Object();
    private Map<Integer, Integer> unreadCounts = new ConcurrentHashMap<Integer, Integer>();

    /**
     * The holder class is initialized on the first call, so the store and its databases are not
     * created until first use. Class loading makes that creation happen once.
     */
    public static MessageStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MessageStore() {
        userHelper = new UserDbHelper(xxApplication.context);
        init();
    }

    /**
     * Picks the chat database for the current login state. Logged out, it uses uin 0.
     */
    private void init() {
        if (LoginDataUtility.isLoggedIn(xxApplication.context)) {
            chatHelper = new ChatDbHelper(xxApplication.context, LoginDataUtility.getUin());
            // Opening the database here makes the helper create or upgrade the schema now. That
            // happens before the migration check below reads from it.
            chatHelper.getWritableDatabase();
        } else {
            chatHelper = new ChatDbHelper(xxApplication.context, 0L);
        }
        // Copy users handed over by the chat database into the user database, plus the logged-in user
        if (chatHelper.hasUsersToMigrate()) {
            // The logged-in user is appended to this list, so the list must accept additions.
            List userList = chatHelper.getUsersToMigrate();
            UserInfo userInfo = LoginDataUtility.getUserInfo();
            // With no stored profile, only the users handed over by the chat database are copied.
            if (userInfo != null) {
                RecentContact uinfo = new RecentContact();
                uinfo.setUin(LoginDataUtility.getUin().longValue());
                uinfo.setHeadUrl(userInfo.getsHeadImg());
                uinfo.setNickName(userInfo.getNickname());
                uinfo.setUserName(userInfo.getUsername());
                userList.add(uinfo);
            }
            insertUsers(userList);
        }
    }

    /**
     * A timestamp of zero or below returns every conversation. A positive value returns only rows
     * with an earlier timestamp, which pages backwards. Each item gets its last message, unread
     * count and profile filled in.
     */
    public List getChatList(int timestamp) {
        String[] selectionArgs = null;
        List itemList = new ArrayList();
        synchronized (lock) {
            SQLiteDatabase database = chatHelper.getWritableDatabase();
            SQLiteDatabase reader = userHelper.getWritableDatabase();
            // Bound only when timestamp is positive. The reassignment of timestamp inside the loop
            // below comes after this and does not change the query.
            String[] args = {String.valueOf(timestamp)};
            String sql = timestamp <= 0 ? "select * from chat_list order by timestamp DESC" : "select * from chat_list where timestamp<? order by timestamp DESC";
            if (timestamp > 0) {
                selectionArgs = args;
            }
            Cursor cursor = database.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                ChatListItem chatListItem = new ChatListItem();
                chatListItem.setTimestamp(cursor.getInt(cursor.getColumnIndex("timestamp")));
                chatListItem.setTargetId(cursor.getLong(cursor.getColumnIndex("target_id")));
                itemList.add(chatListItem);
            }
            cursor.close();
            for (ChatListItem tmpItem : (List<ChatListItem>)itemList) {
                long targetId = tmpItem.getTargetId();
                // The chat_list timestamp, the time of the last message read. Messages after it are
                // the ones counted below.
                int lastReadTime = tmpItem.getTimestamp();
                ChatMessage message = new ChatMessage();
                tmpItem.setLastMessage(message);
                // Target 995925 takes its messages from admin_message, keyed by admin_id. All
                // other targets use chat_message.
                if (targetId != ChatMessage.SYSTEM_ACCOUNT) {
                    Cursor msgCursor = database.rawQuery("select * from chat_message where target_id=? and timestamp>=? " +
                            "order by timestamp DESC", new String[]{String.valueOf(targetId), String.valueOf(lastReadTime)});
                    if (msgCursor.moveToFirst()) {
                        message.setMessage(msgCursor.getString(msgCursor.getColumnIndex("message")));
                        message.setMessageType(msgCursor.getInt(msgCursor.getColumnIndex("message_type")));
                        message.setIsSend(msgCursor.getInt(msgCursor.getColumnIndex("is_send")));
                        timestamp = msgCursor.getInt(msgCursor.getColumnIndex("timestamp"));
                        message.setTimestamp(timestamp);
                        // The newest message is no later than the stored list time, so nothing is
                        // unread. Otherwise the count is every row after that time. Example:
                        // list time 100 and messages at 100, 120 and 130 give unread 2, and the
                        // item time moves to 130.
                        if (lastReadTime == timestamp) {
                            tmpItem.setUnreadCount(0);
                        } else {
                            tmpItem.setUnreadCount((int) DatabaseUtils.queryNumEntries(database, "chat_message",
                                    "target_id=? and timestamp>?", new String[]{String.valueOf(targetId), String.valueOf(lastReadTime)}));
                            tmpItem.setTimestamp(timestamp);
                        }
                    }
                    msgCursor.close();
                } else {
                    Cursor msgCursor = database.rawQuery("select * from admin_message where admin_id=? and timestamp>=? " +
                            "order by timestamp DESC", new String[]{String.valueOf(targetId), String.valueOf(lastReadTime)});
                    if (msgCursor.moveToFirst()) {
                        message.setMessage(msgCursor.getString(msgCursor.getColumnIndex("message")));
                        message.setMessageType(msgCursor.getInt(msgCursor.getColumnIndex("message_type")));
                        timestamp = msgCursor.getInt(msgCursor.getColumnIndex("timestamp"));
                        message.setTimestamp(timestamp);
                        if (lastReadTime == timestamp) {
                            tmpItem.setUnreadCount(0);
                        } else {
                            tmpItem.setUnreadCount((int) DatabaseUtils.queryNumEntries(database, "admin_message",
                                    "admin_id=? and timestamp>?", new String[]{String.valueOf(targetId), String.valueOf(lastReadTime)}));
                            tmpItem.setTimestamp(timestamp);
                        }
                    }
                    msgCursor.close();
                }
                // Profiles come from the user database. A target with no user_info row keeps an
                // unset nickname and head URL.
                Cursor uinCursor = reader.rawQuery("select * from user_info where uin=" + targetId, null);
                if (uinCursor.moveToFirst()) {
                    tmpItem.setNickName(uinCursor.getString(uinCursor.getColumnIndex("nick_name")));
                    tmpItem.setHeadUrl(uinCursor.getString(uinCursor.getColumnIndex("head_url")));
                }
                uinCursor.close();
            }
            // The item timestamps were changed inside the loop, so the DESC order from the query
            // may no longer hold. This sort puts the items in the reverse of ChatListItem's
            // natural order.
            Collections.sort(itemList, Collections.reverseOrder());
        }

        return itemList;
    }

    /**
     * Matches on target_id only, so group rows keyed by group_id are not found here.
     */
    public boolean hasChatTarget(long targetId) {
        boolean valid = false;
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select _id from chat_list where target_id=" + targetId, null);
        if (cursor.getCount() > 0) {
            valid = true;
        }
        cursor.close();
        return valid;
    }

    public void updateChatListTimestamp(ChatMessage message) {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("timestamp", message.getTimestamp());
        // Group messages update every list row with their group_id. Direct messages update rows by
        // target_id.
        if (message.isGroup()) {
            database.update("chat_list", cv, "group_id=" + message.getGroupId(), null);
        } else {
            database.update("chat_list", cv, "target_id=" + message.getTargetId(), null);
        }
    }

    /**
     * The stored timestamp is the one given, not the message's.
     */
    public void insertChatListEntry(ChatMessage message, int timestamp) {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("group_id", message.getGroupId());
        cv.put("timestamp", timestamp);
        cv.put("target_id", message.getTargetId());
        database.insert("chat_list", null, cv);
    }

    /**
     * Gives a chat_list row to every target that has messages but no list entry. The new row has
     * timestamp 0, so hasUnreadMessages treats all of that target's messages as unread.
     */
    public void addMissingChatEntries() {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select distinct target_id from chat_message where target_id not in" +
                " (select distinct target_id from chat_list)", null);
        long[] missing = new long[cursor.getCount()];
        int pos = 0;
        while (cursor.moveToNext()) {
            missing[pos] = cursor.getLong(0);
            pos++;
        }
        cursor.close();
        // All inserts share one transaction. Any exception is swallowed and rolls the whole batch
        // back, and it is not rethrown.
        if (missing.length > 0) {
            database.beginTransaction();
            try {
                for (int i = 0; i < missing.length; i++) {
                    ContentValues cv = new ContentValues();
                    cv.put("target_id", missing[i]);
                    cv.put("timestamp", 0);
                    cv.put("group_id", 0);
                    database.insert("chat_list", null, cv);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Sets the target's chat_list timestamp to its newest message time, inserting the row if it is
     * missing.
     */
    public void upsertChatListEntry(long targetId) {
        int lastTimestamp;
        synchronized (lock) {
            SQLiteDatabase database = chatHelper.getWritableDatabase();
            if (targetId == ChatMessage.SYSTEM_ACCOUNT) {
                Cursor msgCursor = database.rawQuery("select timestamp from admin_message where " +
                        "admin_id=? order by timestamp DESC limit 1", new String[]{String.valueOf(targetId)});
                // The target must already have at least one message. On an empty result, getInt(0)
                // throws because the cursor has no row.
                msgCursor.moveToFirst();
                lastTimestamp = msgCursor.getInt(0);
                msgCursor.close();
            } else {
                Cursor msgCursor = database.rawQuery("select timestamp from chat_message where " +
                        "target_id=? order by timestamp DESC limit 1", new String[]{String.valueOf(targetId)});
                msgCursor.moveToFirst();
                lastTimestamp = msgCursor.getInt(0);
                msgCursor.close();
            }
            boolean exists = false;
            Cursor queryCursor = database.rawQuery("select timestamp from chat_list where target_id=" + targetId, null);
            if (queryCursor.getCount() > 0) {
                exists = true;
            }
            queryCursor.close();
            if (exists) {
                ContentValues cv = new ContentValues();
                cv.put("timestamp", lastTimestamp);
                database.update("chat_list", cv, "target_id=?", new String[]{String.valueOf(targetId)});
            } else {
                ContentValues cv = new ContentValues();
                cv.put("target_id", targetId);
                cv.put("timestamp", lastTimestamp);
                cv.put("group_id", 0);
                database.insert("chat_list", null, cv);
            }
        }
    }

    /**
     * The user must exist, so check with hasUser first. With no row, reading the empty cursor
     * throws.
     */
    public RecentContact getUserInfo(long targetId) {
        RecentContact userInfo = new RecentContact();
        SQLiteDatabase database = userHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from user_info where uin=" + targetId, null);
        cursor.moveToFirst();
        userInfo.setHeadUrl(cursor.getString(cursor.getColumnIndex("head_url")));
        userInfo.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
        userInfo.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
        userInfo.setUin(targetId);
        cursor.close();
        return userInfo;
    }

    public Set getAllUserIds() {
        SQLiteDatabase database = userHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select distinct uin from user_info", null);
        Set idSet = new HashSet(cursor.getCount());
        while (cursor.moveToNext()) {
            idSet.add(cursor.getLong(0));
        }
        cursor.close();
        return idSet;
    }

    /**
     * Plain insert. Whether a second row for the same uin is added depends on the user_info
     * schema.
     */
    public synchronized void insertUser(RecentContact info) {
        SQLiteDatabase database = userHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("head_url", info.getHeadUrl());
        cv.put("nick_name", info.getNickName());
        cv.put("user_name", info.getUserName());
        cv.put("uin", info.getUin());
        database.insert("user_info", null, cv);
    }

    /**
     * One transaction for the whole list. insert() reports a failed row by returning -1 rather
     * than throwing, so such a row is skipped and the rest still commit. An exception rolls
     * everything back silently.
     */
    public synchronized void insertUsers(List userList) {
        SQLiteDatabase database = userHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (RecentContact recentContact : (List<RecentContact>)userList) {
                ContentValues cv = new ContentValues();
                cv.put("head_url", recentContact.getHeadUrl());
                cv.put("nick_name", recentContact.getNickName());
                cv.put("user_name", recentContact.getUserName());
                cv.put("uin", recentContact.getUin());
                database.insert("user_info", null, cv);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
        }
    }

    public boolean hasUser(long targetId) {
        boolean valid = false;
        SQLiteDatabase database = userHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from user_info where uin=" + targetId, null);
        if (cursor.getCount() > 0) {
            valid = true;
        }
        cursor.close();
        return valid;
    }

    /**
     * Only touches an existing row. An unknown uin updates nothing and nothing is inserted.
     */
    public synchronized void updateUser(RecentContact info) {
        SQLiteDatabase database = userHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("head_url", info.getHeadUrl());
        cv.put("nick_name", info.getNickName());
        cv.put("user_name", info.getUserName());
        database.update("user_info", cv, "uin=" + info.getUin(), null);
    }

    /**
     * CONFLICT_REPLACE deletes the conflicting row and inserts this one only when a constraint in
     * user_info is violated. Without such a conflict it behaves like insertUser.
     */
    public synchronized void replaceUser(RecentContact info) {
        SQLiteDatabase database = userHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("head_url", info.getHeadUrl());
        cv.put("nick_name", info.getNickName());
        cv.put("user_name", info.getUserName());
        cv.put("uin", info.getUin());
        database.insertWithOnConflict("user_info", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns up to limit messages for the target, oldest first. A positive before time restricts
     * the result to messages before it, for loading older pages.
     */
    public List getChatMessages(long targetId, int before, int limit) {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        String sql;
        String[] selectionArgs;
        if (before > 0) {
            sql = "select * from chat_message where target_id=? and timestamp<? " +
                    "order by timestamp DESC limit ?";
            selectionArgs = new String[]{String.valueOf(targetId), String.valueOf(before),
                    String.valueOf(limit)};
        } else {
            sql = "select * from chat_message where target_id=? order by timestamp DESC limit ?";
            selectionArgs = new String[]{String.valueOf(targetId), String.valueOf(limit)};
        }
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        List messageList = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            ChatMessage message = new ChatMessage();
            message.setMessageExtra(cursor.getBlob(cursor.getColumnIndex("message_extra")));
            message.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
            message.setIsSend(cursor.getInt(cursor.getColumnIndex("is_send")));
            message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
            message.setExpression(cursor.getInt(cursor.getColumnIndex("expression")));
            message.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            message.setMessageType(cursor.getInt(cursor.getColumnIndex("message_type")));
            message.setTargetId(cursor.getLong(cursor.getColumnIndex("target_id")));
            message.setTimestamp(cursor.getInt(cursor.getColumnIndex("timestamp")));
            message.setMessageState(cursor.getInt(cursor.getColumnIndex("message_state")));
            message.setImageWidth(cursor.getInt(cursor.getColumnIndex("image_width")));
            message.setImageHeight(cursor.getInt(cursor.getColumnIndex("image_height")));
            messageList.add(message);
        }
        cursor.close();
        // The query takes the newest rows first so that limit keeps the most recent ones.
        // Reversing gives display order. Example: limit 20 on 50 messages returns messages 31 to
        // 50, oldest first.
        Collections.reverse(messageList);
        return messageList;
    }

    /**
     * Same transaction rules as insertUsers. The message objects do not receive their row ids
     * here.
     */
    public void insertChatMessages(List messageList) {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (ChatMessage message : (List<ChatMessage>)messageList) {
                ContentValues cv = new ContentValues();
                cv.put("group_id", message.getGroupId());
                cv.put("is_send", message.getIsSend());
                cv.put("message", message.getMessage());
                cv.put("expression", message.getExpression());
                cv.put("message_extra", message.getMessageExtra());
                cv.put("message_type", message.getMessageType());
                cv.put("target_id", message.getTargetId());
                cv.put("timestamp", message.getTimestamp());
                cv.put("message_state", message.getMessageState());
                cv.put("image_width", message.getImageWidth());
                cv.put("image_height", message.getImageHeight());
                database.insert("chat_message", null, cv);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
        }
    }

    public ChatMessage insertChatMessage(ChatMessage message) {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("group_id", message.getGroupId());
        cv.put("is_send", message.getIsSend());
        cv.put("message", message.getMessage());
        cv.put("expression", message.getExpression());
        cv.put("message_extra", message.getMessageExtra());
        cv.put("message_type", message.getMessageType());
        cv.put("target_id", message.getTargetId());
        cv.put("timestamp", message.getTimestamp());
        cv.put("message_state", message.getMessageState());
        cv.put("image_width", message.getImageWidth());
        cv.put("image_height", message.getImageHeight());
        // The id becomes the new row id, or -1 if the insert failed.
        long rowId = database.insert("chat_message", null, cv);
        message.setId(rowId);
        return message;
    }

    public boolean hasChatMessages(long targetId) {
        boolean valid = false;
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select _id from chat_message where target_id=" + targetId, null);
        if (cursor.getCount() > 0) {
            valid = true;
        }
        cursor.close();
        return valid;
    }

    /**
     * id is matched against the row's _id, not against target_id.
     */
    public void updateChatMessageState(long id, int state) {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("message_state", state);
        database.update("chat_message", cv, "_id=" + id, null);
    }

    public void updateChatMessageText(ChatMessage message) {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("message", message.getMessage());
        database.update("chat_message", cv, "_id=" + message.getId(), null);
    }

    public void updateChatMessageTimestamp(ChatMessage message, int timestamp) {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("timestamp", timestamp);
        database.update("chat_message", cv, "_id=" + message.getId(), null);
    }

    /**
     * Stops at the first conversation with a message newer than its list timestamp. Rows with a
     * group_id check chat_message by group. Other rows check chat_message by target and then
     * admin_message by admin_id.
     */
    public boolean hasUnreadMessages() {
        boolean hasUnread = false;
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from chat_list", null);
        while (true) {
            if (!cursor.moveToNext()) break;
            int timestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
            int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
            if (groupId != 0){
                Cursor msgCursor = database.rawQuery("select _id from chat_message where group_id=? and timestamp>?",
                        new String[]{String.valueOf(groupId), String.valueOf(timestamp)});
                int count = msgCursor.getCount();
                msgCursor.close();
                if (count <= 0) continue;
                hasUnread = true;
                break;
            } else {
                long targetId = cursor.getLong(cursor.getColumnIndex("target_id"));
                Cursor msgCursor = database.rawQuery("select _id from chat_message where target_id=? and timestamp>?",
                        new String[]{String.valueOf(targetId), String.valueOf(timestamp)});
                int count = msgCursor.getCount();
                msgCursor.close();
                if (count <= 0) {
                    msgCursor = database.rawQuery("select _id from admin_message where admin_id=?" +
                            " and timestamp>?", new String[]{String.valueOf(targetId), String.valueOf(timestamp)});
                    int cnt = msgCursor.getCount();
                    msgCursor.close();
                    if (cnt <= 0) continue;
                    hasUnread = true;
                    break;
                } else {
                    hasUnread = true;
                    break;
                }
            }
        }
        cursor.close();
        return hasUnread;
    }

    /**
     * Removes the messages and the list entry but leaves admin_message alone. deleteAdminChat
     * clears those rows instead.
     */
    public void deleteChat(long targetId) {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        database.delete("chat_message", "target_id=" + targetId, null);
        database.delete("chat_list", "target_id=" + targetId, null);
    }

    /**
     * Keeps only the newest maxCount messages per target. Example: maxCount 200 and a target with
     * 250 messages removes its 50 oldest. Targets at or under the limit are untouched.
     */
    public void trimChatMessages(int maxCount) {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select target_id from chat_message group by target_id" +
                " having count(target_id)>" + maxCount, null);
        long[] ids = new long[cursor.getCount()];
        int pos = 0;
        while (cursor.moveToNext()) {
            ids[pos] = cursor.getLong(cursor.getColumnIndex("target_id"));
            pos++;
        }
        cursor.close();
        // Every call returns a usable handle, so reading it again here does not change which
        // database is used.
        database = chatHelper.getWritableDatabase();
        for (int i = 0; i < ids.length; i++) {
            database.execSQL("delete from chat_message where target_id=? and _id not in " +
                            "(select _id from chat_message where target_id=? order by timestamp DESC limit ?)",
                    new String[]{String.valueOf(ids[i]), String.valueOf(ids[i]), String.valueOf(maxCount)});
        }
    }

    /**
     * Every chat message in state 1 moves to state 2, across all targets.
     */
    public void markPendingAsFailed() {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("message_state", 2);
        database.update("chat_message", cv, "message_state=?", new String[]{String.valueOf(1)});
    }

    /**
     * Channel messages are stored in the user database, next to user_info, so the sender lookups
     * below use the same handle.
     */
    public List getChannelMessages(int channelId, int limit) {
        SQLiteDatabase database = userHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from channel_message where channel_id=? " +
                "order by timestamp DESC limit ?", new String[]{String.valueOf(channelId), String.valueOf(limit)});
        List messageList = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            ChatMessage message = new ChatMessage();
            message.setChannelId(channelId);
            message.setMessageExtra(cursor.getBlob(cursor.getColumnIndex("message_extra")));
            message.setIsSend(cursor.getInt(cursor.getColumnIndex("is_send")));
            message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
            message.setExpression(cursor.getInt(cursor.getColumnIndex("expression")));
            message.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            message.setMsgId(cursor.getLong(cursor.getColumnIndex("msg_id")));
            message.setMessageType(cursor.getInt(cursor.getColumnIndex("message_type")));
            message.setTargetId(cursor.getLong(cursor.getColumnIndex("target_id")));
            message.setTimestamp(cursor.getInt(cursor.getColumnIndex("timestamp")));
            message.setMessageState(cursor.getInt(cursor.getColumnIndex("message_state")));
            message.setImageWidth(cursor.getInt(cursor.getColumnIndex("image_width")));
            message.setImageHeight(cursor.getInt(cursor.getColumnIndex("image_height")));
            messageList.add(message);
        }
        cursor.close();
        Collections.reverse(messageList);
        // Every message gets a sender carrying its target_id as uin. The profile fields stay unset
        // when no user_info row matches.
        for (ChatMessage message : (List<ChatMessage>)messageList) {
            RecentContact userInfo = new RecentContact();
            userInfo.setUin(message.getTargetId());
            message.setSender(userInfo);
            Cursor userCursor = database.rawQuery("select * from user_info where uin=" + message.getTargetId(), null);
            if (userCursor.moveToFirst()) {
                userInfo.setHeadUrl(userCursor.getString(userCursor.getColumnIndex("head_url")));
                userInfo.setNickName(userCursor.getString(userCursor.getColumnIndex("nick_name")));
                userInfo.setUserName(userCursor.getString(userCursor.getColumnIndex("user_name")));
            }
            userCursor.close();
        }
        return messageList;
    }

    public ChatMessage insertChannelMessage(ChatMessage message) {
        SQLiteDatabase database = userHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("channel_id", message.getChannelId());
        cv.put("is_send", message.getIsSend());
        cv.put("message", message.getMessage());
        cv.put("expression", message.getExpression());
        cv.put("message_extra", message.getMessageExtra());
        cv.put("message_type", message.getMessageType());
        cv.put("target_id", message.getTargetId());
        cv.put("timestamp", message.getTimestamp());
        cv.put("message_state", message.getMessageState());
        cv.put("image_width", message.getImageWidth());
        cv.put("image_height", message.getImageHeight());
        cv.put("msg_id", message.getMsgId());
        // The id becomes the new row id, or -1 if the insert failed.
        long rowId = database.insert("channel_message", null, cv);
        message.setId(rowId);
        return message;
    }

    public void updateChannelMessageText(ChatMessage message) {
        SQLiteDatabase database = userHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("message", message.getMessage());
        database.update("channel_message", cv, "_id=" + message.getId(), null);
    }

    /**
     * id selects the row by _id, and msgId is written as the new msg_id.
     */
    public void updateChannelMsgId(long id, long msgId) {
        SQLiteDatabase database = userHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("msg_id", msgId);
        database.update("channel_message", cv, "_id=" + id, null);
    }

    public void updateChannelMessageTimestamp(ChatMessage message) {
        SQLiteDatabase database = userHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("timestamp", message.getTimestamp());
        database.update("channel_message", cv, "_id=" + message.getId(), null);
    }

    public void updateChannelMessageState(long id, int state) {
        SQLiteDatabase database = userHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("message_state", state);
        database.update("channel_message", cv, "_id=" + id, null);
    }

    /**
     * Returns 0 when the channel has no stored messages.
     */
    public int getLastChannelTimestamp(int channelId) {
        SQLiteDatabase database = userHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select timestamp from channel_message where channel_id=? " +
                "order by timestamp DESC limit 1", new String[]{String.valueOf(channelId)});
        int timestamp = 0;
        if (cursor.moveToFirst()) {
            timestamp = cursor.getInt(0);
        }
        cursor.close();
        return timestamp;
    }

    /**
     * Matches the server-side msg_id, not the local _id.
     */
    public void deleteChannelMessage(long channelId, long msgId) {
        SQLiteDatabase database = userHelper.getWritableDatabase();
        database.delete("channel_message", "channel_id=? and msg_id=?", new String[]{String.valueOf(channelId), String.valueOf(msgId)});
    }

    /**
     * Keeps the newest maxCount messages per channel, in the same way as trimChatMessages.
     */
    public void trimChannelMessages(int maxCount) {
        SQLiteDatabase database = userHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select channel_id from channel_message group by channel_id" +
                " having count(channel_id)>" + maxCount, null);
        int[] ids = new int[cursor.getCount()];
        int pos = 0;
        while (cursor.moveToNext()) {
            ids[pos] = cursor.getInt(0);
            pos++;
        }
        cursor.close();
        for (pos = 0; pos < ids.length; pos++) {
            database.execSQL("delete from channel_message where channel_id=? and _id not in " +
                            "(select _id from channel_message where channel_id=? order by timestamp DESC limit ?)",
                    new String[]{String.valueOf(ids[pos]), String.valueOf(ids[pos]), String.valueOf(maxCount)});
        }
    }

    /**
     * A message counts as present only when admin, channel and message id all match.
     */
    public boolean hasAdminMessage(long messageId, int channelId, long adminId) {
        boolean exist = false;
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from admin_message where admin_id=? and " +
                        "channel_id=? and message_id=?", new String[]{String.valueOf(adminId),
                String.valueOf(channelId), String.valueOf(messageId)});
        if (cursor.getCount() > 0) {
            exist = true;
        }
        cursor.close();
        return exist;
    }

    public void insertAdminMessage(ChatMessage message) {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("admin_id", message.getTargetId());
        cv.put("channel_id", message.getChannelId());
        cv.put("message_id", message.getMessageId());
        cv.put("message", message.getMessage());
        cv.put("expression", message.getExpression());
        cv.put("message_extra", message.getMessageExtra());
        cv.put("message_type", message.getMessageType());
        cv.put("timestamp", message.getTimestamp());
        cv.put("image_width", message.getImageWidth());
        cv.put("image_height", message.getImageHeight());
        database.insert("admin_message", null, cv);
    }

    /**
     * Same transaction rules as insertUsers. The sender's target id is stored as admin_id.
     */
    public void insertAdminMessages(List messageList) {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (ChatMessage message : (List<ChatMessage>)messageList) {
                ContentValues cv = new ContentValues();
                cv.put("message", message.getMessage());
                cv.put("expression", message.getExpression());
                cv.put("message_extra", message.getMessageExtra());
                cv.put("message_type", message.getMessageType());
                cv.put("channel_id", message.getChannelId());
                cv.put("admin_id", message.getTargetId());
                cv.put("message_id", message.getMessageId());
                cv.put("timestamp", message.getTimestamp());
                cv.put("message_state", message.getMessageState());
                cv.put("image_width", message.getImageWidth());
                cv.put("image_height", message.getImageHeight());
                database.insert("admin_message", null, cv);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same paging and ordering as getChatMessages, read from admin_message. admin_id is returned
     * as the target id.
     */
    public List getAdminMessages(long targetId, int before, int limit) {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        String sql;
        String[] selectionArgs;
        if (before > 0) {
            sql = "select * from admin_message where admin_id=? and timestamp<? " +
                    "order by timestamp DESC limit ?";
            selectionArgs = new String[]{String.valueOf(targetId), String.valueOf(before),
                    String.valueOf(limit)};
        } else {
            sql = "select * from admin_message where admin_id=? order by timestamp DESC limit ?";
            selectionArgs = new String[]{String.valueOf(targetId), String.valueOf(limit)};
        }
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        List messageList = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            ChatMessage message = new ChatMessage();
            message.setMessageExtra(cursor.getBlob(cursor.getColumnIndex("message_extra")));
            message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
            message.setExpression(cursor.getInt(cursor.getColumnIndex("expression")));
            message.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            message.setMessageType(cursor.getInt(cursor.getColumnIndex("message_type")));
            message.setTargetId(cursor.getLong(cursor.getColumnIndex("admin_id")));
            message.setTimestamp(cursor.getInt(cursor.getColumnIndex("timestamp")));
            message.setMessageState(cursor.getInt(cursor.getColumnIndex("message_state")));
            message.setImageWidth(cursor.getInt(cursor.getColumnIndex("image_width")));
            message.setImageHeight(cursor.getInt(cursor.getColumnIndex("image_height")));
            messageList.add(message);
        }
        cursor.close();
        Collections.reverse(messageList);
        return messageList;
    }

    /**
     * Removes the admin's messages and the list entry under the same id.
     */
    public void deleteAdminChat(long targetId) {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        database.delete("admin_message", "admin_id=" + targetId, null);
        database.delete("chat_list", "target_id=" + targetId, null);
    }

    /**
     * The conversation with the target as chat_list holds it, or null when there is none.
     */
    public ChatListItem getConversation(long targetId) {
        SQLiteDatabase database = chatHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select timestamp from chat_list where target_id=?", new String[]{String.valueOf(targetId)});
        ChatListItem item = null;
        if (cursor.moveToFirst()) {
            item = new ChatListItem();
            item.setTargetId(targetId);
            item.setTimestamp(cursor.getInt(0));
        }
        cursor.close();
        return item;
    }

    /**
     * Takes the server's copy of a sent channel message into the row under the message's id.
     */
    public void replaceChannelMessage(ChatMessage message) {
        updateChannelMsgId(message.getId(), message.getMsgId());
        updateChannelMessageTimestamp(message);
        updateChannelMessageText(message);
    }

    /**
     * Takes the server's copy of a sent private message into the row under the message's id.
     */
    public void replaceRoomMessage(ChatMessage message) {
        updateChatMessageTimestamp(message, message.getTimestamp());
        updateChatMessageText(message);
    }

    /**
     * The unread count of a channel type, as the server last pushed it; kept in memory.
     */
    public void updateChannelState(int channelType, int count) {
        unreadCounts.put(channelType, count);
    }

    public int getUnreadCount(int channelType) {
        Integer count = unreadCounts.get(channelType);
        return count == null ? 0 : count;
    }

    /**
     * Call after a login change. The old chat database is closed and init() reopens one for the
     * current uin, then reruns the user migration.
     */
    public void reload() {
        if (chatHelper != null) {
            chatHelper.close();
        }
        init();
    }

    private static class InstanceHolder {
        private static final MessageStore INSTANCE = new MessageStore();
    }
}
