/*
 * Routes a request code to the matching MainControl, LoginControl or SSOControl method and reports
 * failures on the default EventBus. executor first checks connectivity, then moves any "context"
 * entry out of the parameter map into ContextHelper, then dispatches by code. It returns false
 * only when there is no network. After a dispatch, an unhandled code or a thrown exception it
 * returns true, and failures reach callers as posted RequestErrorEvent objects.
 */
package com.dorlaria.request.smom;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.dorlaria.app.VPClient;
import com.dorlaria.contentprovider.ContextHelper;
import com.dorlaria.request.IRequestExecutor;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.NetworkUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class RequestEntryPoint implements IRequestExecutor {

    /**
     * Request codes are passed as what, and the same value travels to the control method and into
     * any error event. Codes 2, 8, 9 and 11 have no case in entry, so sending them does nothing.
     */
    public static final int REQ_SMOM_LOGIN = 1;
    public static final int REQ_SMOM_APPMENUS = 2;
    public static final int REQ_SMOM_APPMENUBYPARENTID = 3;//根据父ID获取APP菜单
    public static final int REQ_SMOM_DCAPPMENUBYPARENTID = 4;// 下载根据父ID获取APP菜单
    public static final int REQ_SMOM_APPMENUBYID = 5; //根据ID获取App菜单
    public static final int REQ_SMOM_QUERYUSRRINVORG = 6;//查询用户的事业部
    public static final int REQ_SMOM_CHANGEUSERINVORG = 7;//切换用户的事业部
    public static final int REQ_SMOM_AFTERCHANGEORG = 8; //切换事业部成功后需要处理的业务
    public static final int REQ_SMOM_GETAPPLATESTPACKAGE = 9;//获取app最新包
    public static final int REQ_SMOM_GETAPPSBYIDS = 10;//获取app最新版本信息
    //接收到msg消息
    public static final int MSG_SMOM_MESSAGERECEIVED = 11;
    public static final int MSG_SMOM_SAVECLIENTID = 12;
    //sso登录
    public static final int REQ_SMOM_SSOLOGIN = 13;

    public static final int REQ_SMOM_LONG_TOKEN = 14;//获取长token
    //使用long Token登录
    public static final int REQ_SMOM_LOGIN_BY_LONG_TOKEN = 15;
    //验证登录信息
    public static final int REQ_SMOM_VALIDATE_LOGIN = 16;
    //修改密码
    public static final int REQ_SMOM_CHANGE_PWD = 17;



    public RequestEntryPoint() {

    }

    @Override
    public boolean executor(int what, Object requestFlag, HashMap<String, Object> parameters) {
        return entry(what, requestFlag, parameters);
    }

    private boolean entry(int what, Object requestFlag, HashMap<String, Object> parameters) {
        try {

            // The network check runs first, so an offline call never touches the parameter map.
            if (!isNetworkOk(what, requestFlag)) {
                return false;
            }
            // The Android context is stored in ContextHelper and removed from the caller's own
            // map, so control methods never see it there; SSOControl reads it back from
            // ContextHelper.
            if (parameters != null && parameters.size() > 0) {
                if (parameters.containsKey("context")) {
                    Context context = (Context) parameters.get("context");
                    ContextHelper.getInstance().SetContext(context);
                    parameters.remove("context");
                }
            }
            // REQ_SMOM_APPMENUBYPARENTID goes to queryAppCategary and REQ_SMOM_DCAPPMENUBYPARENTID
            // to queryShopAppList. A code with no case falls through and still returns true.
            switch (what) {
                case REQ_SMOM_LOGIN:
                    LoginControl.login(what, requestFlag, parameters);
                    break;
                case REQ_SMOM_DCAPPMENUBYPARENTID:
                    MainControl.queryShopAppList(what, requestFlag, parameters);
                    break;
                case REQ_SMOM_GETAPPSBYIDS:
                    MainControl.queryAppsByIds(what, requestFlag, parameters);
                    break;
                case REQ_SMOM_APPMENUBYID:
                    MainControl.queryAppById(what, requestFlag, parameters);
                    break;
                case REQ_SMOM_APPMENUBYPARENTID:
                    MainControl.queryAppCategary(what, requestFlag, parameters);
                    break;
                case REQ_SMOM_CHANGEUSERINVORG:
                    MainControl.changeUserInvOrg(what, requestFlag, parameters);
                    break;
                case REQ_SMOM_QUERYUSRRINVORG:
                    MainControl.queryUserInvOrg(what, requestFlag, parameters);
                    break;
                case REQ_SMOM_SSOLOGIN:
                    SSOControl.queryUserByToken(what, requestFlag, parameters);
                    break;
                case REQ_SMOM_LONG_TOKEN:
                    MainControl.getLongToken(what, requestFlag, parameters);
                    break;
                case REQ_SMOM_LOGIN_BY_LONG_TOKEN:
                    LoginControl.loginByLongToken(what, requestFlag, parameters);
                    break;
                case REQ_SMOM_VALIDATE_LOGIN:
                    LoginControl.validateLogin(what, requestFlag, parameters);
                    break;
                case REQ_SMOM_CHANGE_PWD:
                    LoginControl.changePwd(what, requestFlag, parameters);
                    break;
                case MSG_SMOM_SAVECLIENTID:
                    MainControl.saveUserDevice(what, requestFlag, parameters);
                    break;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A control method that throws, including a NullPointerException from a missing
            // parameter, is reported as an event carrying the parameters. true is still returned,
            // so callers learn of the failure only through EventBus.
            RequestErrorEvent event = new RequestErrorEvent();
            event.what = what;
            event.exception = e;
            event.parameters = parameters;
            event.requestFlag = requestFlag;
            EventBus.getDefault().post(event);
            LogUtils.error(e);
            return true;
        }
    }

    /**
     * Checks connectivity with VPClient's application context. When offline it posts a
     * RequestErrorEvent with a NoConnectionError and "no network!", but without the parameters.
     */
    private boolean isNetworkOk(int what, Object requestFlag) {

        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError e = new NoConnectionError();
            RequestErrorEvent event= new RequestErrorEvent();
            event.what = what;
            event.errMsg = "no network!";
            event.exception = e;
            event.requestFlag  = requestFlag;
            EventBus.getDefault().post(event);
            return false;
        }
        return true;
    }


}
