/*
 * Holds records waiting for the upload service as JSON rows, each tagged with a local id and a
 * kind number. saveTempCommontModel stores a record, getTempCommont fetches it again by local id
 * and kind, and deleteTempCommontModel removes it once it is no longer pending. All access goes
 * through the one shared instance from getManager.
 */
package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.model.TempCommontModel;

/**
 * Records waiting for the upload service, keyed by local id and kind (types: 0 help-out comment,
 * 1 tip comment, 2 group).
 */
public class TempCommontDBManager extends JsonRowDBManager {

    private static TempCommontDBManager manager;

    /**
     * Built lazily once with the application context, so it outlives any screen.
     */
    public static TempCommontDBManager getManager() {
        synchronized (TempCommontDBManager.class) {
            if (manager == null) {
                manager = new TempCommontDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public TempCommontDBManager(Context context) {
        super(context, SystemDb.TEMP_COMMONT_TABLE_NAME);
    }

    /**
     * @return the new row id, or -1
     */
    public synchronized long saveTempCommontModel(TempCommontModel model) {
        if (model == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(SystemDb.TEMP_COMMONT_COLUMN_LOCALID, model.getLocalid());
        values.put(SystemDb.TEMP_COMMONT_COLUMN_TYPES, model.getTypes());
        values.put(SystemDb.COLUMN_JSON, model.getJson());
        return insert(values);
    }

    /**
     * @return the latest record for the local id and kind, or null
     */
    public synchronized TempCommontModel getTempCommont(long localid, int types) {
        // Sorting on _id descending with LIMIT 1 gives the newest row when the same local id and
        // kind were saved more than once: two saves for local id 5 and kind 1 return the second.
        return readFirst("SELECT * FROM " + SystemDb.TEMP_COMMONT_TABLE_NAME + " WHERE "
                        + SystemDb.TEMP_COMMONT_COLUMN_LOCALID + "=? AND " + SystemDb.TEMP_COMMONT_COLUMN_TYPES
                        + "=? ORDER BY _id DESC LIMIT 1",
                new String[]{String.valueOf(localid), String.valueOf(types)}, cursor -> {
                    TempCommontModel model = new TempCommontModel();
                    model.setLocalid(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.TEMP_COMMONT_COLUMN_LOCALID)));
                    model.setTypes(cursor.getInt(cursor.getColumnIndexOrThrow(SystemDb.TEMP_COMMONT_COLUMN_TYPES)));
                    model.setJson(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.COLUMN_JSON)));
                    return model;
                });
    }

    /**
     * Ignores the kind, so deleting local id 5 removes its rows of every kind, for example both a
     * tip comment row and a group row.
     */
    public int deleteTempCommontModel(long localid) {
        return delete(SystemDb.TEMP_COMMONT_COLUMN_LOCALID + "=?", new String[]{String.valueOf(localid)});
    }
}
