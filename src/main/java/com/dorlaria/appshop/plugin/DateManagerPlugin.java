/*
 * Gives the web page calendar reminder operations: a permission check, adding a timed event,
 * searching by date range and deleting by title. execute picks a helper by action name,
 * case-insensitively. Each helper reads the first JSON argument and delegates to
 * CalendarReminderUtils. A successful call replies through callbackContext, while a missing
 * required field only shows a toast and leaves the page callback unanswered.
 */
package com.dorlaria.appshop.plugin;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dorlaria.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class DateManagerPlugin extends CordovaPlugin {
    /**
     * execute dispatches four of these names; addEventForAllDay and delEventForId reach its else
     * branch and return false.
     */
    public static final String PLUGIN_ACTION_CHECKPERMISSIONS = "checkPermissions";//权限
    public static final String PLUGIN_ACTION_ADD = "addEventForTime";//添加提醒
    public static final String PLUGIN_ACTION_ADDALLDAY = "addEventForAllDay";//添加全天提醒
    public static final String PLUGIN_ACTION_DELEVENT = "delEventForTitle";//删除存在的提醒events
    public static final String PLUGIN_ACTION_SEARCHEVENT = "searchEvent";//查找存在的提醒events
    public static final String PLUGIN_ACTION_DELEVENTBYID = "delEventForId";//按id删除存在的提醒events
    public CallbackContext callbackContext = null;
    /**
     * Pattern that insertDate uses to convert the startDate and endDate strings into timestamps
     * with stringToLong.
     */
    public static String dateformat = "yyyy-MM-dd HH:mm:ss";
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        try{
            if(action.equalsIgnoreCase(PLUGIN_ACTION_CHECKPERMISSIONS)){//检查权限
                // The success reply below is sent right after this call without checking any
                // outcome from it.
                CalendarReminderUtils.checkPermissions(cordova.getActivity());
                JSONObject data = new JSONObject();
                data.put("state","1");
                data.put("msg",cordova.getActivity().getString(R.string.date_sq_success_str));
                PluginResult result  = new PluginResult(PluginResult.Status.OK , data);
                callbackContext.sendPluginResult(result);
                callbackContext.success(data);
            }else if(action.equalsIgnoreCase(PLUGIN_ACTION_ADD)){//添加带提醒事件
                insertDate(args);
            } else if (action.equalsIgnoreCase(PLUGIN_ACTION_SEARCHEVENT)) {//查询事件
                searchEvent(args);
            } else if (action.equalsIgnoreCase(PLUGIN_ACTION_DELEVENT)) {//删除存在的事件
                delEventForTitle(args);
            } else {
                return false;
            }
        }catch (Exception e){
            Log.e("DateManagerPlugin", String.valueOf(e.getMessage()), e);
            callbackContext.error(String.valueOf(e.getMessage()));
        }
        return true;
    }

    /**
     * Both startDate and endDate are required and are passed on as strings. The reply carries the
     * object returned by searchAllCalendarEvent, and a missing field only shows a toast.
     */
    private void searchEvent(JSONArray args) throws Exception {
        JSONObject option = null;
        if (args.length() > 0) {
            option = args.getJSONObject(0);
        }
        if (option != null && option.has("startDate")) {
            String startDate = option.getString("startDate");
            if (option != null && option.has("endDate")) {
                String endDate = option.getString("endDate");
                JSONObject result = CalendarReminderUtils.searchAllCalendarEvent(cordova.getActivity(), startDate, endDate);
                JSONObject data = new JSONObject();
                data.put("state","1");
                data.put("msg",cordova.getActivity().getString(R.string.date_delete_success_str));
                PluginResult pluginResult  = new PluginResult(PluginResult.Status.OK , result);
                callbackContext.sendPluginResult(pluginResult);
                callbackContext.success(option);
                return;
            }
            showToast(cordova.getActivity().getString(R.string.date_end_date));
            return;
        }
        showToast(cordova.getActivity().getString(R.string.date_start_date));
    }

    private void addEventForAllDay(JSONArray args) throws Exception {


    }
    /**
     * A return of -1 from deleteCalendarEvent shows an error toast without replying; any other
     * value counts as success.
     */
    private void delEventForTitle(JSONArray args) throws Exception {
        JSONObject option = null;
        if (args.length() > 0) {
            option = args.getJSONObject(0);
        }
        if (option != null && option.has("title")) {
            String title = option.getString("title");
            int deleted = CalendarReminderUtils.deleteCalendarEvent(cordova.getActivity(), title);
            if (deleted == -1) {
                showToast(cordova.getActivity().getString(R.string.date_delete_error_str));
            } else {
                JSONObject data = new JSONObject();
                data.put("state", "1");
                data.put("msg", cordova.getActivity().getString(R.string.date_delete_success_str));
                PluginResult result = new PluginResult(PluginResult.Status.OK, data);
                callbackContext.sendPluginResult(result);
                callbackContext.success(option);
            }
            return;
        }
        showToast(cordova.getActivity().getString(R.string.date_title));
    }
    //添加带提醒事件
    private void insertDate(JSONArray args) throws Exception {
        JSONObject option = null;
        if(args.length() > 0){
            option = args.getJSONObject(0);
        }
        if(option != null && option.has("title")){
            String title =  option.getString("title");
            if(option != null && option.has("startDate")){
                String startDateStr =  option.getString("startDate");
                if(option != null && option.has("endDate")){
                    String endDateStr =  option.getString("endDate");
                    if(option!= null && option.has("alarms")){
                        String alarms =  option.getString("alarms");
                        if(option != null && option.has("notes")){
                            String notes =  option.getString("notes");
                            // Alarm values that are not plain digits, such as negative or empty
                            // ones, become NOT_ALARMS. A digit string beyond int range still
                            // passes, and parseInt then throws, which execute reports as an error.
                            if(!isNumeric(alarms)){
                                alarms = CalendarReminderUtils.NOT_ALARMS+"";
                            }
                            long startDate = CalendarReminderUtils.stringToLong(startDateStr, dateformat);//时间戳转化
                            long endDate = CalendarReminderUtils.stringToLong(endDateStr, dateformat);//时间戳转化
                            Uri eventUri = CalendarReminderUtils.addCalendarEvent(cordova.getActivity(), title, notes, startDate, endDate, Integer.parseInt(alarms));
                            if(eventUri!=null){
                                JSONObject data = new JSONObject();
                                data.put("state","1");
                                data.put("msg",cordova.getActivity().getString(R.string.date_create_success_str));
                                PluginResult result  = new PluginResult(PluginResult.Status.OK , data);
                                callbackContext.sendPluginResult(result);
                                callbackContext.success(data);
                            }else{
                                showToast(cordova.getActivity().getString(R.string.date_create_error_str));
                            }
                            return;
                        }
                        showToast(cordova.getActivity().getString(R.string.date_content_not_null));
                        return;
                    }
                    showToast(cordova.getActivity().getString(R.string.date_alarms_not_null));
                    return;
                }
                showToast(cordova.getActivity().getString(R.string.date_end_date));
                return;
            }
            showToast(cordova.getActivity().getString(R.string.date_start_date));
            return;
        }
        showToast(cordova.getActivity().getString(R.string.date_title));
    }
    private void showToast(String msg){
        Toast.makeText(cordova.getActivity(),msg,Toast.LENGTH_SHORT).show();
    }
    /**
     * True only when the whole string is one or more ASCII digits: "15" gives true, while "-5",
     * "1.5" and "" give false.
     */
    public boolean isNumeric(String str) {

        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
}
