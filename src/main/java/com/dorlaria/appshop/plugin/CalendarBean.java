package com.dorlaria.appshop.plugin;

/**
 * 调用H5插件，与手机日历交互产生的Bean
 *
 */
public class CalendarBean {
}
