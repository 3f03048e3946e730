/*
 * Gives the table managers one set of insert, read, update and delete helpers bound to a single
 * table name. Each helper opens the database through this manager's own DBHelper and closes both
 * the handle and the helper when done. Subclasses supply row builders (RowValues) and cursor
 * readers (RowReader) as lambdas. insertAll runs a batch inside one transaction, and readFirst and
 * readAll share one read loop. Helpers lock the manager instance, but two instances on the same
 * file do not share that lock. Errors never propagate: they are printed and the helper returns -1,
 * 0, false, null or an empty list.
 */
package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvemex.truspertips.db.DBHelper;
import com.syvemex.truspertips.db.SystemDb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Shared body of the managers that keep their rows in a table of their own (such as one JSON
 * text). Each call opens and closes its own database handle; a failure is printed and gives the
 * empty result.
 */
abstract class JsonRowDBManager {

    /**
     * Turns one item into the column values of its row. insertAll calls it once per item inside
     * its transaction.
     */
    interface RowValues<T> {
        ContentValues of(T item);
    }

    /**
     * Reads the row the cursor is on. read calls it once per row after moveToNext, so it must not
     * move the cursor itself.
     */
    interface RowReader<T> {
        T read(Cursor cursor);
    }

    /**
     * Owned by this manager alone. close() shuts it after every call, and the next
     * getWritableDatabase or getReadableDatabase opens it again.
     */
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
        ContentValues values = new ContentValues();
        values.put(SystemDb.COLUMN_JSON, json);
        return insert(values);
    }

    /**
     * @return the new row id, or -1
     */
    synchronized long insert(ContentValues values) {
        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so -1
            // covers both that case and a caught exception.
            id = db.insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db);
        }
        return id;
    }

    /**
     * Inserts a row for each item, in order, in one transaction.
     *
     * @return false for no items or when an insert fails
     */
    synchronized <T> boolean insertAll(Collection<T> items, RowValues<T> rows) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        boolean ok = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (T item : items) {
                    // Returning here skips setTransactionSuccessful, so the endTransaction in
                    // finally rolls back the rows already written. For example, with three items
                    // where the second insert fails, the table is left unchanged and false is
                    // returned.
                    if (db.insert(table, null, rows.of(item)) < 0) {
                        return false;
                    }
                }
                // Only reached when every insert succeeded, which is what lets endTransaction
                // commit the batch.
                db.setTransactionSuccessful();
                ok = true;
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db);
        }
        return ok;
    }

    /**
     * Inserts the map as key/value rows in one transaction.
     *
     * @return false for an empty map or on failure
     */
    synchronized boolean insertKeyValues(Map<String, String> map) {
        // A null map becomes a null collection, so insertAll's empty check returns false. Entries
        // are inserted in the map's iteration order.
        return insertAll(map == null ? null : map.entrySet(), entry -> {
            ContentValues values = new ContentValues();
            values.put(SystemDb.COLUMN_KEY, entry.getKey());
            values.put(SystemDb.COLUMN_VALUE, entry.getValue());
            return values;
        });
    }

    /**
     * @return the first stored JSON, or null
     */
    synchronized String readJson() {
        // The lowest _id is the oldest row. If a table holds several rows, the first one saved is
        // returned until deleteAll clears it.
        return readFirst("SELECT " + SystemDb.COLUMN_JSON + " FROM " + table + " ORDER BY _id LIMIT 1", null,
                cursor -> cursor.getString(0));
    }

    /**
     * @return the first row of the query as read by the reader, or null
     */
    synchronized <T> T readFirst(String sql, String[] args, RowReader<T> reader) {
        List<T> list = read(sql, args, reader, true);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return every row of the query as read by the reader; empty when none
     */
    synchronized <T> List<T> readAll(String sql, String[] args, RowReader<T> reader) {
        return read(sql, args, reader, false);
    }

    private <T> List<T> read(String sql, String[] args, RowReader<T> reader, boolean first) {
        List<T> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, args);
            // With first set, the loop stops after one row so readFirst reads no more than it
            // needs; otherwise every row is read. An exception from the reader ends the loop, and
            // the rows already read are still returned.
            while ((!first || list.isEmpty()) && cursor.moveToNext()) {
                list.add(reader.read(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close(db);
        }
        return list;
    }

    /**
     * Replaces the JSON of every row, so the single stored row keeps its id.
     *
     * @return the number of rows changed
     */
    synchronized int updateJson(String json) {
        ContentValues values = new ContentValues();
        values.put(SystemDb.COLUMN_JSON, json);
        // A null where clause updates every row, which for the single-row tables is the one stored
        // JSON.
        return update(values, null, null);
    }

    /**
     * @return the number of rows changed
     */
    synchronized int update(ContentValues values, String where, String[] args) {
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.update(table, values, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db);
        }
        return count;
    }

    synchronized int deleteAll() {
        // Null where and args remove every row of this manager's table only.
        return delete(null, null);
    }

    /**
     * @return the number of rows deleted
     */
    synchronized int delete(String where, String[] args) {
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.delete(table, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db);
        }
        return count;
    }

    /**
     * Closes the handle and then the helper, so no connection stays open between calls. In return,
     * the file is reopened on each helper call.
     */
    private void close(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
        dbHelper.close();
    }
}
