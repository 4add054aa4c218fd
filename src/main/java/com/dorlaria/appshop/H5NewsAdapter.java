/*
 * Feeds a list whose first row is a header view given at construction and whose second row is a
 * praise/forward/share bar showing read, comment and praise counts taken from the owning activity.
 * After those come either one placeholder row, when there are no comments, or a flattened run
 * where each comment is followed by its replies. getCount, getItemViewType and getItem must walk
 * the comment list the same way, or positions and rows fall out of step. Praise state for the
 * article and for each comment is kept in SharedPreferences as semicolon-terminated id lists and
 * reported to the activity's praise and cancel calls. The activity, comments, users and service
 * account must be set through the setters before rows are bound.
 */
package com.dorlaria.appshop;

import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpSvrBroadcastReply;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Also serves as the click listener for the avatar, user name, comment text and praise text of
 * comment rows; each of those views carries the comment's replyId as its tag.
 */
public class H5NewsAdapter extends BaseAdapter implements  OnClickListener{
    /**
     * Owning activity, used for inflation, strings, colours, the read/comment/praise counts and
     * the load-more calls, so it must be set before getView runs.
     */
    private H5NewsActivity context;
    private List<MpSvrBroadcastReply> comments;//评论列表
    private List<MpUsers> users;//用户列表
    /**
     * Supplies appName, which is shown as the author of any reply whose replyByType is not
     * SUBSCRIBER.
     */
    private MpAppHisV svr; //服务号
    /**
     * materialId and itemid are concatenated into the article-level praise entry; for example 7
     * and "a" give "7a".
     */
    private long materialId;//素材ID
    private String itemid;
    /**
     * Returned unchanged as row 0, so the list never inflates its own view for that row.
     */
    private View hearderView;
    /**
     * Type ids must stay within 0..getViewTypeCount()-1, which is why these five values run from 0
     * to 4.
     */
    public int VIEW_TYPE_WEBVIEW=0;
    public int VIEW_TYPE_PRIASE=1;
    public int VIEW_TYPE_SOFFA=2;
    public int VIEW_TYPE_COMMENT=3;
    public int VIEW_TYPE_REPLY=4;
    /**
     * Type of the row bound most recently by getView, exposed through its getter and setter.
     */
    private int lastViewType;
    /**
     * The first span holds the author name and the second the text; both are HTML-encoded before
     * insertion, so markup typed by users is shown as text.
     */
    private String replyPattern = "<font color=\"#191970\">%s</font> " +
            "<font color=\"#2f4f4f\">%s</font>";
    private SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The given view becomes the fixed first row.
     */
    public H5NewsAdapter(View hearderView){
        this.hearderView=hearderView;
    }
    public H5NewsActivity getContext() {
        return context;
    }
    /**
     * Matches the five VIEW_TYPE values so the list can recycle each kind of row separately.
     */
    public int getViewTypeCount() {
        return 5;
    }
    public void setContext(H5NewsActivity context) {
        this.context = context;
    }
    public List<MpSvrBroadcastReply> getComments() {
        return comments;
    }
    public void setComments(List<MpSvrBroadcastReply> comments) {
        this.comments = comments;
    }
    public List<MpUsers> getUsers() {
        return users;
    }
    public void setUsers(List<MpUsers> users) {
        this.users = users;
    }
    public MpAppHisV getSvr() {
        return svr;
    }
    public void setSvr(MpAppHisV svr) {
        this.svr = svr;
    }
    public long getMaterialId() {
        return materialId;
    }
    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }
    public String getItemid() {
        return itemid;
    }
    public void setItemid(String itemid) {
        this.itemid = itemid;
    }
    /**
     * Each comment counts once plus one per reply; comment A with two replies followed by B with
     * none gives 1+2+1 = 4. A null or empty list gives 0.
     */
    private int getCommentAndReplyCount(){
        if(comments==null||comments.size()==0)return 0;
        int count=0;
        for(int i=0,j=comments.size();i<j;i++){
            count+=1;
            MpSvrBroadcastReply comment=comments.get(i);
            count+=comment.replies==null?0:comment.replies.size();
        }
        return count;
    }
    @Override
    public int getCount() {
        // Two fixed rows plus either one placeholder row or one row per comment and reply; the
        // example above totals 2 + 4 = 6, and no comments gives 3.
        int count=0;
        //webView
        count+=1;
        //PrasiArea
        count+=1;
        //comment list
        int commentCount=getCommentAndReplyCount();
        if(commentCount==0){
            //Soffa Area
            count+=1;
        }else{
            count+=commentCount;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows 0 and 1 are fixed, and row 2 is the placeholder only when there are no comments.
        if(position==0){
            return VIEW_TYPE_WEBVIEW;
        }else if(position==1){
            return VIEW_TYPE_PRIASE;
        }else if(position==2&&(comments==null||comments.size()==0)){
            return VIEW_TYPE_SOFFA;
        }
        // Walks the flattened list from position 2: each comment takes one slot and its replies
        // take the slots after it. For A with two replies then B, positions 2 to 5 map to comment
        // A, reply, reply, comment B.
        int idx=2;
        for(int i=0,j=comments.size();i<j;i++){
            if(idx==position){
                return VIEW_TYPE_COMMENT;
            }
            MpSvrBroadcastReply comment=comments.get(i);
            if(comment.replies==null||comment.replies.size()<=0){
                idx+=1;
                continue;
            }else{
                idx+=1;
                for(int k=0,l=comment.replies.size();k<l;k++){
                    if(idx==position){
                        return VIEW_TYPE_REPLY;
                    }
                    idx+=1;
                }
            }
        }
        // A position beyond the last comment or reply row reaches this throw, with the walk's
        // final idx and getCount in the message.
        throw new RuntimeException("--------------->无效的视图类型:"+position+"; idx :"+idx+"getCount:"+getCount());
    }
    @Override
    public Object getItem(int position) {
        // Position 1, and position 2 when there are no comments, yield marker strings instead of
        // data objects.
        if(position==1){
            return "PRAISE";
        }else if(position==2&&(comments==null||comments.size()==0)){
            return "SOFFA";
        }
        // Same walk as getItemViewType, returning the comment itself at its slot or the matching
        // entry from its replies list.
        int idx=2;
        for(int i=0,j=comments.size();i<j;i++){
            if(idx==position){
                return comments.get(i);
            }
            MpSvrBroadcastReply comment=comments.get(i);
            if(comment.replies==null||comment.replies.size()<=0){
                idx+=1;
                continue;
            }else{
                idx+=1;
                for(int k=0,l=comment.replies.size();k<l;k++){
                    if(idx==position){
                        return comment.replies.get(k);
                    }
                    idx+=1;
                }
            }
        }
        return super.getItemViewType(position);
    }
    public int getLastViewType() {
        return lastViewType;
    }
    public void setLastViewType(int lastViewType) {
        this.lastViewType = lastViewType;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each branch binds one row kind; comment and reply rows reuse holders kept in the view
        // tag, so a recycled view must be of the same type.
        int viewType = getItemViewType(position);
        lastViewType=viewType;
        if(viewType == VIEW_TYPE_WEBVIEW){
            convertView = convertView == null ? hearderView : convertView;
        }else if(viewType == VIEW_TYPE_PRIASE){
            // Listeners and the praise button's selected state are set only when the row is first
            // inflated; a recycled praise row keeps them, and praiseAll flips the selection itself
            // afterwards.
            if(convertView==null){
                convertView=View.inflate(context, R.layout.list_item_praise_area, null);
                ImageView btn=(ImageView)convertView.findViewById(R.id.img_praise);
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        praiseAll( v);
                    }
                });
                // Looks up the article entry materialId+itemid+";" in the list stored for key
                // materialId_userId, the same pair that praiseAll writes.
                btn.setSelected(isPraised(materialId+"_"+ VPClient.getUserId(),materialId+itemid+";"));
                convertView.findViewById(R.id.img_forward).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forward();
                    }
                });
                convertView.findViewById(R.id.img_share).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share();
                    }
                });
            }
            // The counts are refreshed from the activity on every bind, not only on inflation.
            convertView.findViewById(R.id.lytCount).setVisibility(View.VISIBLE);
            ((TextView)convertView.findViewById(R.id.txtReadCount)).setText(context.getString(R.string.label_read_count)+":"+context.readCount);
            ((TextView)convertView.findViewById(R.id.txtCommentCount)).setText(context.getString(R.string.label_comment_count)+":"+context.commentCount);
            ((TextView)convertView.findViewById(R.id.txtPraiseCount)).setText(context.getString(R.string.label_praise_count)+":"+context.praiseCount);
        }else if(viewType == VIEW_TYPE_SOFFA){
            if(convertView==null){
                convertView=View.inflate(context, R.layout.list_item_sofa_area, null);
            }
            if(comments!=null&&comments.size()>0){
                convertView.findViewById(R.id.img_sofa).setVisibility(View.GONE);
            }else{
                convertView.findViewById(R.id.img_sofa).setVisibility(View.VISIBLE);
            }
        }else if(viewType == VIEW_TYPE_COMMENT){
            CommentAreaHolder holder=null;
            // The holder caches the child views, so findViewById runs once per inflated row.
            if(convertView==null){
                convertView=View.inflate(context, R.layout.list_item_comment, null);
                holder=new CommentAreaHolder();
                holder.img_avatar=(ImageView)convertView.findViewById(R.id.img_avatar);
                holder.txt_comment=(TextView)convertView.findViewById(R.id.txt_comment);
                holder.txt_comment_date=(TextView)convertView.findViewById(R.id.txt_comment_date);
                holder.txt_praise=(TextView)convertView.findViewById(R.id.txt_praise);
                holder.txt_split_line=convertView.findViewById(R.id.txt_split_line);
                holder.txt_username=(TextView)convertView.findViewById(R.id.txt_username);
                holder.item_img_praise=(ImageView)convertView.findViewById(R.id.item_img_praise);
                holder.text_praise_no_tv=(TextView)convertView.findViewById(R.id.text_praise_no_tv);
                convertView.setTag(holder);
            }else{
                holder=(CommentAreaHolder) convertView.getTag();
            }
            MpSvrBroadcastReply comment=(MpSvrBroadcastReply)getItem(position);
            // Unknown authors get the default avatar and an empty name; known users with no avatar
            // URL also get the default avatar.
            MpUsers user=this.findUserById(comment.replyBy);
            if(user==null){
                holder.img_avatar.setImageResource(R.drawable.default_avatar);
                holder.txt_username.setText("");
            }else{
                if(user.avatar==null){
                    holder.img_avatar.setImageResource(R.drawable.default_avatar);
                }else{
                    ImageLoaderUtils.loadAvatar(context,holder.img_avatar, user.avatar);
                }
                holder.txt_username.setText(user.userName);
            }
            // The replyId tag is read back as a Long by onClick and the praise handlers, so it
            // must stay a boxed long.
            holder.img_avatar.setTag(comment.replyId);
            holder.img_avatar.setOnClickListener(this);
            holder.txt_username.setTag(comment.replyId);
            holder.txt_username.setOnClickListener(this);
            // A null date leaves the text as it was on this view, which may be a recycled row's
            // date.
            if(comment.replyDate!=null){
                holder.txt_comment_date.setText(fmt.format(comment.replyDate));
            }
            // The block below sets this same text again and also fills the count badge:
            // praiseCount 3 gives "3" plus the praise label and badge "3", while 0 gives the label
            // alone and an empty badge.
            String txt_praise_str = context.getString(R.string.news_praise);
            if (comment.praiseCount != 0) {
                txt_praise_str = comment.praiseCount + txt_praise_str;
            }
            holder.txt_praise.setText(txt_praise_str);
            holder.txt_praise.setOnClickListener(this);
            holder.txt_praise.setTag(comment.replyId);
            //设置赞信息是否更改
            if (comment.praiseCount > 0) {
                holder.txt_praise.setText(comment.praiseCount+ context.getString(R.string.news_praise));
                holder.text_praise_no_tv.setText(comment.praiseCount + "");
            }else{
                holder.txt_praise.setText(context.getString(R.string.news_praise));
                holder.text_praise_no_tv.setText("");
            }
            // Highlighted only when the count is positive and replyId+";" is in the current user's
            // stored list; a stored entry with a zero count still shows as not praised.
            if (comment.praiseCount > 0 && isPraised(VPClient.getUserId()+"",
                    comment.replyId + ";")) {
                holder.txt_praise.setTextColor(context.getResources().getColor(R.color.red_btn_color_normal));
                holder.txt_praise.setSelected(true);
                holder.item_img_praise.setBackgroundResource(R.drawable.item_comment_yes);
            } else {
                holder.txt_praise.setTextColor(context.getResources().getColor(R.color.color_item_gray));
                holder.txt_praise.setSelected(false);
                holder.item_img_praise.setBackgroundResource(R.drawable.item_comment_no);
            }
            holder.item_img_praise.setTag(comment.replyId);
            // A new listener is attached on every bind; it toggles this comment's praise through
            // setPraiseImageAni.
            holder.item_img_praise.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPraiseImageAni(v);
                }
            });
            holder.txt_comment.setText(comment.replyContent);
            holder.txt_comment.setOnClickListener(this);
            holder.txt_comment.setTag(comment.replyId);
            // A comment followed by reply rows hides its divider, and reply rows show one only
            // after the last reply (isLastReply), so each thread ends with a single line.
            holder.txt_split_line.setVisibility((comment.replies != null && comment.replies
                    .size() > 0) ? View.GONE : View.VISIBLE);
        }else if(viewType == VIEW_TYPE_REPLY){
            ReplyAreaHolder holder=null;
            if(convertView==null){
                convertView=View.inflate(context, R.layout.list_item_reply, null);
                holder=new ReplyAreaHolder();
                holder.txt_reply_info=(TextView)convertView.findViewById(R.id.txt_reply_info);
                holder.txt_reply_line=convertView.findViewById(R.id.txt_reply_line);
                convertView.setTag(holder);
            }else{
                holder=(ReplyAreaHolder)convertView.getTag();
            }
            MpSvrBroadcastReply reply=(MpSvrBroadcastReply)getItem(position);
            // Author name: a SUBSCRIBER is looked up among the users, falling back to an empty
            // string; any other type is shown as the service account's appName.
            String srcName=null,destName=null;
            String defaultSrcName="",defaultDestName=null;
            if("SUBSCRIBER".equalsIgnoreCase(reply.replyByType)){
                MpUsers user=this.findUserById(reply.replyBy);
                srcName=user==null?defaultSrcName:user.userName;
            }else{
                srcName=svr.appName;
            }
            // A positive linkReplyId points at the reply being answered; its author is resolved
            // the same way, but falls back to null.
            long replyTo=reply.linkReplyId;
            if(replyTo>0){
                MpSvrBroadcastReply reply2=findReplyById(replyTo);
                if("SUBSCRIBER".equalsIgnoreCase(reply2.replyByType)){
                    MpUsers user=findUserById(reply2.replyBy);
                    destName=user==null?null:user.userName;
                }else{
                    destName=svr.appName;
                }
            }
            // A target that is missing or equal to the author, ignoring case, is dropped. When a
            // distinct target remains, the author slot becomes an empty string: X answering Y
            // renders an empty name span followed by the text, while X answering nobody renders X
            // and then the text.
            destName=destName==null||destName.equalsIgnoreCase(srcName)?defaultDestName:destName;
            srcName=destName==null?srcName:defaultSrcName; //如果没有目标那么源为此人
            holder.txt_reply_info.setText(Html.fromHtml(String.format(replyPattern, htmlEncode(srcName),htmlEncode(reply.replyContent))));
            holder.txt_reply_line.setVisibility(isLastReply(reply)?View.VISIBLE:View.GONE);
        }
        // Asks the activity for more comments when the row at countComment()+1 is bound, but only
        // while the activity is not at end of data and the list has more than 19 rows.
        if(comments!=null&&!context.isEof()&&(position==context.countComment()+1)&&getCount()>19){
            context.loadMore();
        }
        return convertView;
    }
    /**
     * Null is returned as is rather than passed to the encoder.
     */
    private static String htmlEncode(String text){
        return text==null?null:TextUtils.htmlEncode(text);
    }
    public void refreshReplyCount( long materialId,long replyId,long replyCount){
        
    }
    /**
     * Child views of a comment row, stored in the row's tag on inflation.
     */
    private class CommentAreaHolder{
        ImageView img_avatar;
        TextView txt_username;
        TextView txt_comment;
        TextView txt_praise;
        TextView txt_comment_date;
        View  txt_split_line;
        ImageView   item_img_praise;
        TextView    text_praise_no_tv;
    }
    private class ReplyAreaHolder{
        TextView txt_reply_info;
        View txt_reply_line;
    }


    /**
     * Appends referId plus ";" to the list under "replyPraiseId_"+userId unless it is already a
     * whole entry. With "12;" stored, "15" gives "12;15;", while "12" leaves the list unchanged
     * because ";12;" already occurs. referId is passed without its trailing ";".
     */
    private void setYesPraised(String userId, String referId) {
        String replyPraiseId = SharedPreferencesUtils.getString(
                "replyPraiseId_" + userId, "");
        if (TextUtils.isEmpty(replyPraiseId)) {
            replyPraiseId = referId + ";";
        } else if ((";" + replyPraiseId).indexOf(";" + referId + ";") < 0) {
            replyPraiseId += (referId + ";");
        }
        setPraised(userId, replyPraiseId);
    }
    /**
     * Rewrites the stored list by replacing whole entries. Passing "15;" and "" turns "12;15;"
     * into "12;". Nothing is written when the stored list is empty.
     */
    private void setPraised(String userId, String oldReferId,String newReferId) {
        String replyPraiseId = SharedPreferencesUtils.getString(
                "replyPraiseId_" + userId, "");
        if (!TextUtils.isEmpty(replyPraiseId)) {
            // The leading ";" lets the first entry match like the others, and substring(1) removes
            // it again.
            replyPraiseId=(";"+replyPraiseId).replace(";"+oldReferId,";"+newReferId).substring(1);
            setPraised(userId, replyPraiseId);
        }

    }
    /**
     * Overwrites the whole stored list for this user key.
     */
    private void setPraised(String userId, String replyPraiseIdList) {
        SharedPreferencesUtils.setString("replyPraiseId_" + userId,replyPraiseIdList);
    }
    /**
     * A match is a whole-entry test on the stored list, so referId is expected to include its
     * trailing ";".
     */
    private boolean isPraised(String userId, String referId) {
        String praiseList = SharedPreferencesUtils.getString(
                "replyPraiseId_" + userId, "");

        // Example: stored "12;15;" with referId "5;" gives ";12;15;", which has no ";5;", so the
        // result is false.
        return praiseList!=null&&(";"+praiseList).indexOf(";"+referId)>=0;
    }
    /**
     * Reads the shared "replyPraiseId" key, which has no user suffix, and tests for referId as a
     * plain substring with no leading delimiter.
     */
    private boolean isPraised( String referId) {
        String praiseList = SharedPreferencesUtils.getString( "replyPraiseId",  "" );

        return praiseList!=null&&praiseList.indexOf(referId)>=0;
    }
    /**
     * Returns true only when reply is the final entry in the replies of the top-level comment
     * that contains it. Any other case returns false.
     */
    private boolean isLastReply(MpSvrBroadcastReply reply){
        int commentSize=comments==null?0:comments.size();
        for(int i=0;i<commentSize;i++){
            MpSvrBroadcastReply comment=comments.get(i);
            if(comment.replies!=null){
                int size=comment.replies.size();
                for(int j=0;j<size;j++){
                    MpSvrBroadcastReply item=comment.replies.get(j);
                    if(item.replyId==reply.replyId){
                        return j==(size-1);
                    }
                }
            }
        }
        return false;
    }
    /**
     * The signed-in user comes from VPClient rather than the users list; other users are found by
     * linear search, with null when absent or when users is unset.
     */
    private MpUsers findUserById(String userId){
        if(TextUtils.equals(userId, VPClient.getUserId())){
            return VPClient.getInstance().getCurrentUser();
        }
        int size=users==null?0:users.size();
        for(int i=0;i<size;i++){
            MpUsers user=users.get(i);
            if(TextUtils.equals(user.userId, userId)){
                return user;
            }
        }
        return null;
    }
    private void forward(){

    }
    private void share(){

    }
    /**
     * Article-level toggle on the shared "replyPraiseId" key: it removes the materialId+itemid
     * entry with replace or appends it, flips the view's selected state, plays a -1 or +1
     * animation, and reports cancelPraise or praise to the activity.
     */
    private void praise(View view){
        String referId=materialId + itemid + ";";
        WindowAnimatorBuilder builder=new WindowAnimatorBuilder(this.context, true);
        TextView anView=(TextView)builder.getmAnimatorVirtualView();
        anView.setGravity(Gravity.CENTER);
        anView.getPaint().setFakeBoldText(true);
        if(isPraised(referId)){ //已经赞过
            builder.startAnimator(view, 0, R.drawable.comment_like_bg,"-1");
            String indexs  =SharedPreferencesUtils.getString("replyPraiseId", "");
            view.setSelected(false);
            if (indexs!=null) {
                SharedPreferencesUtils.setString("replyPraiseId", indexs.replace(referId, ""));
            }
            anView.setTextColor(context.getResources().getColor(R.color.color_item_gray));
            context.cancelPraise();
        }else{
            builder.startAnimator(view, 0, R.drawable.comment_liked_bg,"+1");
            view.setSelected(true);
            String indexs= SharedPreferencesUtils.getString("replyPraiseId", "");
            if(indexs!=null&&indexs.indexOf(referId)<0){
                SharedPreferencesUtils.setString("replyPraiseId", indexs+referId);
            }
            anView.setTextColor(context.getResources().getColor(R.color.red_btn_color_pressed));
            context.praise();
        }
    }
    /**
     * Per-comment toggle on the shared "replyPraiseId" key that also changes the comment's
     * praiseCount, never below 0, and rewrites the tapped text with the new count.
     */
    private void oldTxtPraise(View view) {
        long replyId = (Long) view.getTag();
        MpSvrBroadcastReply reply = findReplyById(replyId);
        WindowAnimatorBuilder builder=new WindowAnimatorBuilder(this.context, true);
        TextView anView=(TextView)builder.getmAnimatorVirtualView();
        TextView txtView=(TextView)view;
        anView.setGravity(Gravity.CENTER);
        anView.setTextColor(context.getResources().getColor(R.color.red_btn_color_pressed));
        anView.getPaint().setFakeBoldText(true);
        if (isPraised(replyId+";")) {
            builder.startAnimator(view, 0, R.drawable.comment_like_bg,"-1");
            String indexs = SharedPreferencesUtils.getString( "replyPraiseId", "");
            view.setSelected(false);
            if (indexs!=null) {
                    SharedPreferencesUtils.setString("replyPraiseId", indexs.replace(replyId+";", ""));
                }
            reply.praiseCount=Math.max(0, reply.praiseCount - 1);
            if (reply.praiseCount > 0) {
                txtView.setText(reply.praiseCount+ context.getString(R.string.news_praise));
            } else {
                txtView.setText(context.getString(R.string.news_praise));
            }
            txtView.setTextColor(context.getResources().getColor(R.color.color_item_gray));
            context.praiseItem(replyId);
        } else {
            builder.startAnimator(view, 0, R.drawable.comment_liked_bg,"+1");
            view.setSelected(true);
            String indexs2  =SharedPreferencesUtils.getString("replyPraiseId", "");
            if (indexs2!=null&&indexs2.indexOf(replyId+";")<0) {
                    SharedPreferencesUtils.setString("replyPraiseId", indexs2+(replyId+";"));
            }
            reply.praiseCount=Math.max(0, reply.praiseCount + 1);
            if (reply.praiseCount > 0) {
                txtView.setText(reply.praiseCount
                        + context.getString(R.string.news_praise));
            } else {
                txtView.setText(context.getString(R.string.news_praise));
            }
            txtView.setTextColor(context.getResources().getColor(R.color.red_btn_color_pressed));
            context.cancelPraiseItem(replyId);
        }
    }
    /**
     * Article-level toggle stored per user and article: for materialId 7, itemid "a" and user u1,
     * the key is "replyPraiseId_7_u1" and the entry is "7a;". Removal rewrites the entry to empty
     * through setPraised, and adding appends it; the activity is told through cancelPraise or
     * praise.
     */
    private void praiseAll(View view){
        String pId = materialId + itemid + ";";
        String infoAdapterKey = materialId + "_" + VPClient.getUserId();
        WindowAnimatorBuilder builder=new WindowAnimatorBuilder(this.context, true);
        TextView anView=(TextView)builder.getmAnimatorVirtualView();
        anView.setGravity(Gravity.CENTER);
        anView.getPaint().setFakeBoldText(true);
        if(isPraised(infoAdapterKey,pId)){ //已经赞过
            builder.startAnimator(view, 0, R.drawable.comment_like_bg,"-1");
            view.setSelected(false);
            setPraised(infoAdapterKey,pId,"");
            anView.setTextColor(context.getResources().getColor(R.color.color_item_gray));
            context.cancelPraise();
        }else{
            builder.startAnimator(view, 0, R.drawable.comment_liked_bg,"+1");
            view.setSelected(true);
            setYesPraised(infoAdapterKey, materialId+ itemid);
            anView.setTextColor(context.getResources().getColor(R.color.red_btn_color_pressed));
            context.praise();
        }
    }
    /**
     * 头部图标加赞的效果
     */
    private void setPraiseImageAni(View view) {
        // Toggles the current user's praise on the tapped comment and adjusts its praiseCount,
        // clamped at 0. It then calls notifyDataSetChanged, so the row is rebound and its text,
        // badge and icon reread the new count and stored state.
        long replyId = (Long) view.getTag();
        MpSvrBroadcastReply reply = findReplyById(replyId);
        WindowAnimatorBuilder builder=new WindowAnimatorBuilder(this.context, true);
        TextView anView=(TextView)builder.getmAnimatorVirtualView();
        ImageView imageView = (ImageView)view;
        anView.setGravity(Gravity.CENTER);
        anView.setTextColor(context.getResources().getColor(R.color.red_btn_color_pressed));
        anView.getPaint().setFakeBoldText(true);
        if (isPraised(VPClient.getUserId()+"",replyId+";")) {
            builder.startAnimator(view, 0, R.drawable.item_comment_no,"-1");
            view.setSelected(false);
            setPraised(VPClient.getUserId() + "", replyId + ";", "");
            reply.praiseCount=Math.max(0, reply.praiseCount - 1);
            imageView.setBackgroundResource(R.drawable.item_comment_no);
            context.cancelPraiseItem(replyId);
        } else {
            builder.startAnimator(view, 0, R.drawable.item_comment_yes,"+1");
            view.setSelected(true);
            setYesPraised(VPClient.getUserId() + "", replyId + "");
            reply.praiseCount=Math.max(0, reply.praiseCount + 1);
            imageView.setBackgroundResource(R.drawable.item_comment_yes);
            context.praiseItem(replyId);
        }
        this.notifyDataSetChanged();
    }
    /**
     * Same toggle as setPraiseImageAni, started from the praise text. Instead of rebinding the
     * list, it writes the new count and colour straight into the tapped TextView; removing the
     * only praise leaves the label alone.
     */
    private void theNewHandlePraise(View view) {
        long replyId = (Long) view.getTag();
        MpSvrBroadcastReply reply = findReplyById(replyId);
        WindowAnimatorBuilder builder=new WindowAnimatorBuilder(this.context, true);
        TextView anView=(TextView)builder.getmAnimatorVirtualView();
        TextView txtView=(TextView)view;
        anView.setGravity(Gravity.CENTER);
        anView.setTextColor(context.getResources().getColor(R.color.red_btn_color_pressed));
        anView.getPaint().setFakeBoldText(true);
        if (isPraised(VPClient.getUserId()+"",replyId+";")) {
            builder.startAnimator(view, 0, R.drawable.comment_like_bg,"-1");
            view.setSelected(false);
            setPraised(VPClient.getUserId()+"",replyId+";","");
            reply.praiseCount=Math.max(0, reply.praiseCount - 1);
            if (reply.praiseCount > 0) {
                txtView.setText(reply.praiseCount+ context.getString(R.string.news_praise));
            } else {
                txtView.setText(context.getString(R.string.news_praise));
            }
            txtView.setTextColor(context.getResources().getColor(R.color.color_item_gray));
            context.cancelPraiseItem(replyId);
        } else {
            builder.startAnimator(view, 0, R.drawable.comment_liked_bg,"+1");
            view.setSelected(true);
            setYesPraised(VPClient.getUserId()+"", replyId + "");
            reply.praiseCount=Math.max(0, reply.praiseCount + 1);
            if (reply.praiseCount > 0) {
                txtView.setText(reply.praiseCount+ context.getString(R.string.news_praise));
            } else {
                txtView.setText(context.getString(R.string.news_praise));
            }
            txtView.setTextColor(context.getResources().getColor(R.color.red_btn_color_pressed));
            context.praiseItem(replyId);
        }

    }
    /**
     * Routed by view id, and only the praise text leads to an action here; any other view using
     * this listener is ignored unless its id gets a branch.
     */
    public void onClick(View view){
        int id=view.getId();
        if(id==R.id.txt_praise){
            theNewHandlePraise(view);
        }else if(id==R.id.img_avatar||id==R.id.txt_username||id==R.id.txt_comment){
            long replyId=(Long)view.getTag();
        }
    }
    /**
     * Searches top-level comments first, then each comment's replies, and returns the first
     * replyId match or null.
     */
    private MpSvrBroadcastReply findReplyById(long replyId){
        if(comments==null)return null;
        for(int i=0,j=comments.size();i<j;i++){
            MpSvrBroadcastReply comment=comments.get(i);
            if(comment.replyId==replyId){
                return comment;
            }
            if(comment.replies!=null){
                for(int k=0,l=comment.replies.size();k<l;k++){
                    MpSvrBroadcastReply reply=comment.replies.get(k);
                    if(reply.replyId==replyId){
                        return reply;
                    }
                }
            }
        }
        return null;
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
}
