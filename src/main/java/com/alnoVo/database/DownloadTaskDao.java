/*
 * Keeps download tasks as serialized GameSoftData messages in the DownloadTask table, keyed by a
 * string held in the hashCode column. add writes a message under its key. getAll and getByHashCode
 * turn rows back into ProtoPacket objects through ProtoPacket.parseMessage and set each packet's
 * key from the column. getByPackageName and deleteByPackageName scan getAll's list in memory,
 * matching on the package name inside each parsed message; deleteByPackageName then removes each
 * match through delete.
 */
package com.alnoVo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.protocol.message.GameSoftProto;
import com.alnoVo.Model.ProtoPacket;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskDao {
    DatabaseHelper helper;

    public DownloadTaskDao(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    public void add(String packageName, GameSoftProto.GameSoftData data) {
        byte[] bytes = data.toByteArray();
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database.isOpen()) {
            ContentValues contentValues = new ContentValues();
            // The packageName argument is what goes into the hashCode column. That value is the
            // key later passed to getByHashCode and delete.
            contentValues.put("hashCode", packageName);
            contentValues.put("message", bytes);
            database.insert("DownloadTask", null, contentValues);
        }
    }


    public List getAll() {
        SQLiteDatabase database = helper.getReadableDatabase();
        // Stays null, not an empty list, when the database is not open.
        List tasks = null;
        if (database.isOpen()) {

            Cursor cursor = database.query("DownloadTask", null, null, null, null, null, null);
            tasks = new ArrayList();
            while (cursor.moveToNext()) {
                ProtoPacket packet = new ProtoPacket();
                byte[] message = cursor.getBlob(cursor.getColumnIndex("message"));
                String hashCode = cursor.getString(cursor.getColumnIndex("hashCode"));
                packet.setMessage(packet.parseMessage(message));
                packet.setKey(hashCode);
                tasks.add(packet);
            }
            cursor.close();
        }
        return tasks;

    }

    public boolean delete(String hashCode) {
        // true only means the database was open. The deleted row count is not checked, so a key
        // with no rows still returns true.
        boolean isSuccess = true;
        SQLiteDatabase database = helper.getReadableDatabase();
        if (database.isOpen()) {
            database.delete("DownloadTask", "hashCode=?",
                    new String[]{String.valueOf(hashCode)});
        } else {
            isSuccess = false;
        }
        return isSuccess;

    }

    public ProtoPacket getByHashCode(String hashCode) {
        Cursor cursor;
        ProtoPacket task = null;
        SQLiteDatabase database = helper.getReadableDatabase();
        if (database.isOpen()) {
            // When several rows share the key, each pass replaces task, so the last row read wins.
            // With no match, task stays null.
            for (cursor = database.query("DownloadTask", null, "hashCode=?", new String[]{hashCode},
                    null, null, null); cursor.moveToNext(); ) {
                task = new ProtoPacket();
                byte[] message = cursor.getBlob(cursor.getColumnIndex("message"));
                task.setMessage(task.parseMessage(message));
                task.setKey(hashCode);
            }
            cursor.close();
        }
        return task;
    }

    public ProtoPacket getByPackageName(String packageName) {
        List<ProtoPacket> tasks = getAll();
        // Returns the first task in table order whose message names this package; later rows for
        // the same package are not reached.
        for (ProtoPacket protoPacket : tasks) {
            if (protoPacket.getMessage().getSoftInfo().getAppInfo().getPackageName().equals(packageName)) {
                return protoPacket;
            }
        }
        return null;
    }

    public void deleteByPackageName(String packageName) {
        List<ProtoPacket> tasks = getAll();
        for (ProtoPacket protoPacket : tasks) {
            if (protoPacket.getMessage().getSoftInfo().getAppInfo().getPackageName().equals(packageName)) {
                // delete removes by key, so every row sharing that key goes, including any row
                // whose message names a different package.
                delete(protoPacket.getKey());
            }
        }
    }

}
