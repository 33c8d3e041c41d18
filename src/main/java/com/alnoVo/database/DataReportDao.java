/*
 * Stores report rows in the DataReport table and reads them back through the shared
 * DatabaseHelper. add writes the raw message bytes with its time, type and key columns. getAll
 * reads every row and turns each non-empty blob into a DataReport with SerializeUtils.deserialize.
 * getByTimeRange filters getAll's list in memory, and delete prunes rows older than a cutoff time.
 */
package com.alnoVo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnoVo.Model.DataReport;
import com.alnoVo.Utils.SerializeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataReportDao {
    /**
     * The process-wide instance from DatabaseHelper.getInstance, so this DAO shares its
     * connections with every other DAO in the package.
     */
    DatabaseHelper helper;

    public DataReportDao(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Synchronized so concurrent adds through one instance run one at a time.
     */
    public synchronized void add(int datatime, int type, byte[] message, int key) {
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database.isOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("datatime", Integer.valueOf(datatime));
            contentValues.put("types", Integer.valueOf(type));
            contentValues.put("message", message);
            contentValues.put("eventkey", Integer.valueOf(key));
            // The row id returned by insert is not checked, so add reports nothing back to the
            // caller.
            database.insert("DataReport", null, contentValues);
        }
    }

    public List getAll() {
        SQLiteDatabase database = helper.getReadableDatabase();
        // Stays null when the database is not open, so callers then get null rather than an empty
        // list.
        List dataReports = null;
        if (database.isOpen()) {
            Cursor cursor = database.query("DataReport", null, null, null, null, null, null);
            dataReports = new ArrayList();
            while (cursor.moveToNext()) {
                byte[] message = cursor.getBlob(cursor.getColumnIndex("message"));
                // Rows with an empty blob are skipped, and objects that deserialize to anything
                // but DataReport are dropped. The list can therefore be shorter than the row
                // count.
                if (message.length != 0) {
                    Object obj = SerializeUtils.deserialize(message);
                    if (obj instanceof DataReport) {
                        DataReport report = (DataReport) obj;
                        dataReports.add(report);
                    }
                }
            }
            cursor.close();
        }
        return dataReports;
    }

    /**
     * Deletes rows whose datatime is below beforeTime. Returns false only when the database is
     * closed; a failed delete is logged and still returns true.
     */
    public boolean delete(int beforeTime) {
        SQLiteDatabase database = helper.getReadableDatabase();
        boolean res = true;
        if (database.isOpen()) {
            try {
                database.delete("DataReport", "datatime < ?", new String[]{String.valueOf(beforeTime)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            res = false;
        }
        return res;
    }

    public List getByTimeRange(int left, int right) {
        List dataReports = getAll();
        List tempReports = new ArrayList();
        Iterator iterator = dataReports.iterator();
        while (iterator.hasNext()) {
            DataReport dataReport = (DataReport) iterator.next();
            int time = dataReport.getDatatime();
            // The range is half-open: left is included and right is excluded. With left=100 and
            // right=200, a report at 100 is kept but one at 200 is not.
            if (left <= time && right > time) {
                tempReports.add(dataReport);
            }
        }
        return tempReports;
    }


}
