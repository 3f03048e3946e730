/*
 * Stores the API config from the start-up data as one JSON row in tr_apiconfig, using the shared
 * insert and delete of JsonRowDBManager. It has no read method of its own.
 */
package com.syvemex.truspertips.db.manager;

import android.content.Context;

import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.model.APIConfigModel;

/**
 * The API config of the start-up data, kept as one JSON row.
 */
public class ApiConfigDBManager extends JsonRowDBManager {

    public ApiConfigDBManager(Context context) {
        super(context, SystemDb.API_CONFIG_TABLE_NAME);
    }

    public long saveApiConfig(APIConfigModel model) {
        // A null model writes nothing and returns -1, the same value a failed insert gives.
        if (model == null) {
            return -1;
        }
        return insertJson(model.getApiJSON());
    }

    public int deleteAPIConfig() {
        return deleteAll();
    }
}
