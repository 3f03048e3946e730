/*
 * Help-out entries are stored as rows that pair a numeric helpoutid with a JSON string, with
 * lookup, insert and delete by that id. A lazily created shared instance wraps one DBHelper. Each
 * method opens a database, keeps it in the db field for the call, and closes both the database and
 * the helper in finally. Exceptions are printed and swallowed, so callers see only the return
 * value.
 */
package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.DBHelper;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.model.HelpOutModel;

public class HelpOutDBManager {

    private static HelpOutDBManager manager;

    private DBHelper dbHelper;
    private SQLiteDatabase db;

    public static HelpOutDBManager getManager() {
        synchronized (HelpOutDBManager.class) {
            if (manager == null) {
                manager = new HelpOutDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public HelpOutDBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Returns the first matching row, or null when none matches or the query fails; the long id is
     * read back with getInt.
     */
    public HelpOutModel getHelpOut(long helpoutid) {

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append(SystemDb.HELPOUT_TABLE_NAME);
        sb.append(" where helpoutid=");
        sb.append(helpoutid);

        Cursor cursor = null;
        HelpOutModel item = null;

        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sb.toString(), null);

            if (cursor.moveToNext()) {
                item = new HelpOutModel();
                item.setJson(cursor.getString(cursor.getColumnIndexOrThrow("json")));
                item.setHelpOutid(cursor.getInt(cursor.getColumnIndexOrThrow("helpoutid")));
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
     * Returns the new row id, -1 if insert reports failure, or 0 if an exception is thrown first.
     * Nothing checks for an existing row with the same helpoutid.
     */
    public Long saveHelpOutModel(HelpOutModel model) {

        long value = 0;
        try {
            db = dbHelper.getReadableDatabase();

            ContentValues values = new ContentValues();
            values.put("json", model.getJson());
            values.put("helpoutid", model.getHelpOutid());
            value = db.insert(SystemDb.HELPOUT_TABLE_NAME, null, values);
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

        return value;
    }

    /**
     * Deletes every row with this id and always returns 0, whether or not anything was removed.
     */
    public int deleteHelpOut(long helpoutid) {

        try {
            db = dbHelper.getReadableDatabase();
            db.execSQL("delete from " + SystemDb.HELPOUT_TABLE_NAME + " where helpoutid=" + helpoutid);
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
}
