/*
 * Answers whether each user profile field may be edited: user name, nickname, gender, email, phone
 * and signature. Every method returns true unconditionally, so every field is always reported as
 * editable.
 */
package com.dorlaria.mine;

/**
 * 修改用户信息管理类
 */
public class UpdateUserInfoManager {

    /**
     * 是否允许修改UserName
     */
    public boolean isUpdateUserName() {
        return true;
    }

    /**
     * 是否允许修改Nickname
     */
    public boolean isUpdateNickName() {
        return true;
    }

    /**
     * 是否允许修改Gender
     */
    public boolean isUpdateGender() {
        return true;
    }

    /**
     * 是否允许修改Email
     */
    public boolean isUpdateEmail() {
        return true;
    }

    /**
     * 是否允许修改Phone
     */
    public boolean isUpdatePhone() {
        return true;
    }

    /**
     * 是否允许修改SIGNTURE
     */
    public boolean isUpdateSignture() {
        return true;
    }
}
