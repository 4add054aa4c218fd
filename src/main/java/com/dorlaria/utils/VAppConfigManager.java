/*
 * Supplies feature flags from two bundled asset files. On construction it parses
 * VplusBaseConfig.json into a VAppConfig with Gson and ProjectConfig.json into a JSONObject. Each
 * flag getter first reloads whichever field is null, then returns the project file's value when
 * the key is present and not null, and the base config's value otherwise. A missing or unreadable
 * asset falls back to an empty VAppConfig or an empty JSONObject, so the flags then come from
 * VAppConfig defaults.
 */
package com.dorlaria.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.VAppConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 公司配置文件
 */
public class VAppConfigManager {
    /**
     * Created lazily on the first getInstance call and then kept, so the asset files are read only
     * once unless a field turns out null.
     */
    private static VAppConfigManager instance;
    private final String vAppConfigFileName = "VplusBaseConfig.json";
    private final String vProjectConfigFileName = "ProjectConfig.json";
    private VAppConfig vAppConfig = null;
    private JSONObject projectConfigJson = null;


    public static VAppConfigManager getInstance() {
        if (instance == null)
            instance = new VAppConfigManager();
        return instance;
    }

    public VAppConfigManager() {
        vAppConfig = getDefaultAppConfig(VPClient.getInstance().getApplicationContext());
        projectConfigJson = getProjectConfigJson(VPClient.getInstance().getApplicationContext());
    }

    /**
     * Joins the asset's lines without line breaks, which JSON parsing tolerates, and parses dates
     * in "yyyy-MM-dd HH:mm:ss" form. Any exception is printed, and a fresh VAppConfig is returned
     * instead.
     */
    private VAppConfig getDefaultAppConfig(Context context) {
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getAssets().open(vAppConfigFileName), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder builder = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }
            bufReader.close();
            inputReader.close();
            GsonBuilder b = new GsonBuilder();
            b.setDateFormat("yyyy-MM-dd HH:mm:ss");
            Gson g = b.create();
            return g.fromJson(builder.toString(), VAppConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new VAppConfig();
    }

    /**
     * Same read loop, but the text goes to org.json. Malformed or missing content yields an empty
     * JSONObject, which makes every has check false.
     */
    private JSONObject getProjectConfigJson(Context context) {
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getAssets().open(vProjectConfigFileName), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder builder = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }
            bufReader.close();
            inputReader.close();
            GsonBuilder b = new GsonBuilder();
            b.setDateFormat("yyyy-MM-dd HH:mm:ss");
            Gson g = b.create();
            return new JSONObject(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Guards each getter by loading a null field again before use, for example when Gson parsed
     * empty input to null.
     */
    private void checkConfig(){
        if(vAppConfig==null){
            vAppConfig = getDefaultAppConfig(VPClient.getInstance().getApplicationContext());
        }
        if(projectConfigJson==null){
            projectConfigJson = getProjectConfigJson(VPClient.getInstance().getApplicationContext());
        }
    }



    // 项目配置中有值时优先使用，读取失败时视为开启
    public boolean isSendMessageEnable() {
        checkConfig();
        // org.json getBoolean accepts booleans or the strings "true" and "false" in any case. For
        // example, {"vSendMessageEnable":"no"} throws and yields true, while an explicit null
        // falls through to the base config.
        if(projectConfigJson.has("vSendMessageEnable") && !projectConfigJson.isNull("vSendMessageEnable")){
            try {
                return projectConfigJson.getBoolean("vSendMessageEnable");
            } catch (JSONException e) {
                return true;
            }
        }
        return vAppConfig.isSendMessageEnable();
    }

    public boolean isAppUseServiceOrder(){
        checkConfig();
        // Same precedence for vAppUseServiceOrder; the getters below repeat it, each with its own
        // key.
        if(projectConfigJson.has("vAppUseServiceOrder") && !projectConfigJson.isNull("vAppUseServiceOrder")){
            try {
                return projectConfigJson.getBoolean("vAppUseServiceOrder");
            } catch (JSONException e) {
                return true;
            }
        }
        return vAppConfig.isAppUseServiceOrder();
    }

    public boolean isAppUserRedPoint(){
        checkConfig();
        if(projectConfigJson.has("vAppUserRedPoint") && !projectConfigJson.isNull("vAppUserRedPoint")){
            try {
                return projectConfigJson.getBoolean("vAppUserRedPoint");
            } catch (JSONException e) {
                return true;
            }
        }
        return vAppConfig.isAppUserRedPoint();
    }

    public boolean isWalletEnable(){
        checkConfig();
        if(projectConfigJson.has("vWalletEnable") && !projectConfigJson.isNull("vWalletEnable")){
            try {
                return projectConfigJson.getBoolean("vWalletEnable");
            } catch (JSONException e) {
                return true;
            }
        }
        return vAppConfig.isWalletEnable();
    }

    public boolean isMeetingEnable(){
        checkConfig();
        if(projectConfigJson.has("vMeetingEnable") && !projectConfigJson.isNull("vMeetingEnable")){
            try {
                return projectConfigJson.getBoolean("vMeetingEnable");
            } catch (JSONException e) {
                return true;
            }
        }
        return vAppConfig.isMeetingEnable();
    }

    /**
     * The project key looked up here is vHJLiveEnable, while the base value comes from
     * isHuajiaoLiveEnable.
     */
    public boolean isHuaJiaoLive(){
        checkConfig();
        if(projectConfigJson.has("vHJLiveEnable") && !projectConfigJson.isNull("vHJLiveEnable")){
            try {
                return projectConfigJson.getBoolean("vHJLiveEnable");
            } catch (JSONException e) {
                return true;
            }
        }
        return vAppConfig.isHuajiaoLiveEnable();
    }

    /**
     * The project key is vClearDataEnable, and the fallback is isClearDataEnable.
     */
    public boolean isClearData(){
        checkConfig();
        if(projectConfigJson.has("vClearDataEnable") && !projectConfigJson.isNull("vClearDataEnable")){
            try {
                return projectConfigJson.getBoolean("vClearDataEnable");
            } catch (JSONException e) {
                return true;
            }
        }
        return vAppConfig.isClearDataEnable();
    }

    /**
     * Ignores both config files and always returns true.
     */
    public boolean inComingToastEnable(){
        return true;
    }
}
