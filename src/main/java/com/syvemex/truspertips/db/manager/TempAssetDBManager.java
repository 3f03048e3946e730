package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.DBHelper;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.model.AssetUploadModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Asset upload parts (key, value, content type) staged under a local id until the upload
 * service sends them.
 */
public class TempAssetDBManager {

    private static TempAssetDBManager manager;

    private DBHelper dbHelper;
    private SQLiteDatabase db;

    public static TempAssetDBManager getManager() {
        synchronized (TempAssetDBManager.class) {
            if (manager == null) {
                manager = new TempAssetDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public TempAssetDBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Adds the parts under the local id, in list order, in one transaction.
     */
    public synchronized boolean save(List<AssetUploadModel> list, long localid) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        boolean ok = false;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (AssetUploadModel model : list) {
                    ContentValues values = new ContentValues();
                    values.put(SystemDb.TEMP_ASSET_COLUMN_LOCALID, localid);
                    values.put(SystemDb.COLUMN_KEY, model.getKey());
                    values.put(SystemDb.COLUMN_VALUE, model.getValue());
                    values.put(SystemDb.TEMP_ASSET_COLUMN_CONTENT_TYPE, model.getContentType());
                    if (db.insert(SystemDb.TEMP_ASSET_TABLE_NAME, null, values) < 0) {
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
     * @return the parts staged under the local id, in the order saved; empty when none
     */
    public synchronized List<AssetUploadModel> getTempAsset(long localid) {
        List<AssetUploadModel> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + SystemDb.TEMP_ASSET_TABLE_NAME + " WHERE "
                    + SystemDb.TEMP_ASSET_COLUMN_LOCALID + "=? ORDER BY _id", new String[]{String.valueOf(localid)});
            while (cursor.moveToNext()) {
                AssetUploadModel model = new AssetUploadModel();
                model.setKey(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.COLUMN_KEY)));
                model.setValue(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.COLUMN_VALUE)));
                model.setContentType(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.TEMP_ASSET_COLUMN_CONTENT_TYPE)));
                list.add(model);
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

    public synchronized int deleteTempAssetForLocalID(long localid) {
        int count = 0;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.delete(SystemDb.TEMP_ASSET_TABLE_NAME, SystemDb.TEMP_ASSET_COLUMN_LOCALID + "=?",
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
