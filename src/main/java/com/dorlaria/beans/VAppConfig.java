/*
 * Feature switches read through getters. Sending messages and live streaming are on by default and
 * the rest are off, and every flag except clearDataEnable also has a setter.
 */
package com.dorlaria.beans;

public class VAppConfig {
    /**
     * Starts true, so message sending stays allowed until setSendMessageEnable(false) is called.
     */
    private boolean sendMessageEnable = true; // 发送消息控制
    private boolean appUseServiceOrder = false;// 启用服务订单模块
    private boolean appUserRedPoint = false;   // 启用红点功能
    private boolean walletEnable = false;     // 启用钱包功能
    private boolean meetingEnable = false;      // 启用会议功能
    private boolean huajiaoLiveEnable = true;   // 启用直播功能
    /**
     * No setter or constructor in this class writes this field, so isClearDataEnable returns false
     * for instances handled only by this class's own code.
     */
    private boolean clearDataEnable = false;    // 清数据

    public boolean isClearDataEnable() {
        return clearDataEnable;
    }

    public boolean isSendMessageEnable() {
        return sendMessageEnable;
    }

    public void setSendMessageEnable(boolean sendMessageEnable) {
        this.sendMessageEnable = sendMessageEnable;
    }

    public boolean isAppUseServiceOrder() {
        return appUseServiceOrder;
    }

    public void setAppUseServiceOrder(boolean appUseServiceOrder) {
        this.appUseServiceOrder = appUseServiceOrder;
    }

    public boolean isAppUserRedPoint() {
        return appUserRedPoint;
    }

    public void setAppUserRedPoint(boolean appUserRedPoint) {
        this.appUserRedPoint = appUserRedPoint;
    }

    public boolean isWalletEnable() {
        return walletEnable;
    }

    public void setWalletEnable(boolean walletEnable) {
        this.walletEnable = walletEnable;
    }

    public boolean isMeetingEnable() {
        return meetingEnable;
    }

    public void setMeetingEnable(boolean meetingEnable) {
        this.meetingEnable = meetingEnable;
    }

    public boolean isHuajiaoLiveEnable() {
        return huajiaoLiveEnable;
    }

    public void setHuajiaoLiveEnable(boolean huajiaoLiveEnable) {
        this.huajiaoLiveEnable = huajiaoLiveEnable;
    }
}
