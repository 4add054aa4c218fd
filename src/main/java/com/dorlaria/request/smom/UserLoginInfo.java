/*
 * Device and login description passed as an argument to SSOControl's Authorize request; toJson
 * serialises it to a JSON string whose keys match the field names.
 */
package com.dorlaria.request.smom;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginInfo
{
    public String OperatingSystem; //操作系统
    public String SystemVersion; //系统版本
    public String DeviceName; //机器号
    public String Ram; //内存
    public String IpAdress; //IP地址
    public String Mac; //MAC地址
    public String SoftVersion; //软件版本
    public String Remarks; //备注
    public String CpuModel; //硬件信息 CPU型号
    public String SystemType; //硬件信息 系统型号
    public String DisplayMetrics; //硬件信息来源 显示
    public String Model;

    //获取JSON
    public String toJson() throws JSONException
    {
        // org.json's put removes a key whose value is null, so unset fields are left out; for an
        // object from SSOControl's getUserDeviceInfo, the output holds only OperatingSystem and
        // SystemVersion.
        JSONObject json = new JSONObject();
        json.put("OperatingSystem", OperatingSystem);
        json.put("SystemVersion", SystemVersion);
        json.put("DeviceName", DeviceName);
        json.put("Ram", Ram);
        json.put("IpAdress", IpAdress);
        json.put("Mac", Mac);
        json.put("SoftVersion", SoftVersion);
        json.put("Remarks", Remarks);
        json.put("CpuModel", CpuModel);
        json.put("SystemType", SystemType);
        json.put("DisplayMetrics", DisplayMetrics);
        json.put("Model", Model);
        return json.toString();
    }
}
