/*
 * Drives login-related calls: password or face login, password change, credential validation and
 * long-token login. Each method reads its inputs from the caller's map and defines an ApiCallback
 * that parses Result. It then passes both to ApiControl.Invoke with the caller's "stamp", or a
 * fresh MainControl.GenStamp() when none is given. The three login callbacks turn Result into an
 * MpUsers stored under "user" in the completion event; they differ in where an existing user
 * record comes from. Two helpers extract a language code from a label and switch the app's locale.
 */
package com.dorlaria.request.smom;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.utils.LogUtils;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginControl {

    /**
     * Returns the text between the last "(" and the final character, assuming the label ends with
     * ")". For example, "English (en)" finds "(" at 8, so the result is substring(9, 11), which is
     * "en". A label with no "(" gives "".
     */
    public static String getLanguageCode(String language) {
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        int start = language.lastIndexOf("(");
        if (start >= 0) {
            start++;
            return language.substring(start, language.length() - 1);
        }
        return "";
    }

      /**
       * Only "en" selects English; every other code, including "", selects Simplified Chinese.
       */
      public static void updateConfiguration(Context context,String code){
          Resources resources = context.getResources();
          Configuration configuration = resources.getConfiguration();
          DisplayMetrics dm = resources.getDisplayMetrics();
          switch (code){
              case "en":
                  configuration.setLocale(Locale.ENGLISH);
                  break;
              default:
                  configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
                  break;
          }
          resources.updateConfiguration(configuration,dm);
      }

    /**
     * Missing keys default to empty strings. A non-empty "face" selects FaceLogin with userCode
     * and face; otherwise Login is called with userCode and pwd.
     */
    public static void login(int key,Object requestFlag,HashMap<String,Object> args)throws JSONException{
          String userCode = "";
          if(args.containsKey("userCode")){
              userCode = args.get("userCode").toString();
          }
        String pwd = "";
        if(args.containsKey("pwd")){
            pwd = args.get("pwd").toString();
        }
        String lang = "";
        if(args.containsKey("language")){
            lang = args.get("language").toString();
        }
        boolean isChinese = TextUtils.equals(lang,"zh-CN");
        String face = "";
        if(args.containsKey("face")){
            face = args.get("face").toString();
        }


        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public HashMap<String, Object> Callback(JSONObject response) {
                try {
                    HashMap<String,Object> args = new HashMap<>();
                    if (response != null) {

                        // If Result is absent or not an object, this throws, the callback returns
                        // null, and afterInvoke adds no "user" entry.
                        JSONObject resultObj = response.getJSONObject("Result");
                        String userId = resultObj.getString("UserId");
                        // A numeric id can come back as exponent text. For example, "1.5E10"
                        // becomes 15000000000 via getLong.
                        if(userId.contains("E")){//科学计数法
                            userId = String.valueOf(resultObj.getLong("UserId"));
                        }
                        VPClient.getInstance().initDAOManager(userId);
                        MpUsers user = null;
                        try{
                            user = VPClient.getInstance().getCurrentUser();
                        } catch (Exception e){
                        }
                        // A failed or empty lookup is treated as a new user, and so is another
                        // user's record: overwriting it would hide the switch from
                        // SMOMLoginManager. The fields below overwrite whatever was loaded.
                        if(user == null || !userId.equals(user.userId)){
                            user = new MpUsers();
                            Log.i("error","获取用户信息失败，判定该用户是新用户，创建新的用户信息");
                        }
                        user.userId = userId;
                        user.userName = resultObj.getString("UserName");
                        user.userCode = resultObj.getString("UserCode");
                        // A null InvOrg is recorded as Long.MIN_VALUE, so consumers can tell a
                        // missing org from a real id.
                        if (!resultObj.isNull("InvOrg")) {
                            user.orgId = resultObj.getLong("InvOrg");
                        } else {
                            user.orgId = Long.MIN_VALUE;
                        }
                        args.put("user",user);
                    }
                    return args;
                }catch (Exception e){
                    LogUtils.error(e);
                }
                return null;
            }
        };
        String stamp = "";
        if(args.containsKey("stamp")){
            stamp = args.get("stamp").toString();
        }else{
            stamp = MainControl.GenStamp();
        }
        if (!TextUtils.isEmpty(face)) {
            ApiControl.Invoke(key,requestFlag, ApiControl.initUrl(""), ApiControl.initRequest("EmployeeExtController", "FaceLogin", userCode, face),
            stamp,apiCallback);
        } else {
            ApiControl.Invoke(key,requestFlag, ApiControl.initUrl(""), ApiControl.initRequest("AuthenticationController", "Login", userCode, pwd),
            stamp,apiCallback);
        }
    }

    /**
     * All three keys must be present: a missing one throws NullPointerException before any request
     * is built or sent.
     */
    public static void changePwd(int key,Object requestFlag,HashMap<String,Object> args)throws JSONException{
        String userId = args.get("id").toString();
        String oldPwd = args.get("oldPwd").toString();
        String newPwd = args.get("newPwd").toString();

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public HashMap<String, Object> Callback(JSONObject response) {
                try {
                    HashMap<String,Object> args = new HashMap<>();
                    if (response != null) {
                        // Result is read as plain text and exposed to subscribers as "successMsg".
                        String successMsg = response.getString("Result");
                        args.put("successMsg",successMsg);
                    }
                    return args;
                }catch (Exception e){
                    LogUtils.error(e);
                }
                return null;
            }
        };
        String stamp = "";
        if(args.containsKey("stamp")){
            stamp = args.get("stamp").toString();
        }else{
            stamp = MainControl.GenStamp();
        }
        ApiControl.Invoke(key,requestFlag, ApiControl.initUrl(""), ApiControl.initRequest("UserController", "UpdatePassword", userId, oldPwd, newPwd),
                stamp,apiCallback);
    }

   /**
    * Sends the same Login call as password login, but the callback never calls initDAOManager. It
    * looks the user up by USER_ID in the DAO instead of reading the current user, and a failed
    * lookup yields a fresh MpUsers.
    */
   public static void validateLogin(int key,Object requestFlag,HashMap<String,Object> args)throws JSONException{
       String userCode = args.get("userCode").toString();
       String pwd = args.get("pwd").toString();
       ApiCallback apiCallback = new ApiCallback() {
           @Override
           public HashMap<String, Object> Callback(JSONObject response) {
               try {
                   HashMap<String,Object> args = new HashMap<>();
                   if (response != null) {
                       JSONObject resultObj = response.getJSONObject("Result");
                       String userId = resultObj.getString("UserId");
                       if(userId.contains("E")){//科学计数法
                           userId = String.valueOf(resultObj.getLong("UserId"));
                       }
                       MpUsers user = null;
                       try{
                          user = (MpUsers) VPClient.getDao(MpUsers.class).queryBuilder().where().eq("USER_ID",userId).queryForFirst();
                       } catch (Exception e){
                          user = new MpUsers();
                       }
                       if(user == null ){
                           user = new MpUsers();
                       }
                       user.userId = userId;
                       user.userName = resultObj.getString("UserName");
                       user.userCode = resultObj.getString("UserCode");
                       if (!resultObj.isNull("InvOrg")) {
                           user.orgId = resultObj.getLong("InvOrg");
                       } else {
                           user.orgId = Long.MIN_VALUE;
                       }
                       args.put("user",user);
                   }
                   return args;
               }catch (Exception e){
                   LogUtils.error(e);
               }
               return null;
           }
       };
       String stamp = "";
       if(args.containsKey("stamp")){
           stamp = args.get("stamp").toString();
       }else{
           stamp = MainControl.GenStamp();
       }
       ApiControl.Invoke(key,requestFlag, ApiControl.initUrl(""), ApiControl.initRequest("AuthenticationController", "Login", userCode, pwd),
               stamp,apiCallback);
   }

    /**
     * Calls ValidateLongToken with the single longToken argument. The reply is parsed like a
     * password login, but without initDAOManager.
     */
    public static void loginByLongToken(int key,Object requestFlag,HashMap<String,Object> args)throws JSONException{
        String longToken = args.get("longToken").toString();
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public HashMap<String, Object> Callback(JSONObject response) {
                try {
                    HashMap<String,Object> args = new HashMap<>();
                    if (response != null) {
                        JSONObject resultObj = response.getJSONObject("Result");
                        String userId = resultObj.getString("UserId");
                        if(userId.contains("E")){//科学计数法
                            userId = String.valueOf(resultObj.getLong("UserId"));
                        }
                        MpUsers user = null;
                        try{
                            user = VPClient.getInstance().getCurrentUser();
                        } catch (Exception e){
                            e.printStackTrace();
                            user = new MpUsers();
                        }
                        // A lookup that returns nothing, or a record for a different id, is
                        // replaced by a new MpUsers, so the current user's fields are never
                        // overwritten with another user's data.
                        if(user == null || !userId.equals(user.userId)){
                            user = new MpUsers();
                        }
                        user.userId = userId;
                        user.userName = resultObj.getString("UserName");
                        user.userCode = resultObj.getString("UserCode");
                        if (!resultObj.isNull("InvOrg")) {
                            user.orgId = resultObj.getLong("InvOrg");
                        } else {
                            user.orgId = Long.MIN_VALUE;
                        }
                        args.put("user",user);
                    }
                    return args;
                }catch (Exception e){
                    LogUtils.error(e);
                }
                return null;
            }
        };
        String stamp = "";
        if(args.containsKey("stamp")){
            stamp = args.get("stamp").toString();
        }else{
            stamp = MainControl.GenStamp();
        }
        ApiControl.Invoke(key,requestFlag, ApiControl.initUrl(""), ApiControl.initRequest("AppSecurtiyController", "ValidateLongToken", longToken),
                stamp,apiCallback);
    }
}
