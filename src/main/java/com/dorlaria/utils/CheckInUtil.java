/*
 * Turns a completed request into a check-in dialog. handleCheckInMessage accepts only event code
 * 406 with an errCode of "S" and passes the "svrMsg" list to showCheckInDialog. That method parses
 * the first message's JSON body for a title and CheckInArguments and shows a CheckInDialog.
 * setDialogWindowAttr then makes the dialog window's background transparent.
 */
package com.dorlaria.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.chat.bean.CheckInArguments;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.widget.CheckInDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInUtil {


    /**
     * Objects that are not a RequestCompleteEvent, and any other what code, are ignored. The
     * response is cast to HashMap directly, so a different response type throws ClassCastException
     * here.
     */
    public static void handleCheckInMessage(Object object, Context mContext) {
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent event = (RequestCompleteEvent) object;
            switch (event.what) {
                case 406: {
                    HashMap resultHashMap = (HashMap) event.response;
                    if (resultHashMap != null && resultHashMap.size() > 0) {
                        // String.valueOf turns a missing errCode into "null", which fails the
                        // check. The comparison ignores case, so "s" also passes.
                        String errCode = String.valueOf(resultHashMap.get("errCode"));
                        if (!TextUtils.isEmpty(errCode) && "S".equalsIgnoreCase(errCode)) {
                            List<MpSvrMsgHis> results = (List<MpSvrMsgHis>) resultHashMap.get("svrMsg");
                            showCheckInDialog(results,mContext);
                        }
                    }
                }
                break;

            }

        }

    }

    /**
     * Only the first message in the list is looked at. Any parse failure inside the try is
     * swallowed, so bad JSON simply shows no dialog.
     */
    public static void showCheckInDialog(List<MpSvrMsgHis> results, Context mContext) {
        if (results != null && results.size() > 0) {
            MpSvrMsgHis mMpSvrMsgHis = results.get(0);
            if (mMpSvrMsgHis != null && mMpSvrMsgHis.msgType.equalsIgnoreCase(ChatConstance.ChatMsgType_ACTIVITYSIGN)) {
                try {
                    JSONObject body = new JSONObject(mMpSvrMsgHis.messageContent);
                    // getJSONArray throws if messageContent has no "responseContent" array; the
                    // catch below absorbs it.
                    JSONArray busiData = body.getJSONArray("responseContent");
                    CheckInArguments arguments = null;
                    String title = "";
                    // Each array element overwrites title, and resets it to "" when the element
                    // lacks one. arguments keeps the last value parsed. For example, with elements
                    // [{title:"A", arguments:{…}}, {arguments:{…}}] the title ends as "", so no
                    // dialog is shown.
                    for (int i =0; i< busiData.length();i++) {
                        JSONObject toReturn = busiData.getJSONObject(i);
                        String distributeDate = null;
                        if (toReturn.has("distributeDate") && !toReturn.isNull("distributeDate")){
                            distributeDate = toReturn.getString ("distributeDate");
                        }
                        if (toReturn.has("title") && !toReturn.isNull("title")) {
                            title = toReturn.getString("title");
                        } else {
                            title = "";
                        }

                        // Date fields in CheckInArguments are parsed from strings in the pattern
                        // yyyy-MM-dd HH:mm:ss.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        // A JSON null is JSONObject.NULL, not Java null, so it passes this test.
                        // Its toString is "null", and Gson returns null for that, which clears
                        // arguments.
                        if (toReturn.has("arguments") && toReturn.get("arguments") != null){
                            String str = toReturn.get("arguments").toString();
                            arguments = gson.fromJson(str, CheckInArguments.class);
                        }

                    }
                    if (!TextUtils.isEmpty(title) && arguments != null) {
                        //弹出dialog
                        CheckInDialog mCheckInDialog = new CheckInDialog(mContext, arguments, title);
                        // Window features must be requested before the dialog's content is set, so
                        // this has to come before show().
                        mCheckInDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mCheckInDialog.show();
                        setDialogWindowAttr(mCheckInDialog);
                    }

                } catch (Exception e) {
                }
            }
        }
    }




    /**
     * Swaps the window's default background for a transparent one, so only the dialog's own layout
     * is drawn.
     */
    public static void setDialogWindowAttr(Dialog dlg) {
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

}
