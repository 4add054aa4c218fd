/*
 * Wipes one account's local data. If the account is the logged-in user, it logs out, opens the
 * login screen if one resolves, and blanks the saved password. It then deletes every row from
 * every table in that account's "vp_<account>.db" database, keeping the schema, and removes the
 * account's file directory through FilePathConstants.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.mine.ActionConstans;

public class ClearDataUtils {


    public static void clearData(Context mContext, String account) {
        if (TextUtils.equals(VPClient.getUserId(), account)){
            VPClient.getInstance().getLoginManager().logout(true);
            // The login screen is started only if some activity handles the action.
            // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity.
            boolean flag = CtxUtils.isIntentExisting(mContext, ActionConstans.ACTION_LOGIN_USER);
            if (flag) {
                Intent intent = new Intent();
                intent.setAction(ActionConstans.ACTION_LOGIN_USER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                Toast.makeText(mContext, R.string.clear_data_success, Toast.LENGTH_SHORT).show();
            }
            SharedPreferencesUtils.setString("userPwd", "");
        }
        Log.e("cxy","clear_data");
        // openOrCreateDatabase creates an empty file if none exists, so a missing database ends up
        // as an empty one rather than an error.
        SQLiteDatabase db = mContext.openOrCreateDatabase("vp_"+account +".db", Context.MODE_PRIVATE, null);
        // sqlite_master lists every table, including ones maintained by Android such as
        // android_metadata, and each one is emptied in turn.
        Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);

        while (cursor.moveToNext()) {
            //遍历出表名
            String name = cursor.getString(0);
            db.execSQL("delete from "+name);
            Log.e("cxy","delete from "+name);
        }
        cursor.close();
        db.close();
        FilePathConstants.deleteUserPath(mContext, account);
    }
}
