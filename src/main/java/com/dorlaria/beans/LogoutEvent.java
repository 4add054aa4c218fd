package com.dorlaria.beans;

/**
 * 退出登录
 */
public class LogoutEvent {
}
