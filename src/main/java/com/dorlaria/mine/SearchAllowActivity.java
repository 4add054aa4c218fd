/*
 * Privacy screen with three switches for whether others can find the user by name, phone number or
 * account. onCreate seeds preferenceList with three "N" entries in that fixed order and starts a
 * chain of request-413 loads. Each response goes through initData, which merges it and uses
 * loadInd to ask for the next key, until the third sets allLoaded. Taps on the overlay images then
 * flip one value and send the whole list as request 414. The save response goes back through
 * initData once per returned entry. Handlers are registered as method-name strings keyed by
 * request code.
 */
package com.dorlaria.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUserPreferences;
import com.dorlaria.request.RequestErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索设置
 */

public class SearchAllowActivity extends BaseActivity implements View.OnClickListener {
    protected Switch swName;    //允许通过名字搜索到我
    protected Switch swTel;    //允许通过手机号搜索到我
    protected Switch swAccount;

    //用于保存判断开关状态
    protected boolean isNameAllow = false;
    protected boolean isTelAllow = false;
    protected boolean isAccountAllow;

    protected ImageView nameIv;    //限定点击区域
    protected ImageView telIv;
    protected ImageView accountIv;
    protected String userId;

    /**
     * Positions are fixed: index 0 is name, 1 is phone and 2 is account. initData and onClick
     * address entries by index, so this order must match the add order in onCreate.
     */
    protected List<AllowPreferences> preferenceList;

    public static final String SEARCH_BY_NAME = "SEARCH_BY_NAME";
    public static final String SEARCH_BY_TEL_NO = "SEARCH_BY_TEL_NO";
    public static final String SEARCH_BY_ACCOUNT = "SEARCH_BY_ACCOUNT";

    protected int loadInd = 0;  //已发起查询的偏好项个数

