/*
 * Stores the server's app config as key/value rows and answers lookups by key, checking the debug
 * overrides from TaAppConfigHackManager first. Writes go through JsonRowDBManager.insertKeyValues
 * in one transaction, and reads go through readFirst. The shared instance from getManager is built
 * on the application object.
 */
package com.syvemex.truspertips.db.manager;

import android.content.Context;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.debug.AppConfigHackModel;
import com.syvemex.truspertips.debug.TaAppConfigHackManager;
import com.syvemex.truspertips.model.AppConfigModel;

import java.util.Map;

/**
 * The server's app config as key/value rows of tr_appconfig. Each call opens and closes its own
 * database handle.
 */
public class AppConfigDBManager extends JsonRowDBManager {

    private static AppConfigDBManager manager;

    public static AppConfigDBManager getManager() {
        synchronized (AppConfigDBManager.class) {
            if (manager == null) {
                manager = new AppConfigDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public AppConfigDBManager(Context context) {
        super(context, SystemDb.APP_CONFIG_TABLE_NAME);
    }

    /**
     * Inserts every entry in one transaction.
     *
     * @return false for an empty map or on failure
     */
    public synchronized boolean saveAppConfig(Map<String, String> map) {
        // Rows are added without clearing the table first, so saving a key that is already stored
        // leaves two rows for it.
        return insertKeyValues(map);
    }

    /**
     * Never null: a key without a row gives a model holding the key and a null value. An enabled
     * override from the debug panel wins over the stored value.
     */
    public synchronized AppConfigModel getAppConfigForKey(String key) {
        try {
            AppConfigHackModel hack = TaAppConfigHackManager.getInstance().getHackedAppConfigs(false).get(key);
            // An override that exists but is disabled falls through to the table, so switching it
            // off restores the stored server value.
            if (hack != null && hack.enable) {
                return hack.toAppConfigModel();
            }
        } catch (Exception e) {
            // no debug overrides available (no application yet); the stored value is used
        }
        AppConfigModel model = new AppConfigModel();
        model.setKey(key);
        // String.valueOf turns a null key into the text "null", so the query never gets a null
        // argument. When several rows share a key, readFirst takes whichever the query yields
        // first. When no row matches, or the read fails, the value stays null.
        model.setValue(readFirst("SELECT * FROM " + SystemDb.APP_CONFIG_TABLE_NAME + " WHERE \"key\"=?",
                new String[]{String.valueOf(key)},
                cursor -> cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.COLUMN_VALUE))));
        return model;
    }

    public int deleteAllAppconfig() {
        return deleteAll();
    }
}
