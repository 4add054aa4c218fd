/*
 * Contract for a user object that exposes a push channel id, avatar, numeric user id, user code
 * and name through paired setters and getters. It also shares string key constants for last-user
 * data, language, token, organisation id and settings URL.
 */
package com.dorlaria.beans;

public interface IUser {

    public final String USER_STORE_KEY_ID = "LAST_USER_ID";
    public final String USER_STORE_KEY_NAME = "LAST_USER_NAME";
    public final String USER_STORE_KEY_ACCOUNT = "LAST_USER_ACCOUNT";
    public final String USER_STORE_KEY_AVATAR = "LAST_USER_AVATAR";
    public final String USER_STORE_KEY_LANGUAGE = "USER_LANGUAGE";
    public final String LONG_TOKEN = "LONG_TOKEN";

    public final String USER_ORG_ID = "USER_ORG_ID";
    public final String USER_SETTING_URL = "USER_SETTTING_URL";

    void setPushChannelId(String channelId);

    String getPushChannelId();

    void setAvatar(String avatar);

    String getAvatar();

    void setUserId(long userId);

    long getUserId();

    void setUserCode(String userCode);

    String getUserCode();

    void setUserName(String userName);

    String getUserName();
}
