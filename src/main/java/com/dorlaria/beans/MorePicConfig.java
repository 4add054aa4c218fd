/*
 * Public, mutable options for picking and watermarking pictures. The title defaults to the app
 * name, read from the application context each time an instance is built.
 */
package com.dorlaria.beans;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;

public class MorePicConfig {
    /**
     * 图片水印相关
     */
    public String watermarkTitle = VPClient.getInstance().getApplicationContext().getString(R.string.app_name);
    public int watermarkLogo;
    public String watermarkTime;
    public String watermarkColor = "ff0000";
    public int isCompression = 800;
    public int isServerPath = 1;
    public int selectNums = 1;
}
