/*
 * Manages the UserGame table, one row per app with its name, version, package name, plugin type
 * and uid, a GameSoftData message blob and an isUserAdd flag. insertUserAddedGame writes rows with
 * isUserAdd 1 and plugin fields of -1; add and updateGame write rows that count as not user-added.
 * getGame and getAllGames copy rows into DownloadTask objects. getAllPackageNames and
 * getNonUserAddedPackageNames look up each row's plugin in UserPlugin by uid and sort package
 * names into six public lists. Because each query refills those lists, callers must read them
 * after the call and before the next one.
 */
package com.alnoVo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.protobuf.InvalidProtocolBufferException;
import com.protocol.message.GameSoftProto;
import com.alnoVo.Model.DownloadTask;
import com.alnoVo.Model.ProtoResult;
import com.alnoVo.View.xxApplication;

import java.util.ArrayList;
import java.util.List;

public class UserGameDao {

    /**
     * The shared singleton helper, the same one every other DAO uses.
     */
    DatabaseHelper helper;

    public UserGameDao(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }


    public void insertUserAddedGame(String appName, String packageName, String appVersion, byte[] message) {
        // The app's own package is never stored. xxApplication.context must be set before this
        // runs, because it is dereferenced here.
        if (!packageName.equals(xxApplication.context.getPackageName())) {
            SQLiteDatabase database = helper.getWritableDatabase();
            if (database.isOpen()) {
                Cursor cursor = database.query("UserGame", null, "packageName=?",
                        new String[]{packageName}, null, null, null, null);
                // Inserts only when no row has this package name, so repeated calls leave the
                // first stored row unchanged.
                if (cursor.getCount() <= 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("appName", appName);
                    contentValues.put("appVersion", appVersion);
                    contentValues.put("packageName", packageName);
                    // A pluginUID of -1 is what the package-name queries treat as having no
                    // plugin, so these rows land in pluginlessPackages.
                    contentValues.put("pluginType", Integer.valueOf(-1));
                    contentValues.put("pluginUID", Integer.valueOf(-1));
                    contentValues.put("message", message);
                    contentValues.put("isUserAdd", 1);
                    database.insert("UserGame", null, contentValues);
                }
                cursor.close();
            }
        }
    }

