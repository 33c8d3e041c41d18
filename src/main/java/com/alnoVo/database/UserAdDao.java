/*
 * Persists AdMessage.Ad objects in the UserAd table, with each row holding an ad id, a type, a get
 * time and the ad's serialized bytes. add and update write rows, and delete removes rows by the
 * ad's id. getByAdId and getByType parse stored bytes back with AdMessage.Ad.parseFrom, and hasAd
 * is a presence check built on getByAdId. A null ad, an empty id or a database that is not open
 * yields false, null or an empty list.
 */
package com.alnoVo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.proto.message.AdMessage;

import java.util.ArrayList;
import java.util.List;

public class UserAdDao {
    DatabaseHelper helper;

    public UserAdDao(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    public boolean add(AdMessage.Ad ad, int type, int getTime) {
        boolean res = false;
        if (ad != null) {
            SQLiteDatabase database = helper.getWritableDatabase();
            if (database.isOpen()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("ad_id", ad.getId());
                contentValues.put("type", Integer.valueOf(type));
                contentValues.put("message", ad.toByteArray());
                contentValues.put("get_time", getTime);
                // insert returns the new row id, or -1 on failure, so only a positive id counts as
                // success. add does not look for an existing ad_id, so calling it twice stores two
                // rows.
                if (database.insert("UserAd", null, contentValues) > 0) {
                    res = true;
                }
            }
        }
        return res;
    }

    public boolean update(AdMessage.Ad ad, int type, int getTime) {
        boolean res = false;
        if (ad != null) {
            SQLiteDatabase database = helper.getWritableDatabase();
            // update also requires a connection that is not read-only. It returns the number of
            // changed rows, so an ad id with no stored row gives false and nothing is inserted.
            if (database.isOpen() && !database.isReadOnly()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("ad_id", ad.getId());
                contentValues.put("message", ad.toByteArray());
                contentValues.put("get_time", getTime);
                contentValues.put("type", type);
                // Every row with this ad_id gets the same values, type included.
                int rows = database.update("UserAd", contentValues, "ad_id=?",
                        new String[]{String.valueOf(ad.getId())});
                if (rows > 0)
                    res = true;
            }
        }
        return res;

    }

    public boolean delete(AdMessage.Ad ad) {
        boolean res = false;
        if (ad != null) {
            SQLiteDatabase database = helper.getWritableDatabase();
            if (database.isOpen()) {
                int rows = database.delete("UserAd", "ad_id=?",
                        new String[]{String.valueOf(ad.getId())});
                if (rows > 0)
                    res = true;
            }
        }
        return res;
    }

    public AdMessage.Ad getByAdId(String adId) {
        AdMessage.Ad res = null;
        if (!TextUtils.isEmpty(adId)) {
            SQLiteDatabase database = helper.getWritableDatabase();
            if (database.isOpen()) {
                Cursor cursor = database.query("UserAd", null, "ad_id=?",
                        new String[]{String.valueOf(adId)}, null, null, null);
                // With several rows for one id, the last row that parses wins. A blob that fails
                // to parse is logged and leaves the earlier result in place.
                while (cursor.moveToNext()) {
                    try {
                        res = AdMessage.Ad.parseFrom(cursor.getBlob(cursor.getColumnIndex("message")));
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();
            }
        }
        return res;
    }

    public List getByType(int type, boolean orderByTime) {
        List<AdMessage.Ad> result = new ArrayList<AdMessage.Ad>();
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database.isOpen()) {
            // orderByTime true gives the newest ads first (get_time DESC); false gives the oldest
            // first.
            String orderBy = "get_time ASC";
            if (orderByTime) orderBy = "get_time DESC";
            Cursor cursor = database.query("UserAd", null, "type=?",
                    new String[]{type + ""
                    }, null, null, orderBy);
            while (cursor.moveToNext()) {
                try {
                    AdMessage.Ad ad = AdMessage.Ad.parseFrom(cursor.getBlob(cursor.getColumnIndex("message")));
                    cursor.getInt(cursor.getColumnIndex("get_time"));
                    result.add(ad);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return result;
    }

    public boolean hasAd(String adId) {
        // A stored row whose bytes fail to parse counts as absent.
        return getByAdId(adId) != null;
    }
}
