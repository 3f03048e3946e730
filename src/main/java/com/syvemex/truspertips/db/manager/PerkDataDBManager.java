/*
 * Keeps the perk list of the start-up data as raw JSON in tr_perkdata, with no parsing here.
 * Saving, reading and deleting map directly onto JsonRowDBManager's insertJson, readJson and
 * deleteAll.
 */
package com.syvemex.truspertips.db.manager;

import android.content.Context;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.SystemDb;

/**
 * The perk list of the start-up data, kept as one JSON row.
 */
public class PerkDataDBManager extends JsonRowDBManager {

    private static PerkDataDBManager manager;

    public static PerkDataDBManager getManager() {
        synchronized (PerkDataDBManager.class) {
            if (manager == null) {
                manager = new PerkDataDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public PerkDataDBManager(Context context) {
        super(context, SystemDb.PERK_DATA_TABLE_NAME);
    }

    public long savePerkJSON(String json) {
        // insertJson adds a row without removing the old one, and readJson returns the row with
        // the lowest _id. Saving again without calling deletePerkJSON first therefore leaves the
        // earlier JSON as the one read back.
        return insertJson(json);
    }

    /**
     * @return the stored JSON, or null when none is stored
     */
    public String getPerkJSON() {
        return readJson();
    }

    public int deletePerkJSON() {
        return deleteAll();
    }
}
