/*
 * Shows a web article as the first row of a list with paged comments below it, and lets the user
 * post comments, reply to them and praise the article or single comments. initializeOptions reads
 * the intent extras, builds the page URL and sends the first comment-page request. createWebLayout
 * puts the web view inside the adapter's first row and exposes this activity to page scripts.
 * Server replies arrive on the main thread in onEventMainThread, keyed by request code, and are
 * merged into comments, users, svr and the three counters before the adapter is refreshed. The
 * reply target is kept in the comment field's tag, and most write requests schedule
 * queryReplySummary afterwards to refresh the counters.
 */
package com.dorlaria.appshop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpSvrBroadcastReply;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class H5NewsActivity extends H5Activity implements ListView.OnScrollListener {
    private View reply_area;
    private View lyt_comment;
    private EditText edt_comment;
    private TextView txt_send;
    private TextView txt_comment;
    /**
     * Read from the intent in initializeOptions; missing long extras become 0.
     */
    private long materialId;
    private String itemId;
    private long publicNoId;
    private ListView lstNews;
    private H5NewsAdapter adapter;
    /**
     * Paging window for request 441: starts at begin 0 with length 20, and loadMore moves begin
     * forward by length.
     */
    private Page page;
    /**
     * Top-level replies; each may carry its own replies list one level deep, which findReplyById
     * and countComment search.
     */
    private List<MpSvrBroadcastReply> comments;
    private List<MpUsers> users;

    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    private boolean isEditorShown;
    private MpAppHisV svr;
    /**
     * These three counters come from the first 441 page when it carries them and from every 462
     * summary response.
     */
    public long praiseCount;
    public long commentCount;
    public long readCount;
    private boolean isFirst=true;

    @Override
    protected View createWebLayout(View view) {
        View rootLayout=View.inflate(this,R.layout.activity_h5_news_layout,null);
        isFirst=true;
        edt_comment=(EditText)rootLayout.findViewById(R.id.edt_comment);
        lyt_comment=rootLayout.findViewById(R.id.lyt_comment);
        txt_send= (TextView)rootLayout.findViewById(R.id.txt_send);
        // Kept hidden until onScrollStateChanged decides the list has scrolled past the article.
        lyt_comment.setVisibility(View.GONE);
        txt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doComment();
            }
        });
        lstNews=(ListView)rootLayout.findViewById(R.id.lstNews);
        lstNews.setOnScrollListener(this);
        LinearLayout lyt= (LinearLayout)View.inflate(this,R.layout.list_item_news_content,null);
        FrameLayout webLayout=(FrameLayout)lyt.findViewById(R.id.webLayout);
        // The web view goes in at index 0 of the first row's frame; that row is handed to the
        // adapter as its article item.
        webLayout.addView(view,0);
        adapter=new H5NewsAdapter(lyt);
        adapter.setContext(this);
        // The adapter receives the values these fields hold at this moment.
        adapter.setMaterialId(materialId);
        adapter.setItemid(itemId);

        lstNews.setAdapter(adapter);

        SystemWebView webView=(SystemWebView)appView.getView();
        webView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) appView.getEngine()){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Asks the page to report its body height by calling App.resize, the bridge
                // registered a few lines below.
                loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Page scripts reach this activity under the name App; resize is the method here marked
        // for that bridge.
        webView.addJavascriptInterface(this, "App");
        return  rootLayout;
    }

    @Override
    protected void initializeOptions(){
        Intent intent=getIntent();
        materialId=intent.getLongExtra("materialId",0l);
        itemId=intent.getStringExtra("itemId");
        publicNoId=intent.getLongExtra("publicNoId",0l);
        // First request covers rows 0 to 19, and no total count is asked for.
        page=new Page();
        page.setBegin(0);
        page.setLength(20);
        page.setCount(false);

        url=intent.getStringExtra("url");
        if(url==null){
            // Fallback URL when the intent has none; the current time makes each built URL
            // different.
            url=UrlConstants.MP_HOST+"com.dorlaria.appmgr.webmaterailview.flow?materialId="+materialId+"&itemId="+itemId+"&time="+System.currentTimeMillis();
        }
        super.initializeOptions();
        // Set after super.initializeOptions so these values replace whatever it put in cfg.
        cfg.statusBarColor=null;
        cfg.toolbarColor="#1976D2";
        // Sends the first comment page as soon as options are ready.
        loadCommentAndReply();

    }
    protected void loadCommentAndReply(){
        // svrId is 0 until a 441 response has filled svr.
        VPClient.sendRequest(441, "page", page, "materailId", materialId,"itemId",itemId,"userId", VPClient.getUserId(),"svrId",svr==null?0l:svr.appId);
    }
    protected void queryReplySummary(){
        VPClient.sendRequest(462,"materailId", materialId,"itemId",itemId,"svrId",svr==null?0l:svr.appId);
    }

    public void loadMore() {
        // With length 20, begin goes 0, 20, 40 on successive calls, and each call fetches the next
        // page.
        page.setBegin(page.getBegin()+page.getLength());
        loadCommentAndReply();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        super.onEventMainThread(event);
        if(event instanceof RequestCompleteEvent){
            RequestCompleteEvent rsp=(RequestCompleteEvent)event;
            if(rsp.what==441){
                HashMap<String,Object> result=(HashMap)rsp.response;
                if(result.containsKey("reply")){
                    List<MpSvrBroadcastReply> reply=(List)result.get("reply");
                    // The first page's list becomes comments itself; later pages are appended to
                    // it.
                    if(comments==null){
                        comments=reply;
                    }else {
                        comments.addAll(reply);
                    }
                    // Users and counters are read only from the first page, so later pages reuse
                    // the users of page one.
                    if(page.getBegin()==0) {
                        users = (List<MpUsers>) result.get("users");
                    }
                    if(result.containsKey("svr") && result.get("svr")!=null)
                        svr=(MpAppHisV)result.get("svr");
                    if(page.getBegin()==0 && result.containsKey("praiseCount")){
                        praiseCount=Long.parseLong(result.get("praiseCount").toString());
                        readCount=Long.parseLong(result.get("readCount").toString());
                        commentCount=Long.parseLong(result.get("commentCount").toString());
                    }
                    // Users must be set before comments so rows can look up authors when the
                    // adapter redraws.
                    adapter.setUsers(users);
                    adapter.setComments(comments);
                    adapter.notifyDataSetChanged();
                }
            }else if(rsp.what==462){
                HashMap<String,Object> result=(HashMap)rsp.response;
                // Unlike 441, a null response is tolerated here.
                if(result!=null && result.containsKey("praiseCount")){
                    praiseCount=Long.parseLong(result.get("praiseCount")+"");
                    readCount=Long.parseLong(result.get("readCount")+"");
                    commentCount=Long.parseLong(result.get("commentCount")+"");
                    adapter.notifyDataSetChanged();
                }
            }else if(rsp.what==446){
                HashMap<String,Object> result=(HashMap)rsp.response;
                // Success is the errCode "S", compared without case.
                if("S".equalsIgnoreCase((String)result.get("errCode"))){
                    // Clears the text, hint and reply target so the next send is a top-level
                    // comment.
                    resetReplyFlag();
                    MpSvrBroadcastReply reply=(MpSvrBroadcastReply)result.get("reply");
                    // A child reply is attached under its parent only if that parent is among the
                    // loaded comments; otherwise it is not shown.
                    if(reply.parentReplyId>0){
                        MpSvrBroadcastReply parent=findReplyById(reply.parentReplyId);
                        if(parent!=null){
                            if(parent.replies==null){
                                parent.replies=new ArrayList<>();
                            }
                            parent.replies.add(reply);
                        }
                    }else {
                        // New top-level comments go to the front of the list.
                        if(this.comments==null) {
                            this.comments=new ArrayList<>();
                            comments.add(reply);
                        }else {
                            comments.add(0,reply);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    lstNews.setSelection(2);
                }else {
                    Toast.makeText(this,getString(R.string.reply_comment_error_t),Toast.LENGTH_LONG).show();
                }
            }else if(rsp.what==457){
                HashMap<String,Object> result=(HashMap)rsp.response;
                if("S".equalsIgnoreCase((String)result.get("errCode"))){
                    Toast.makeText(this,getString(R.string.h5news_forwork_success),Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(this,getString(R.string.h5news_forwork_fail),Toast.LENGTH_LONG).show();
                }
            }else if(rsp.what==448){
                HashMap<String,Object> result=(HashMap)rsp.response;
                "S".equalsIgnoreCase((String)result.get("errCode"));
            }
        }
    }

    public void praise(){

        // After the request, waits 500 ms and then fetches the summary counters again; new
        // Handler() uses the calling thread's looper.
        VPClient.sendRequest(444,"userId",VPClient.getUserId(),"materialId",materialId,"itemId",itemId);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryReplySummary();
            }
        }, 500);
    }

    public void cancelPraise(){

        VPClient.sendRequest(445,"userId",VPClient.getUserId(),"materialId",materialId,"itemId",itemId);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryReplySummary();
            }
        }, 500);
    }
    public void praiseItem(long replyId){
        VPClient.sendRequest(448,"userId",VPClient.getUserId(),"replyId",replyId);
    }

    public void cancelPraiseItem(long replyId){
        VPClient.sendRequest(449,"userId",VPClient.getUserId(),"replyId",replyId);
    }

    /**
     * parentReplyId 0 sends a top-level comment without parent or link ids; otherwise both ids go
     * with the content.
     */
    public void reply(String reeplyTo,long parentReplyId,long linkReplyId){
        if(parentReplyId==0)
            VPClient.sendRequest(446,"userId",VPClient.getUserId(),"content",reeplyTo,"materialId",materialId,"itemId",itemId);
        else VPClient.sendRequest(446,"userId",VPClient.getUserId(),"content",reeplyTo,"materialId",materialId,"itemId",itemId,"parentReplyId",parentReplyId,"linkReplyId",linkReplyId);

        // Refreshes the counters 200 ms after sending.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryReplySummary();
            }
        }, 200);
    }

    private void forward(){
    }

    protected void injectImageBrowseScript(){
    }


    /**
     * A null tag is what doComment reads as no reply target.
     */
    private void resetReplyFlag(){
        edt_comment.setText(null);
        edt_comment.setHint(getString(R.string.comment_tip));
        edt_comment.setTag(null);
    }

    private void doComment(){
        // Empty input stops here with a toast and nothing is sent.
        if(StringUtils.isNullOrEmpty(edt_comment.getText())){
            Toast.makeText(this,getString(R.string.comment_is_required),Toast.LENGTH_LONG).show();
            return;
        }
        String content=edt_comment.getText().toString().trim();
        // The tag, set by addReplyFlag, holds the id of the reply being answered.
        if(edt_comment.getTag()==null){

            reply(content,0l,0l);
        }else {
            long linkReplyId=(Long)edt_comment.getTag();
            MpSvrBroadcastReply linkedReply=findReplyById(linkReplyId);
            // Threads stay one level deep: answering child 57 of top-level 12 sends parent 12 and
            // link 57, while answering 12 itself sends 12 and 12.
            reply(content,linkedReply.parentReplyId>0?linkedReply.parentReplyId:linkedReply.replyId,linkReplyId);
        }
        edt_comment.setText(null);
    }


    /**
     * Linear search over top-level comments and their direct replies; the first matching id wins
     * and null means not loaded.
     */
    private MpSvrBroadcastReply findReplyById(long replyId){
        if(comments==null)
            return null;
        int len=comments.size();
        for(int i=0;i<len;i++){
            MpSvrBroadcastReply parent=comments.get(i);
            if(parent.replyId==replyId)
                return parent;
            if(parent.replies!=null){
                int len1=parent.replies.size();
                for(int j=0;j<len1;j++){
                    MpSvrBroadcastReply rp=parent.replies.get(j);
                    if(rp.replyId==replyId){
                        return rp;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks in the loaded users first, then falls back to the signed-in user when the id is
     * theirs; uid must not be null.
     */
    private MpUsers findUserById(String uid){
        int len=users==null?0:users.size();
        for(int i=0;i<len;i++){
            MpUsers user=users.get(i);
            if(uid.equals(user.userId))
                return user;
        }
        if(uid.equals(VPClient.getUserId())){
            return VPClient.getInstance().getCurrentUser();
        }
        return null;
    }
    /**
     * Sets the reply target for the next send. If the reply or its author is not found, the field
     * keeps its previous hint and tag, and types other than SUBSCRIBER and PUBLICNO are ignored.
     */
    public void addReplyFlag(Long replyId){
        edt_comment.requestFocus();
        MpSvrBroadcastReply linkedReply=findReplyById(replyId);
        if(linkedReply==null) return;
        if("SUBSCRIBER".equalsIgnoreCase(linkedReply.replyByType)){
            MpUsers user=findUserById(String.valueOf(linkedReply.replyBy));
            if(user==null) return;
            edt_comment.setHint(String.format(getString(R.string.comment_reply_tip),user.userName));
            edt_comment.setTag(replyId);
        }else if("PUBLICNO".equalsIgnoreCase(linkedReply.replyByType)){
            // Replies by the public account are labelled with svr's appName.
            edt_comment.setHint(String.format(getString(R.string.comment_reply_tip),svr.appName));
            edt_comment.setTag(replyId);
        }
    }
    /**
     * Always top-level, ignoring any reply target held in the field.
     */
    public void comment(String comment){
        reply(comment,0l,0l);
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Once the page has loaded, the list returns to the top and redraws around the new web
        // view height.
        if ("onPageFinished".equalsIgnoreCase(id)) {
            appView.getView().invalidate();
            Log.e("kecai",appView.getView().getHeight()+"_-----------高度--");
            lstNews.setSelection(0);
            adapter.notifyDataSetChanged();
            // Gives every img on the page a click handler that passes its src to the imagelistner
            // bridge registered in init.
            appView.loadUrl("javascript:(function(){" +"var objs = document.getElementsByTagName(\"img\"); "+
                    "for(var i=0;i<objs.length;i++)  "+
                    "{"+
                    "    objs[i].onclick=function()  "+
                    "    {  "+
                    "        window.imagelistner.openImage(this.src);  "+
                    "    }  "+
                    "}"+
                    "})()");
            // Marks the article as read after each finished load.
            setReadFlag();
        }
        return super.onMessage(id, data);
    }
    public void setReadFlag(){
        // Sends the read mark, then refreshes the counters 200 ms later.
        VPClient.sendRequest(463,"userId",VPClient.getUserId(),"materialId",materialId,"itemId",itemId);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryReplySummary();
            }
        }, 200);
    }


    /**
     * Bridge object exposed to page scripts as imagelistner; openImage receives the clicked
     * image's src.
     */
    public static class WebImageListener {
        private Context mContxt;//上下文对象
        public WebImageListener(Context c){
            mContxt = c;
        }

        @JavascriptInterface
        public void openImage(String img){
            System.out.println("image click");
        }
    }

    public void setFooterVisible(boolean vis){
    }

    /**
     * Counts only loaded items: top-level comments plus their direct replies, so 3 comments with
     * 2, 0 and 1 replies give 6.
     */
    public int countComment(){
        int count=0;
        if(comments!=null){
            int len=comments.size();
            count+=len;
            for (int i = 0,len1; i < len; i++) {
                MpSvrBroadcastReply reply=comments.get(i);
                if(reply.replies!=null){
                    len1=reply.replies.size();
                    count+=len1;
                }
            }
        }
        return count;
    }
    @Override
    public void bindToolbarMenu(List<H5Action> actions) {
        // This activity handles the menu clicks, see onMenuItemClick.
        headerToolbar.inflateMenu(R.menu.svr_news_menu);
        headerToolbar.setOnMenuItemClickListener(this);

        final MenuItem itemComment=headerToolbar.getMenu().findItem(R.id.action_comments);
        final  MenuItem itemForward=headerToolbar.getMenu().findItem(R.id.action_forward);
        itemForward.setVisible(false);
        itemComment.setVisible(false);
        View actionView = View.inflate(this, R.layout.menu_item_text, null);
        txt_comment=(TextView)actionView.findViewById(R.id.txt_comment);
        // The comment item shows a custom text view whose click toggles between article and
        // comments.
        itemComment.setActionView(actionView);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComment();
            }
        });
        // Both items end up hidden even though the comment action view is wired.
        itemForward.setVisible(false);
        itemComment.setVisible(false);
    }

    /**
     * Does nothing while no comment is loaded. Posted to the list so positions are read after
     * pending layout.
     */
    private void showComment(){
        if(comments!=null && comments.size()>0){
            lstNews.post(new Runnable() {
                @Override
                public void run() {
                    int pos=lstNews.getLastVisiblePosition();
                    // The adapter's last view type acts as a toggle: from comments it jumps back
                    // to row 0, otherwise it jumps to headers + 2 and records comments.
                    if(adapter.getLastViewType()==adapter.VIEW_TYPE_COMMENT
                            ||adapter.getLastViewType()==adapter.VIEW_TYPE_REPLY){

                            lstNews.setSelection(0);
                        adapter.setLastViewType(adapter.VIEW_TYPE_WEBVIEW);
                    }else {

                        lstNews.setSelection(lstNews.getHeaderViewsCount()+2);
                        adapter.setLastViewType(adapter.VIEW_TYPE_COMMENT);
                    }
                }
            });
        }
    }
    @Override
    protected void initToolbar() {
        super.initToolbar();
        headerToolbar.setNavigationIcon(R.drawable.ic_back_vplus);
    }

    /**
     * Delegates to page; loadMore callers can check it before asking for more.
     */
    public boolean isEof() {
       return page.isEof();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * 判断手指的滚动
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Below position 2 only the article rows are visible. The bar hides when even row 1 is not
        // the last visible or when comments exist; with row 1 showing and no comments, or from row
        // 2 on, it is shown.
        int position=lstNews.getLastVisiblePosition();
        if(position<2){
            if(position<1||(comments!=null&&comments.size()>0)){
                if (lyt_comment.getVisibility() == View.VISIBLE) {
                    if (hideAnimation == null) {
                        hideAnimation = moveToViewBottom();
                    }
                    lyt_comment.setVisibility(View.GONE);
                    lyt_comment.setAnimation(moveToViewBottom());
                }
                return;
            }
        }
        if (lyt_comment.getVisibility() == View.GONE) {
            if (showAnimation == null) {
                showAnimation = moveToViewLocation();
            }
            lyt_comment.setVisibility(View.VISIBLE);
            lyt_comment.setAnimation(showAnimation);
        }

    }

    /**
     * Slides the view from its place down by its own full height over 300 ms.
     */
    public TranslateAnimation moveToViewBottom() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /**
     * 从底部弹出
     */
    public TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }
    @Override
    public void onDestroy() {
        // Drops the adapter's link to this activity before teardown.
        adapter.setContext(null);
        showAnimation=null;
        hideAnimation=null;
        super.onDestroy();
    }

    @Override
    protected void init() {
        // Needs appView, so it runs after super.init.
        super.init();
        ((WebView) appView.getView()).addJavascriptInterface(new WebImageListener(this), "imagelistner");
    }
    public void showEditor() {
        Intent intent = new Intent();
        intent.setClass(this, TranslucentInputActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press starting outside the focused text field hides the keyboard; the event is
        // still passed on either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // Bounds come from the view's place in the window. The comparisons are strict, so a
            // touch exactly on an edge counts as outside.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText事件分发
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput(IBinder token) {
        // A null token, such as a detached view's, does nothing.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId()==R.id.action_forward){
            // The forward item is checked here, then the click still goes to super.
            forward();
        }
        return super.onMenuItemClick(item);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by javascript to determine the height of the body when html is loaded. Updates the
     * layout params for the content view to force a redraw of the height.
     *
     * @param height the height of the body
     */
    @JavascriptInterface
    public void resize(final float height) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            // JavaScript bridge calls arrive off the UI thread, so view changes are posted to the
            // main looper.
            public void run() {
                WebView webView = (WebView) appView.getView();
                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                webView.setLayoutParams(layoutParams);

                // Puts the list back at its top after the new height is applied.
                lstNews.scrollTo(0,0);
            }
        });

    }
}
