package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.DBHelper;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.debug.AppConfigHackModel;
import com.syvemex.truspertips.debug.TaAppConfigHackManager;
import com.syvemex.truspertips.model.AppConfigModel;

import java.util.Map;

/**
 * The server's app config as key/value rows of tr_appconfig. Each call opens and closes its own
 * database handle.
 */
public class AppConfigDBManager {

    private static AppConfigDBManager manager;

    private DBHelper dbHelper;
    private SQLiteDatabase db;

    public static AppConfigDBManager getManager() {
        synchronized (AppConfigDBManager.class) {
            if (manager == null) {
                manager = new AppConfigDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public AppConfigDBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Inserts every entry in one transaction.
     *
     * @return false for an empty map or on failure
     */
    public synchronized boolean saveAppConfig(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return false;
        }
        boolean ok = false;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    ContentValues values = new ContentValues();
                    values.put(SystemDb.COLUMN_KEY, entry.getKey());
                    values.put(SystemDb.COLUMN_VALUE, entry.getValue());
                    if (db.insert(SystemDb.APP_CONFIG_TABLE_NAME, null, values) < 0) {
                        return false;
                    }
                }
                db.setTransactionSuccessful();
                ok = true;
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return ok;
    }

    /**
     * Never null: a key without a row gives a model holding the key and a null value. An enabled
     * override from the debug panel wins over the stored value.
     */
    public synchronized AppConfigModel getAppConfigForKey(String key) {
        try {
            AppConfigHackModel hack = TaAppConfigHackManager.getInstance().getHackedAppConfigs(false).get(key);
            if (hack != null && hack.enable) {
                return hack.toAppConfigModel();
            }
        } catch (Exception e) {
            // no debug overrides available (no application yet); the stored value is used
        }
        AppConfigModel model = new AppConfigModel();
        model.setKey(key);
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + SystemDb.APP_CONFIG_TABLE_NAME + " WHERE \"key\"=?",
                    new String[]{String.valueOf(key)});
            if (cursor.moveToFirst()) {
                model.setValue(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.COLUMN_VALUE)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return model;
    }

    public synchronized int deleteAllAppconfig() {
        int count = 0;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.delete(SystemDb.APP_CONFIG_TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return count;
    }

    private void close() {
        if (db != null) {
            db.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
}
