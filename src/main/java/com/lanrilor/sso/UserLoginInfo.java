/*
 * Holds client device details sent with an authorization request and serializes them to a JSON
 * string. Each field is written under a key with the same name. SSOControl sets only
 * OperatingSystem and SystemVersion.
 */
package com.lanrilor.sso;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginInfo {
    public String CpuModel;
    public String DeviceName;
    public String DisplayMetrics;
    public String IpAdress;
    public String Mac;
    public String Model;
    public String OperatingSystem;
    public String Ram;
    public String Remarks;
    public String SoftVersion;
    public String SystemType;
    public String SystemVersion;

    /**
     * All twelve fields are put, but org.json's put drops the key when the value is null, so unset
     * fields do not appear in the output.
     */
    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("OperatingSystem", this.OperatingSystem);
        obj.put("SystemVersion", this.SystemVersion);
        obj.put("DeviceName", this.DeviceName);
        obj.put("Ram", this.Ram);
        obj.put("IpAdress", this.IpAdress);
        obj.put("Mac", this.Mac);
        obj.put("SoftVersion", this.SoftVersion);
        obj.put("Remarks", this.Remarks);
        obj.put("CpuModel", this.CpuModel);
        obj.put("SystemType", this.SystemType);
        obj.put("DisplayMetrics", this.DisplayMetrics);
        obj.put("Model", this.Model);
        return obj.toString();
    }
}
