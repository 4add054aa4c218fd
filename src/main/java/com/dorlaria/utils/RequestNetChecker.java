/*
 * Turns a failed request into a user-facing message and shows it either as a short toast or as a
 * log line. Both check methods write the chosen text into RequestErrorEvent.errMsg in place, so
 * the caller sees it afterwards, and both always return false.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import android.util.Log;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.request.RequestErrorEvent;

public class RequestNetChecker {


    /**
     * 检查请求的返回结果是否网络出错
     */
    public static boolean checkIsNetError(final Context context, RequestErrorEvent error) {
        if (error != null) {
            // A Volley NoConnectionError replaces any existing message with the no-network string,
            // read through the application context rather than the passed one.
            if (error.exception != null && error.exception instanceof NoConnectionError) {
                error.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
            }
        }
        // Any other error without text falls back to the generic request error string.
        if (TextUtils.isEmpty(error.errMsg)) {
            error.errMsg = context.getResources().getString(R.string.request_error);
        }
        alertError(context, error.errMsg);
        return false;
    }

    public static boolean checkLogNetError(final Context context, RequestErrorEvent error,int queryPoint){

        if (error != null) {
            if (error.exception != null && error.exception instanceof NoConnectionError) {
                error.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
            }
        }
        if (TextUtils.isEmpty(error.errMsg)) {
            error.errMsg = context.getResources().getString(R.string.request_error);
        }
        // Logs instead of showing a toast; queryPoint is only written into this log line.
        Log.i("Error","error msg:"+error.errMsg+" queryPoint:"+queryPoint);
        return false;
    }


    /**
     * 错误提示
     */
    public static void alertError(final Context context,String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void alertError(final Context context,int msgId){
        alertError(context,context.getResources().getString(msgId));
    }

    public static void alertNetError(final Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
    }

    public static void alertMobileNetError(final Context context){
        Toast.makeText(context, context.getResources().getString(R.string.error_net_alert), Toast.LENGTH_SHORT).show();
    }
}
