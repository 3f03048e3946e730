/*
 * Keeps the status levels of the start-up data as raw JSON text in tr_statuslevel and returns it
 * unparsed. Every method is a direct call into JsonRowDBManager, usually on the shared instance
 * built on the application object.
 */
package com.syvemex.truspertips.db.manager;

import android.content.Context;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.SystemDb;

/**
 * The status levels of the start-up data, kept as one JSON row.
 */
public class StatusLevelDBManager extends JsonRowDBManager {

    private static StatusLevelDBManager manager;

    public static StatusLevelDBManager getManager() {
        synchronized (StatusLevelDBManager.class) {
            if (manager == null) {
                manager = new StatusLevelDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public StatusLevelDBManager(Context context) {
        super(context, SystemDb.STATUS_LEVEL_TABLE_NAME);
    }

    public long saveStatusLevelJSON(String json) {
        // Each save appends a row, and getStatusLevelJSON reads the row with the lowest _id.
        // deleteStatusLevelJSON has to run first for new JSON to be the one returned.
        return insertJson(json);
    }

    /**
     * @return the stored JSON, or null when none is stored
     */
    public String getStatusLevelJSON() {
        return readJson();
    }

    public int deleteStatusLevelJSON() {
        return deleteAll();
    }
}
