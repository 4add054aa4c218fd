package com.dorlaria.contentprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorlaria.app.VPClient;
import com.dorlaria.utils.LogUtils;

/**
 * Reads and writes the platform context (key/value rows of SMOMContentProvider) outside an
 * activity. The Context set by the last request that carried one is used; until then the
 * application context.
 */
public class ContextHelper {

    private static final String TAG = "ContextHelper";

    private static ContextHelper instance;

    private Context context;

    public static synchronized ContextHelper getInstance() {
        if (instance == null) {
            instance = new ContextHelper();
        }
        return instance;
    }

    public void SetContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        if (context == null) {
            return VPClient.getInstance().getApplicationContext();
        }
        return context;
    }

    /**
     * Returns null when the key is not stored or the provider cannot be read.
     */
    public String getPlatformContextByKey(String key) {
        String value = null;
        try {
            Cursor cursor = getContext().getContentResolver().query(SMOMContentProvider.CONTENT_URI, null,
                    "key=?", new String[]{key}, null);
            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.i(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return value;
    }

    public void insertPlatformContext(String key, String value) {
        try {
            ContentResolver resolver = getContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            resolver.insert(SMOMContentProvider.CONTENT_URI, values);
        } catch (Exception e) {
            LogUtils.i(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }
}
