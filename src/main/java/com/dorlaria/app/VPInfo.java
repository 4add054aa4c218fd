package com.dorlaria.app;

/**
 * 应用信息类
 * <p/>
 */
public class VPInfo {
    /**
     * 当前程序版本号
     */
    public static int versionCode = 2;

    /**
     * 程序基线
     */
    public static int BASE_VERSION_PROJ = 2;
}
