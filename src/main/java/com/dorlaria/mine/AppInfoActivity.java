/*
 * Shows a read-only screen listing the request host and upload URL from UrlConstants as labelled
 * lines in one text view.
 */
package com.dorlaria.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.request.UrlConstants;

public class AppInfoActivity extends BaseActivity{

    TextView mInfoTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        mInfoTv = findViewById(R.id.txt_info);
        InfoText();//组装APP配置信息
    }

    @Override
    protected void registerRequestHandler() {

    }

    /**
     * Builds the text one label per line and sets it once at the end; it needs mInfoTv bound
     * first, as onCreate does.
     */
    public void InfoText(){
        String infoText = "";
        infoText+="HOST:"+ UrlConstants.MP_HOST;
        infoText+="\nURL:"+UrlConstants.MP_UPLOAD_URL;
        infoText+="\nARR:";
        mInfoTv.setText(infoText);
    }
}
