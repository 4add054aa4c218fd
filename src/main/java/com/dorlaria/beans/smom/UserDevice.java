package com.dorlaria.beans.smom;

public class UserDevice {
    public String UserCode; // 操作员编号
    public String UserId; // 操作员 ID
    public String DeviceId; // 设备 ID

    /**
     * Joins UserCode and UserId with an underscore, e.g. "A01_7"; DeviceId is left out.
     */
    @Override
    public String toString() {
        return UserCode + "_" + UserId;
    }
}
