/*
 * Shows the user's privacy settings as groups of switches and saves each change to the server.
 * onCreate first draws the UserPrivacySet rows cached in the local database, then sends request
 * 1161, whose reply replaces listUserPrivacySet and redraws the list. Each group's childSet is a
 * JSON string of UserPrivacySetting items, and each item with a name becomes a row. That row's
 * switch, through OncCheckedListener, writes 'Y' or 'N' and posts the single setting to the save
 * endpoint. On success the matching item inside the cached childSet JSON is rewritten and the
 * whole list is pushed to DBSyncHandler; on failure the switch is flipped back without starting
 * another save.
 */
package com.dorlaria.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.UserPrivacySet;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私设置
 */
public class PrivacyActivity extends BaseActivity {

    protected LinearLayout         layoutPrivacy;
    /**
     * Current groups, from the local cache or the last 1161 reply. saveUserPrivacySettingData
     * edits and pushes this same list.
     */
    protected List<UserPrivacySet> listUserPrivacySet;
    protected Gson                 gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        createCenterTitle(getString(R.string.privacy_title));
        bindView();
        initView();
        getPrivacySetByUserId();
    }

    protected void bindView() {
        this.layoutPrivacy = (LinearLayout) findViewById(R.id.linear_privacy);
        // A single Gson with a fixed date pattern both parses childSet and builds request bodies.
        this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    protected void initView() {
        // The cast through List<?> lets the cached rows be used as UserPrivacySet without checking
        // each element. The cached data appears at once while the network request is still
        // pending.
        List<UserPrivacySet> listResponse = (List<UserPrivacySet>) (List<?>) DAOUtils.queryForAll(UserPrivacySet.class);
        this.listUserPrivacySet = listResponse;
        // An empty cache still reaches initContentView, which then only clears the layout.
        if (listResponse != null) {
            initContentView(this.listUserPrivacySet);
        }
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(1161, "getPrivacySetByUserIdSuccess");
        requestErrorListener.put(1161, "getPrivacySetByUserIdFail");
    }

    @SuppressWarnings("unchecked")
    protected void getPrivacySetByUserId() {
        showMask(null, getString(R.string.privacy_querying));
        // 成功回调 getPrivacySetByUserIdSuccess，失败回调 getPrivacySetByUserIdFail
        VPClient.sendRequest(1161, new Object[]{
                "userId", VPClient.getUserId(),
                "orgId", VPClient.getInstance().getCurrentUserOrgId()});
    }

    @SuppressWarnings({"unused", "unchecked"})
    public void getPrivacySetByUserIdSuccess(HashMap<String, Object> response) {
        hideMask();
        if (response != null && response.containsKey("data")) {
            List<UserPrivacySet> listResponse = (List<UserPrivacySet>)response.get("data");
            this.listUserPrivacySet = listResponse;
            // An empty or null data list keeps the views drawn from the cache but still replaces
            // listUserPrivacySet, so later saves find no group to update locally.
            if ((this.listUserPrivacySet != null) && (this.listUserPrivacySet.size() > 0)) {
                initContentView(this.listUserPrivacySet);
            } else {
                toast(getString(R.string.privacy_querying_fail));
            }
        } else {
            toast(getString(R.string.privacy_querying_fail));
        }
    }

    @SuppressWarnings("unused")
    public void getPrivacySetByUserIdFail(RequestErrorEvent requestErrorEvent) {
        hideMask();
        // A missing connection overrides any message in the event. Otherwise the event's own
        // errMsg is shown if it has text, and the generic failure text if not.
        if (requestErrorEvent != null && requestErrorEvent.exception instanceof NoConnectionError) {
            requestErrorEvent.errMsg = getString(R.string.request_nonetwork);
        }
        if (requestErrorEvent != null && !StringUtils.isNullOrEmpty(requestErrorEvent.errMsg)) {
            Toast.makeText(this, requestErrorEvent.errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.privacy_querying_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 网络保存隐私设置
     */
    @SuppressWarnings("unchecked")
    protected void saveUserPrivacy(final Switch ac, final UserPrivacySetting userPrivacySetting) {
        showMask(null, getString(R.string.privacy_saving));
        String url = UrlConstants.MP_HOST + "com.dorlaria.privacy.privacyutils.saveUserPrivacy.biz.ext";
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // setList carries the one changed setting, whose fieldVal the listener has already set
            // to 'Y' or 'N'.
            params.put("setList", userPrivacySetting);
            params.put("userId", VPClient.getUserId());
            params.put("orgId", VPClient.getInstance().getCurrentUserOrgId());
            // The map is serialized by Gson and parsed into the JSONObject body that
            // RequestUtils.rest takes; a parse error ends up in the outer catch.
            JSONObject json = new JSONObject(gson.toJson(params));
            RequestUtils.rest(url, json, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    hideMask();

                    String errCode = null;
                    try {
                        // errCode stays null when the key is missing or empty, which sends the
                        // reply to the last branch.
                        if (response.has("errCode")
                                && !StringUtils.isNullOrEmpty((String) response.get("errCode"))) {
                            errCode = (String) response.get("errCode");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only 'S', in either case, counts as saved, and the switch keeps its new
                    // position.
                    if (!StringUtils.isNullOrEmpty(errCode) && "S".equalsIgnoreCase(errCode)) {
                        saveUserPrivacySettingData(userPrivacySetting);
                    } else if (!StringUtils.isNullOrEmpty(errCode) && "E".equalsIgnoreCase(errCode)) {
                        String errMsg = null;
                        try {
                            errMsg = (String) response.get("errMsg");
                        } catch (JSONException e) {
                        }
                        if (StringUtils.isNullOrEmpty(errMsg)) {
                            errMsg = getString(R.string.toast_privacy_saving_fail);
                        }
                        Toast.makeText(PrivacyActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                        // The listener is removed before the switch is flipped back, so the revert
                        // does not start another save. A new listener for the same setting is then
                        // attached.
                        ac.setOnCheckedChangeListener(null);
                        ac.setChecked(!ac.isChecked());
                        ac.setOnCheckedChangeListener(new OncCheckedListener(ac, userPrivacySetting));
                    } else {
                        String errMsg = null;
                        if (StringUtils.isNullOrEmpty(errMsg)) {
                            errMsg = getString(R.string.toast_privacy_saving_fail);
                        }
                        Toast.makeText(PrivacyActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                        ac.setOnCheckedChangeListener(null);
                        ac.setChecked(!ac.isChecked());
                        ac.setOnCheckedChangeListener(new OncCheckedListener(ac, userPrivacySetting));
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideMask();
                    String errMsg = getString(R.string.toast_privacy_saving_fail);
                    if (error instanceof NoConnectionError) {
                        errMsg = getString(R.string.request_nonetwork);
                    }
                    Toast.makeText(PrivacyActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    ac.setOnCheckedChangeListener(null);
                    ac.setChecked(!ac.isChecked());
                    ac.setOnCheckedChangeListener(new OncCheckedListener(ac, userPrivacySetting));
                }
            });
        } catch (Exception e) {
            // Reached when building the body or starting the request throws. The mask is hidden
            // and the switch is reverted as in the failure callbacks.
            hideMask();
            Toast.makeText(this, R.string.toast_privacy_saving_fail, Toast.LENGTH_SHORT).show();
            ac.setOnCheckedChangeListener(null);
            ac.setChecked(!ac.isChecked());
            ac.setOnCheckedChangeListener(new OncCheckedListener(ac, userPrivacySetting));

        }
    }

    protected void initContentView(List<UserPrivacySet> list) {
        // Clearing first lets the network result replace the cached drawing without duplicating
        // rows.
        this.layoutPrivacy.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // Each group gets a header built from the same item_privacy layout; its title and hint
            // become visible only when they have text.
            RelativeLayout layoutTitle = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_privacy, null);
            TextView title = (TextView) layoutTitle.findViewById(R.id.text_privacy_item_title);
            TextView hint = (TextView) layoutTitle.findViewById(R.id.text_privacy_item_title_hint);
            String strTitle = list.get(i).moduleName;
            if (!StringUtils.isNullOrEmpty(strTitle)) {
                title.setVisibility(View.VISIBLE);
                title.setText(strTitle);
            }
            String strHint = list.get(i).moduleDesc;
            if (!StringUtils.isNullOrEmpty(strHint)) {
                hint.setVisibility(View.VISIBLE);
                hint.setText(strHint);
            }
            this.layoutPrivacy.addView(layoutTitle);
            String strChild = list.get(i).childSet;
            if (!StringUtils.isNullOrEmpty(strChild)) {
                // childSet is parsed fresh here, so each switch's listener holds its own
                // UserPrivacySetting object, separate from the JSON string kept in the group.
                List<UserPrivacySetting> childGsonList = gson.fromJson(strChild, new TypeToken<List<UserPrivacySetting>>(){}.getType());
                if (childGsonList != null && childGsonList.size() > 0) {
                    for (int j = 0; j < childGsonList.size(); j++) {
                        RelativeLayout layoutRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_privacy, null);
                        RelativeLayout layoutContent = (RelativeLayout) layoutRoot.findViewById(R.id.reallayout_privacy_item);
                        TextView content = (TextView) layoutRoot.findViewById(R.id.text_privacy_item_name);
                        TextView tip = (TextView) layoutRoot.findViewById(R.id.text_privacy_item_hint);
                        Switch aSwitch = (Switch) layoutRoot.findViewById(R.id.switch_privacy_item);
                        View divider = layoutRoot.findViewById(R.id.divider_privacy_item);
                        String child = childGsonList.get(j).fieldName;
                        // Items with an empty fieldName get no row at all.
                        if (!StringUtils.isNullOrEmpty(child)) {
                            layoutContent.setVisibility(View.VISIBLE);
                            content.setText(child);
                            child = childGsonList.get(j).fieldDesc;
                            if (!StringUtils.isNullOrEmpty(child)) {
                                tip.setVisibility(View.VISIBLE);
                                tip.setText(child);
                            }
                            child = childGsonList.get(j).fieldVal;
                            // Null, empty, 'n' or 'N' leave the switch off, and any other value
                            // turns it on; for example, 'Y' or '1' both show as on.
                            if (StringUtils.isNullOrEmpty(child) || child.equalsIgnoreCase("N")) {
                                aSwitch.setChecked(false);
                            } else {
                                aSwitch.setChecked(true);
                            }
                            // The listener is set after setChecked, so drawing the initial state
                            // does not trigger a save.
                            aSwitch.setOnCheckedChangeListener(new OncCheckedListener(aSwitch, childGsonList.get(j)));

                            // Shows a divider under every item except the last by index. With 3
                            // items, j = 0 and 1 get one and j = 2 does not; a single item gets
                            // none.
                            if ((childGsonList.size() > 1) && (childGsonList.size() - 1 != j)) {
                                divider.setVisibility(View.VISIBLE);
                            }
                            this.layoutPrivacy.addView(layoutRoot);
                        }
                    }
                }
            }
        }
    }

    /**
     * 保存用户隐私设置
     */
    protected void saveUserPrivacySettingData(UserPrivacySetting userPrivacySetting) {
        // Parses each group's childSet again and finds the first item whose fieldKey equals the
        // saved one. It copies that item's fieldVal, writes the group's JSON back and pushes the
        // whole list to DBSyncHandler under code 32. It returns after that first match, and
        // nothing is pushed when no key matches.
        if (userPrivacySetting != null && this.listUserPrivacySet != null
                && this.listUserPrivacySet.size() != 0) {
            for (int i = 0; i < this.listUserPrivacySet.size(); i++) {
                String strData = this.listUserPrivacySet.get(i).childSet;
                if (!StringUtils.isNullOrEmpty(strData)) {
                    List<UserPrivacySetting> childGsonList = gson.fromJson(strData, new TypeToken<List<UserPrivacySetting>>(){}.getType());
                    if (childGsonList != null && childGsonList.size() > 0) {
                        for (int j = 0; j < childGsonList.size(); j++) {
                            if (childGsonList.get(j).fieldKey.equals(userPrivacySetting.fieldKey)) {
                                childGsonList.get(j).fieldVal = userPrivacySetting.fieldVal;
                                this.listUserPrivacySet.get(i).childSet = gson.toJson(childGsonList);
                                DBSyncHandler.push(32, this.listUserPrivacySet);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gson target for one entry of a childSet JSON array. fieldKey identifies the setting when
     * saving, and fieldVal holds 'Y' or 'N' for the switch.
     */
    class UserPrivacySetting {
        public String fieldCode;
        public String fieldDesc;
        public String fieldKey;
        public String fieldName;
        public String fieldVal;
    }

    /**
     * Ties one switch to the setting it shows, so each toggle saves that setting and a failed save
     * can flip that same switch back.
     */
    class OncCheckedListener implements CompoundButton.OnCheckedChangeListener {

        private UserPrivacySetting userPrivacySetting;
        private Switch             aSwitch;

        public OncCheckedListener(Switch aSwitch, UserPrivacySetting userPrivacySetting) {
            this.userPrivacySetting = userPrivacySetting;
            this.aSwitch = aSwitch;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // With a null setting the toggle only changes the switch and sends nothing.
            if (userPrivacySetting != null) {
                // Changes the shared setting object before the request, so the body carries the
                // new value.
                userPrivacySetting.fieldVal = isChecked ? "Y" : "N";
                saveUserPrivacy(aSwitch, userPrivacySetting);
            }
        }

    }
}
