/*
 * Stores small start-up values as key/value rows in tr_initdatautility through the shared
 * transactional insert, and clears them all on request. It has no read method.
 */
package com.syvemex.truspertips.db.manager;

import android.content.Context;

import com.syvemex.truspertips.db.SystemDb;

import java.util.Map;

/**
 * Small start-up values (such as the check-in flag "cif") as key/value rows.
 */
public class InitializationDataUtilityDBManager extends JsonRowDBManager {

    public InitializationDataUtilityDBManager(Context context) {
        super(context, SystemDb.INIT_DATA_UTILITY_TABLE_NAME);
    }

    public boolean saveInitializationDataUtility(Map<String, String> map) {
        // Adds rows without clearing old ones, so a key saved twice leaves two rows.
        return insertKeyValues(map);
    }

    public int deleteAllInitializationDataUtility() {
        return deleteAll();
    }
}
