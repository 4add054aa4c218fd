/*
 * Process-wide feature switches held as mutable static booleans that any code can read or flip at
 * run time, with no persistence. All start off except the security switch, and the last two have
 * no initializer, so Java's default makes them false.
 */
package com.dorlaria.app;

/**
 * Nothing here is per instance; every switch is a static field shared by the whole process.
 */
public class AppConfigConstance {
    /**
     * 是否支持多语言
     */
    public static boolean isMutiLanguage = false;
    /**
     * 是否开启voip，默认关闭
     */
    public static boolean isOpenAgora = false;
    /**
     * 是否启用话题
     */
    public static boolean isTopicEnable = false;
    /**
     * 是否是排列二维码
     */
    public static boolean isQRCodeImgDroid = false;
    /**
     * 是否是WIFI自动链接
     */
    public static boolean isWifiAutoConnent = false;
    /**
     * 是否启用安全功能
     */
    public static boolean isSafeEnable = true;
    /**
     * 是否启用指纹密码
     */
    public static boolean isFingerprintLock = false;
    /**
     * 是否支持录入语音识别
     */
    public static boolean isVoiceRegnizeEnable = false;
    /**
     * 是否启用WIFI自动加载应用，默认关闭
     */
    public static boolean isWifiLoadApp = false;
    /**
     * 启用toast通知
     */
    public static boolean isIncomingToast = false;
    /**
     * 是否启用单聊消息已读
     */
    public static boolean isSingleChatMsgRead = false;
    /**
     * 发送图片默认是否是发送原图
     */
    public static boolean switchPicOriginal;
    /**
     * 聊天文件功能开关
     */
    public static boolean switchChatFile;
}
