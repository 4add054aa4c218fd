package com.dorlaria.appshop;

/**
 * Unread message count of one installed app.
 */
public class AppUnreadMsgCount {
    public long appId;
    public long count;
}
