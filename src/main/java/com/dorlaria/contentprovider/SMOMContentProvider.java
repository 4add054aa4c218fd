/*
 * Stores key/value rows in one SQLite table named "context" and exposes them through a content
 * URI. Insert works as an upsert: it looks up rows with the same key, updates them if any exist,
 * and otherwise inserts a new row. In both cases it returns the row URI with the _id appended.
 * Delete accepts the table URI or a row URI, and update always matches on the key column. Query
 * accepts only the table URI. Every operation opens the database through the helper created in
 * onCreate.
 */
package com.dorlaria.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

/**
 * Content Provider 访问通信类 定义CONTENT URI 实现ContentProvider的增删改查
 */
public class SMOMContentProvider extends ContentProvider {
    public final static String AUTHORITY = "com.renlero.vplus.context.SMOMContentProvider";
    private final static String TABLE_NAME = "context";
    /**
     * Single rows are addressed by appending a numeric _id to this URI, as insert does for its
     * result.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME); // 内容提供者的Uri
    private final static int TABLES = 1; // 返回所有记录
    private final static int TABLE_ID = 2; // 代表返回带_id的一条记录
    private final static UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH); // 建立该Uri的匹配器
    static {// 给匹配器加上两个匹配规则
        uriMatcher.addURI(AUTHORITY, TABLE_NAME, TABLES); // 匹配uri 是Table;
        // "#" matches one numeric segment, so ".../context/5" gives TABLE_ID and ".../context"
        // gives TABLES. Any other path gives NO_MATCH, which is -1.
        uriMatcher.addURI(AUTHORITY, TABLE_NAME + "/#", TABLE_ID); // 匹配uri 是带_ID;
    }
    DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // Each operation calls getWritableDatabase or getReadableDatabase on this helper, so it
        // must exist before any of them runs.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * 插入数据，key已存在时更新该记录
     * 
     * @param uri
     *            操作数据库的uri
     * @param initialValues
     *            需要添加的数据
     * @return 追加了id的Uri
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Log.i("ContentProvider.insert", uri.toString());
        // Only the table URI is accepted here; a row URI such as ".../context/3" throws.
        if (uriMatcher.match(uri) != TABLES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        } else {
            if (initialValues == null) {
                Log.i("ContentProvider", "initialValues is null");
                throw new SQLException("initialValues params is null,"
                        + "Failed to insert row into " + uri);
            } else {
                Log.i("ContentProvider", "initialValues is not null ");
            }

            ContentValues values = new ContentValues(initialValues);
            // 插入数据的逻辑层次
            if (!values.containsKey("key")) {
                throw new SQLException("[key] column is null");
            }
            String key = values.getAsString("key");

            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            Cursor cursor = null;
            try {
                cursor = db
                        .rawQuery(
                                "select _id,key,value from context where key=?;",
                                new String[] { key });
                if (cursor.getCount() > 0) {
                    // All given values, including key, are written to every row with that key. The
                    // returned URI uses the _id of the first matched row, so an existing "lang"
                    // row at _id 3 yields ".../context/3".
                    int updateCount = db.update(TABLE_NAME, values, "key=?", new String[] { key });
                    // If the update changed no rows, the code falls through to the exception at
                    // the end.
                    if (updateCount > 0 && cursor.moveToFirst()) {
                        return ContentUris.withAppendedId(CONTENT_URI, cursor.getLong(0));
                    }
                } else {
                    long rowId = db.insert(TABLE_NAME, null, values); // 插入记录，并返回新插入记录的id号

                    if (rowId > 0) { // 如果新记录的id号大于0，则表示插入记录成功
                        return ContentUris.withAppendedId(CONTENT_URI, rowId); // 再将该id号添加到的uri后面
                    }
                }
            } finally {
                // The finally block closes the cursor on every path, including the early returns
                // inside try.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Reached when the update changed nothing or insert did not return a positive id.
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    /**
     * 删除数据
     * 
     * @param uri
     *            操作数据库的uri
     * @param selection
     *            条件语句
     * @return 删除的行数
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.i("ContentProvider.delete", uri.toString());
        Log.i("ContentProvider.delete", "arg1:" + selection);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // For a row URI, the caller's selection is ANDed with the id. For example, "key=?" with
        // ["a"] on ".../context/7" becomes "(key=?) AND (_id=?)" with ["a","7"]. Other URIs are
        // not rejected and use the selection unchanged; a null selection deletes every row.
        if (uriMatcher.match(uri) == TABLE_ID) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[] { String.valueOf(ContentUris.parseId(uri)) });
        }
        return db.delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * 修改数据
     * 
     * @param uri
     *            操作数据库的uri
     * @param values
     *            设置值
     * @param selection
     *            要修改记录的key值
     * @return 更新的行数
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Log.i("ContentProvider.update", "selection:" + selection);
        // The uri and selectionArgs are not used; selection is taken as the key value itself. A
        // call with selection "lang" updates rows where key='lang'; a null selection becomes the
        // string "null".
        return db.update(TABLE_NAME, values, "key=?", new String[] { String.valueOf(selection) });
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
        case TABLES:
            qBuilder.setTables(TABLE_NAME);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // The projection, selection, args and sort order are passed straight to SQLite, with no
        // grouping.
        return qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
