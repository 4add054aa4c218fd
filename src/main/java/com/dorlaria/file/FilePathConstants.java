/*
 * Works out the per-user folder layout on external storage and in the app's internal files folder,
 * creates each folder, and puts each path in a public static field. initRootPath first finds a
 * user code: the one given, or the code of the last stored user, or "0". It then builds every path
 * from the package name and that code, creating each folder as it goes. The fields stay null until
 * it runs, and each later call overwrites them. deleteUserPath finds the code the same way and
 * removes both user trees.
 */
package com.dorlaria.file;

import android.content.Context;
import android.text.TextUtils;

import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.io.File;

/**
 * 应用文件路径常量
 */
public class FilePathConstants {

    /**
     * Shared object returned by getInstance, created on the first request.
     */
    private static FilePathConstants instance;

    /**
     * The path fields are static and only initRootPath writes them, so readers see the layout from
     * the latest call; each path ends with a slash.
     */
    public static String APP_ROOT_PATH;
    public static String APP_AVATAR_ROOT_PATH;
    public static String APP_AUDIO_ROOT_PATH;
    public static String APP_VIDEO_ROOT_PATH;
    public static String APP_IMAGE_ROOT_PATH;
    public static String APP_IMAGE_CACHE_PATH;
    public static String APP_CRASH_ROOT_PATH;
    public static String APP_FILE_PATH;
    public static String PUGINROOTPATH;
    public static String HYBRIDROOTPATH;
    public static String HYBRIDROOTPATH_ALLFILE;
    public static String APKROOTPATH;
    public static String PUGINROOTPATH_INNER;
    public static String HYBRIDROOTPATH_INNER;
    public static String HYBRIDROOTPATH_TMP;
    public static String WEBAPPS_ROOTPATH;
    public static String WEBAPPS_ROOTPATH_INNER;
    public static String APKROOTPATH_INNER;
    public static String APP_MAP_ROOT_PATH;

    public static String DOC_NETDIC_FILE_PATH;
    public static String APP_COLLECTION_ROOT_PATH;// 收藏文件目录
    public static String APP_SHARE_ROOT_PATH;// 分享文件目录
    public static String APP_FILE_CHAT_PATH;//文件传输助手目录

    public static String APP_FILE_APPSHOP_PATH;//应用商店文件目录


    public static FilePathConstants getInstance(){
        if(instance == null) {
            instance = new FilePathConstants();
        }
        return instance;
    }

    /**
     * Replaces the shared object; a null argument is ignored and the current one stays.
     */
    public static void setInstance(FilePathConstants pFilePathConstants) {
        if(pFilePathConstants!=null){
            instance=pFilePathConstants;
        }
    }

    /**
     * Same as initRootPath(context, null), so the user code comes from the last stored user.
     */
    public void initRootPath(Context context){
        initRootPath(context,null);
    }


    /**
     * Deletes <sd>/<package>/<code>/ and <filesDir>/<package>/<code>/, with the code found as in
     * initRootPath; fields set earlier by initRootPath keep their values.
     */
    public static void deleteUserPath(Context context ,String userCode){
        if(TextUtils.isEmpty(userCode)){
            // No code given: read the last user id; the default "0" means no stored user, and the
            // code then becomes "0".
            String userId = SharedPreferencesUtils.getString("LAST_USER_ID", "0");
            if (userId != null && userId != "" && userId != "0") {
                // Look up the stored user by id; if there is no such entity the code also falls
                // back to "0".
                MpUsers user = (MpUsers) DAOUtils.getEntity(MpUsers.class,userId);
                if(user!=null){
                    userCode=user.userCode;
                }else{
                    userCode="0";
                }
            } else {
                userCode="0";
            }
        }
        String packageName = context.getPackageName();
        String sdCardPath = FileUtils.getSdPath();
        String filesDirPath = context.getApplicationContext().getFilesDir() + "/";
        String innerUserPath = filesDirPath +"/"+ packageName +"/"+userCode+ "/";
        String userPath = sdCardPath+ "/"+ packageName + "/" + userCode + "/";

        // Both trees are removed, so files kept for this code on either storage are lost.
        FileUtils.deleteFile(new File(innerUserPath));
        FileUtils.deleteFile(new File(userPath));
    }

