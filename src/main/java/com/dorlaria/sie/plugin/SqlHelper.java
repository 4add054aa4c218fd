/*
 * Opens the version 1 SieBussDataBase SQLite database with empty create and upgrade hooks, so it
 * defines no tables itself; isTableExists lets callers check for a table before using it.
 */
package com.dorlaria.sie.plugin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 业务数据库 SieBussDataBase：表由H5页面通过 SqlitePlugin 的SQL语句自行创建
 */
public class SqlHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "SieBussDataBase";

    public SqlHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 检查表是否存在
     */
    public boolean isTableExists(SQLiteDatabase db, String tableName) {
        // The name is bound as an argument, and only entries of type table are counted, so a view
        // or index with that name gives false.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }
}
