/*
 * Reads and deletes UserPlugin rows through the shared DatabaseHelper. Both lookups go through
 * query, which maps every matching row to a ProtoResult, so getAllPlugins and getPlugin differ
 * only in the uid filter.
 */
package com.alnoVo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnoVo.Model.ProtoResult;

import java.util.ArrayList;

/**
 * The UserPlugin rows. As in UserGameDao, a row's ProtoResult carries the plugin uid in status, the
 * switch flag in version and the parsed message.
 */
public class PluginDao {
    DatabaseHelper helper;

    public PluginDao(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    public ArrayList<ProtoResult> getAllPlugins() {
        return query(null, null);
    }

    /** null when no row has this uid; with several rows the last one wins. */
    public ProtoResult getPlugin(int uid) {
        // The uid is bound as an argument, not written into the SQL text.
        ArrayList<ProtoResult> plugins = query("uid=?", new String[]{String.valueOf(uid)});
        return plugins.isEmpty() ? null : plugins.get(plugins.size() - 1);
    }

    public void delete(int uid) {
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database.isOpen()) {
            // Removes every row with that uid; if no row matches, nothing is deleted.
            database.delete("UserPlugin", "uid=?", new String[]{String.valueOf(uid)});
        }
    }

    /**
     * A null selection and null args select every row; a closed database yields an empty list,
     * never null.
     */
    private ArrayList<ProtoResult> query(String selection, String[] args) {
        ArrayList<ProtoResult> plugins = new ArrayList<ProtoResult>();
        SQLiteDatabase database = helper.getReadableDatabase();
        if (database.isOpen()) {
            Cursor cursor = database.query("UserPlugin", null, selection, args, null, null, null);
            while (cursor.moveToNext()) {
                ProtoResult result = new ProtoResult();
                // The message column is a blob handed to ProtoResult.parseMessage, and the parsed
                // result is stored on the same object.
                result.setMessage(result.parseMessage(cursor.getBlob(cursor.getColumnIndex("message"))));
                result.setStatus(cursor.getInt(cursor.getColumnIndex("uid")));
                result.setVersion(cursor.getInt(cursor.getColumnIndex("switch")));
                plugins.add(result);
            }
            cursor.close();
        }
        return plugins;
    }
}
