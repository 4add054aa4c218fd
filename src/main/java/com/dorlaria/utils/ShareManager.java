/*
 * Base share hook: getShareClass returns null and isShowShare returns false, while toShareActivity
 * starts whatever activity getShareClass names and adds the ShareBean under "share".
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.Intent;

import com.dorlaria.beans.ShareBean;

public class ShareManager {
    public void toShareActivity(Context context, ShareBean shareBean){
        if(context==null)return;
        Intent intent = new Intent(context,getShareClass());
        if(shareBean!=null) intent.putExtra("share",shareBean);
        context.startActivity(intent);
    }

    public  Class getShareClass(){
        return null;
    }

    /**
     * 是否使用分享功能
     */
    public boolean isShowShare(){
        return false;
    }
}