    /**
     * Finds the user code, then sets and creates every folder. Example: sd path /sdcard, package
     * pkg, code u1 gives APP_ROOT_PATH /sdcard/pkg/ and APP_AUDIO_ROOT_PATH /sdcard/pkg/u1/audio/.
     */
    public  void initRootPath(Context context,String userCode){
        if(TextUtils.isEmpty(userCode)){
            String userId = SharedPreferencesUtils.getString("LAST_USER_ID", "0");
            if (userId != null && userId != "" && userId != "0") {
                MpUsers user = (MpUsers) DAOUtils.getEntity(MpUsers.class,userId);
                if(user!=null){
                    userCode=user.userCode;
                }else{
                    userCode="0";
                }
            } else {
                userCode="0";
            }
        }
        String packageName = context.getPackageName();
        String sdCardPath = FileUtils.getSdPath();
        String filesDirPath = context.getApplicationContext().getFilesDir() + "/";
        // The root is shared by all users; everything below it sits in the user-code folder.
        APP_ROOT_PATH = sdCardPath+ "/"+ packageName + "/";
        checkDir(APP_ROOT_PATH);
        APP_AUDIO_ROOT_PATH = APP_ROOT_PATH + userCode + "/audio/";
        checkDir(APP_AUDIO_ROOT_PATH);
        APP_VIDEO_ROOT_PATH = APP_ROOT_PATH + userCode + "/video/";
        checkDir(APP_VIDEO_ROOT_PATH);
        APP_IMAGE_ROOT_PATH = APP_ROOT_PATH + userCode + "/image/";
        checkDir(APP_IMAGE_ROOT_PATH);
        // The leading dot gives the image cache a hidden folder name.
        APP_IMAGE_CACHE_PATH = APP_ROOT_PATH + userCode + "/.imagecache/";
        checkDir(APP_IMAGE_CACHE_PATH);
        APP_AVATAR_ROOT_PATH = APP_ROOT_PATH + userCode+"/avatar/";
        checkDir(APP_AVATAR_ROOT_PATH);
        APP_CRASH_ROOT_PATH = APP_ROOT_PATH + userCode+"/crash/";
        checkDir(APP_CRASH_ROOT_PATH);

        APP_FILE_PATH=APP_ROOT_PATH + userCode+"/file/";
        checkDir(APP_FILE_PATH);
        // The app-shop tree sits inside APP_FILE_PATH, so that field must be set first; the order
        // of these assignments matters.
        APP_FILE_APPSHOP_PATH=APP_FILE_PATH+".appShopFile/";
        checkDir(APP_FILE_APPSHOP_PATH);

        PUGINROOTPATH=APP_FILE_APPSHOP_PATH+"plugin/";
        checkDir(PUGINROOTPATH);

        // HYBRIDROOTPATH_ALLFILE and HYBRIDROOTPATH hold the same path, and the tmp folder sits
        // inside it.
        HYBRIDROOTPATH_ALLFILE=APP_FILE_APPSHOP_PATH+"hybrid/";
        HYBRIDROOTPATH= APP_FILE_APPSHOP_PATH+"hybrid/";
        HYBRIDROOTPATH_TMP= APP_FILE_APPSHOP_PATH+"hybrid/tmp/";
        checkDir(HYBRIDROOTPATH);
        checkDir(HYBRIDROOTPATH_ALLFILE);
        checkDir(HYBRIDROOTPATH_TMP);

        WEBAPPS_ROOTPATH=APP_FILE_APPSHOP_PATH+"webApps/";
        checkDir(WEBAPPS_ROOTPATH);

        APKROOTPATH=APP_FILE_APPSHOP_PATH+"apk/";
        checkDir(APKROOTPATH);

        // The _INNER paths live under internal storage: filesDir, then package name and user code,
        // then files/<kind>/.
        PUGINROOTPATH_INNER=filesDirPath +"/"+ packageName +"/"+userCode+ "/files/plugin/";
        checkDir(PUGINROOTPATH_INNER);

        HYBRIDROOTPATH_INNER=filesDirPath +"/"+ packageName +"/"+userCode+ "/files/hybrid/";
        checkDir(HYBRIDROOTPATH_INNER);

        WEBAPPS_ROOTPATH_INNER=filesDirPath +"/"+ packageName +"/"+userCode+ "/files/webApps/";
        checkDir(WEBAPPS_ROOTPATH_INNER);

        APKROOTPATH_INNER=filesDirPath +"/"+ packageName +"/"+userCode+ "/files/apk/";
        checkDir(APKROOTPATH_INNER);


        // Map, collection, share and netdic are built straight from the sd path, giving the same
        // prefix as APP_ROOT_PATH plus userCode.
        APP_MAP_ROOT_PATH= sdCardPath+"/"+ packageName + "/"+userCode+"/map/";
        checkDir(APP_MAP_ROOT_PATH);

        APP_COLLECTION_ROOT_PATH = sdCardPath + "/" + packageName + "/" + userCode + "/collection/";
        checkDir(APP_COLLECTION_ROOT_PATH);
        APP_SHARE_ROOT_PATH = sdCardPath + "/" + packageName + "/" +userCode + "/share/";
        checkDir(APP_SHARE_ROOT_PATH);
        // The chat folder sits inside APP_FILE_PATH.
        APP_FILE_CHAT_PATH = APP_FILE_PATH + "/chat/";
        checkDir(APP_FILE_CHAT_PATH);
        DOC_NETDIC_FILE_PATH = sdCardPath + "/" + packageName + "/" +userCode + "/netdic/";
        checkDir(DOC_NETDIC_FILE_PATH);

    }


    /**
     * Creates the folder along with any missing parents; a path that already exists is left as it
     * is.
     */
    private static void checkDir(String pPath){
        File tFile=new File(pPath);
        if(!tFile.exists()){
            tFile.mkdirs();
        }
    }
}
