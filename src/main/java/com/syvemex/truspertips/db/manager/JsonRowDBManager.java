package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvemex.truspertips.db.DBHelper;
import com.syvemex.truspertips.db.SystemDb;

/**
 * Shared body of the managers that keep one JSON text in a table of their own.
 */
abstract class JsonRowDBManager {

    private final DBHelper dbHelper;
    private final String table;

    JsonRowDBManager(Context context, String table) {
        this.dbHelper = new DBHelper(context);
        this.table = table;
    }

    /**
     * @return the new row id, or -1
     */
    synchronized long insertJson(String json) {
        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(SystemDb.COLUMN_JSON, json);
            id = db.insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db);
        }
        return id;
    }

    /**
     * @return the first stored JSON, or null
     */
    synchronized String readJson() {
        String json = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT " + SystemDb.COLUMN_JSON + " FROM " + table + " ORDER BY _id LIMIT 1", null);
            if (cursor.moveToFirst()) {
                json = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close(db);
        }
        return json;
    }

    /**
     * Replaces the JSON of every row, so the single stored row keeps its id.
     *
     * @return the number of rows changed
     */
    synchronized int updateJson(String json) {
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(SystemDb.COLUMN_JSON, json);
            count = db.update(table, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db);
        }
        return count;
    }

    synchronized int deleteAll() {
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.delete(table, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db);
        }
        return count;
    }

    private void close(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
        dbHelper.close();
    }
}
