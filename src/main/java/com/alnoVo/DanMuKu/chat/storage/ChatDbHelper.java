/*
 * Opens one SQLite file per uin at schema version 1 and creates the conversation list, private
 * message and system message tables in it. hasUsersToMigrate and getUsersToMigrate work as a pair:
 * the first checks sqlite_master for user_info, and the second reads every row and then drops the
 * table, so a later check returns false.
 */
package com.alnoVo.DanMuKu.chat.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat database of one account (uin 0 when logged out): conversations, private messages and
 * system messages. Profiles that an older version kept here in user_info are handed over to the
 * user database once.
 */
public class ChatDbHelper extends SQLiteOpenHelper {

    /**
     * This string ends with the closing parenthesis, so it must be the last part of each CREATE
     * TABLE it is appended to; both message tables share these columns.
     */
    private static final String MESSAGE_COLUMNS = "message TEXT, expression INTEGER, message_extra BLOB, "
            + "message_type INTEGER, timestamp INTEGER, message_state INTEGER, image_width INTEGER, image_height INTEGER)";

    public ChatDbHelper(Context context, Long uin) {
        // Example: uin 12345 opens chat_12345.db, which keeps each account's messages in a
        // separate file.
        super(context, "chat_" + uin + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE chat_list(_id INTEGER PRIMARY KEY AUTOINCREMENT, target_id INTEGER, group_id INTEGER, timestamp INTEGER)");
        db.execSQL("CREATE TABLE chat_message(_id INTEGER PRIMARY KEY AUTOINCREMENT, target_id INTEGER, group_id INTEGER, is_send INTEGER, " + MESSAGE_COLUMNS);
        db.execSQL("CREATE TABLE admin_message(_id INTEGER PRIMARY KEY AUTOINCREMENT, admin_id INTEGER, channel_id INTEGER, message_id INTEGER, " + MESSAGE_COLUMNS);
    }

    /**
     * Empty because the constructor only ever requests version 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean hasUsersToMigrate() {
        // Uses the writable database, which also creates the file and runs onCreate if this is the
        // first open.
        Cursor cursor = getWritableDatabase().rawQuery("select name from sqlite_master where type='table' and name='user_info'", null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /** The legacy profiles, and the legacy table dropped. */
    public List<RecentContact> getUsersToMigrate() {
        // Call only after hasUsersToMigrate returns true: once the table is dropped, this query
        // finds no user_info table and throws.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from user_info", null);
        List<RecentContact> users = new ArrayList<RecentContact>(cursor.getCount());
        while (cursor.moveToNext()) {
            RecentContact user = new RecentContact();
            user.setUin(cursor.getLong(cursor.getColumnIndex("uin")));
            user.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
            user.setHeadUrl(cursor.getString(cursor.getColumnIndex("head_url")));
            user.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            users.add(user);
        }
        cursor.close();
        db.execSQL("DROP TABLE user_info");
        return users;
    }
}
