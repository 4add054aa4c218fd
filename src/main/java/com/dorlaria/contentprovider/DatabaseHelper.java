/*
 * Creates and opens a SQLite file holding one table of key/value text rows, each with an
 * auto-numbered _id.
 */
package com.dorlaria.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind SMOMContentProvider: one table "context" of key/value rows.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "smom_context.db";
    /**
     * Version 1 is the only schema; onCreate runs when the file does not exist yet, and onUpgrade
     * runs only when this number is raised above the stored version.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE context (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
