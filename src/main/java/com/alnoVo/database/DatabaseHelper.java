/*
 * Opens AlnoVoDB.db and defines the seven tables that the DAOs in this package use: UserGame,
 * UserPlugin, UserPlayedGame, DownloadTask, UserTool, DataReport and UserAd. onCreate builds all
 * of them on a fresh file. onUpgrade brings an older file to version 7 by checking oldVersion
 * against each step in turn. Callers never construct the helper; they obtain the lazily created
 * instance from getInstance.
 */
package com.alnoVo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.protocol.message.GameSoftProto;

/**
 * Single shared helper over AlnoVoDB.db. Every DAO gets it through getInstance, so all of
 * them share one schema version and one set of connections.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The field is volatile so that a thread skipping the synchronized block in getInstance still
     * sees a fully constructed helper.
     */
    private static volatile DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // Schema version 7. Opening a file at a lower version runs onUpgrade with that old number
        // as oldVersion.
        super(context, "AlnoVoDB.db", null, 7);
    }

    public static DatabaseHelper getInstance(Context context) {
        // The outer check avoids taking the lock once the instance exists. The inner check, made
        // under the lock, stops two threads that both saw null from building two helpers. Only the
        // first caller's Context is used; later calls ignore their argument.
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // IF NOT EXISTS makes each statement a no-op when the table is already present.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS UserGame (id integer primary key autoincrement,appName varchar(50), packageName varchar(50),appVersion varchar(20),pluginType integer, pluginUID integer,message BLOB DEFAULT NULL, isUserAdd integer DEFAULT 0)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS UserPlugin (id integer primary key autoincrement,uid integer,message BLOB,switch integer)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  UserPlayedGame(id integer primary key autoincrement, packageName varchar(50), playedTime integer)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  DownloadTask(id integer primary key autoincrement, hashCode varchar(50),message BLOB)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS UserTool (id integer primary key autoincrement,uid integer,packageName varchar(50),message BLOB)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS DataReport (id integer primary key autoincrement, types integer , datatime integer,message BLOB, eventkey integer)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS UserAd (id integer primary key autoincrement, ad_id varchar(50), type integer, get_time integer, message BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // UserTool and UserAd are created on every upgrade whatever oldVersion is. IF NOT EXISTS
        // leaves them untouched when the older file already had them.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS UserTool (id integer primary key autoincrement,uid integer,packageName varchar(50),message BLOB)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS UserAd (id integer primary key autoincrement, ad_id varchar(50), type integer, get_time integer, message BLOB)");
        if (oldVersion == 1) {
            // Version 1 had no message column: add it and fill it with a message built from the package name
            sqLiteDatabase.execSQL("ALTER TABLE UserGame add message BLOB");
            if (sqLiteDatabase.isOpen()) {
                // Each row's message is rebuilt as a GameSoftData holding only its package name.
                // update matches on packageName, so rows that share a name all receive the same
                // bytes.
                Cursor cursor = sqLiteDatabase.query("UserGame", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                    ContentValues values = new ContentValues();
                    values.put("message", GameSoftProto.GameSoftData.newBuilder().setPackageName(packageName).build().toByteArray());
                    sqLiteDatabase.update("UserGame", values, "packageName=?", new String[]{packageName});
                }
                cursor.close();
            }
        }
        // From version 4, DataReport is dropped with its rows and recreated without eventkey. The
        // oldVersion < 7 step below then drops it again and recreates it with eventkey.
        if (oldVersion == 4) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DataReport");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS DataReport (id integer primary key autoincrement, types integer , datatime integer,message BLOB)");
        }
        // For versions 1 through 5, all UserGame rows are lost here, including those just filled
        // by the version 1 step. The table comes back in the current layout with isUserAdd.
        if (oldVersion < 6) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS UserGame");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS UserGame (id integer primary key autoincrement,appName varchar(50), packageName varchar(50),appVersion varchar(20),pluginType integer, pluginUID integer,message BLOB DEFAULT NULL, isUserAdd integer DEFAULT 0)");
        }
        // Any file below version 7 gets DataReport and DownloadTask rebuilt empty. For example,
        // oldVersion 6 runs only the two creates at the top and these two rebuilds, so stored
        // reports and download tasks are cleared.
        if (oldVersion < 7) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DataReport");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS DataReport (id integer primary key autoincrement, types integer , datatime integer,message BLOB , eventkey integer)");
        }
        if (oldVersion < 7) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DownloadTask");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  DownloadTask(id integer primary key autoincrement, hashCode varchar(50),message BLOB)");
        }
    }
}
