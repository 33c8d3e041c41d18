/*
 * Opens chat_user.db at schema version 1 and creates both tables the first time the file is made.
 * SQLiteOpenHelper calls onCreate only then, so a changed CREATE statement never reaches a
 * database that already exists.
 */
package com.alnoVo.DanMuKu.chat.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database shared by every account: user profiles (one row a uin) and channel messages.
 */
public class UserDbHelper extends SQLiteOpenHelper {

    public UserDbHelper(Context context) {
        super(context, "chat_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uin is UNIQUE, so a second plain insert for the same uin fails; writers must update or
        // replace the row instead.
        db.execSQL("CREATE TABLE user_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, uin INTEGER UNIQUE, nick_name TEXT, head_url TEXT, user_name TEXT)");
        // The columns follow ChatMessage's fields, and channel_id holds the channel type.
        db.execSQL("CREATE TABLE channel_message(_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, target_id INTEGER, msg_id INTEGER, "
                + "is_send INTEGER, message TEXT, expression INTEGER, message_extra BLOB, message_type INTEGER, timestamp INTEGER, "
                + "message_state INTEGER, image_width INTEGER, image_height INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
