package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.DBHelper;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.model.TempCommontModel;

/**
 * Records waiting for the upload service, keyed by local id and kind (types: 0 help-out comment,
 * 1 tip comment, 2 group).
 */
public class TempCommontDBManager {

    private static TempCommontDBManager manager;

    private DBHelper dbHelper;
    private SQLiteDatabase db;

    public static TempCommontDBManager getManager() {
        synchronized (TempCommontDBManager.class) {
            if (manager == null) {
                manager = new TempCommontDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public TempCommontDBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * @return the new row id, or -1
     */
    public synchronized long saveTempCommontModel(TempCommontModel model) {
        long id = -1;
        if (model == null) {
            return id;
        }
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(SystemDb.TEMP_COMMONT_COLUMN_LOCALID, model.getLocalid());
            values.put(SystemDb.TEMP_COMMONT_COLUMN_TYPES, model.getTypes());
            values.put(SystemDb.COLUMN_JSON, model.getJson());
            id = db.insert(SystemDb.TEMP_COMMONT_TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return id;
    }

    /**
     * @return the latest record for the local id and kind, or null
     */
    public synchronized TempCommontModel getTempCommont(long localid, int types) {
        TempCommontModel model = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + SystemDb.TEMP_COMMONT_TABLE_NAME + " WHERE "
                            + SystemDb.TEMP_COMMONT_COLUMN_LOCALID + "=? AND " + SystemDb.TEMP_COMMONT_COLUMN_TYPES
                            + "=? ORDER BY _id DESC LIMIT 1",
                    new String[]{String.valueOf(localid), String.valueOf(types)});
            if (cursor.moveToFirst()) {
                model = new TempCommontModel();
                model.setLocalid(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.TEMP_COMMONT_COLUMN_LOCALID)));
                model.setTypes(cursor.getInt(cursor.getColumnIndexOrThrow(SystemDb.TEMP_COMMONT_COLUMN_TYPES)));
                model.setJson(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.COLUMN_JSON)));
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

    public synchronized int deleteTempCommontModel(long localid) {
        int count = 0;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.delete(SystemDb.TEMP_COMMONT_TABLE_NAME, SystemDb.TEMP_COMMONT_COLUMN_LOCALID + "=?",
                    new String[]{String.valueOf(localid)});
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