    public void deleteNonUserAddedGames() {
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database.isOpen()) {
            // Removes every row not marked as user-added; rows written by insertUserAddedGame
            // (isUserAdd 1) survive.
            database.delete("UserGame", "isUserAdd=?", new String[]{"0"});
        }
    }

    /**
     * There is no duplicate check and no isUserAdd value. The column default of 0 applies, so the
     * row later counts as not user-added and is removable by deleteNonUserAddedGames.
     */
    public void add(String appName, String appVersion, String packageName, int pluginType, int pluginUID, byte[] message) {
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database.isOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("appName", appName);
            contentValues.put("appVersion", appVersion);
            contentValues.put("packageName", packageName);
            contentValues.put("pluginType", Integer.valueOf(pluginType));
            contentValues.put("pluginUID", Integer.valueOf(pluginUID));
            contentValues.put("message", message);
            database.insert("UserGame", null, contentValues);
        }
    }

    public boolean delete(String packageName) {
        SQLiteDatabase database = helper.getWritableDatabase();
        // Returns true only if at least one row was removed; it returns false both when nothing
        // matches and when the database is closed.
        return database.isOpen() && database.delete("UserGame", "packageName=?",
                new String[]{packageName}) != 0;
    }

    public void updateGame(String appName, String appVersion, String packageName, int pluginType, int pluginUID, byte[] message) {
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database.isOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("appName", appName);
            contentValues.put("appVersion", appVersion);
            contentValues.put("packageName", packageName);
            contentValues.put("pluginType", Integer.valueOf(pluginType));
            contentValues.put("pluginUID", Integer.valueOf(pluginUID));
            contentValues.put("message", message);
            // Forces isUserAdd to 0, so a user-added row updated here becomes removable by
            // deleteNonUserAddedGames.
            contentValues.put("isUserAdd", 0);

            // Changes nothing when no row has this package name; updateGame never inserts.
            database.update("UserGame", contentValues, "packageName=?", new String[]{packageName});
        }
    }

    public DownloadTask getGame(String packageName) {
        Cursor cursor;
        DownloadTask game = null;
        SQLiteDatabase database = helper.getReadableDatabase();
        if (database.isOpen()) {
            // With several rows for one package, the last one read supplies the values. If no row
            // matches, null is returned.
            for (cursor = database.query("UserGame", null, "packageName=?", new String[]{packageName},
                    null, null, null); cursor.moveToNext(); ) {
                game = new DownloadTask();
                game.setSavePath(packageName);
                // Columns are copied by a fixed mapping: packageName to savePath, pluginUID to
                // progress, pluginType to retryCount, appName to name, appVersion to url and
                // isUserAdd to finished.
                game.setProgress(cursor.getInt(cursor.getColumnIndex("pluginUID")));
                game.setRetryCount(cursor.getInt(cursor.getColumnIndex("pluginType")));
                game.setName(cursor.getString(cursor.getColumnIndex("appName")));
                game.setUrl(cursor.getString(cursor.getColumnIndex("appVersion")));
                // getColumnIndex returns -1 for a missing column, so a table without isUserAdd
                // reads as finished=false instead of failing.
                if (cursor.getColumnIndex("isUserAdd") != -1) {
                    game.setFinished(cursor.getInt(cursor.getColumnIndex("isUserAdd")) != 0);
                } else {
                    game.setFinished(false);
                }
                game.parseResponse(cursor.getBlob(cursor.getColumnIndex("message")));
            }
            cursor.close();
        }
        return game;
    }

    /**
     * synchronized serialises callers that share this DAO. Returns null when the database is not
     * open; otherwise it returns one DownloadTask per row in table order.
     */
    public synchronized List getAllGames() {
        Cursor cursor;
        DownloadTask game;
        List myGames = null;
        SQLiteDatabase database = helper.getReadableDatabase();
        if (database.isOpen()) {
            for (cursor = database.query("UserGame", null, null, null, null, null, null), myGames = new ArrayList(); cursor.moveToNext(); ) {
                game = new DownloadTask();
                // Same mapping as getGame, except that savePath comes from each row's own
                // packageName column.
                game.setSavePath(cursor.getString(cursor.getColumnIndex("packageName")));
                game.setProgress(cursor.getInt(cursor.getColumnIndex("pluginUID")));
                game.setRetryCount(cursor.getInt(cursor.getColumnIndex("pluginType")));
                game.setName(cursor.getString(cursor.getColumnIndex("appName")));
                game.setUrl(cursor.getString(cursor.getColumnIndex("appVersion")));
                game.parseResponse(cursor.getBlob(cursor.getColumnIndex("message")));
                if (cursor.getColumnIndex("isUserAdd") != -1) {
                    game.setFinished(cursor.getInt(cursor.getColumnIndex("isUserAdd")) != 0);
                } else {
                    game.setFinished(false);
                }
                myGames.add(game);
            }
            cursor.close();
        }
        return myGames;
    }

    /**
     * These six lists are public results, read by callers after a package-name query. Each query
     * clears them before filling.
     */
    public ArrayList pluginlessPackages = new ArrayList();
    public ArrayList configuredPackages = new ArrayList();
    public ArrayList unconfiguredPackages = new ArrayList();
    public ArrayList enabledUnconfiguredPackages = new ArrayList();
    public ArrayList enabledConfiguredPackages = new ArrayList();
    public ArrayList disabledPackages = new ArrayList();

    /**
     * Empties all six lists so that a new query does not mix in names from the previous one.
     */
    private void clearPackageLists() {
        enabledConfiguredPackages.clear();
        enabledUnconfiguredPackages.clear();
        disabledPackages.clear();
        configuredPackages.clear();
        unconfiguredPackages.clear();
        pluginlessPackages.clear();
    }

    // Sorts package names into the category lists and returns them in category order
    public List getAllPackageNames() {
        GameSoftProto.GameSoftData data;
        Cursor pluginCursor;
        ArrayList packageNames = new ArrayList();
        SQLiteDatabase database = helper.getReadableDatabase();
        if (database.isOpen()) {
            // The lists are cleared only when the database is open. Otherwise they keep the
            // previous call's contents while an empty list is returned.
            clearPackageLists();

            Cursor cursor = database.query("UserGame", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                int pluginUID = cursor.getInt(cursor.getColumnIndex("pluginUID"));
                // A pluginUID of -1 marks a row with no plugin, and such packages skip the
                // UserPlugin lookup.
                if (pluginUID == -1) {
                    pluginlessPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));
                } else {
                    // Looks up the plugin row with this uid; if several match, the last one read
                    // decides. The uid is copied into status and the switch column into version.
                    pluginCursor = database.query("UserPlugin", null, "uid=?",
                            new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("pluginUID")))}, null, null, null);
                    ProtoResult result = null;
                    while (pluginCursor.moveToNext()) {
                        result = new ProtoResult();
                        byte[] message = pluginCursor.getBlob(pluginCursor.getColumnIndex("message"));
                        result.setMessage(result.parseMessage(message));
                        result.setStatus(pluginCursor.getInt(pluginCursor.getColumnIndex("uid")));
                        result.setVersion(pluginCursor.getInt(pluginCursor.getColumnIndex("switch")));
                    }
                    pluginCursor.close();
                    if (result != null) {
                        // A switch value of 1 sends the package to one of the enabled lists. Its
                        // own GameSoftData is parsed, and a non-empty config goes to
                        // enabledConfiguredPackages while an empty one goes to
                        // enabledUnconfiguredPackages. Any other switch value goes to
                        // disabledPackages.
                        if (result.getVersion() == 1)
                            try {
                                data = GameSoftProto.GameSoftData.parseFrom(cursor.getBlob(cursor.getColumnIndex("message")));
                                if (data.getConfig().length() != 0) {
                                    enabledConfiguredPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));
                                } else {
                                    enabledUnconfiguredPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));

                                }
                            } catch (InvalidProtocolBufferException e) {
                                // A message that fails to parse is logged and sorted as if its
                                // config were empty.
                                e.printStackTrace();
                                enabledUnconfiguredPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));
                            }
                        else {
                            disabledPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));
                        }
                    } else {
                        // No UserPlugin row exists for this uid, so the package is sorted by its
                        // config alone into configuredPackages or unconfiguredPackages.
                        try {
                            data = GameSoftProto.GameSoftData.parseFrom(cursor.getBlob(cursor.getColumnIndex("message")));
                            if (data.getConfig().length() != 0) {
                                configuredPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));

                            } else {
                                unconfiguredPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // An unparsable message falls into unconfiguredPackages.
                            e.printStackTrace();
                            unconfiguredPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));
                        }
                    }
                }
            }

            // The result is ordered enabled configured, enabled unconfigured, disabled,
            // configured, unconfigured, then pluginless. For example, rows A (uid -1), B (switch
            // 1, config set) and C (no plugin row, empty config) come out as B, C, A.
            packageNames.addAll(enabledConfiguredPackages);
            packageNames.addAll(enabledUnconfiguredPackages);
            packageNames.addAll(disabledPackages);
            packageNames.addAll(configuredPackages);
            packageNames.addAll(unconfiguredPackages);
            packageNames.addAll(pluginlessPackages);
            cursor.close();
        }

        return packageNames;
    }


    /**
     * Applies the same sorting and result order as getAllPackageNames, limited to rows with
     * isUserAdd 0, such as those written by add or updateGame.
     */
    public List getNonUserAddedPackageNames() {
        GameSoftProto.GameSoftData data;
        Cursor pluginCursor;
        ArrayList packageNames = new ArrayList();
        // The lists are cleared before the open check, unlike in getAllPackageNames, so a closed
        // database leaves all six empty.
        clearPackageLists();
        SQLiteDatabase database = helper.getReadableDatabase();
        if (database.isOpen()) {
            Cursor cursor = database.query("UserGame", null, "isUserAdd=?", new String[]{"0"}, null, null, null);
            while (cursor.moveToNext()) {

                int pluginUID = cursor.getInt(cursor.getColumnIndex("pluginUID"));
                if (pluginUID == -1) {
                    pluginlessPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));
                } else {
                    pluginCursor = database.query("UserPlugin", null, "uid=?",
                            new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("pluginUID")))}, null, null, null);
                    ProtoResult result = null;
                    while (pluginCursor.moveToNext()) {
                        result = new ProtoResult();
                        byte[] message = pluginCursor.getBlob(pluginCursor.getColumnIndex("message"));
                        result.setMessage(result.parseMessage(message));
                        result.setStatus(pluginCursor.getInt(pluginCursor.getColumnIndex("uid")));
                        result.setVersion(pluginCursor.getInt(pluginCursor.getColumnIndex("switch")));
                    }
                    pluginCursor.close();
                    if (result != null) {
                        if (result.getVersion() == 1)
                            try {
                                data = GameSoftProto.GameSoftData.parseFrom(cursor.getBlob(cursor.getColumnIndex("message")));
                                if (data.getConfig().length() != 0) {
                                    enabledConfiguredPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));
                                } else {
                                    enabledUnconfiguredPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));

                                }
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                                enabledUnconfiguredPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));
                            }
                        else {
                            disabledPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));
                        }
                    } else {
                        try {
                            data = GameSoftProto.GameSoftData.parseFrom(cursor.getBlob(cursor.getColumnIndex("message")));
                            if (data.getConfig().length() != 0) {
                                configuredPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));

                            } else {
                                unconfiguredPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));
                            }
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                            unconfiguredPackages.add(cursor.getString(cursor.getColumnIndex("packageName")));
                        }
                    }
                }

            }

            packageNames.addAll(enabledConfiguredPackages);
            packageNames.addAll(enabledUnconfiguredPackages);
            packageNames.addAll(disabledPackages);
            packageNames.addAll(configuredPackages);
            packageNames.addAll(unconfiguredPackages);
            packageNames.addAll(pluginlessPackages);

            cursor.close();
        }

        return packageNames;
    }

    /**
     * Returns -1 when no row matches or the database is not open, which is the same value
     * insertUserAddedGame stores for apps without a plugin. With several rows, the last one read
     * wins.
     */
    public int getPluginUid(String packageName) {
        int pluginUID = -1;
        SQLiteDatabase database = helper.getReadableDatabase();
        if (database.isOpen()) {
            Cursor cursor = database.query("UserGame", null, "packageName=?", new String[]{packageName}, null, null, null);
            while (cursor.moveToNext()) {
                pluginUID = cursor.getInt(cursor.getColumnIndex("pluginUID"));
            }
            cursor.close();
        }
        return pluginUID;
    }
}
