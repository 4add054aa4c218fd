/*
 * Lets page scripts run SQL on a local SQLite database through SqlHelper, check whether a table
 * exists and refresh a login ticket over HTTP. execute is synchronized and stores the incoming
 * CallbackContext in a field, and every reply helper writes to that field, so replies reach the
 * call in progress. The asynchronous ticket reply takes the same lock and swaps its own context
 * into the field while it answers. Replies are JSON objects with success "1" or "0", a msg, and a
 * sql field carrying a statement, a boolean or a result array. Any action other than the two named
 * ones is treated as SQL.
 */
package com.dorlaria.sie.plugin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorlaria.app.VPClient;
import com.dorlaria.contentprovider.ContextHelper;
import com.dorlaria.request.smom.ApiControl;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqlitePlugin extends CordovaPlugin {
    private static final int DATABASE_VERSION = 1;
    /**
     * 数据库名称
     */
    private static final String DATABASE_NAME = "SieBussDataBase";
    /**
     * Set at the start of every execute and read by returnOKToH5, returnErrorToH5 and
     * refreshTicket; it always holds the context of the latest call.
     */
    public CallbackContext callbackContext = null;

    /**
     * synchronized so a second call cannot replace callbackContext while the first is still
     * sending its reply.
     */
    @Override
    public synchronized boolean execute(String action, JSONArray args, CallbackContext _callbackContext) throws JSONException {
        callbackContext = _callbackContext;
        try {

            if (action.equalsIgnoreCase("updateTicket")) // 更新Ticket
            {
                updateTicket();
                return true;
            }

            if (action.equalsIgnoreCase("checkTableExists")) // 检查表是否存在
            {
                checkTableExists(args);
                return true;
            }

            // Every other action string falls through to SQL execution, with args holding the
            // statements.
            excuteSql(args);

            return true;
        } catch (Exception e) {
            // The error goes to the current call's context before false is returned.
            returnErrorToH5(e.getMessage(), null);
            return false;
        }
    }

    /**
     * 获取Ticket
     *
     * @throws JSONException
     */
    private void updateTicket() throws JSONException {
        // Captured because the HTTP reply arrives after execute has returned, when the field may
        // already belong to another call.
        final CallbackContext ticketContext = callbackContext;
        String url = ApiControl.initUrl("");
        boolean isNetworkAvailable = NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext());
        if (!isNetworkAvailable) {
            returnErrorToH5("无法连接到网络", "");
            return;
        }
        String currentAccount = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
        String enPassword = SharedPreferencesUtils.getString("userPwd", "");
        // If decryption throws, the stored value is sent as the password unchanged.
        String password = enPassword;
        SharedPreferencesUtils.getString("USER_LANGUAGE", "zh-CN");
        try {
            password = EncryptUtils.getInstance().decrypt(enPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject requestJson = ApiControl.initRequest("AuthenticationController", "Login", currentAccount, password);
        try {
            requestJson.toString();

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Reports the body of the HTTP error response as text when there is one,
                    // otherwise the status code, otherwise a message chosen by error type.
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {
                            ticketContext.error(new String(error.networkResponse.data));
                        } else {
                            ticketContext.error("刷新Ticket失败[" + error.networkResponse.statusCode + "]");
                        }
                    } else if (error instanceof TimeoutError) {
                        ticketContext.error("网络请求超时，请重试！");
                    } else if (error instanceof ServerError) {
                        ticketContext.error("服务器异常！");
                    } else if (error instanceof NetworkError) {
                        ticketContext.error("无法连接到网络！");
                    } else if (error instanceof ParseError) {
                        ticketContext.error("数据格式错误！");
                    } else {
                        ticketContext.error("刷新Ticket失败");
                    }
                }
            };

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // Takes the same lock as execute, points callbackContext at this request's
                    // context while refreshTicket replies, and restores the previous context in
                    // finally even if refreshTicket throws.
                    synchronized (SqlitePlugin.this) {
                        CallbackContext current = callbackContext;
                        callbackContext = ticketContext;
                        try {
                            refreshTicket(response);
                        } finally {
                            callbackContext = current;
                        }
                    }
                }
            };
            try {
                JsonObjectRequest jsonObjectRequest = VPClient.getInstance().getJsonObjectRequest().getJsonObjectRequest(url, requestJson, listener, errorListener);
                // 25-second timeout, one retry, and a backoff multiplier of 1, so the retry gets
                // the same timeout.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25 * 1000, 1, 1f));
                VPClient.getInstance().getHttpManager().add(jsonObjectRequest);
            } catch (Exception e) {
                // If building or queuing the request throws, its cause is wrapped and passed to
                // the same error listener, so the caller still gets an error reply.
                VolleyError error = new VolleyError(e.getCause());
                errorListener.onErrorResponse(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnErrorToH5(e.getMessage(), "");
        }
    }

    /**
     * 刷新 ticket
     *
     * @param response
     */
    private void refreshTicket(JSONObject response) {
        // Succeeds only when Context.Ticket is present, non-empty and not the literal "null". The
        // ticket is then stored in the platform context and on the client and returned as msg;
        // every other case, including a JSON exception, ends with the plain error message.
        if (response != null && ApiControl.isNotNull(response, "Context")) {
            JSONObject context;
            try {
                context = response.getJSONObject("Context");
                if (!context.isNull("Ticket")) {
                    String ticket = context.getString("Ticket");
                    if (ticket != null && !TextUtils.isEmpty(ticket) && !ticket.equalsIgnoreCase("null")) {
                        ContextHelper.getInstance().insertPlatformContext("Ticket", ticket);
                        VPClient.getInstance().setTicket(ticket);
                        returnOKToH5(ticket, "");
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callbackContext.error("刷新Ticket失败");
    }

    /**
     * 检查表是否存在
     *
     * @param args
     * @throws JSONException
     */
    private void checkTableExists(JSONArray args) throws JSONException {
        if (args != null && args.length() > 0) {
            // Only the first argument is read as the table name.
            String table_name = args.getString(0);

            if (TextUtils.isEmpty(table_name)) {
                returnErrorToH5("表名不能为空", null);
            } else {
                SqlHelper dbHelper = new SqlHelper(cordova.getActivity());
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                boolean isTableExists = dbHelper.isTableExists(db, table_name);
                if (isTableExists) {
                    // The boolean result is carried in the sql field with an empty msg.
                    returnOKToH5("", true);
                } else {
                    returnOKToH5("", false);
                }
            }
        } else {
            returnErrorToH5("表名不能为空", null);
        }
    }

    /**
     * 执行SQL脚本
     *
     * @param args
     */
    private void excuteSql(JSONArray args) throws JSONException {
        if (args != null && args.length() > 0) {
            String sql = "";
            boolean isCreateTable = false;
            boolean isSelectSql = false;

            // The first pass only validates: every statement is checked before any runs, so an
            // empty entry aborts the whole batch.
            for (int i = 0; i < args.length(); i++) {
                sql = args.getString(i);

                if (TextUtils.isEmpty(sql)) {
                    returnErrorToH5("sql语句不能为空", null);
                    return;
                }

                // Detection is a substring test on the upper-cased text and needs the trailing
                // space, so ["SELECT * FROM t"] is a query, while ["INSERT ...","SELECT ..."] is
                // rejected as a batch.
                if (sql.toUpperCase().indexOf("SELECT ") >= 0) // 查询
                {
                    if (args.length() > 1) {
                        returnErrorToH5("SELECT语句不能包含在事务中", sql);
                        return;
                    }
                    isSelectSql = true;
                }

                if (sql.toUpperCase().indexOf("CREATE TABLE ") >= 0) // 建表
                {
                    if (args.length() > 1) {
                        returnErrorToH5("建表语句不能包含在事务中", sql);
                        return;
                    }
                    isCreateTable = true;
                }

            }

            // After the loop sql holds the last statement, which in the create and query cases is
            // the only one.
            SqlHelper dbHelper = new SqlHelper(cordova.getActivity());

            // The create check wins when a single statement contains both keywords.
            if (isCreateTable) // 建表
            {
                createTableBySql(dbHelper, sql);
            } else if (isSelectSql) // 查询
            {
                selectBySql(dbHelper, sql);
            } else {
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // Batches run in one transaction: if any statement throws, endTransaction runs
                // without setTransactionSuccessful and all of them roll back. A single statement
                // runs without a transaction.
                if (args.length() > 1)
                    db.beginTransaction();

                try {
                    for (int i = 0; i < args.length(); i++) {
                        sql = args.getString(i);
                        db.execSQL(sql);
                    }

                    if (args.length() > 1)
                        db.setTransactionSuccessful();
                } catch (Exception e) {
                    // The reply names the failing statement; the finally block still ends the
                    // transaction before the method returns.
                    returnErrorToH5(e.getMessage(), sql);
                    return;
                } finally {
                    if (args.length() > 1)
                        db.endTransaction();
                }

                // A single statement is echoed in the sql field; a batch gets an empty one.
                if (args.length() == 1)
                    returnOKToH5(null, sql);
                else
                    returnOKToH5(null, null);
            }
        } else {
            returnErrorToH5("sql语句不能为空", null);
        }
    }

    /**
     * 建表
     *
     * @param dbHelper
     * @param sql
     * @throws JSONException
     */
    private void createTableBySql(SqlHelper dbHelper, String sql) throws JSONException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Splits on single spaces and takes the third token as the table name, so "CREATE TABLE
        // users (id INTEGER)" checks "users". An existing table is reported as an error and the
        // statement is not run.
        String[] sqls = sql.split(" ");
        if (sqls.length > 2) {
            boolean isTableExists = dbHelper.isTableExists(db, sqls[2]);
            if (isTableExists) {
                returnErrorToH5("表已经存在", sql);
                return;
            }
            db.execSQL(sql);
            returnOKToH5(null, null);
        } else {
            returnErrorToH5("语法错误", sql);
            return;
        }

    }

    /**
     * 查询
     *
     * @param dbHelper
     * @param sql
     * @throws JSONException
     */
    private void selectBySql(SqlHelper dbHelper, String sql) throws JSONException {
        String table_name = "";
        // The table name is the token after the first FROM, found case-insensitively: "SELECT *
        // FROM orders WHERE id=1" gives "orders".
        String[] sqls = sql.split(" ");
        for (int i = 0; i < sqls.length; i++) {
            if (sqls[i].equalsIgnoreCase("FROM")) {
                table_name = sqls[i + 1];
                break;
            }
        }

        if (TextUtils.isEmpty(table_name)) {
            returnErrorToH5("语法错误", sql);
            return;
        }
        List<String> columnNames = new ArrayList<String>();
        List<String> columnTypes = new ArrayList<String>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor tableinfo_cursor = db.rawQuery("PRAGMA table_info (" + table_name + ")", null);
        if (tableinfo_cursor != null) {
            while (tableinfo_cursor.moveToNext()) {
                columnNames.add(tableinfo_cursor.getString(tableinfo_cursor.getColumnIndex("name")));
                columnTypes.add(tableinfo_cursor.getString(tableinfo_cursor.getColumnIndex("type")));
            }
            tableinfo_cursor.close();
        }
        JSONArray array = new JSONArray();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JSONObject childJS = new JSONObject();
                // Only columns of the FROM table that appear in the result under the same name are
                // output; aliases and computed columns are skipped. Declared type INTEGER (any
                // case) is read as int, anything else as string, giving rows like
                // {"id":1,"name":"a"}.
                for (int i = 0; i < columnNames.size(); i++) {
                    String key = columnNames.get(i);
                    String type = columnTypes.get(i);
                    int index = cursor.getColumnIndex(key);
                    if (index < 0)
                        continue;
                    if (type.equalsIgnoreCase("INTEGER")) {
                        int value = cursor.getInt(index);
                        childJS.put(key, value);
                    } else {
                        String value = cursor.getString(index);
                        childJS.put(key, value);
                    }
                }
                array.put(childJS);
            }
            cursor.close();
        }
        // The row array is carried in the sql field of the success reply.
        returnOKToH5(null, array);
    }

    /**
     * 发生错误
     *
     * @param sql
     * @throws JSONException
     */
    private void returnErrorToH5(String msg, String sql) throws JSONException {
        // Error replies carry success "0"; a null or empty msg or sql becomes "".
        JSONObject r = new JSONObject();
        r.put("success", "0");
        if (TextUtils.isEmpty(msg)) {
            r.put("msg", "");
        } else {
            r.put("msg", msg);
        }
        if (sql == null || TextUtils.isEmpty(sql)) {
            r.put("sql", "");
        } else {
            r.put("sql", sql);
        }
        PluginResult pr = new PluginResult(PluginResult.Status.ERROR, r);
        callbackContext.sendPluginResult(pr);
        callbackContext.error(r);
    }

    /**
     * 成功
     *
     * @throws JSONException
     */
    private void returnOKToH5(String msg, Object sql) throws JSONException {
        // sql is typed Object so it can carry a statement, a boolean or a JSONArray; null becomes
        // "".
        JSONObject r = new JSONObject();
        r.put("success", "1");
        if (TextUtils.isEmpty(msg)) {
            r.put("msg", "");
        } else {
            r.put("msg", msg);
        }
        if (sql == null) {
            r.put("sql", "");
        } else {
            r.put("sql", sql);
        }
        PluginResult pr = new PluginResult(PluginResult.Status.OK, r);
        callbackContext.sendPluginResult(pr);
        callbackContext.success(r);
    }
}
