/*
 * Stages the parts of an asset upload in tr_tempasset, tagging each row with a caller-chosen local
 * id so one upload's parts are saved, read and cleared as a group. save writes them in one
 * transaction through insertAll, getTempAsset reads them with readAll ordered by _id, and
 * deleteTempAssetForLocalID removes them. The three calls are linked only through that local id.
 */
package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.model.AssetUploadModel;

import java.util.List;

/**
 * Asset upload parts (key, value, content type) staged under a local id until the upload
 * service sends them.
 */
public class TempAssetDBManager extends JsonRowDBManager {

    private static TempAssetDBManager manager;

    public static TempAssetDBManager getManager() {
        synchronized (TempAssetDBManager.class) {
            if (manager == null) {
                manager = new TempAssetDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public TempAssetDBManager(Context context) {
        super(context, SystemDb.TEMP_ASSET_TABLE_NAME);
    }

    /**
     * Adds the parts under the local id, in list order, in one transaction.
     */
    public synchronized boolean save(List<AssetUploadModel> list, long localid) {
        // A null or empty list returns false without touching the table. A failed row rolls back
        // every part of this call, so one save never leaves a partial batch; earlier saves under
        // the same id stay.
        return insertAll(list, model -> {
            ContentValues values = new ContentValues();
            values.put(SystemDb.TEMP_ASSET_COLUMN_LOCALID, localid);
            values.put(SystemDb.COLUMN_KEY, model.getKey());
            values.put(SystemDb.COLUMN_VALUE, model.getValue());
            values.put(SystemDb.TEMP_ASSET_COLUMN_CONTENT_TYPE, model.getContentType());
            return values;
        });
    }

    /**
     * @return the parts staged under the local id, in the order saved; empty when none
     */
    public synchronized List<AssetUploadModel> getTempAsset(long localid) {
        // _id is AUTOINCREMENT and insertAll writes the list in order, so ORDER BY _id returns
        // parts in save order. For example, saving [a, b] under localid 7 and then reading 7 gives
        // [a, b]. A missing column makes getColumnIndexOrThrow throw, which read catches and
        // returns the parts read so far.
        return readAll("SELECT * FROM " + SystemDb.TEMP_ASSET_TABLE_NAME + " WHERE "
                + SystemDb.TEMP_ASSET_COLUMN_LOCALID + "=? ORDER BY _id", new String[]{String.valueOf(localid)}, cursor -> {
            AssetUploadModel model = new AssetUploadModel();
            model.setKey(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.COLUMN_KEY)));
            model.setValue(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.COLUMN_VALUE)));
            model.setContentType(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.TEMP_ASSET_COLUMN_CONTENT_TYPE)));
            return model;
        });
    }

    public int deleteTempAssetForLocalID(long localid) {
        // Removes every part under the id, whichever save added it, and returns 0 when no row
        // matched.
        return delete(SystemDb.TEMP_ASSET_COLUMN_LOCALID + "=?", new String[]{String.valueOf(localid)});
    }
}
