/*
 * Turns a scanned QR string into an action and reports the outcome of organization-join requests
 * as toasts. doReuslt tests the string for known markers in a fixed order and cuts the JSON
 * payload out after the marker. It then either passes group-join fields to handleAddGroupResult,
 * sends an organization-join request whose code (364, 365 or 366) follows the caller's source
 * flag, or opens an http or https link. The constructor subscribes the instance to the default
 * EventBus, and unregisterEventBus both unsubscribes and drops the held Context, so it belongs at
 * the end of the owner's life.
 */
package com.dorlaria.contact.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeResultManger {

    /**
     * Used for toasts and for opening links; unregisterEventBus sets it to null, so the instance
     * is not usable after that call.
     */
    private Context mContext;

    public QrCodeResultManger(Context mContext) {
        this.mContext = mContext;
        // The guard keeps a repeated register call on the same instance from failing, since
        // EventBus rejects a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    public void unregisterEventBus(){
        mContext = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread, so toasts are shown directly. Because the parameter is Object,
     * every posted event type arrives here, hence the instanceof checks and the filter on codes
     * 364, 365 and 366, which are the codes applyJoinOrg sends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if (event == null) {
            return;
        }
        if (event instanceof RequestCompleteEvent) {
            RequestCompleteEvent localEvent = (RequestCompleteEvent) event;
            if (localEvent.what != 364
                    && localEvent.what != 366
                    && localEvent.what != 365) {
                return;
            }
            // The response for these codes must be a HashMap; any other type fails this cast.
            HashMap<String, Object> data = (HashMap<String, Object>) localEvent.response;
            // String.valueOf turns a missing key into the text "null", so a response without
            // errCode counts as a failure and one without errMsg falls back to the default
            // message; e.g. {errCode=S} shows the apply_join_org_success string.
            String errCode = String.valueOf(data.get("errCode"));
            String errMsg = String.valueOf(data.get("errMsg"));
            if (!TextUtils.isEmpty(errCode) && "S".equalsIgnoreCase(errCode)) {
                //成功
                if (!TextUtils.isEmpty(errMsg)&&!errMsg.equalsIgnoreCase("null")) {
                    Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.apply_join_org_success, Toast.LENGTH_SHORT).show();
                }
            } else {
                //失败
                if (!TextUtils.isEmpty(errMsg)&&!errMsg.equalsIgnoreCase("null")) {
                    Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.apply_join_org_fail, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (event instanceof RequestErrorEvent) {

            RequestErrorEvent localEvent = (RequestErrorEvent) event;
            if (localEvent.what != 364
                    && localEvent.what != 366
                    && localEvent.what != 365) {
                return;
            }
            //失败
            String errMsg = localEvent.errMsg;
            // The same "null"-text check as for completed requests, so an absent errMsg falls back
            // to the generic failure string.
            if (!TextUtils.isEmpty(errMsg)&&!errMsg.equalsIgnoreCase("null")) {
                Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.apply_join_org_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 二维码结果处理函数
     * @param result  扫描结果字符串
     * @param fromActivity   1 表示普通的二维码，2 表示品牌二维码，3 专门针对零费用二维码
     */

    public void doReuslt(String result,int fromActivity) {
        // Null or empty results do nothing. Markers are tested with contains in the order
        // add-friend, add-to-group, apply-join-org, so a string holding several markers takes the
        // first matching branch, and a web link is opened only when no marker is present.
        if (!TextUtils.isEmpty(result)) {

            if (result.contains(Constant.ACTION_ADDFRIEND)) {//暂未使用

                //使用切割的key
                String addFriendStr = cutPayload(result, Constant.ACTION_ADDFRIEND);


            } else  if (result.contains(Constant.ACTION_ADDTOGROUP)) {//加群
                // The payload runs from just after the marker to the first "}" after it,
                // so it must be a flat JSON object. For example,
                // "X-ADDTOGROUP:{"groupId":5}" skips 13 marker characters and yields
                // {"groupId":5}.
                long groupId=0;
                //使用切割的key
                String addGroupStr = cutPayload(result, Constant.ACTION_ADDTOGROUP);
                // A malformed payload or a non-numeric id makes the JSON calls throw
                // JSONException, which is only printed, so that scan has no effect.
                try {
                    JSONObject jsonObject = new JSONObject(addGroupStr);
                    // Each field is read only when present and non-null; otherwise groupId,
                    // invitationFrom and masterId stay 0, needConfirm stays "N" and allowJoin
                    // stays "Y".
                    if (jsonObject.has("groupId") && !jsonObject.isNull("groupId") && jsonObject.get("groupId") != null) {
                        groupId = jsonObject.getLong("groupId");
                    }
                        String needConfirm="N";
                    if(jsonObject.has("needConfirm") && !jsonObject.isNull("needConfirm") && jsonObject.get("needConfirm") != null){
                        needConfirm =  jsonObject.getString("needConfirm");
                    }
                    String allowJoin = "Y";
                    if(jsonObject.has("allowJoin") && !jsonObject.isNull("allowJoin") && jsonObject.get("allowJoin") != null){
                        allowJoin =  jsonObject.getString("allowJoin");
                    }
                    long invitationFrom = 0;
                    if (jsonObject.has("invitationFrom") && !jsonObject.isNull("invitationFrom") && jsonObject.get("invitationFrom") != null) {
                        invitationFrom = jsonObject.getLong("invitationFrom");
                    }
                    long masterId=0;
                    if (jsonObject.has("masterId") && !jsonObject.isNull("masterId") && jsonObject.get("masterId") != null) {
                        masterId = jsonObject.getLong("masterId");
                    }
                    // Empty strings read from the payload are replaced here by the same defaults,
                    // and the source flag is passed on as text.
                    handleAddGroupResult(groupId,StringUtils.isNullOrEmpty(needConfirm)?"N":needConfirm,
                          StringUtils.isNullOrEmpty(allowJoin)?"Y":allowJoin,
                          invitationFrom,masterId,String.valueOf(fromActivity));

                }catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else if(result.contains(Constant.ACTION_APPLYJOINORG)){
                //自定义组织的二维码
                long orgId = 0;
                long fromId = 0;
                String applyJoinStr = cutPayload(result, Constant.ACTION_APPLYJOINORG);
                try {

                    JSONObject jsonObject = new JSONObject(applyJoinStr);
                    // Both ids must be present and positive before a request is sent; e.g.
                    // {"orgId":12,"fromId":7} scanned with fromActivity 2 sends request 365, while
                    // a missing fromId or an orgId of 0 does nothing.
                    if (jsonObject.has("orgId") && !jsonObject.isNull("orgId") && jsonObject.get("orgId") != null &&
                            jsonObject.has("fromId") && !jsonObject.isNull("fromId") && jsonObject.get("fromId") != null) {
                        orgId = jsonObject.getLong("orgId");
                        fromId = jsonObject.getLong("fromId");
                        if (orgId > 0 && fromId > 0) {
                             applyJoinOrg(orgId,fromId,fromActivity);

                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }else if(isWebLinkStr(result)) {
                // Passes the whole scan string, unchanged, to AppLauncher.
                AppLauncher.getInstance().openUrl(mContext, result);
            }
        }
    }
    
    /**
     * 对加群二维码结果的处理
     * 
     * @param groupId 群id
     * @param needConfirm 需要群主确认与否
     * @param allowJoin 是否可以加入 Y 表示可以加入， N 表示不可以
     * @param invitationFrom 邀请人id
     * @param masterId 群主id
     * @param whereFrom 来自哪个activity
     */
    public void handleAddGroupResult(long groupId, String needConfirm, String allowJoin, long invitationFrom,
                                     long masterId,String whereFrom) {
    }
    
    /**
     * 对加群的申请
     * 
     * @param groupId
     * @param needConfirm
     * @param invitationFrom
     * @param masterId
     */
    private void applyJoinGroup(long groupId, String needConfirm, long invitationFrom, long masterId,String whereFrom) {
    }

    /**
     * 申请加入组织
     * @param orgId
     * @param fromId
     */
    private void applyJoinOrg(long orgId,long fromId,int actiVityFlag) {
        // Only flags 1, 2 and 3 map to a request (364, 365 and 366); any other value sends
        // nothing. The reply comes back through onEventMainThread.
        if(actiVityFlag==1){
            VPClient.sendRequest(364, new Object[]{"userId", VPClient.getUserId(), "orgId", orgId, "fromId", fromId});
        }else if(actiVityFlag==2){
            VPClient.sendRequest(365, new Object[]{"userId", VPClient.getUserId(), "orgId", orgId, "fromId", fromId});
        }else if(actiVityFlag==3){
            VPClient.sendRequest(366, new Object[]{"userId", VPClient.getUserId(), "orgId", orgId, "fromId", fromId});
        }
    }

    /**
     * The caller must already know the marker is present, because indexOf returning -1 would shift
     * the start. When no closing brace follows, the rest of the string is returned and the JSON
     * parse decides whether it is usable.
     */
    private static String cutPayload(String result, String marker) {
        int start = result.indexOf(marker) + marker.length();
        int end = result.indexOf("}", start);
        return end < 0 ? result.substring(start) : result.substring(start, end + 1);
    }

    /**
     * 判断是否为链接字符串
     * @param webLinkStr
     * @return
     */
    protected boolean isWebLinkStr(String webLinkStr) {
        if(StringUtils.isNullOrEmpty(webLinkStr)){
            return false;
        }
        if(webLinkStr.indexOf("http://")==0){
            return true;
        }
        if(webLinkStr.indexOf("https://")==0){
            return true;
        }

        return false;
    }

}
