/*
 * Stores a draft tip in the tr_temptip SQLite table and reads it back, either as a TempTipModel or
 * converted to MessageData. Each method opens the database through the shared DBHelper, runs one
 * query or statement, and closes the cursor, the database and the helper in its finally block, so
 * no connection is held between calls. saveTempTip clears the table before inserting, because
 * reads use only the first row returned. Exceptions are printed and swallowed, so callers see
 * null, -1 or 0 instead of an error.
 */
package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.db.DBHelper;
import com.syvemex.truspertips.model.addtip.TempTipModel;

import org.json.JSONObject;

public class TempTipDBManager {
    /**
     * Creates the shared instance lazily under a class lock, with the null check inside the lock,
     * so concurrent first calls build only one manager bound to the application context.
     */
    public static TempTipDBManager getManager() {
        synchronized (TempTipDBManager.class) {
            if (manager == null) {
                manager = new TempTipDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    /**
     * Instance handed out by getManager; the public constructor can still build separate managers.
     */
    private static TempTipDBManager manager;

    /**
     * Reassigned by every method from dbHelper and closed in the same method, so it never stays
     * open after a call returns.
     */
    private SQLiteDatabase db;
    private DBHelper dbHelper;

    public TempTipDBManager(Context context) {
        this.dbHelper = new DBHelper(context);
    }

    /**
     * get temp tip
     *
     * @return the first stored temp tip, or null if none
     */
    public TempTipModel getTempTip(){
        Cursor cursor = null;
        TempTipModel tempTipModel = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM tr_temptip", null);
            // The break after building the model means only the first row returned is used; an
            // empty table leaves the result null.
            while (cursor.moveToNext()) {
                tempTipModel = new TempTipModel();
                tempTipModel.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                tempTipModel.setJson(cursor.getString(cursor.getColumnIndexOrThrow("json")));
                tempTipModel.setRecordGeneratedTime(cursor.getLong(cursor.getColumnIndexOrThrow("recordGeneratedTime")));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null) {
                db.close();
            }
            // The helper is closed as well, so the next call reopens the database.
            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return tempTipModel;
    }


    /**
     * get temp tip as MessageData
     *
     * @return the first stored temp tip, or null if none
     */
    @Deprecated
    public MessageData getTempTipMessageData(){
        Cursor cursor = null;
        MessageData messageData = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM tr_temptip", null);
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndexOrThrow("json"));
                // The stored json must parse as a JSONObject; otherwise a JSONException reaches
                // the catch and null is returned.
                messageData = new MessageData(new JSONObject(json));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return messageData;
    }

    /**
     * save temp tip
     */
    @Deprecated
    public void saveTempTipMessageData(MessageData messageData) {
        if(messageData == null)
            return;
        try {
            db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            // Serialized with toJsonForTip, while saveTempTip(MessageData) uses toJsonForDraft;
            // this method does not remove earlier rows before inserting.
            values.put("json", messageData.toJsonForTip().toString());
            values.put("recordGeneratedTime", System.currentTimeMillis());
            db.insert("tr_temptip", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    @Deprecated
    public Long saveTempTipModel(TempTipModel tipModel) {
        // Stores nothing and returns 0 for every input.
        return 0L;
    }

    /**
     * save temp tip, replacing any stored one
     *
     * @return the inserted row id, or -1
     */
    public long saveTempTip(TempTipModel tipModel) {
        // A null model returns -1, the same value db.insert returns on failure, so callers cannot
        // tell the two cases apart.
        long id = -1;
        if(tipModel == null){
            return id;
        }
        // Clears every row first, since deleteTempTip() builds no WHERE clause, so getTempTip,
        // which reads only one row, is not left returning an older draft.
        deleteTempTip();
        try {
            db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            // No id is put, so the database assigns the row id and insert returns it.
            values.put("json", tipModel.getJson());
            values.put("recordGeneratedTime", tipModel.getRecordGeneratedTime());
            id = db.insert("tr_temptip", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return id;
    }

    public long saveTempTip(MessageData tipModel) {
        if(tipModel == null)
            return -1;

        TempTipModel tempTipModel = new TempTipModel();
        // Serialized with toJsonForDraft and stamped with the current time in milliseconds;
        // getTempTipMessageDataFromDraft reads it back through toMessageDataFromJson.
        tempTipModel.setJson(tipModel.toJsonForDraft());
        tempTipModel.setRecordGeneratedTime(System.currentTimeMillis());
        return saveTempTip(tempTipModel);
    }

    /**
     * delete temp tip
     */
    public int deleteTempTip(){
        return deleteTempTip(null);
    }

    /**
     * delete temp tip
     */
    public int deleteTempTip(TempTipModel tipModel){
        // Builds an optional filter: an id of 0 or more adds an id match, and a non-negative time
        // adds a time match joined by OR, so id 5 and time 1000 give " WHERE  id='5' OR
        // recordGeneratedTime='1000' ".
        StringBuffer where = new StringBuffer();
        if (tipModel != null){
            if (tipModel.getId() >= 0) {
                where.append(" id='").append(tipModel.getId()).append("' ");
            }
            if (tipModel.getRecordGeneratedTime() >= 0) {
                if(where.length() > 0){
                    where.append("OR");
                }
                where.append(" recordGeneratedTime='").append(tipModel.getRecordGeneratedTime()).append("' ");
            }
        }
        // With a null model, or one whose id and time are both negative, no clause is added and
        // the statement deletes every row.
        if(where.length() > 0){
            where.insert(0, " WHERE ");
        }
        try {

            db = dbHelper.getReadableDatabase();
            db.execSQL("DELETE FROM tr_temptip" + where.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        // Returns 0 whether rows were removed, none matched, or the statement failed.
        return 0;
    }

    /**
     * get tip json from the stored draft record then convert it to MessageData
     * @return MessageData
     */
    public MessageData getTempTipMessageDataFromDraft(){
        // Returns null when no draft is stored or its json is null; otherwise parsing is left to
        // MessageData.toMessageDataFromJson.
        TempTipModel model = getTempTip();
        if(model != null){
            String json = model.getJson();
            if(json != null){
                return MessageData.toMessageDataFromJson(json);
            }
        }
        return null;
    }
}
