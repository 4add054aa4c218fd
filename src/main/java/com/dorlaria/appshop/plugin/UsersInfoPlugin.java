/*
 * Answers the page with either the logged-in user's profile, enriched with organisation and
 * employee rows read from the local database, or the stored session id, expiry and user id.
 * execute saves the callback context in a field, and getUsersInfo or getVessionId answer on it
 * before execute returns; onDestroy clears it. Both answers are org.json objects, and the user
 * data is first serialised with Gson and re-parsed so fields can be removed and added.
 */
package com.dorlaria.appshop.plugin;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 *
 */
public class UsersInfoPlugin extends CordovaPlugin {

	protected  CallbackContext callbackContext = null;
	public static final String PLUGIN_ACTION_GET_USER_INFO = "getUsersInfo";
	public static final String PLUGIN_ACTION_GET_VESSIONID = "getVessionid";

	/**
	 * Action names are matched case-sensitively; an unknown name returns false and nothing is
	 * sent.
	 */
	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
		if(action.equals(PLUGIN_ACTION_GET_USER_INFO)){
			getUsersInfo();
		}else if(action.equals(PLUGIN_ACTION_GET_VESSIONID)){
			getVessionId();
		}else{
			return false;
		}
		return true;
	}

	@Override
	public void onDestroy() {
		if(callbackContext != null) {
			callbackContext = null;
		}
		super.onDestroy();
	}

	public void getVessionId(){
		try {
			JSONObject json = new JSONObject();
			// "timeout" and "vessionid" are added only when the stored values are non-empty, while
			// "userID" is always present.
			String vexpire = SharedPreferencesUtils.getString("vexpire",null);
			if(!TextUtils.isEmpty(vexpire)){
				json.put("timeout", vexpire);
			}

			String vessionid = SharedPreferencesUtils.getString("vsessionid",null);
			if(!TextUtils.isEmpty(vessionid)){
				json.put("vessionid", vessionid);
			}

			json.put("userID", VPClient.getUserId());
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
			callbackContext.sendPluginResult(pluginResult);
			callbackContext.success(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void getUsersInfo(){
		MpUsers currentUser = VPClient.getInstance().getCurrentUser();
		if(currentUser != null){
			try {
	            // With this date format, Date fields leave as "yyyy-MM-dd HH:mm:ss" strings; the
	            // same Gson instance serialises the orgs and employees below.
	            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	            JSONObject manJson = new JSONObject(gson.toJson(currentUser));
	            // The password and wechatNo fields are stripped before the object reaches the
	            // page.
	            manJson.remove("password");
				manJson.remove("wechatNo");
	            long orgId = VPClient.getInstance().getCurrentUserOrgId();
	            List<MpOrgs> orgs = (List<MpOrgs>) DAOUtils.queryForAll(MpOrgs.class);
	            List<MpEmployeeUserV> employees = (List<MpEmployeeUserV>) DAOUtils.queryForAll(MpEmployeeUserV.class);
				boolean isOrgId = false;
	            // currentOrg is the org whose orgId equals the user's org id. If none matches, or
	            // that id is 0, the first org in query order is used, and with no orgs it is an
	            // empty object. For example, id 7 with orgs [3,5] gives org 3.
	            if (orgs != null && !orgs.isEmpty()) {
	                if (orgId != 0) {
	                	for (MpOrgs mpOrgs : orgs) {
	                		if(orgId == mpOrgs.orgId) {
	                			isOrgId = true;
	                			manJson.put("currentOrg", new JSONObject(gson.toJson(mpOrgs)));
								break;
	                		}
						}
	                	if(!isOrgId) {
	                		manJson.put("currentOrg", new JSONObject(gson.toJson(orgs.get(0))));
	                	}
					} else {
						MpOrgs mpOrgs = orgs.get(0);
						manJson.put("currentOrg", new JSONObject(gson.toJson(mpOrgs)));
					}
	            } else {
	                // Replacing the list lets "orgs" be written as an empty JSON array below.
	                orgs = new ArrayList<MpOrgs>();
	                manJson.put("currentOrg", new JSONObject());
	            }
	            
	            manJson.put("orgs", new JSONArray(gson.toJson(orgs)));

	            // Unlike orgs, "emp" is left out entirely when the employee query returns null.
	            if(employees != null){
					manJson.put("emp", new JSONArray(gson.toJson(employees)));
				}

	            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, manJson);
				callbackContext.sendPluginResult(pluginResult);
				callbackContext.success(manJson);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    } else {
			// With no current user, no profile data is sent, only this error.
			callbackContext.error("user not logged in");
		}
	}
}