    /**
     * The gate for onClick. Only initData sets it, once loadInd is 3; if any load fails the chain
     * stops and taps stay ignored.
     */
    private boolean allLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchallow);
        userId = VPClient.getUserId();
        preferenceList = new ArrayList<>();
        this.showMask("\u8bbe\u7f6e\u9690\u79c1", "\u52a0\u8f7d\u4e2d");
        AllowPreferences namePf = new AllowPreferences();
        namePf.userId = userId;
        namePf.preferencesKey = SEARCH_BY_NAME;
        // The "N" default means a key the server never returns shows as off.
        namePf.preferencesValue = "N";
        preferenceList.add(namePf);
        AllowPreferences telPf = new AllowPreferences();
        telPf.userId = userId;
        telPf.preferencesKey = SEARCH_BY_TEL_NO;
        telPf.preferencesValue = "N";
        preferenceList.add(telPf);
        AllowPreferences accountPf = new AllowPreferences();
        accountPf.userId = userId;
        accountPf.preferencesKey = SEARCH_BY_ACCOUNT;
        accountPf.preferencesValue = "N";
        preferenceList.add(accountPf);
        initView();
        // With loadInd still 0, this call only pushes the "N" defaults to the switches and sends
        // no request. The next line starts the chain and raises loadInd to 1.
        initData(null);
        getUserPreferences(SEARCH_BY_NAME, userId);
    }

    protected void initView() {
        this.createCenterTitle(getString(R.string.setting_search_allow));
        swName = (Switch) this.findViewById(R.id.switch_searchallow_name);
        swTel = (Switch) this.findViewById(R.id.switch_serachallow_tel);
        swAccount = (Switch) this.findViewById(R.id.switch_serachallow_account);
        nameIv = (ImageView) this.findViewById(R.id.iv_mask_allow_name);
        telIv = (ImageView) this.findViewById(R.id.iv_mask_allow_tel);
        accountIv = (ImageView) this.findViewById(R.id.iv_mask_allow_account);
        nameIv.setOnClickListener(this);
        telIv.setOnClickListener(this);
        accountIv.setOnClickListener(this);
    }

    /**
     * 初始化用户偏好数据
     */
    protected void initData(MpUserPreferences preferences) {
        //根据名字设定值
        if (preferences != null) {
            for (AllowPreferences pf : preferenceList) {
                // Only the entry whose key equals the server's key takes the server's id and
                // value; an unknown key changes nothing.
                if (pf != null && preferences.preferencesKey != null
                        && preferences.preferencesKey.equals(pf.preferencesKey)) {
                    pf.preferenceId = String.valueOf(preferences.preferenceId);
                    pf.preferencesValue = preferences.preferencesValue;
                }
            }
        }
        boolean nameChecked = preferenceList.get(0).preferencesValue.equals("Y");
        swName.setChecked(nameChecked);
        boolean telChecked = preferenceList.get(1).preferencesValue.equals("Y");
        swTel.setChecked(telChecked);
        boolean accountChecked = preferenceList.get(2).preferencesValue.equals("Y");
        swAccount.setChecked(accountChecked);

        // The value of loadInd when a response arrives picks the next step. After the name request
        // it is 1, so phone is asked for; then 2 asks for account; 3 marks loading done. Save
        // responses also land here with loadInd at 3, so they only refresh switches and the mask.
        if (loadInd == 1) {
            getUserPreferences(SEARCH_BY_TEL_NO, userId);
        } else if (loadInd == 2) {
            getUserPreferences(SEARCH_BY_ACCOUNT, userId);
        } else if (loadInd == 3) {
            allLoaded = true;
            this.hideMask();
        }
    }

    @Override
    protected void registerRequestHandler() {
        // Request 413 loads one preference and 414 saves the list; failures of both go to the same
        // handler.
        requestCompleteListener.put(413, "getUserPreferencesSuccess");
        requestErrorListener.put(413, "getUserPreferencesFail");

        requestCompleteListener.put(414, "saveUserPreferencesSuccess");
        requestErrorListener.put(414, "getUserPreferencesFail");
    }

    public void getUserPreferencesSuccess(HashMap<String, Object> result) {
        // The mask is hidden on every load response, so it drops after the first one while the
        // phone and account loads continue; allLoaded still blocks taps.
        this.hideMask();

        // An empty or null result shows an error and skips initData, which ends the load chain.
        if (result != null && result.size() > 0) {
            MpUserPreferences mpUserPreferences = null;
            if (result.containsKey("preferences")) {
                mpUserPreferences = (MpUserPreferences) result.get("preferences");
            }
            // A result without "preferences" still calls initData(null), which advances the chain
            // with values unchanged.
            initData(mpUserPreferences);
        } else {
            Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void getUserPreferencesFail(RequestErrorEvent result) {
        // Connection failures get the no-network text; any other error with an empty message gets
        // the generic one. A failure never calls initData, so the chain stops here.
        if (result != null && result.exception != null
                && result.exception instanceof NoConnectionError)
            result.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);

        if (TextUtils.isEmpty(result.errMsg))
            result.errMsg = getString(R.string.request_error);

        this.hideMask();
        Toast.makeText(this, result.errMsg, Toast.LENGTH_SHORT).show();
    }

    public void getUserPreferences(String key, String userId0) {
        // loadInd is counted before sending, so when the response reaches initData it tells how
        // many loads have been issued.
        loadInd++;
        VPClient.sendRequest(413,
                new Object[]{"key", key,
                        "userId", userId0});
    }

    public void saveUserPreferences() {
        // All three entries go in one request, including the preferenceId of each; that stays null
        // for an entry the server never returned.
        VPClient.sendRequest(414,
                new Object[]{"preferences", preferenceList,
                        "userId", userId});
    }

    public void saveUserPreferencesSuccess(HashMap<String, Object> result) {
        if (result != null && result.size() > 0) {
            if (result.containsKey("preferences")) {
                // Unlike the single object from request 413, the save response carries a list
                // under the same key.
                List<MpUserPreferences> mpUserPreferences = (List<MpUserPreferences>) result.get("preferences");
                if (mpUserPreferences != null) {  //使用返回的偏好数据更新preferenceList及开关状态
                    for (MpUserPreferences pf : mpUserPreferences) {
                        // Each returned entry is merged by key and the switches are reset from
                        // preferenceList; since loadInd is already 3, each call also sets
                        // allLoaded and hides the mask.
                        initData(pf);
                    }
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
        }
        this.hideMask();
    }

    @Override
    protected void closeCurrentPage() {
        finish();
    }

    public void saveUserPf() {
        this.showMask("\u8bbe\u7f6e\u9690\u79c1", "\u4fdd\u5b58\u4e2d");
        this.saveUserPreferences();
    }

    @Override
    public void onClick(View v) {

        // Taps before all three loads have answered change nothing and send nothing.
        if (!allLoaded) {
            return;
        }
        // All three values are first copied from the switches, then the tapped one is flipped.
        // Example: name on, phone off, tap phone: name "Y", phone "Y", account as its switch
        // shows.
        preferenceList.get(0).preferencesValue = swName.isChecked() ? "Y" : "N";
        preferenceList.get(1).preferencesValue = swTel.isChecked() ? "Y" : "N";
        preferenceList.get(2).preferencesValue = swAccount.isChecked() ? "Y" : "N";
        // The taps land on the overlay images, not the switches. Switches change only in initData,
        // so the tapped switch shows its new state only once the save response arrives.
        if (v.getId() == nameIv.getId()) {  //点击此处进行状态翻转
            isNameAllow = swName.isChecked();
            isNameAllow = !isNameAllow;
            preferenceList.get(0).preferencesValue = isNameAllow ? "Y" : "N";
        } else if (v.getId() == telIv.getId()) {
            isTelAllow = swTel.isChecked();
            isTelAllow = !isTelAllow;
            preferenceList.get(1).preferencesValue = isTelAllow ? "Y" : "N";
        } else if (v.getId() == accountIv.getId()) {
            isAccountAllow = swAccount.isChecked();
            isAccountAllow = !isAccountAllow;
            preferenceList.get(2).preferencesValue = isAccountAllow ? "Y" : "N";
        }
        // Every accepted tap saves at once, behind a mask.
        saveUserPf();
    }

    /**
     * One preference as sent in request 414; preferenceId stays null until a load or save response
     * supplies one for its key.
     */
    class AllowPreferences {
        public String preferencesKey;

        public String preferencesValue;

        public String userId;

        public String preferenceId = null;
    }
}
