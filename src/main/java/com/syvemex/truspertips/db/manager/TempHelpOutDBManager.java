package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.DBHelper;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.model.TempHelpOutModel;

/**
 * The help-out (post) draft. Readers take the first row; callers delete before saving anew.
 */
public class TempHelpOutDBManager {

    private static TempHelpOutDBManager manager;

    private DBHelper dbHelper;
    private SQLiteDatabase db;

    public static TempHelpOutDBManager getManager() {
        synchronized (TempHelpOutDBManager.class) {
            if (manager == null) {
                manager = new TempHelpOutDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public TempHelpOutDBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    public long saveHelpOutModel(TempHelpOutModel model) {
        if (model == null) {
            return -1;
        }
        return saveHelpOutModel(model.getJson(), model.getRecordGeneratedTime());
    }

    /**
     * @return the new row id, or -1
     */
    public synchronized long saveHelpOutModel(String json, Long recordGeneratedTime) {
        long id = -1;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(SystemDb.COLUMN_JSON, json);
            values.put(SystemDb.COLUMN_RECORD_GENERATED_TIME, recordGeneratedTime);
            id = db.insert(SystemDb.TEMP_HELPOUT_TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return id;
    }

    /**
     * @return the stored draft, or null
     */
    public synchronized TempHelpOutModel getTempHelpOut() {
        TempHelpOutModel model = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + SystemDb.TEMP_HELPOUT_TABLE_NAME + " ORDER BY _id LIMIT 1", null);
            if (cursor.moveToFirst()) {
                model = new TempHelpOutModel();
                model.setJson(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.COLUMN_JSON)));
                model.setRecordGeneratedTime(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.COLUMN_RECORD_GENERATED_TIME)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return model;
    }

    public synchronized int deleteTempHelpOut() {
        int count = 0;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.delete(SystemDb.TEMP_HELPOUT_TABLE_NAME, null, null);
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
