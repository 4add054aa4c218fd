/*
 * Shows the detail page of one shop app or public account (公众号) and keeps its action button in
 * step with install state. onCreate reads the ids from the Intent, sends a detail request and
 * starts a SetupAppMgr. The reply reaches afterGetAppDetail, which stores the app, screenshots,
 * comments and counts. bindData then fills the header, tags, gallery, description and top
 * comments, and chooses the button mode. The button mode comes from three sources: the running
 * AppLauncher install task, the local MpAppHisV record, and the appStatus field filled from the
 * sync reply. The ISetupAppObserver callbacks and the comment reply re-run parts of that binding.
 */
package com.dorlaria.appshop;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppCommentsV;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpAppImages;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.chat.bean.GusetEvent;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.TimeUtil;
import com.dorlaria.contact.utils.DialogUtil;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.DimensionUtils;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VAppConfigManager;
import com.dorlaria.widget.PublicDialog;
import com.dorlaria.widget.TagGroup;
import com.dorlaria.widget.WaveProgressView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * app详情Activity<br>
 *
 */
public class BaseAppDetailActivity extends BaseActivity implements ISetupAppObserver {
    /** 打开应用详情的intent action<br> */
    public static String APP_DETAIL_ACTION = VPClient.getInstance().getApplicationContext().getPackageName() + ".action.appdetail";

    /**
     * Badge with the to-do count for this app. Only toShowRedPoint fills it and makes it visible.
     */
    private TextView img_tip_redPoint;
    private ImageView img_app_icon;
    /** 应用名称 */
    private TextView txt_app_name;
    /** 应用标签 */
    private TextView txt_app_tab;
    /** 下载 */
    private TextView btn_download;
    /** 点评 */
    private TextView tv_to_adjustment;
    /** 查看全部评论 */
    private TextView tv_to_all_adjustment;
    /** 意见反馈 */
    private TextView tv_to_feed_back;
    /** 应用更新时间 */
    private TextView txt_app_update_time;

    private RelativeLayout lyt_tags;
    /** 标签 */
    private TagGroup tag_group;

    private HorizontalScrollView lyt_img_desc;
    /** 应用截屏图片 */
    private LinearLayout lyt_img_galley;
    /** 描述 */
    private TextView txt_app_detail_desc;
    /** 查看更多描述 */
    private ImageView img_expand;
    private TextView img_expand_tv;
    /** 写点评 */
    private View lyt_feedback;
    /** 评论汇总小组件 */
    private View lyt_comment_summary;
    /** 显示前几条评论内容 */
    private LinearLayout lyt_comment_list;
    /** 查看所有评论 */
    private TextView txt_view_all_comments;
    /** 意见反馈 */
    private TextView txt_feedback;
    private WaveProgressView prg_download;

    /**
     * 0 means the Intent did not supply this id. bindButton can replace it with the id of the
     * matching local record.
     */
    private long appId;
    /**
     * Replaced by the server value in afterGetAppDetail. Later detail reloads and comments
     * therefore use the server's history id, not the Intent's.
     */
    private long appHisId;
    /** 模块类型 */
    private String moduleType;
    /** 应用详情 */
    private MpAppHisV app;
    /** 应用标签 */
    private List<String> tags;
    /** 应用截屏 */
    private List<MpAppImages> images;
    /** 最热评论 */
    private List<MpAppCommentsV> comments;

    /** 点赞总数 */
    private long praiseCount;
    /** 吐槽总数 */
    private long gagCount;
    /** 评论总数 */
    private long commentCount;

    /**
     * Built in onCreate and replaceable through injectAppMgr. onDestroy destroys whichever
     * instance is current at that time.
     */
    private SetupAppMgr setupMgr;

    /**
     * Built on the first call to tipNoAccessGrant and reused after that, so its listeners are
     * created once.
     */
    private PublicDialog grantTip;
    protected SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
    /** app 配置信息**/
    private String cfg;

    /**
     * 运行应用<br>
     */
    private View.OnClickListener onRunClick = new View.OnClickListener() {
        // An empty appStatus is treated like RELEASED. Until the sync reply arrives, the app can
        // be launched. Any other status, including DISABLE, shows the grant dialog.
        public void onClick(View v) {
            if(TextUtils.isEmpty(appStatus) || "RELEASED".equalsIgnoreCase(appStatus)) {
                AppLauncher.getInstance().callApp(BaseAppDetailActivity.this, appHisId);
            } else {
                if("DISABLE".equalsIgnoreCase(appStatus)) {
                    tipNoAccessGrant();
                } else {
                    tipNoAccessGrant();
                }
            }
        }
    };

    /**
     * Starts empty. afterSyncAppSuccess overwrites it with the status of the first app in the sync
     * reply. All four button listeners test it.
     */
    private String appStatus = "";

