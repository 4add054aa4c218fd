/*
 * String keys for stored settings (login user, push ids, theme, saved password, lock password,
 * language, database version), ids for push actions, and certificate settings. The stored keys are
 * their values, not their names, so changing a value makes entries saved under the old key
 * unreadable. Fields without final can be reassigned at runtime by any code.
 */
package com.dorlaria.utils;

public class AppConstants {
    /**
     * 登录用户信息
     **/
    public static String SR_EMP_LOGINUSER = "EMP_LOGINUSER";

    public static String SR_EMP_CURRENT_PUSH_USERID = "EMP_CURRENT_PUSH_USERID";

    public static String SR_EMP_CURRENT_PUSH_CHANNELID = "EMP_CURRENT_PUSH_CHANNELID";

    public static String SR_EMP_ISLOGGED = "EMP_ISLOGGED";

    /**
     * The value differs from the name; the value is the key that is actually used.
     */
    public static String SR_LOGIN_ISFIRST = "SR_LOIN_ISFIRST";

    public static String MAIN_THEME_ID = "MAIN_THEME_ID";
    public static String MAIN_THEME_TEXTCOLOR = "MAIN_THEME_TEXTCOLOR_";
    public static String MAIN_LAYOUT_FLG = "MAIN_LAYOUT_FLG";


    public static String SR_EMP_POSINAME = "SR_EMP_POSINAME";
    /**
     * The name starts with SR_MP, but the key is the EMP_ value.
     */
    public static String SR_MP_ISFIRST_LOGIN = "EMP_ISFIRST_LOGIN";

    public static String SR_MP_USER = "SR_MP_USER";

    public static String SR_MP_PASSWORD = "SR_MP_PASSWORD";

    public static String SR_MP_ISSAVEPASSWORD = "SR_MP_ISSAVEPASSWORD";

    public static String SR_MP_ISAUTOLOGIN = "SR_MP_ISAUTOLOGIN";

    public static String SR_MP_AVATAR = "SR_MP_AVATAR";

    public static String SR_LOCK_PASSWORD = "SR_LOCK_PASSWORD";

    public static String SR_MP_USERID = "SR_MP_USERID";



    /**
     * Final constants are inlined into the code that uses them, so a change needs those callers to
     * be rebuilt.
     */
    public static final String PREFERENCE_KEY_PORTAL_CHANNEL_POSITION = "PORTAL_CHANNEL_POSITION";


    //HTTP证书
    public static String CERE_PWD_PROTOCOL = "";
    /**
     * The certificate fields start empty and are not final, so they hold whatever is assigned
     * before use.
     */
    public static String CERE_NAME_PROTOCOL = "";
    public static String CERE_KEYSTORETYPE_PROTOCOL = "";

    //HTTP证书文件
    public static String CERE_PWD_FILE = "";
    public static String CERE_NAME_FILE = "";
    public static String CERE_KEYSTORETYPE_FILE = "";

    public static final String vsessionid = "vsessionid";
    public static final String vexpire = "vexpire";


    /*======================数据库版本====================*/

    public static final String PREFERENCE_KEY_LAST_DB_VERSION = "last_db_version";

    /*最后登录的用户ID=========================================*/
    public static final String PREFERENCE_KEY_LAST_LOGIN_USER_ID = "last_user_id";

    /*===========================================语言===========*/
    public static final String LANGUAGE_DEFAULT = "LANGUAGE_DEFAULT";
    public static final  String LANGUAGE_CHINESE = "LANGUAGE_CHINESE";
    public static final String LANGUAGE_ENGLISH = "LANGUAGE_ENGLISH";


    /**
     * Differs from PUSH_ACTION_CATEGORY_CLEAN, whose value is "CLEAN_DATA"; the two are not
     * interchangeable.
     */
    public static final String PUSH_ACTION_ID_CLEAN = "CLEAN";//清除数据。

    //动作分类
    public static final String PUSH_ACTION_CATEGORY_RECEIPT = "receipt";
    public static final String PUSH_ACTION_CATEGORY_CLEAN = "CLEAN_DATA";//清除数据。


    public static final String PUSH_ACTION_ID_MSG = "MSG";//im消息通知



}
