// Stand-in for the Baidu location SDK com.baidu.location, which is not served.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode locationMode;
    String coorType;
    int scanSpan;
    boolean isNeedAddress;
    boolean openGps;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String type) {
        coorType = type;
    }

    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setIsNeedAddress(boolean need) {
        isNeedAddress = need;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    /**
     * From here on, the setters ignore their argument, so these options have no effect here,
     * unlike in the Baidu SDK.
     */
    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }

    public void setWifiCacheTimeOut(int timeOut) {
    }
}
