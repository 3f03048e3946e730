/*
 * Keeps pairs of server asset id and tip or post id for assets the user removed while editing, so
 * they can be deleted once the edit is sent. save queues a batch, and getTempAssetDel reads one
 * tip's queue in the order it was saved. The delete methods clear a single asset or the whole
 * table after the server has been told.
 */
package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.model.addtip.TempAssetDel;

import java.util.List;

/**
 * Server assets removed from a tip or post while editing, waiting to be deleted on the server
 * once the edit is sent.
 */
public class TempAssetDelDBManager extends JsonRowDBManager {

    private static TempAssetDelDBManager manager;

    /**
     * The instance is created lazily on first use with the application context, so it never holds
     * an activity. The lock stops two threads from each building one.
     */
    public static TempAssetDelDBManager getManager() {
        synchronized (TempAssetDelDBManager.class) {
            if (manager == null) {
                manager = new TempAssetDelDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public TempAssetDelDBManager(Context context) {
        super(context, SystemDb.TEMP_ASSET_DEL_TABLE_NAME);
    }

    public synchronized boolean save(List<TempAssetDel> list) {
        return insertAll(list, item -> {
            ContentValues values = new ContentValues();
            values.put(SystemDb.TEMP_ASSET_DEL_COLUMN_ASSETID, item.getAssetid());
            values.put(SystemDb.TEMP_ASSET_DEL_COLUMN_TIPID, item.getTipid());
            return values;
        });
    }

    /**
     * @return the deletions queued for the tip or post id; empty when none
     */
    public synchronized List<TempAssetDel> getTempAssetDel(long tipid) {
        // Ordering by _id returns the queued deletions in the order they were saved.
        return readAll("SELECT * FROM " + SystemDb.TEMP_ASSET_DEL_TABLE_NAME + " WHERE "
                + SystemDb.TEMP_ASSET_DEL_COLUMN_TIPID + "=? ORDER BY _id", new String[]{String.valueOf(tipid)}, cursor -> {
            TempAssetDel item = new TempAssetDel();
            item.setAssetid(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.TEMP_ASSET_DEL_COLUMN_ASSETID)));
            item.setTipid(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.TEMP_ASSET_DEL_COLUMN_TIPID)));
            return item;
        });
    }

    /**
     * Matches on asset id alone, so the asset is dequeued for every tip it was queued under.
     */
    public int deleteTempAssetDel(long assetid) {
        return delete(SystemDb.TEMP_ASSET_DEL_COLUMN_ASSETID + "=?", new String[]{String.valueOf(assetid)});
    }

    public int deleteAllTempAssetDel() {
        return deleteAll();
    }
}
