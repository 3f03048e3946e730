/*
 * Stores the help-out (post) draft as a JSON row with the time it was generated. Readers see only
 * the oldest row, so a caller replaces the draft by calling deleteTempHelpOut before
 * saveHelpOutModel. Saving without deleting leaves the earlier draft as the one returned.
 */
package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.model.TempHelpOutModel;

/**
 * The help-out (post) draft. Readers take the first row; callers delete before saving anew.
 */
public class TempHelpOutDBManager extends JsonRowDBManager {

    private static TempHelpOutDBManager manager;

    public static TempHelpOutDBManager getManager() {
        synchronized (TempHelpOutDBManager.class) {
            if (manager == null) {
                manager = new TempHelpOutDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public TempHelpOutDBManager(Context context) {
        super(context, SystemDb.TEMP_HELPOUT_TABLE_NAME);
    }

    /**
     * A null model yields -1 without touching the table; otherwise the string overload does the
     * work.
     */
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
        ContentValues values = new ContentValues();
        values.put(SystemDb.COLUMN_JSON, json);
        // The boxed Long may be null, which ContentValues stores as an SQL NULL.
        values.put(SystemDb.COLUMN_RECORD_GENERATED_TIME, recordGeneratedTime);
        return insert(values);
    }

    /**
     * @return the stored draft, or null
     */
    public synchronized TempHelpOutModel getTempHelpOut() {
        // Ascending _id with LIMIT 1 picks the oldest row, which is why callers clear the table
        // before saving a new draft.
        return readFirst("SELECT * FROM " + SystemDb.TEMP_HELPOUT_TABLE_NAME + " ORDER BY _id LIMIT 1", null, cursor -> {
            TempHelpOutModel model = new TempHelpOutModel();
            model.setJson(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.COLUMN_JSON)));
            model.setRecordGeneratedTime(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.COLUMN_RECORD_GENERATED_TIME)));
            return model;
        });
    }

    public int deleteTempHelpOut() {
        return deleteAll();
    }
}
