/*
 * Keeps one shared manager that stores AppConfigHackModel key/value overrides as a single JSON
 * list under PREF_KEY in the private preference file AppConfig_Hack_Pref, mirrored in an in-memory
 * map keyed by each model's key. The constructor fills the map once; getHackedAppConfigs(true)
 * re-reads the preference into it, and false just returns it. saveHackedAppConfig writes a list,
 * or the map's values, back as JSON without touching the map, so the map only reflects what was
 * saved after a reload. getOriginalAppConfigs separately reads every key/value row of
 * tr_appconfig.
 */
package com.syvemex.truspertips.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.DBHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaAppConfigHackManager {
    public static final String SHOW_KEY = "show";

    public static final String PREF_KEY = "hackedAppConfigs";

    private static TaAppConfigHackManager instance;

    private SharedPreferences sharedPreferences = null;
    /**
     * One editor is kept for the manager's lifetime and reused by every put method, each of which
     * commits straight away.
     */
    private SharedPreferences.Editor editor = null;

    private DBHelper dbHelper;

    /**
     * Returned to callers as this same object, not a copy, so a caller's changes to it alter the
     * cache that saveHackedAppConfig(null) persists.
     */
    private HashMap<String, AppConfigHackModel> hackedAppConfigs = new HashMap<>();

    public static TaAppConfigHackManager getInstance() {
        synchronized (TaAppConfigHackManager.class) {
            if (instance == null) {
                instance = new TaAppConfigHackManager();
            }
        }
        return instance;
    }

    private TaAppConfigHackManager() {
        Context context = ChajiApplication.getInstance();
        sharedPreferences = context.getSharedPreferences("AppConfig_Hack_Pref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        dbHelper = new DBHelper(context);
        getHackedAppConfigs(true);
    }

    public boolean putString(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
            return editor.commit();
        }
        return false;
    }

    public String getString(String key, String defaultValue) {
        if (sharedPreferences != null) {
            return sharedPreferences.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public boolean putBoolean(String key, Boolean value) {
        if (editor != null) {
            editor.putBoolean(key, value);
            return editor.commit();
        }
        return false;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public HashMap<String, AppConfigHackModel> getHackedAppConfigs(boolean needReload) {
        if (needReload) {
            String hackedAppConfigsStr = getString(PREF_KEY, "");
            // A missing or empty string, a null parse result or a parse failure all leave the map
            // as it was; only a parsed list clears and refills it. With two stored entries both
            // keyed "a", the map ends with one entry, the later one.
            if (!TextUtils.isEmpty(hackedAppConfigsStr)) {
                try {
                    List<AppConfigHackModel> appConfigHackModelList = fromJson(hackedAppConfigsStr);
                    if (appConfigHackModelList != null) {
                        hackedAppConfigs.clear();
                        for (AppConfigHackModel appConfigHackModel : appConfigHackModelList) {
                            hackedAppConfigs.put(appConfigHackModel.key,appConfigHackModel);
                        }
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        return hackedAppConfigs;
    }

    public void saveHackedAppConfig(List<AppConfigHackModel> appConfigHackModels) {
        List<AppConfigHackModel> hackedList = appConfigHackModels;
        // Passing null persists the current map values; an empty list serializes to "[]", which is
        // stored and empties the map on the next reload.
        if (hackedList == null) {
            hackedList = new ArrayList<>(hackedAppConfigs.values());
        }
        String hackedListStr = toJson(hackedList);
        // toJson returns an empty string only when Gson throws, and then the previous preference
        // value is kept.
        if (!TextUtils.isEmpty(hackedListStr)) {
            putString(TaAppConfigHackManager.PREF_KEY, hackedListStr);
        }
    }

    public static List<AppConfigHackModel> fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            // The anonymous TypeToken subclass keeps the generic element type so Gson builds
            // AppConfigHackModel objects rather than generic maps; malformed JSON makes Gson throw
            // to the caller.
            Type listType = new TypeToken<List<AppConfigHackModel>>() {
            }.getType();
            return (List<AppConfigHackModel>) new Gson().fromJson(json, listType);
        }
        return null;
    }

    public static String toJson(List<AppConfigHackModel> appConfigHackModels) {
        String json = "";
        try {
            Gson gson = new Gson();
            json = gson.toJson(appConfigHackModels);
        } catch (Exception e) {
            // Ignore
        }
        return json;
    }


    public List<AppConfigHackModel> getOriginalAppConfigs() {
        List<AppConfigHackModel> result = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // Every row of tr_appconfig becomes a model from its key and value columns; a missing
            // column or a query error is printed and the rows read so far are returned.
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM tr_appconfig", null);
            while (cursor.moveToNext()) {
                AppConfigHackModel appConfigHackModel = new AppConfigHackModel(
                        cursor.getString(cursor.getColumnIndexOrThrow("key")),
                        cursor.getString(cursor.getColumnIndexOrThrow("value"))
                );
                result.add(appConfigHackModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cursor, database and helper are all closed at the end of each call, so every call
            // opens the database again.
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return result;
    }

}
