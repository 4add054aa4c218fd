/*
 * Turns page requests into native UI: toasts, tip, info and input dialogs, action sheets, masks,
 * snackbars, and date, time, date-time, year-month and year pickers. Most widgets are opened
 * through the host activity, which must be an H5Activity, with this plugin passed as listener. The
 * user's choice then returns through the listener methods below. All of them answer on the single
 * callbackContext field, which each execute call overwrites, so a picker still open when another
 * call arrives answers the newer call. Action names match case-insensitively.
 */
package com.dorlaria.appshop.plugin;

import android.os.Looper;
import android.widget.DatePicker;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.widget.ActionSheet;
import com.dorlaria.widget.YMPickerDialog;
import com.dorlaria.widget.YearPickerDialog;
import com.dorlaria.widget.datetimepicker.datetimepicker.DateTimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * widget组件：toast/dialog/
 *
 */
public class WidgetPlugin extends CordovaPlugin implements ActionSheet.ActionSheetListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, H5Activity.DialogCallback, DateTimePicker.OnDateTimeSetListener {

	public static final String PLUGIN_ACTION_TOAST = "toast";
	public static final String PLUGIN_ACTION_DIALOG = "showDialog";
	public static final String PLUGIN_ACTION_ACTION_SHEET = "showSheet";
	public static final String PLUGIN_ACTION_PICKUP_DATE = "selectDay";
	public static final String PLUGIN_ACTION_PICKUP_DATE_TIME = "selectDayAndTime";
	public static final String PLUGIN_ACTION_PICKUP_TIME = "selectTime";
	public static final String PLUGIN_ACTION_PICKUP_YEAR_MONTH = "selectYearAndMonths";
	public static final String PLUGIN_ACTION_PICKUP_YEAR = "selectYear";
	public static final String PLUGIN_ACTION_INFO_DIALOG = "showInfo";
	public static final String PLUGIN_ACTION_INPUT_DIALOG = "showText";
	public static final String PLUGIN_ACTION_MASK = "showMask";
	public static final String PLUGIN_ACTION_HIDE_MASK = "hidMask";
	public static final String PLUGIN_ACTION_SHARE = "share";
	public static final String PLUGIN_ACTION_SNAKBAR = "snakbar";
	//单选项
	public static final String PLUGIN_ACTION_SINGLE_LOV = "singleLov";
	//多选项
	public static final String PLUGIN_ACTION_MULTI_LOV = "multiLov";
	//选择方框
	public static final String PLUGIN_ACTION_YESNOCANCEL = "yesNoCancel";
	//执行结果
	CallbackContext callbackContext = null;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		// Starts true, so showSheet with an empty args array returns true without showing
		// anything.
		boolean result = true;
		try {
			this.callbackContext = callbackContext;
			if(action.equalsIgnoreCase(PLUGIN_ACTION_PICKUP_DATE)){
				JSONObject jsonObject = null;
				Date date = null;
				int minYear = 0;
				int maxYear = 0;
				// All arguments are optional. Without an object, the date stays null and both
				// years stay 0, and they are passed unchanged to pickupDate.
				if(args != null && args.length() > 0 && (jsonObject = args.getJSONObject(0)) != null) {
					if (jsonObject.has("initDate") && jsonObject.getString("initDate") != null) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						try {
							// A string not in yyyy-MM-dd form is caught here and leaves date null
							// rather than failing the call.
							date = sdf.parse(jsonObject.getString("initDate"));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					if (jsonObject.has("minYear") && jsonObject.get("minYear") != null) {
						// A non-numeric value makes getInt throw, and the outer catch turns that
						// into a false return.
						minYear = jsonObject.getInt("minYear");
					}
					if (jsonObject.has("maxYear") && jsonObject.get("maxYear") != null) {
						maxYear = jsonObject.getInt("maxYear");
					}
				}
				pickupDate(date, minYear, maxYear);
				result = true;
			}else if(action.equalsIgnoreCase(PLUGIN_ACTION_PICKUP_TIME)){
				int hour = 0;
				int minute = 0;
				JSONObject jsonObject = null;
				if(args != null && args.length() > 0 && (jsonObject = args.getJSONObject(0)) != null) {
					if (jsonObject.has("hour") && jsonObject.get("hour") != null) {
						hour = jsonObject.getInt("hour");
					}
					if (jsonObject.has("minute") && jsonObject.get("minute") != null) {
						minute = jsonObject.getInt("minute");
					}
				}
				// Missing hour or minute default to 0.
				pickupTime(hour, minute);
				result = true;
			}else if(action.equalsIgnoreCase(PLUGIN_ACTION_ACTION_SHEET)){
				if(args.length()>0){
					JSONObject json = args.getJSONObject(0);
					String cancelBtnTitle = null;
					if(json.has("cancelButtonTitle")){
						cancelBtnTitle = json.getString("cancelButtonTitle");
					}
					JSONArray items = null;
					if(json.has("items")){
						items = json.getJSONArray("items");
					}else{
						// Without "items" the action returns false immediately and no sheet is
						// shown.
						return false;
					}
					String[] arrays = new String[items.length()];
					for(int i=0; i<arrays.length; i++){
						arrays[i] = items.getString(i);
					}
					actionSheet(cancelBtnTitle, arrays);
					result = true;
				}
			}else if(action.equalsIgnoreCase(PLUGIN_ACTION_TOAST)){
				// With no first argument getString throws, so the call returns false.
				toast(args.getString(0));
				result = true;
			}else if(action.equalsIgnoreCase(PLUGIN_ACTION_DIALOG)){
				JSONObject jo = args.getJSONObject(0);
				// All four keys are required; any missing one throws and the action returns false.
				showDialog(jo.getString("title"), jo.getString("content"), jo.getString("leftButtonTitle"), jo.getString("rightButtonTitle"));
				result = true;
			}else if(action.equalsIgnoreCase(PLUGIN_ACTION_INFO_DIALOG)){
				JSONObject jo = args.getJSONObject(0);
				// With "autoHideTime", whose value is unused, a toast shows "detail", falling back
				// to "title", and false is returned when both are absent. Without it, a dialog
				// opens only when both title and detail exist, using btnName or the system OK
				// label and no second button. Otherwise nothing is shown but true is returned.
				if(jo.has("autoHideTime")){
					String detail = null;
					if(jo.has("detail")){//添加有多个同名参数时，优先选择detail
						detail = jo.getString("detail");
					}
					
					if(detail == null && jo.has("title")){
						detail = jo.getString("title");
					}
					
					if(detail != null){
						this.toast(detail);
					}else{
						return false;
					}
					
					
				}else if(jo.has("title") && jo.has("detail")){
					showDialog(jo.getString("title"), jo.getString("detail"), jo.has("btnName") ? jo.getString("btnName") : cordova.getActivity().getResources().getString(android.R.string.ok), null);
				}
				result = true;
			}else if(action.equalsIgnoreCase(PLUGIN_ACTION_INPUT_DIALOG)){
				JSONObject jo = args.getJSONObject(0);
				// Missing title or detail become empty strings; the buttons are the system OK and
				// Cancel labels.
				showInputDialog(jo.has("title") ? jo.getString("title") : "", jo.has("detail") ? jo.getString("detail") : "",
						cordova.getActivity().getResources().getString(android.R.string.ok), cordova.getActivity().getResources().getString(android.R.string.cancel));
				result = true;
			}else if(action.equalsIgnoreCase(PLUGIN_ACTION_MASK)){
				JSONObject jo = args.getJSONObject(0);
				// title, content and cancelable are all required keys here.
				showMask(jo.getString("title"), jo.getString("content"), jo.getBoolean("cancelable"));
				result = true;
			}else if(action.equalsIgnoreCase(PLUGIN_ACTION_HIDE_MASK)){
				hideMask();
				result = true;
			}else if(action.equalsIgnoreCase(PLUGIN_ACTION_SNAKBAR)){
				String actionText = null;
				// Arguments are positional: title, content, length and an optional fourth action
				// text.
				if(args.length() >= 4){
					actionText = args.getString(3);
				}
				showSnakbar(args.getString(0), args.getString(1), args.getInt(2), actionText);
				result = true;
			} else if (action.equalsIgnoreCase(PLUGIN_ACTION_SINGLE_LOV)) {//单选项
				result = true;
			}else if (action.equalsIgnoreCase(PLUGIN_ACTION_MULTI_LOV)) {//多选项
				result = true;
			}else if (action.equalsIgnoreCase(PLUGIN_ACTION_YESNOCANCEL)) {//选择方框
				result = true;
			}else if(action.equalsIgnoreCase(PLUGIN_ACTION_PICKUP_DATE_TIME)){
				String initDate = null;
				if(args != null && args.length() > 0){
					JSONObject jsonObject = args.getJSONObject(0);
					// initDate is passed on as the raw string, unlike selectDay, which parses it
					// first.
					if(jsonObject != null && jsonObject.has("initDate") && jsonObject.getString("initDate") != null){
						try {
							initDate = jsonObject.getString("initDate");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				pickupDateTime(initDate);
				result = true;
			}else if(action.equalsIgnoreCase(PLUGIN_ACTION_SHARE)){
				result = true;
			}else if(action.equalsIgnoreCase(PLUGIN_ACTION_PICKUP_YEAR_MONTH)){
				showPlateTimePickerDialog();
				result = true;
			}else if(action.equalsIgnoreCase(PLUGIN_ACTION_PICKUP_YEAR)){
				showPlateYearPickerDialog();
				result = true;
			}else{
				result = false;
			}

		} catch (JSONException e) {
			result = false;
		}

		return result;
	}

	private void showSnakbar(String title, String content, int length, String actionText){
		H5Activity h5Activity = (H5Activity) cordova.getActivity();
		// Only -2, -1 and 0 are passed through; any other length, such as 3000, becomes -2.
		switch (length){
			case -2:
			case 0:
			case -1:
				break;
			default:
				//其他时长按 -2 处理
				length = -2;
				break;
		}
		h5Activity.showSnakbar(title, content, length, actionText);
	}

	private void hideMask(){
		H5Activity h5Activity = (H5Activity) cordova.getActivity();
		h5Activity.hideMask();
	}

	private void showMask(String title, String content, boolean cancelable){
		H5Activity h5Activity = (H5Activity) cordova.getActivity();
		// A null title or content selects the mask variant without text.
		if(content == null || title == null){
			h5Activity.showMask(cancelable);
		}else{
			h5Activity.showMask(title, content, cancelable);
		}
	}

	private void showDialog(String title, String content, String btnName1, String btnName2){
		H5Activity h5Activity = (H5Activity) cordova.getActivity();
		// This plugin is the DialogCallback, so the pressed button arrives in onDialogButtonClick.
		h5Activity.showTipDialog(title, content, btnName1, btnName2, this);
	}

	private void showInputDialog(String title, String content, String btnName1, String btnName2){
		H5Activity h5Activity = (H5Activity) cordova.getActivity();
		h5Activity.showInputDialog(title, content, btnName1, btnName2, this);
	}

	private void pickupDateTime(String initDate) {
		H5Activity h5Activity = (H5Activity) cordova.getActivity();
		h5Activity.pickupDateTime(initDate, this);
	}
	
	private void pickupTime(int hour, int minute) {
		H5Activity h5Activity = (H5Activity) cordova.getActivity();
		h5Activity.pickupTime(hour, minute, this);
	}

	private void pickupDate(Date initDate, int minYear, int maxYear) {
		H5Activity h5Activity = (H5Activity) cordova.getActivity();
		h5Activity.pickupDate(initDate, minYear, maxYear, this);
	}

	private void toast(String msg) {
		Toast.makeText(cordova.getActivity(), msg, Toast.LENGTH_LONG).show();
	}
	
	public void actionSheet(String cancelTitle, String[] buttons){
		H5Activity h5Activity = (H5Activity) cordova.getActivity();
		h5Activity.showActions(cancelTitle, buttons, this);
	}
	
	/**
	 * 数据逻辑触发方法
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		// Dismissal always answers "0", whatever isCancel is, while onOtherButtonClick numbers
		// buttons from 1. This keeps the two apart: the second item, index 1, answers "2".
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "0");
		callbackContext.sendPluginResult(pluginResult);
		callbackContext.success("0");
	}

	/**
	 * 数据逻辑触发方法
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "" + (index+1));
		callbackContext.sendPluginResult(pluginResult);
		callbackContext.success("" + (index+1));
	}
	
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// Seconds are fixed at 00, so hour 9 and minute 5 give "09:05:00".
		String time = String.format("%02d:%02d:00", hourOfDay, minute);
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, time);
		callbackContext.sendPluginResult(pluginResult);
		callbackContext.success(time);
	}
	
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month,
			int day) {
		// The picker's month is zero-based, so month 0 and day 7 produce "…-01-07".
		String date = String.format("%d-%02d-%02d", year, (month + 1), day);
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, date);
		callbackContext.sendPluginResult(pluginResult);
		callbackContext.success(date);
	}

	@Override
	public void onDateTimeSet(int year, int month, int day, int weekday,
			String weekname, int hour, int minute) {
		// Here the month is written without adding 1, so the listener's value appears as given,
		// with seconds fixed at 00.
		String dateTime = String.format("%d-%02d-%02d %02d:%02d:00", year, month, day, hour, minute);
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, dateTime);
		callbackContext.sendPluginResult(pluginResult);
		callbackContext.success(dateTime);
	}

	@Override
	public void onDialogButtonClick(int index, String s) {

		try {
			JSONObject json = new JSONObject();
			// The page receives {"index": button index, "text": entered or button text}.
			json.put("index", index);
			json.put("text", s);
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
			callbackContext.sendPluginResult(pluginResult);
			callbackContext.success(json);
		}catch (Exception e){
			e.printStackTrace();
		}

	}


	private void showPlateYearPickerDialog() {
		// Called from Cordova's JavaBridge thread: the dialog is built on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showPlateYearPickerDialog();
				}
			});
			return;
		}
		Calendar c = Calendar.getInstance();
		// The dialog starts at today's date, but only the chosen year is sent back, as a string.
		YearPickerDialog yearPickerDialog = new YearPickerDialog(cordova.getActivity(), 3,
				new android.app.DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month, int day) {
						PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "" + year);
						callbackContext.sendPluginResult(pluginResult);
						callbackContext.success("" + year);
					}
				},  c.get(Calendar.YEAR), c.get(Calendar.MONTH),  c.get(Calendar.DAY_OF_MONTH));
		yearPickerDialog.show();
	}

	private void showPlateTimePickerDialog() {
		// Called from Cordova's JavaBridge thread: the dialog is built on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showPlateTimePickerDialog();
				}
			});
			return;
		}
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		YMPickerDialog yMPickerDialog = new YMPickerDialog(cordova.getActivity(), 0,
				new YMPickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The month is made one-based and unpadded with a trailing newline, so
						// month index 2 gives "year-3\n".
						String text = String.format("%d-%d\n", year, (monthOfYear + 1));
						PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, text);
						callbackContext.sendPluginResult(pluginResult);
						callbackContext.success(text);
					}
				},year, month, day );
		yMPickerDialog.show();
	}
}
