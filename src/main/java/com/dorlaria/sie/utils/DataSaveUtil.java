/*
 * Stores and reads back strings that a web page asks to keep, as MpPluginV entities saved through
 * DAOUtils. Each entity pairs a dataId with its content. The read methods return lists that are
 * empty, never null, when nothing matches, and entries with empty content are skipped.
 */
package com.dorlaria.sie.utils;

import android.text.TextUtils;

import com.dorlaria.db.DAOUtils;
import com.dorlaria.sie.bean.MpPluginV;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存 和 取出 webView 中的数据
 */
public class DataSaveUtil {
    public static final String VALUE_SIGN = "SER_";

    /**
     * 保存用于回写页面的数据
     */
    public static void saveHtmlReturnData(String dataId, String content) {
        MpPluginV mpPluginV = new MpPluginV();
        mpPluginV.dataId = dataId;
        mpPluginV.content = content;
        // Hands the filled entity to DAOUtils together with the constant argument 8.
        DAOUtils.saveEntity(mpPluginV, 8);
    }

    /**
     * 获取保存的用于回写页面的数据
     */
    public static List<String> getHtmlReturnData() {
        List<String> values = new ArrayList<>();
        List<MpPluginV> entities = DAOUtils.queryForAll(MpPluginV.class);
        if (entities != null && entities.size() > 0) {
            for (MpPluginV entity : entities) {
                // Rows whose content is null or empty are left out, so the result can be shorter
                // than the table.
                if (!TextUtils.isEmpty(entity.content)) {
                    values.add(entity.content);
                }
            }
        }
        return values;
    }

    public static List<String> getHtmlReturnDataById(String pluginId) {
        List<String> values = new ArrayList<>();
        // A lookup by key yields a list of zero or one content string.
        Object dbEntity = DAOUtils.getEntity(MpPluginV.class, pluginId);
        if (dbEntity != null) {
            MpPluginV value = (MpPluginV) dbEntity;
            if (value != null && !TextUtils.isEmpty(value.content)) {
                values.add(value.content);
            }
        }
        return values;
    }

    public static int clearAllDatas(){
        return  DAOUtils.deleteAllData(MpPluginV.class);
    }
    public static void deleteDataById(String key){
        // Deletes the rows whose "ID" column equals key.
        DAOUtils.deleteDataSimple(MpPluginV.class, "ID", key);
    }
    public static List<MpPluginV> getAllData(){
        return  DAOUtils.queryForAll(MpPluginV.class);
    }
}
