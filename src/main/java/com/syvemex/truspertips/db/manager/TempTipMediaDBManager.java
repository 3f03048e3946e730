/*
 * Keeps media identifier JSON for a draft tip in a SQLite table whose table and column names come
 * from SystemDb, with the created time serving as the lookup key. Saving writes the JSON and that
 * time, and both lookup and delete match rows by an exact time value. Each method opens the
 * database through DBHelper, runs one statement, and closes the database and helper in its finally
 * block. Errors are printed and swallowed, so callers see false, null or 0.
 */
package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.DBHelper;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.model.addtip.TempTipMediaModel;

public class TempTipMediaDBManager {
    /**
     * Builds the shared instance lazily under a class lock, so concurrent first calls create only
     * one manager, bound to the application context.
     */
    public static TempTipMediaDBManager getManager() {
        synchronized (TempTipMediaDBManager.class) {
            if (manager == null) {
                manager = new TempTipMediaDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    private static TempTipMediaDBManager manager;

    /**
     * Opened and closed inside each method call, so it is not held between calls.
     */
    private SQLiteDatabase db;
    private DBHelper dbHelper;

    public TempTipMediaDBManager(Context context) {
        this.dbHelper = new DBHelper(context);
    }

    /**
     * save temp tip media model
     *
     * @return true if a row was inserted
     */
    public boolean saveTempTipMediaModel(TempTipMediaModel tipModel) {
        // Stays 0 if anything throws, including a NullPointerException from a null tipModel;
        // insert returns -1 on failure, so both cases end up as false.
        Long id = 0L;
        try {
            db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(SystemDb.TEMP_TIP_MEDIA_COLUMN_JSON, tipModel.getMediaIdentifierJSON());
            values.put(SystemDb.TEMP_TIP_MEDIA_COLUMN_CREATEDTIME, tipModel.getCreatedTime());
            id = db.insert(SystemDb.TEMP_TIP_MEDIA_TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return id > 0;
    }

    /**
     * get temp tip media by its created time
     *
     * @param createDate
     * @return the matching media model, or null
     */
    public TempTipMediaModel getTempTipMedia(long createDate){
        Cursor cursor = null;
        TempTipMediaModel tempTipModel = null;
        try {
            db = dbHelper.getReadableDatabase();
            // createDate is concatenated into the SQL as a number, so a row matches only when its
            // created time equals it exactly; for example, 1000 yields "... where <created-time
            // column>=1000".
            cursor = db.rawQuery("SELECT * FROM " + SystemDb.TEMP_TIP_MEDIA_TABLE_NAME + " where " + SystemDb.TEMP_TIP_MEDIA_COLUMN_CREATEDTIME + "=" + createDate, null);
            // Only the first matching row is read; with no match the method returns null.
            while (cursor.moveToNext()) {
                tempTipModel = new TempTipMediaModel();
                tempTipModel.setCreatedTime(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.TEMP_TIP_MEDIA_COLUMN_CREATEDTIME)));
                tempTipModel.setMediaIdentifierJSON(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.TEMP_TIP_MEDIA_COLUMN_JSON)));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return tempTipModel;
    }

    /**
     * delete temp tip media from db
     *
     * @param createDate
     * @return always 0
     */
    public int deleteTempTipMedia(long createDate){
        try {
            db = dbHelper.getReadableDatabase();
            // Deletes every row with that created time, not only one of them, and the method
            // returns 0 whatever the outcome.
            db.execSQL("delete from " + SystemDb.TEMP_TIP_MEDIA_TABLE_NAME + " where " + SystemDb.TEMP_TIP_MEDIA_COLUMN_CREATEDTIME + "=" + createDate);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return 0;
    }
}
