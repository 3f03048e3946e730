package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.DBHelper;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.model.addtip.TempAssetDel;

import java.util.ArrayList;
import java.util.List;

/**
 * Server assets removed from a tip or post while editing, waiting to be deleted on the server
 * once the edit is sent.
 */
public class TempAssetDelDBManager {

    private static TempAssetDelDBManager manager;

    private DBHelper dbHelper;
    private SQLiteDatabase db;

    public static TempAssetDelDBManager getManager() {
        synchronized (TempAssetDelDBManager.class) {
            if (manager == null) {
                manager = new TempAssetDelDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public TempAssetDelDBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    public synchronized boolean save(List<TempAssetDel> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        boolean ok = false;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (TempAssetDel item : list) {
                    ContentValues values = new ContentValues();
                    values.put(SystemDb.TEMP_ASSET_DEL_COLUMN_ASSETID, item.getAssetid());
                    values.put(SystemDb.TEMP_ASSET_DEL_COLUMN_TIPID, item.getTipid());
                    if (db.insert(SystemDb.TEMP_ASSET_DEL_TABLE_NAME, null, values) < 0) {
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

    /**
     * @return the deletions queued for the tip or post id; empty when none
     */
    public synchronized List<TempAssetDel> getTempAssetDel(long tipid) {
        List<TempAssetDel> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + SystemDb.TEMP_ASSET_DEL_TABLE_NAME + " WHERE "
                    + SystemDb.TEMP_ASSET_DEL_COLUMN_TIPID + "=? ORDER BY _id", new String[]{String.valueOf(tipid)});
            while (cursor.moveToNext()) {
                TempAssetDel item = new TempAssetDel();
                item.setAssetid(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.TEMP_ASSET_DEL_COLUMN_ASSETID)));
                item.setTipid(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.TEMP_ASSET_DEL_COLUMN_TIPID)));
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return list;
    }

    public synchronized int deleteTempAssetDel(long assetid) {
        return delete(SystemDb.TEMP_ASSET_DEL_COLUMN_ASSETID + "=?", new String[]{String.valueOf(assetid)});
    }

    public synchronized int deleteAllTempAssetDel() {
        return delete(null, null);
    }

    private int delete(String where, String[] args) {
        int count = 0;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.delete(SystemDb.TEMP_ASSET_DEL_TABLE_NAME, where, args);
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
