/*
 * Opens the local database named in SystemDb and builds its schema from SystemDb.CREATE_TABLES the
 * first time the file is created. On a version change, onUpgrade drops every table in ALL_TABLES,
 * including draft and upload tables, then recreates them empty through onCreate.
 */
package com.syvemex.truspertips.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's local database and creates every table listed in SystemDb. An upgrade drops the
 * cached tables and builds them again; the server sends their content anew at start-up.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, SystemDb.DB_NAME, null, SystemDb.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : SystemDb.CREATE_TABLES) {
            // Statements run in array order, and a failing statement throws out of onCreate.
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored, so every upgrade from any version discards all
        // stored rows.
        for (String table : SystemDb.ALL_TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
