package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syvemex.truspertips.db.DBHelper;
import com.syvemex.truspertips.db.SystemDb;

import java.util.Map;

/**
 * Small start-up values (such as the check-in flag "cif") as key/value rows.
 */
public class InitializationDataUtilityDBManager {

    private DBHelper dbHelper;
    private SQLiteDatabase db;

    public InitializationDataUtilityDBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    public synchronized boolean saveInitializationDataUtility(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return false;
        }
        boolean ok = false;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    ContentValues values = new ContentValues();
                    values.put(SystemDb.COLUMN_KEY, entry.getKey());
                    values.put(SystemDb.COLUMN_VALUE, entry.getValue());
                    if (db.insert(SystemDb.INIT_DATA_UTILITY_TABLE_NAME, null, values) < 0) {
                        return false;
                    }
                }
                db.setTransactionSuccessful();
                ok = true;
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return ok;
    }

    public synchronized int deleteAllInitializationDataUtility() {
        int count = 0;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.delete(SystemDb.INIT_DATA_UTILITY_TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return count;
    }

    private void close() {
        if (db != null) {
            db.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
}
