/*
 * Holds one package entry as public string fields with no behavior; AppConfig keeps a list of
 * these entries in its apks field.
 */
package com.dorlaria.appshop;

public class Apk {
    public String type;                //类型
    public String name;                //文件名称
    public String reference;        //下载更新包的url
    public String version;            //安卓版本
    public String distributeDesc;    //分发说明
    public String updateTime;        //更新时间
    public String mainActivity;
    public String appHisId;
}