    /**
     * 升级应用<br>
     */
    private View.OnClickListener onUpgradClick = new View.OnClickListener() {
        // Same status gate as onRunClick. A blocked status gives a toast here instead of the grant
        // dialog.
        public void onClick(View v) {
            if(TextUtils.isEmpty(appStatus) || "RELEASED".equalsIgnoreCase(appStatus)) {
                AppLauncher.getInstance().upgradeApp(app);
            } else {
                if("DISABLE".equalsIgnoreCase(appStatus)) {
                    Toast.makeText(BaseAppDetailActivity.this, "该应用/公众号已没有权限使用", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BaseAppDetailActivity.this, "该应用/公众号已没有权限使用", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * 订阅应用/公众号<br>
     */
    private View.OnClickListener onSubscribeClick = new View.OnClickListener() {
        // After installApp is called, the button switches to Run at once. It does not wait for a
        // server reply or an install callback.
        public void onClick(View v) {
            if(TextUtils.isEmpty(appStatus) || "RELEASED".equalsIgnoreCase(appStatus)) {
                AppLauncher.getInstance().installApp(app);
                btn_download.setText(getString(R.string.shop_list_operation_run));
                btn_download.setOnClickListener(onRunClick);
            } else {
                if("DISABLE".equalsIgnoreCase(appStatus)) {
                    Toast.makeText(BaseAppDetailActivity.this, R.string.you_have_not_use_app, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BaseAppDetailActivity.this, R.string.you_have_not_use_app, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * 设置（下载）应用<br>
     */
    private View.OnClickListener onSetupClick = new View.OnClickListener() {
        // Same flow as subscribing. bindButton picks this listener for non-public-account apps
        // that have no local record.
        public void onClick(View v) {
            if(TextUtils.isEmpty(appStatus) || "RELEASED".equalsIgnoreCase(appStatus)) {
                AppLauncher.getInstance().installApp(app);
                btn_download.setText(getString(R.string.shop_list_operation_run));
                btn_download.setOnClickListener(onRunClick);
            } else {
                if("DISABLE".equalsIgnoreCase(appStatus)) {
                    Toast.makeText(BaseAppDetailActivity.this, R.string.you_have_not_use_app, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BaseAppDetailActivity.this, R.string.you_have_not_use_app, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * 查看更多描述<br>
     */
    private View.OnClickListener onExpandClick = new View.OnClickListener() {
        // The tag on img_expand holds the toggle state: null means collapsed and "Y" means
        // expanded. Expanding animates maxLines to 20 and turns the arrow 180 degrees over 200 ms,
        // and hides the "more" text. Collapsing goes back to 4 lines and 0 degrees.
        public void onClick(View v) {
            if(img_expand.getTag() == null) {
                img_expand.setTag("Y");
                img_expand_tv.setVisibility(View.GONE);
                // ObjectAnimator reaches TextView.setMaxLines through the property name
                // "maxLines", so the value animates as an int.
                ObjectAnimator textAnimator = ObjectAnimator.ofInt(txt_app_detail_desc, "maxLines", 20);
                ObjectAnimator imgAnimator = ObjectAnimator.ofFloat(img_expand, "rotation", 180);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(textAnimator, imgAnimator);
                animatorSet.setDuration(200);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.start();
            } else {
                img_expand_tv.setVisibility(View.VISIBLE);
                img_expand.setTag(null);
                ObjectAnimator textAnimator = ObjectAnimator.ofInt(txt_app_detail_desc, "maxLines", 4);
                ObjectAnimator imgAnimator = ObjectAnimator.ofFloat(img_expand, "rotation", 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(textAnimator, imgAnimator);
                animatorSet.setDuration(200);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.start();
            }

        }
    };

    /**
     * 查看图片<br>
     */
    private View.OnClickListener onGalleryClick = new View.OnClickListener() {
        // Every screenshot shares this listener. No index is passed on, so any thumbnail opens the
        // whole image list.
        public void onClick(View v) {
            showGallery();
        }
    };

    /**
     * Grant dialog. The left button deletes the history record through VPIMClient using
     * app.appHisId and relabels the button as Setup. The right button only dismisses the dialog.
     */
    private void tipNoAccessGrant() {
        if(grantTip == null) {
            grantTip = new PublicDialog(this);
            grantTip.setTitle(R.string.app_name);
            grantTip.setContent(R.string.shop_no_grant_tip);
            grantTip.setLeftButtonVisible(true);
            grantTip.setRightButtonVisible(true);
            grantTip.setLeftButton(R.string.shop_delete_tip);
            grantTip.setRightButton(R.string.shop_cancel_tip);
            grantTip.setLeftButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VPIMClient.getInstance().deleteAppHis(app.appHisId);
                    btn_download.setText(getString(R.string.shop_list_operation_setup));
                }
            });

            grantTip.setRightButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    grantTip.dismissDialog();
                }
            });
        }
        grantTip.showDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getAppHisDetail runs before the findViewById calls below. afterGetAppDetail uses those
        // views, so this relies on the reply being handled after onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail_new_ui);
        // 应用历史表唯一主键
        appHisId = getIntent().getLongExtra("appHisId", 0);
        // A missing extra gives 0. getAppHisDetail treats 0 as "not supplied" when it picks which
        // request to send.
        appId = getIntent().getLongExtra("appId", 0);
        // 用于判断模块类型（应用，公众号）
        moduleType = getIntent().getStringExtra("moduleType");
        getAppHisDetail();
        img_tip_redPoint = (TextView) findViewById(R.id.img_tip_redPoint);
        img_app_icon = (ImageView) findViewById(R.id.img_app_icon);
        txt_app_name = (TextView) findViewById(R.id.txt_app_name);
        tv_to_all_adjustment = (TextView) findViewById(R.id.tv_to_all_adjustment);
        tv_to_feed_back = (TextView) findViewById(R.id.tv_to_feed_back);
        tv_to_adjustment = (TextView) findViewById(R.id.tv_to_adjustment);
        txt_app_update_time = (TextView) findViewById(R.id.txt_app_update_time);

        // Opens the comment list in view mode. txt_view_all_comments below does the same.
        tv_to_all_adjustment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComments(false);
            }
        });
        // Guests get the sign-up dialog instead of the feedback screen. The same check guards
        // lyt_feedback and txt_feedback.
        tv_to_feed_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOrNotGuest()){
                    checkIsOrNotGuest();
                }else{
                    toFeedback();
                }
            }
        });
        tv_to_adjustment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdjument();
            }
        });
        txt_app_tab = (TextView) findViewById(R.id.txt_app_tab);
        btn_download = (TextView) findViewById(R.id.btn_download);

        lyt_tags = (RelativeLayout) findViewById(R.id.lyt_tags);
        tag_group = (TagGroup) findViewById(R.id.tag_group);

        lyt_img_desc = (HorizontalScrollView) findViewById(R.id.lyt_img_desc);
        lyt_img_galley = (LinearLayout) findViewById(R.id.lyt_img_galley);
        txt_app_detail_desc = (TextView) findViewById(R.id.txt_app_detail_desc);
        img_expand = (ImageView) findViewById(R.id.img_expand);
        img_expand_tv = (TextView) findViewById(R.id.img_expand_tv);
        lyt_feedback = findViewById(R.id.lyt_feedback);
        // Non-guests open the comment list in edit mode (beginEdit true).
        lyt_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOrNotGuest()){
                    checkIsOrNotGuest();
                }else{
                    showComments(true);
                }
            }
        });
        lyt_comment_summary = findViewById(R.id.lyt_comment_summary);

        lyt_comment_list = (LinearLayout) findViewById(R.id.lyt_comment_list);
        txt_view_all_comments = (TextView) findViewById(R.id.txt_view_all_comments);
        txt_view_all_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComments(false);
            }
        });
        txt_feedback = (TextView) findViewById(R.id.txt_feedback);
        txt_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOrNotGuest()){
                    checkIsOrNotGuest();
                }else{
                    toFeedback();
                }
            }
        });

        prg_download = (WaveProgressView)findViewById(R.id.prg_download);

        // The activity passes itself as the observer, so the onApp* callbacks below rebind the
        // button and progress when install state changes.
        setupMgr = new SetupAppMgr(this);
        setupMgr.setModuleType(moduleType);
        setupMgr.setUseAppMessage(false);
        setupMgr.loadApps();
    }

    private void setAppTitle() {
        // Any moduleType other than "SHOP", including null, gets the public-account title. It is
        // called after afterGetAppDetail has taken moduleType from the server.
        if("SHOP".equals(moduleType)) {
            createCenterTitle("应用详情");
        } else {
            createCenterTitle("公众号详情");
        }
    }

    /**
     * 从服务端查询应用信息<br>
     */
    private void getAppHisDetail() {
        // Request 181 looks the app up by appId. It is used only when appId is set and appHisId is
        // 0; for example, appId=5 with no appHisId extra sends 181. Every other case sends 23 by
        // appHisId, including the case where both ids are 0. Reloads after a comment use 23 with
        // the server's history id.
        if(appId != 0 && appHisId == 0) {
            if(!TextUtils.isEmpty(moduleType)) {
                VPClient.sendRequest(181, "appId", appId, "userId", VPClient.getUserId(), "osName", "ANDROID", "moduleType", moduleType == null? "SHOP":moduleType);
            } else {
                VPClient.sendRequest(181, "appId", appId, "userId", VPClient.getUserId(), "osName", "ANDROID");
            }
        } else {
            VPClient.sendRequest(23, "appHisId", appHisId, "userId", VPClient.getUserId(), "osName", "ANDROID");
        }
    }

    /**
     * 查询红点信息
     */
    private void getRedPoint() {
        // 获取应用红点信息
        if(VAppConfigManager.getInstance().isAppUserRedPoint()) {
            // Sent only when the config enables red points. The reply reaches
            // afterQueryAppToDoList.
            VPClient.sendRequest(721, "userId", VPClient.getUserId());
        }
    }

    /**
     * Copies the view's current params into margin params. Left and top margins become startPixels
     * and topPixels. Right and bottom become those values plus the width and height; for example,
     * start 10 and width 100 give a right margin of 110. The result is LinearLayout params, so the
     * parent must be a LinearLayout.
     */
    private void setLayout(View view,int startPixels,int topPixels){
        ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(startPixels, topPixels, startPixels+margin.width, topPixels+margin.height);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    @SuppressWarnings("deprecation")
    private int getDeviceWidth(Context context){
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * 点评，调整
     *
     */
    private void showAdjument(){
        // Does nothing until the detail reply has set app.
        if(app == null) {
            return;
        }
        // The dialog receives app.allowComment. On confirm, the comment carries this activity's
        // ids and the current user as author. Content is set only when it is non-empty, and the
        // dialog is dismissed before request 22 is sent.
        DialogUtil.showAdjumentDialog(this,app.allowComment,new DialogUtil.AdjumentOnSureClick() {
            @Override
            public void onSure(final float score, final String commentContent, Dialog dialog) {
                MpAppCommentsV comment = new MpAppCommentsV();
                comment.appHisId = appHisId;
                comment.appId = appId;
                if (!StringUtils.isNullOrEmpty(commentContent)) {
                    comment.commentContent = commentContent;
                }
                comment.commentScore = score;
                comment.createdBy = VPClient.getUserId();
                comment.userId = VPClient.getUserId();
                dialog.dismiss();
                VPClient.sendRequest(22,"comment",comment);
            }
        });
    }

    @Override
    protected void registerRequestHandler() {
        // Maps each request code to the names of its success and error handler methods. Codes 23
        // and 181 share handlers because both return the same detail payload. The error for 22
        // reuses the generic request_error toast.
        requestCompleteListener.put(23, "afterGetAppDetail");
        requestErrorListener.put(23, "onGetAppDetailError");

        requestCompleteListener.put(181, "afterGetAppDetail");
        requestErrorListener.put(181, "onGetAppDetailError");

        requestCompleteListener.put(27, "afterSubscribeApp");
        requestErrorListener.put(27, "onSubscribeError");

        requestCompleteListener.put(101, "afterSyncAppSuccess");
        requestErrorListener.put(101, "afterSyncAppError");

        requestCompleteListener.put(721, "afterQueryAppToDoList");
        requestErrorListener.put(721, "onQueryAppToDoListError");

        requestCompleteListener.put(22,"afterAppAdjument");
        requestErrorListener.put(22,"afterSyncAppError");
    }

    /**
     * A reply without a non-null "comment" is ignored. On success, the page reloads the details,
     * which rebuilds the counts and top comments, and the keyboard is closed.
     */
    public void afterAppAdjument(HashMap<String,Object> data){
        if (data != null){
            if(data.containsKey("comment")){
                MpAppCommentsV commentsV = (MpAppCommentsV)data.get("comment");
                if (commentsV != null){
                    Toast.makeText(this, R.string.app_comment_success, Toast.LENGTH_SHORT).show();
                    getAppHisDetail();
                    hideSofeKey();
                }
            }
        }
    }

    private void hideSofeKey(){
        // If no view in the window has focus, nothing is hidden.
        InputMethodManager imm = (InputMethodManager) BaseAppDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View contentView = BaseAppDetailActivity.this.getWindow().getCurrentFocus();
        if(contentView != null) {
            imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0); //强制隐藏键盘
        }
    }

    /**
     * 获取应用红点提示
     */
    public void afterQueryAppToDoList(HashMap<String, Object> data){
        // A null reply or a reply without "list" leaves the badge untouched.
        if(data != null) {
            if(data.containsKey("list")) {
                List<MpAppHisV> appHisVs = (List<MpAppHisV>)data.get("list");
                toShowRedPoint(appHisVs);
            }
        }
    }

    /**
     * Ignored before the details load, because the match uses app.appId. Every matching entry
     * overwrites the text, so the last match wins. The badge is never hidden here.
     */
    private void toShowRedPoint(List<MpAppHisV> appHisVs) {
        if(app == null) {
            return;
        }

        for(int i = 0; i < appHisVs.size(); i++) {
            MpAppHisV appHisV = appHisVs.get(i);
            if(appHisV.appId == app.appId) {
                img_tip_redPoint.setText(appHisV.todoNum + "");
                img_tip_redPoint.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A failed red-point query closes the whole page, just like a failed detail load.
     */
    public void onQueryAppToDoListError(RequestErrorEvent event) {
        toast(getResources().getString(R.string.app_detail_error));
        finish();
    }

    /**
     * Only the first returned app's status is used. An empty list or a missing key keeps the
     * previous appStatus, which starts as empty and therefore allows use.
     */
    public void afterSyncAppSuccess(HashMap<String, Object> data){
        if(data != null) {
            if(data.containsKey("apps")) {
                List<MpAppHisV> appHisVs =  (List<MpAppHisV>)data.get("apps");
                if(appHisVs.size() > 0) {
                    appStatus = appHisVs.get(0).appStatus;
                }
            }
        }
    }

    public void afterSyncAppError(RequestErrorEvent event){
        Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_LONG).show();
    }

    /**
     * The reply content is ignored. Any success turns the button into Run.
     */
    public void afterSubscribeApp(HashMap<String, Object> data){
        btn_download.setText(getString(R.string.shop_list_operation_run));
        btn_download.setOnClickListener(onRunClick);
    }

    public void onSubscribeError(RequestErrorEvent event){
        Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_LONG).show();
    }

    /**
     * 展示应用详情<br>
     */
    public void afterGetAppDetail(HashMap<String, Object> data){
        // Everything below requires the "app" key. The server's moduleType and appHisId replace
        // the Intent values before binding.
        if(data != null && data.containsKey("app")) {
            app = (MpAppHisV)data.get("app");
            this.moduleType = app.moduleType;
            this.appHisId = app.appHisId;
            this.images = (List<MpAppImages>)data.get("imgs");
            this.comments = (List<MpAppCommentsV>)data.get("comments");
            // Each count is read via toString and Long.parseLong, so the keys must be present and
            // hold integer text; for example, "12" gives 12. buildComments uses these values to
            // size its bars.
            this.praiseCount = Long.parseLong(data.get("praiseCount").toString());
            this.gagCount = Long.parseLong(data.get("gagCount").toString());
            this.commentCount = Long.parseLong(data.get("commentCount").toString());
            this.cfg = (String) data.get("cfg");
            // bindData must run after all fields above are set, because it reads images, comments
            // and the counts.
            bindData();
            setAppTitle();
        } else {
            // A reply without an app closes the page after a toast.
            toast(getResources().getString(R.string.app_detail_error));
            finish();
        }
    }

    public void onGetAppDetailError(RequestErrorEvent event){
        toast(getResources().getString(R.string.app_detail_error));
        finish();
    }

    /**
     * 绑定数据到界面<br>
     */
    private void bindData() {
        // A null or blank logo falls back to the bundled drawable instead of calling the image
        // loader.
        if(app.appLogo == null || app.appLogo.trim().length() == 0) {
            img_app_icon.setImageResource(R.drawable.logo_dlg_smom);
        } else {
            ImageLoaderUtils.loadImage(this, img_app_icon, app.appLogo);
        }

        txt_app_name.setText(app.appName);
        if(app.distributeDate != null) {
            // The update-time line keeps its layout text when distributeDate is null.
            txt_app_update_time.setText(getString(R.string.shop_app_detail_update_str) + TimeUtil.parseTimeNormal(app.distributeDate.getTime()));
        }
        String sizeDownloads = null;
        if(app.fileSize > 0) {
            sizeDownloads = StringUtils.formatFileSize(app.fileSize);
        }
        if(app.downloadCount > 0) {
            if (sizeDownloads != null) {
                sizeDownloads += " ";
            }
            sizeDownloads += app.downloadCount + getResources().getString(R.string.app_down_counts);
        }


        // The local tags shadows the field, hence this.tags below. Entries are split on ";",
        // trimmed, and blanks are dropped; for example, "a; ;b" gives [a, b]. If no tags survive,
        // lyt_tags is hidden.
        String tags = app.itemTags;
        if(tags != null && tags.length() != 0) {
            String[] temps = tags.split(";");
            if(temps != null && temps.length != 0) {
                // A fresh list on every bind, so reloads do not pile up duplicates.
                this.tags = new ArrayList<String>();
                for(int i = 0; i < temps.length; i++) {
                    if(temps[i] != null && temps[i].trim().length() > 0) {
                        this.tags.add(temps[i].trim());
                    }
                }
                if(this.tags.size() == 0) {
                    lyt_tags.setVisibility(View.GONE);
                } else {
                    buildTags();
                }
            } else {
                lyt_tags.setVisibility(View.GONE);
            }

        } else {
            lyt_tags.setVisibility(View.GONE);
        }

        buildGallery();

        // 描述不足50字时隐藏展开按钮
        txt_app_detail_desc.setText(app.appDesc);
        // Empty text leaves the "more" hint visible. Under 50 characters uses INVISIBLE, which
        // keeps its space; for example, a 30-character description hides it. The arrow image is
        // not affected here.
        if(TextUtils.isEmpty(txt_app_detail_desc.getText().toString())) {
            img_expand_tv.setVisibility(View.VISIBLE);
        } else if(txt_app_detail_desc.getText().toString().length() < 50) {
            img_expand_tv.setVisibility(View.INVISIBLE);
        } else {
            img_expand_tv.setVisibility(View.VISIBLE);
        }

        // Tapping the arrow, the hint or the text itself all toggle the same expand state.
        img_expand.setOnClickListener(onExpandClick);
        img_expand_tv.setOnClickListener(onExpandClick);
        txt_app_detail_desc.setOnClickListener(onExpandClick);

        // A null list skips rebuilding and leaves the earlier comment views in place. An empty
        // list is handled inside buildComments by hiding the sections.
        if(comments != null) {
            buildComments();
        }
        // Button first, then progress. Both check AppLauncher for an install task on the same app.
        bindButton();
        refreshProgress();
    }

    /**
     * While AppLauncher has an install task for app.appId, the wave view shows its progress, for
     * example 45 labelled "45%". Otherwise, or before the details load, the view is hidden.
     */
    private void refreshProgress()  {
        if(app != null) {
            AppLauncher.AppInstallTask task = AppLauncher.getInstance().findInstallTask(app.appId);
            if(task != null) {
                prg_download.setVisibility(View.VISIBLE);
                prg_download.setCurrent(task.progress, task.progress+"%");
            } else {
                prg_download.setVisibility(View.GONE);
            }
        } else {
            prg_download.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定按钮<br>
     */
    private void bindButton() {
        // Four outcomes: install running hides the button; a public account with no local record
        // gets Subscribe; another app with no record gets Setup; a local record gets Run. Setup
        // and Run may then become Upgrade. Each call with a loaded app also sends sync request
        // 101, so observer callbacks re-send it.
        if(app != null) {
            AppLauncher.AppInstallTask task = AppLauncher.getInstance().findInstallTask(app.appId);
            if(task != null) {
                btn_download.setVisibility(View.GONE);//设置设具按钮不可见
                btn_download.setOnClickListener(null);//设置不可点击
            } else {
                btn_download.setVisibility(View.VISIBLE);
                // Presence of the local record looked up by appHisId is what counts as installed
                // or subscribed.
                MpAppHisV appHis = (MpAppHisV)DAOUtils.getEntity(MpAppHisV.class, appHisId);
                if(appHis == null) {
                    if("PUBLICNO".equalsIgnoreCase(app.appType)) {
                        btn_download.setText(getString(R.string.shop_list_operation_subscribe));//订阅
                        btn_download.setTag(app.appId);
                        btn_download.setOnClickListener(onSubscribeClick);
                    } else {
                        btn_download.setText(getString(R.string.shop_list_operation_setup));
                        btn_download.setOnClickListener(onSetupClick);
                        setUpgradState();
                    }
                } else {
                    // The local record's appId replaces the current one, and later comments use
                    // it.
                    this.appId = appHis.appId;
                    btn_download.setText(getString(R.string.shop_list_operation_run));
                    btn_download.setOnClickListener(onRunClick);
                    setUpgradState();
                }
            }
            // 同步权限
            VPClient.sendRequest(101, "userId", VPClient.getUserId(), "appHisIds", app.appHisId, "module", app.moduleType, "osName", "ANDROID", "sync", System.currentTimeMillis());
        } else {
            btn_download.setVisibility(View.GONE);
        }
    }

    /**
     * 判断升级状态<br>
     * 如果有新版本可用，则设置<b>设置/运行</b>按钮内容为<span style="color:red">升级</span><br>
     */
    private void setUpgradState() {
        // Reads the first local row with the same APP_ID. Upgrade is offered when that row's
        // lastHisId is non-zero and differs from its appHisId; for example, appHisId 7 with
        // lastHisId 9 shows Upgrade, and lastHisId 0 changes nothing. Any exception is swallowed
        // and leaves the button as already set.
        try {
            if(!"PUBLICNO".equalsIgnoreCase(app.appType)) {
                // 检查历史记录中是否有同'appId'的记录
                Dao<MpAppHisV, Long> dao = VPClient.getDao(MpAppHisV.class);
                QueryBuilder<MpAppHisV, Long> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("APP_ID", app.appId);
                List<MpAppHisV> apps = dao.query(queryBuilder.prepare());
                if(apps.size() > 0) {
                    MpAppHisV historyApp = apps.get(0);

                    if(historyApp.lastHisId != historyApp.appHisId && historyApp.lastHisId != 0l) {
                        btn_download.setText(getString(R.string.shop_list_operation_upgrade));
                        btn_download.setOnClickListener(onUpgradClick);
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * 构建标签<br>
     */
    private void buildTags() {
        // The guard ensures at least one tag, so removing the last character drops the trailing
        // comma and not part of the prefix. For example, prefix "Tags:" with [a, b] gives
        // "Tags:a,b".
        if(tags == null || tags.size() == 0) {
            return;
        }

        tag_group.setTags(this.tags);
        tag_group.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                searchTag(tag);
            }
        });
        String str = getString(R.string.app_detail_tag_str);
        for (String tag : tags) {
            str += tag + ",";
        }
        txt_app_tab.setText(str.substring(0, str.length() - 1));
    }

    /**
     * 构建应用截屏<br>
     */
    private void buildGallery() {
        // Each screenshot is 250 dp tall with a 9:16 width and a 15 dp left margin. A height of
        // 500 px gives (int) 281.25 = 281 px wide. With a single image, these params are not
        // applied. removeAllViews keeps reloads from duplicating thumbnails. All views share one
        // params object.
        if(images == null || images.size() == 0) {
            lyt_img_desc.setVisibility(View.GONE);
            return;
        }

        // 设置控件宽高、外边距
        int height = DimensionUtils.dip2Pixel(this, 250);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams((int)(height * 9.0 / 16.0), height);
        int margin_left = DimensionUtils.dip2Pixel(this, 15);
        imgParams.setMargins(margin_left, 0, 0, 0);
        lyt_img_galley.removeAllViews();
        int count = images.size();
        for(int i = 0; i < count; i++) {
            MpAppImages image = images.get(i);
            ImageView img = new ImageView(this);
            if(count != 1) {
                img.setLayoutParams(imgParams);
            }
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            lyt_img_galley.addView(img);
            ImageLoaderUtils.loadImage(this, img, image.filePath);
            img.setOnClickListener(onGalleryClick);
        }
    }

    /**
     * 查看图片<br>
     */
    private void showGallery() {
        // The list travels to AppImageShowActivity as a JSON string in the "images" extra. Dates
        // are written as yyyy-MM-dd HH:mm:ss, so the reader must use the same pattern.
        if(images == null || images.size() == 0) {
            return;
        }
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        String imageJson = gson.toJson(images);
        toActivity(AppImageShowActivity.class, 0, "images", imageJson);
    }

    /**
     * 构建评论<br>
     */
    private void buildComments() {
        // With no comments, the summary, the list and the "view all" link are hidden. With
        // comments, the "view all" link also stays hidden.
        if(comments == null || comments.size() == 0) {
            lyt_comment_summary.setVisibility(View.GONE);
            lyt_comment_list.setVisibility(View.GONE);
            txt_view_all_comments.setVisibility(View.GONE);
            return;
        }

        // 绑定评论汇总信息
        // 处理点赞信息
        ProgressBar progressBar = (ProgressBar)lyt_comment_summary.findViewById(R.id.prg_praise_count);
        // Both bars use the total comment count as their maximum. The long counts are narrowed to
        // int.
        progressBar.setMax((int)commentCount);
        progressBar.setProgress((int)praiseCount);
        TextView txt = (TextView)lyt_comment_summary.findViewById(R.id.txt_praise_count);
        txt.setText(praiseCount + getString(R.string.shop_praise_count_tip));

        // 处理吐槽信息
        progressBar = (ProgressBar)lyt_comment_summary.findViewById(R.id.prg_gag_count);
        progressBar.setMax((int)commentCount);
        progressBar.setProgress((int)gagCount);
        txt = (TextView)lyt_comment_summary.findViewById(R.id.txt_gag_count);
        txt.setText(gagCount + getString(R.string.shop_gag_count_tip));

        txt = (TextView)lyt_comment_summary.findViewById(R.id.txt_praise_percent);
        // Integer arithmetic; for example, 7 praises out of 9 comments gives 700 / 9 = 77.
        txt.setText("" + praiseCount * 100 / commentCount);

        lyt_comment_summary.setVisibility(View.VISIBLE);
        lyt_comment_list.setVisibility(View.VISIBLE);
        txt_view_all_comments.setVisibility(View.GONE);

        // Earlier rows are removed, so a reload after posting a comment replaces them rather than
        // adding to them. At most the first three comments are shown.
        lyt_comment_list.removeAllViews();
        int count = comments.size();
        count = Math.min(count, 3);
        for(int i = 0; i < count; i++) {
            MpAppCommentsV comment = comments.get(i);
            View item = View.inflate(this, R.layout.item_app_comment_info, null);
            ImageView img_avatar = (ImageView)item.findViewById(R.id.img_avatar);
            if(comment.avatar != null && comment.avatar.trim().length() > 0) {
                ImageLoaderUtils.loadAvatar(this, img_avatar, comment.avatar.trim());
            }

            txt = (TextView)item.findViewById(R.id.txt_user_name);
            txt.setText(comment.userName);

            txt = (TextView)item.findViewById(R.id.txt_comment_date);
            if(comment.commentDate != null) {
                txt.setText(dateformat.format(comment.commentDate));
            } else {
                txt.setVisibility(View.GONE);
            }

            RatingBar bar = (RatingBar)item.findViewById(R.id.rating_score);
            bar.setRating((float)comment.commentScore);
            // Comment text is filled only when allowComment is exactly "Y", case-insensitive.
            if("Y".equalsIgnoreCase(app.allowComment)) {
                txt = (TextView)item.findViewById(R.id.txt_comment);
                txt.setText(comment.commentContent);
            }
            lyt_comment_list.addView(item);
        }
    }

    /**
     * 判断是否为游客<br>
     */
    private boolean isOrNotGuest(){
        // A missing current user counts as a guest, as does an authStatus of "GUEST".
        if(VPClient.getInstance().getCurrentUser() == null ||
                "GUEST".equals(VPClient.getInstance().getCurrentUser().authStatus)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 游客弹窗<br>
     */
    private void checkIsOrNotGuest(){
        // Confirming posts a GusetEvent on the default EventBus. Cancel has an empty handler.
        new PublicDialog(this,getString(R.string.dialog_title),"当前权限不足，请注册后再使用！",getString(R.string.sure),getString(R.string.cancel),new PublicDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                GusetEvent event = new GusetEvent();
                EventBus.getDefault().post(event);
            }
        }, new PublicDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).showDialog();
    }
    /**
     * 查看评论<br>
     * @param beginEdit 是否进入添加评论模式，true：添加评论。false：查看所有评论，不包含应用本身详情
     */
    private void showComments(boolean beginEdit) {
        if(app == null) {
            return;
        }
        // The allowComment extra is true unless the value is "N". A null allowComment therefore
        // allows commenting here, even though buildComments hides comment text unless the value is
        // "Y".
        toActivity(AppCommentListActivity.class, 0, "appHisId", appHisId, "beginEdit", beginEdit, "allowComment", !"N".equalsIgnoreCase(app.allowComment), "appId", app.appId);
    }

    /**
     * 意见反馈<br>
     */
    private void toFeedback() {
        if(app == null) {
            return;
        }
        // Feedback is filed with issueType APP_SETUP for the loaded app and the current history
        // id.
        toActivity(AppFeedbackActivity.class, 0, "appId", app.appId, "appHisId", appHisId, "issueType", "APP_SETUP");
    }

    /**
     * 查询包含此标签的应用<br>
     * @param tag 标签
     */
    private void searchTag(String tag) {
        // The search keeps the current moduleType, so tag results stay in the same module as this
        // page.
        Intent intent = new Intent();
        intent.putExtra("searchTag", tag);
        intent.putExtra("moduleType", moduleType);
        intent.setClass(this, AppSearchActvitiy.class);
        startActivity(intent);
    }

    @Override
    public void injectAppMgr(SetupAppMgr mgr) {
        this.setupMgr = mgr;
    }

    @Override
    public void onAppAdd(long appId, long appHisId, int status) {
        if(app != null && app.appId == appId) {
            bindButton();
            refreshProgress();
        }
    }

    @Override
    public void onAppRemove(long appId, long appHisId, int status) {
        if(app != null && app.appId == appId) {
            bindButton();
            refreshProgress();
        }
    }

    @Override
    public void onAppChanged(long appId, long appHisId, int status) {
        if(app != null && app.appId == appId) {
            bindButton();
            refreshProgress();
        }
    }

    @Override
    public void onAppLoaded() {
        bindButton();
        refreshProgress();
    }

    @Override
    protected void onDestroy() {
        // setupMgr is always set by onCreate, so destroy is reached with a non-null manager.
        super.onDestroy();
        setupMgr.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Share appears only when the share manager allows it, the user is not a guest, and
        // moduleType is not PUBLICNO. Returning false shows no menu.
        boolean isShowShare = VPClient.getInstance().getShareManager().isShowShare() && !isOrNotGuest() && !"PUBLICNO".equalsIgnoreCase(moduleType) ;
        if(isShowShare) {
            getMenuInflater().inflate(R.menu.menu_share, menu);
            return super.onCreateOptionsMenu(menu);
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msgs) {
        return false;
    }

}
