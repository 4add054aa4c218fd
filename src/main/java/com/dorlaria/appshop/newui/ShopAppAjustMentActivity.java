/*
 * Shows a small centred dialog for rating and commenting on an app version, with appId and
 * appHisId taken from the launching intent. Confirming builds a comment object and sends it with
 * request code 22 through VPClient. It registers on EventBus in onCreate and unregisters in
 * onDestroy; the reply arrives in onEventMainThread, which closes the dialog on success or shows
 * an error toast.
 */
package com.dorlaria.appshop.newui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppCommentsV;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopAppAjustMentActivity extends Activity implements View.OnClickListener {
    private RatingBar rating_score ;
    private TextView cancel_tv ;
    private EditText ajustment_ed ;
    private TextView sure_tv ;
    private long appId ;
    private long appHisId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, which comes later in this
        // method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        View titleView = findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        setContentView(R.layout.activity_dialog_shop_layout);
        EventBus.getDefault().register(this);
        // Missing extras default to 0.
        appId = getIntent().getLongExtra("appId" ,0) ;
        appHisId = getIntent().getLongExtra("appHisId" ,0) ;
        init();
        initView() ;
    }

    private void initView(){
        rating_score= (RatingBar) findViewById(R.id.rating_score);
        ajustment_ed = (EditText) findViewById(R.id.ajustment_ed) ;
        sure_tv = (TextView) findViewById(R.id.sure_tv);
        cancel_tv = (TextView) findViewById(R.id.cancel_tv);
        sure_tv.setOnClickListener(this);
        cancel_tv.setOnClickListener(this);

    }
    private void init(){
        //获取屏幕管理类 ，用来获取屏幕的像素参数
        Display d=getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp= this.getWindow().getAttributes();
        // For example, a 1920 by 1080 screen gives a window 768 high and 756 wide.
        lp.height = (int) (d.getHeight() * 0.4);//设置窗口的高度为屏幕的0.4倍
        lp.width = (int) (d.getWidth() * 0.7);//设置窗口的宽度为屏幕的0.7倍
        lp.alpha=1.0f;//设置窗口的透明度
        // 0 leaves the area behind the dialog undarkened.
        lp.dimAmount=0.0f;//设置背景变暗的程度
        //将以上属性赋值给当前窗口
        this.getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
    }


    @Override
    public void onClick(View view) {
        int id =view.getId();
        if (id == R.id.sure_tv) {  //提交
            submitComments() ;
        } else if (id == R.id.cancel_tv) { //取消
            finish();
        }
    }
    private void submitComments(){
        // A rating of 0 shows the missing-star toast and sends nothing.
        float score =  rating_score.getRating() ;
        String commentContent = null;
        if (!StringUtils.isNullOrEmpty(ajustment_ed.getText())) {
            commentContent = ajustment_ed.getText().toString() ;
        }
        if(score==0 ){
            Toast.makeText(ShopAppAjustMentActivity.this, R.string.app_comment_error_star_null, Toast.LENGTH_SHORT).show();
            return;
        }else if(score < 0.000001 && commentContent == null){
            Toast.makeText(ShopAppAjustMentActivity.this, R.string.app_comment_error_content_null, Toast.LENGTH_SHORT).show();
            return;
        }
        final MpAppCommentsV  c= new MpAppCommentsV();
        c.appHisId = appHisId;
        c.appId= appId;
        // Content stays null when the field is empty.
        if (!StringUtils.isNullOrEmpty(ajustment_ed.getText())) {
            c.commentContent = ajustment_ed.getText().toString() ;
        }
        c.commentScore=rating_score.getRating();  // 评论分数
        c.createdBy = VPClient.getUserId();
        c.userId = VPClient.getUserId();

        // The reply is matched by the same code 22 and read back under the "comment" key.
        VPClient.sendRequest(22, new Object[] {
                "comment",c
        });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if (event instanceof RequestCompleteEvent) {
            RequestCompleteEvent rce = (RequestCompleteEvent) event;
            if (rce.what == 22) { //应用评论
                // The response is expected to be a map keyed like the request payload.
                HashMap<String,Object> resultMap = (HashMap<String,Object>) rce.response;
                if(resultMap != null && (resultMap.containsKey("comment"))){
                    MpAppCommentsV comment = (MpAppCommentsV)resultMap.get("comment");
                    // Success needs a non-null comment under the key; a missing key shows the
                    // error toast instead.
                    if(comment != null){
                        Toast.makeText(ShopAppAjustMentActivity.this, R.string.app_comment_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }else{
                    Toast.makeText(ShopAppAjustMentActivity.this, R.string.app_comment_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops replies from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
