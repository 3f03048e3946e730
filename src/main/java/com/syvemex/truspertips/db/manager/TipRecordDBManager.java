/*
 * Caches tips, including ones still being published, as JSON rows with an identifier, a cached
 * flag, an interest string and an update time. Each row also carries a record generated time that
 * is written only on insert. updateTipRecordForTip finds rows by that time, so it can move a row
 * to the server id once the tip is published. Reads by identifier return the newest matching row,
 * and deletes by identifier remove every matching row.
 */
package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.model.addtip.TipRecordModel;

/**
 * Tips cached or being published, keyed by identifier (the tip id, or its local id until the
 * server gives one). A row is told apart by its record generated time, so update can also change
 * the identifier.
 */
public class TipRecordDBManager extends JsonRowDBManager {

    private static TipRecordDBManager manager;

    /**
     * Created lazily once with the application context; the lock stops two threads from each
     * making an instance.
     */
    public static TipRecordDBManager getManager() {
        synchronized (TipRecordDBManager.class) {
            if (manager == null) {
                manager = new TipRecordDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public TipRecordDBManager(Context context) {
        super(context, SystemDb.TIP_RECORD_TABLE_NAME);
    }

    /**
     * Holds every column except the record generated time, so an update made with these values
     * never changes the key it matched on.
     */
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
        if (model == null) {
            return -1;
        }
        ContentValues values = toValues(model);
        // The record generated time is added only here, which fixes the row's key for later
        // updates. Saving the same model twice yields two rows with one key.
        values.put(SystemDb.COLUMN_RECORD_GENERATED_TIME, model.getRecordGeneratedTime());
        return insert(values);
    }

    /**
     * Rewrites the row with the model's record generated time.
     *
     * @return the number of rows changed
     */
    public synchronized int updateTipRecordForTip(TipRecordModel model) {
        if (model == null) {
            return 0;
        }
        // Rows are matched by record generated time, not identifier. A draft saved under local id
        // 12 and time 1000 is renamed by updating a model that has the server id and time 1000.
        // When no row has that time the result is 0 and nothing is inserted.
        return update(toValues(model), SystemDb.COLUMN_RECORD_GENERATED_TIME + "=?",
                new String[]{String.valueOf(model.getRecordGeneratedTime())});
    }

    /**
     * @return the record with this identifier, or null
     */
    public synchronized TipRecordModel getTipRecord(long identifier) {
        // Descending _id with LIMIT 1 returns the newest row when several share the identifier.
        return readFirst("SELECT * FROM " + SystemDb.TIP_RECORD_TABLE_NAME + " WHERE "
                        + SystemDb.TIP_RECORD_COLUMN_IDENTIFIER + "=? ORDER BY _id DESC LIMIT 1",
                new String[]{String.valueOf(identifier)}, cursor -> {
                    TipRecordModel model = new TipRecordModel();
                    model.setIdentifier(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.TIP_RECORD_COLUMN_IDENTIFIER)));
                    model.setJson(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.COLUMN_JSON)));
                    model.setCached(cursor.getInt(cursor.getColumnIndexOrThrow(SystemDb.TIP_RECORD_COLUMN_CACHED)));
                    model.setInterest(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.TIP_RECORD_COLUMN_INTEREST)));
                    model.setUpdatedTime(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.TIP_RECORD_COLUMN_UPDATED_TIME)));
                    model.setRecordGeneratedTime(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.COLUMN_RECORD_GENERATED_TIME)));
                    return model;
                });
    }

    /**
     * The cached record of a tip, with its update time, or null.
     */
    public TipRecordModel getUpdateTimeRecord(long identifier) {
        // Returns the same row as getTipRecord; callers read its updated time.
        return getTipRecord(identifier);
    }

    public int deleteTipRecordForTipID(long identifier) {
        return delete(SystemDb.TIP_RECORD_COLUMN_IDENTIFIER + "=?", new String[]{String.valueOf(identifier)});
    }
}
