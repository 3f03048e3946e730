/*
 * Feed notice models are kept in two separate stores. One is a SQLite table: rows are inserted in
 * one transaction, updated by id and read back into models. The other is a SharedPreferences entry
 * that holds the whole list as Gson JSON. Nothing here copies data between the two, and they
 * encode enums differently: constant names in the table, ordinals in the JSON. Each table method
 * opens a database through the shared helper, keeps it in the db field for the call, and closes
 * both the database and the helper in its finally block.
 */
package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.netbean.base.AppPageType;
import com.syvemex.truspertips.api.netbean.base.FeedNoticeType;
import com.syvemex.truspertips.db.DBHelper;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.model.FeedNoticeModel;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FeedNoticeDBManager {

    private static FeedNoticeDBManager manager;

    private DBHelper dbHelper;
    /**
     * Per-call handle: each table method assigns it before use and closes it in finally, so no
     * connection is kept between calls.
     */
    private SQLiteDatabase db;

    /**
     * Joins Gson's serializer and deserializer interfaces so each enum adapter below is one
     * anonymous object registered for both directions.
     */
    private interface JsonTypeAdapter<T> extends JsonSerializer<T>, JsonDeserializer<T> {
    }

    // Enums are stored by ordinal; unknown ordinals deserialize to null
    private static Gson feedNoticeGson = new GsonBuilder()
            .registerTypeAdapter(FeedNoticeType.class, new JsonTypeAdapter<FeedNoticeType>() {

                @Override
                public JsonElement serialize(FeedNoticeType src, Type typeOfSrc, JsonSerializationContext context) {
                    // Because the stored value is the ordinal, reordering or inserting constants
                    // changes which constant previously saved JSON maps to.
                    return new JsonPrimitive(src.ordinal());
                }

                @Override
                public FeedNoticeType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    // For example, with three constants a stored 1 gives values()[1], while a
                    // stored 3 fails the bound check.
                    return json.getAsInt() < FeedNoticeType.values().length ? FeedNoticeType.values()[json.getAsInt()] : null;
                }
            })

            .registerTypeAdapter(AppPageType.class, new JsonTypeAdapter<AppPageType>() {

                @Override
                public JsonElement serialize(AppPageType src, Type typeOfSrc, JsonSerializationContext context) {
                    return new JsonPrimitive(src.ordinal());
                }

                @Override
                public AppPageType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    return json.getAsInt() < AppPageType.values().length ? AppPageType.values()[json.getAsInt()] : null;
                }
            })
            .create();
    /**
     * Preferences key that saveFeedNotices writes and getAllFeedNotices reads.
     */
    private static final String FEED_NOTICE_SAVE_KEY = "FEED_NOTICE_SAVE_KEY";

    /**
     * The null check and the creation both run under the class lock, so concurrent first calls
     * build one shared instance on the application object.
     */
    public static FeedNoticeDBManager getManager() {
        synchronized (FeedNoticeDBManager.class) {
            if (manager == null) {
                manager = new FeedNoticeDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public FeedNoticeDBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Inserts each model as a new row inside one transaction and returns true only if every insert
     * succeeds; a null or empty list returns false without opening the database. Display date is
     * not among the bound columns; only updateFeedNoticeModes writes it.
     */
    public boolean saveFeedNoticeModels(List<FeedNoticeModel> models) {

        if (models == null || models.size() < 1) {
            return false;
        }

        try {

            db = dbHelper.getWritableDatabase();
            String sql = "insert into " + SystemDb.FEED_NOTICE_TABLE_NAME + " ("
                    + SystemDb.FEED_NOTICE_COLUMN_APP_PAGE_TYPE + ","
                    + SystemDb.FEED_NOTICE_COLUMN_DISPALY + ","
                    + SystemDb.FEED_NOTICE_COLUMN_FEED_NOTICE_TYPE + ","
                    + SystemDb.FEED_NOTICE_COLUMN_GENERIC + ","
                    + SystemDb.FEED_NOTICE_COLUMN_ID + ","
                    + SystemDb.FEED_NOTICE_COLUMN_IMAGE_URL + ","
                    + SystemDb.FEED_NOTICE_COLUMN_INICATE_NUMBER + ","
                    + SystemDb.FEED_NOTICE_COLUMN_PROBABILITY + ","
                    + SystemDb.FEED_NOTICE_COLUMN_SUGGESTED_POSTION + ","
                    + SystemDb.FEED_NOTICE_COLUMN_REPEAT_INTERVAL + ","
                    + SystemDb.FEED_NOTICE_COLUMN_IMPRESIION_COUNTS

                    + ") values(?,?,?,?,?,?,?,?,?,?,?)";

            // Compiled once and rebound for each model, with all eleven indexes bound on every
            // pass.
            SQLiteStatement stat = db.compileStatement(sql);
            db.beginTransaction();

            for (FeedNoticeModel model : models) {
                // Null text fields are bound as empty strings and null Integers as 0, so a model
                // with no image URL and no id is stored with image URL "" and id 0.
                if (model.getAppPageType() == null) {
                    stat.bindString(1, "");
                } else {
                    stat.bindString(1, model.getAppPageType().name());
                }

                stat.bindLong(2, model.getIsDispaly());
                // No null branch here: a null feed notice type throws, the catch returns false,
                // and the transaction rolls back.
                stat.bindString(3, model.getFeedNoticeType().name());

                if (model.getGeneric() == null) {
                    stat.bindString(4, "");
                } else {
                    stat.bindString(4, model.getGeneric());
                }

                stat.bindLong(5, model.getId() == null ? 0 : model.getId());

                if (model.getImageUrl() == null) {
                    stat.bindString(6, "");
                } else {
                    stat.bindString(6, model.getImageUrl());
                }

                stat.bindLong(7, model.getIndicateNumber() == null ? 0 : model.getIndicateNumber());
                stat.bindDouble(8, model.getProbability());

                if (model.getSuggestedPosition() == null) {
                    stat.bindString(9, "");
                } else {
                    stat.bindString(9, model.getSuggestedPosition());
                }

                stat.bindLong(10, model.getRepeatInterval() == null ? 0 : model.getRepeatInterval());
                stat.bindLong(11, model.getImpressionCounts() == null ? 0 : model.getImpressionCounts());

                long rel = stat.executeInsert();

                // executeInsert reports failure as -1. Returning here skips
                // setTransactionSuccessful, so endTransaction rolls back the earlier rows as well;
                // if the second of three inserts fails, the first is undone too.
                if (rel < 0) {
                    return false;
                }
            }

            // endTransaction commits only when this has been called, so it must follow the last
            // insert.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // A separate try, so a failure while ending or closing is printed and the helper still
            // gets closed.
            try {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return true;
    }

    /**
     * Replaces the stored list with the JSON of models, written synchronously by commit. A null or
     * empty list returns false and leaves the previous value in place, so this cannot clear the
     * entry.
     */
    public boolean saveFeedNotices(List<FeedNoticeModel> models) {

        if (models != null && models.size() > 0) {
            String json = feedNoticeGson.toJson(models);

            TrusperUtils.getPrefs(ChajiApplication.getContext()).edit().putString(FEED_NOTICE_SAVE_KEY, json).commit();
            return true;
        }

        return false;
    }

    /**
     * With nothing saved, the default empty string reaches Gson, which returns null, so callers
     * can get null rather than an empty list.
     */
    public List<FeedNoticeModel> getAllFeedNotices() {

        String json = TrusperUtils.getPrefs(ChajiApplication.getContext()).getString(FEED_NOTICE_SAVE_KEY, "");
        // The anonymous TypeToken subclass keeps the element type, so Gson builds FeedNoticeModel
        // objects rather than generic maps.
        return feedNoticeGson.fromJson(json, new TypeToken<List<FeedNoticeModel>>() {
        }.getType());
    }

    /**
     * Removes every row; the result is always 0, whether rows existed or the delete failed.
     */
    public int deleteAllFeedNoticeModes() {
        try {
            db = dbHelper.getReadableDatabase();
            db.execSQL("delete from " + SystemDb.FEED_NOTICE_TABLE_NAME);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return 0;
    }

    /**
     * Updates the row whose id column equals the model's id and returns the number of rows
     * changed, or 0 when none match or an exception is caught. Unlike the insert, this writes the
     * display date and leaves impression counts and id as they are.
     */
    public int updateFeedNoticeModes(FeedNoticeModel model) {
        int affect = 0;
        try {
            db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();

            // A null page type or feed notice type throws on name(), and the catch then returns 0
            // with nothing updated.
            values.put(SystemDb.FEED_NOTICE_COLUMN_APP_PAGE_TYPE, model.getAppPageType().name());
            values.put(SystemDb.FEED_NOTICE_COLUMN_DISPALY, model.getIsDispaly());
            values.put(SystemDb.FEED_NOTICE_COLUMN_DISPALY_DATE, model.getDispalyDate());
            values.put(SystemDb.FEED_NOTICE_COLUMN_FEED_NOTICE_TYPE, model.getFeedNoticeType().name());
            // A null here is stored as SQL NULL, not the empty string the insert path uses.
            values.put(SystemDb.FEED_NOTICE_COLUMN_GENERIC, model.getGeneric());
            values.put(SystemDb.FEED_NOTICE_COLUMN_IMAGE_URL, model.getImageUrl());
            values.put(SystemDb.FEED_NOTICE_COLUMN_INICATE_NUMBER, model.getIndicateNumber());
            values.put(SystemDb.FEED_NOTICE_COLUMN_PROBABILITY, model.getProbability());
            values.put(SystemDb.FEED_NOTICE_COLUMN_SUGGESTED_POSTION, model.getSuggestedPosition());
            values.put(SystemDb.FEED_NOTICE_COLUMN_REPEAT_INTERVAL, model.getRepeatInterval());

            String[] value = new String[1];
            value[0] = String.valueOf(model.getId());

            affect = db.update(SystemDb.FEED_NOTICE_TABLE_NAME, values, SystemDb.FEED_NOTICE_COLUMN_ID + "=?", value);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return affect;
    }

    /**
     * Returns the matching row as a model, or null if no row matches or the query fails. The id is
     * appended straight into the SQL, so a null id produces "=null", which matches no row. If
     * several rows share the id, the last one read wins. Impression counts are not read here.
     */
    public FeedNoticeModel findFeedNoticeModelForId(Integer id) {

        FeedNoticeModel item = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ");
            sb.append(SystemDb.FEED_NOTICE_TABLE_NAME);
            sb.append(" where ");
            sb.append(SystemDb.FEED_NOTICE_COLUMN_ID);
            sb.append("=");
            sb.append(id);

            cursor = db.rawQuery(sb.toString(), null);

            while (cursor.moveToNext()) {

                item = new FeedNoticeModel();
                // A row saved with a null page type holds "", so that case leaves the field unset
                // instead of calling valueOf.
                String appPageType = cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_APP_PAGE_TYPE));
                if (appPageType != null && !"".equals(appPageType)) {
                    item.setAppPageType(AppPageType.valueOf(appPageType));
                }
                item.setDispalyDate(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_DISPALY_DATE)));
                item.setFeedNoticeType(FeedNoticeType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_FEED_NOTICE_TYPE))));
                item.setGeneric(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_GENERIC)));
                item.setId(cursor.getInt(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_ID)));
                item.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_IMAGE_URL)));
                item.setIndicateNumber(cursor.getInt(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_INICATE_NUMBER)));
                item.setIsDispaly(cursor.getInt(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_DISPALY)));
                item.setProbability(cursor.getDouble(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_PROBABILITY)));
                item.setSuggestedPosition(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_SUGGESTED_POSTION)));
                item.setRepeatInterval(cursor.getInt(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_REPEAT_INTERVAL)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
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

        return item;
    }

    /**
     * Returns one model per row, in cursor order, and never null: no rows or an early failure give
     * an empty list. Unlike the single-row lookup, this also reads impression counts.
     */
    public List<FeedNoticeModel> findAllFeddNoticeModels() {

        Cursor cursor = null;
        List<FeedNoticeModel> items = new ArrayList<FeedNoticeModel>();

        try {
            db = dbHelper.getReadableDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ");
            sb.append(SystemDb.FEED_NOTICE_TABLE_NAME);

            cursor = db.rawQuery(sb.toString(), null);

            while (cursor.moveToNext()) {

                FeedNoticeModel item = new FeedNoticeModel();

                String appPageType = cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_APP_PAGE_TYPE));

                // An empty stored page type leaves the field unset instead of reaching valueOf.
                if (appPageType != null && !"".equals(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_APP_PAGE_TYPE)))) {

                    item.setAppPageType(AppPageType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_APP_PAGE_TYPE))));
                }

                item.setDispalyDate(cursor.getLong(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_DISPALY_DATE)));
                item.setFeedNoticeType(FeedNoticeType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_FEED_NOTICE_TYPE))));
                item.setGeneric(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_GENERIC)));
                item.setId(cursor.getInt(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_ID)));
                item.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_IMAGE_URL)));
                item.setIndicateNumber(cursor.getInt(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_INICATE_NUMBER)));
                item.setIsDispaly(cursor.getInt(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_DISPALY)));
                item.setProbability(cursor.getDouble(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_PROBABILITY)));
                item.setSuggestedPosition(cursor.getString(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_SUGGESTED_POSTION)));
                item.setRepeatInterval(cursor.getInt(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_REPEAT_INTERVAL)));
                item.setImpressionCounts(cursor.getInt(cursor.getColumnIndexOrThrow(SystemDb.FEED_NOTICE_COLUMN_IMPRESIION_COUNTS)));

                // A row is added only once it is fully built. If valueOf throws for a name not in
                // the enum, the list holds just the rows read before it.
                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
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

        return items;
    }
}
