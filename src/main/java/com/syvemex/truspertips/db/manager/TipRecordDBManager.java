package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.DBHelper;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.model.addtip.TipRecordModel;

/**
 * Tips cached or being published, keyed by identifier (the tip id, or its local id until the
 * server gives one). A row is told apart by its record generated time, so update can also change
 * the identifier.
 */
public class TipRecordDBManager {

    private static TipRecordDBManager manager;

    private DBHelper dbHelper;
    private SQLiteDatabase db;

    public static TipRecordDBManager getManager() {
        synchronized (TipRecordDBManager.class) {
            if (manager == null) {
                manager = new TipRecordDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public TipRecordDBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    private ContentValues toValues(TipRecordModel model) {
        ContentValues values = new ContentValues();
        values.put(SystemDb.TIP_RECORD_COLUMN_IDENTIFIER, model.getIdentifier());
        values.put(SystemDb.COLUMN_JSON, model.getJson());
        values.put(SystemDb.TIP_RECORD_COLUMN_CACHED, model.getCached());
        values.put(SystemDb.TIP_RECORD_COLUMN_INTEREST, model.getInterest());
        values.put(SystemDb.TIP_RECORD_COLUMN_UPDATED_TIME, model.getUpdatedTime());
        return values;
    }

    /**
     * @return the new row id, or -1
     */
    public synchronized long saveTipRecordModel(TipRecordModel model) {
        long id = -1;
        if (model == null) {
            return id;
        }
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = toValues(model);
            values.put(SystemDb.COLUMN_RECORD_GENERATED_TIME, model.getRecordGeneratedTime());
            id = db.insert(SystemDb.TIP_RECORD_TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return id;
    }

    /**
     * Rewrites the row with the model's record generated time.
     *
     * @return the number of rows changed
     */
    public synchronized int updateTipRecordForTip(TipRecordModel model) {
        int count = 0;
        if (model == null) {
            return count;
        }
        try {
            db = dbHelper.getWritableDatabase();
            count = db.update(SystemDb.TIP_RECORD_TABLE_NAME, toValues(model),
                    SystemDb.COLUMN_RECORD_GENERATED_TIME + "=?",
                    new String[]{String.valueOf(model.getRecordGeneratedTime())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return count;
    }

    /**
     * @return the record with this identifier, or null
     */
    public synchronized TipRecordModel getTipRecord(long identifier) {
        TipRecordModel model = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + SystemDb.TIP_RECORD_TABLE_NAME + " WHERE "
                            + SystemDb.TIP_RECORD_COLUMN_IDENTIFIER + "=? ORDER BY _id DESC LIMIT 1",
                    new String[]{String.valueOf(identifier)});
            if (cursor.moveToFirst()) {
                model = new TipRecordModel();
                model.setIdentifier(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.TIP_RECORD_COLUMN_IDENTIFIER)));
                model.setJson(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.COLUMN_JSON)));
                model.setCached(cursor.getInt(cursor.getColumnIndexOrThrow(SystemDb.TIP_RECORD_COLUMN_CACHED)));
                model.setInterest(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.TIP_RECORD_COLUMN_INTEREST)));
                model.setUpdatedTime(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.TIP_RECORD_COLUMN_UPDATED_TIME)));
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

    /**
     * The cached record of a tip, with its update time, or null.
     */
    public TipRecordModel getUpdateTimeRecord(long identifier) {
        return getTipRecord(identifier);
    }

    public synchronized int deleteTipRecordForTipID(long identifier) {
        int count = 0;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.delete(SystemDb.TIP_RECORD_TABLE_NAME, SystemDb.TIP_RECORD_COLUMN_IDENTIFIER + "=?",
                    new String[]{String.valueOf(identifier)});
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
