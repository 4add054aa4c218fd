/*
 * Shows the profile of the user passed in the "user" extra, and opens an edit page for each field
 * the UpdateUserInfoManager allows. Rows that are not allowed get no click listener, so tapping
 * them does nothing. Each edit page is started for a result with the current user and a field key.
 * When any of them returns, the user row is reloaded from the local database by the signed-in user
 * id and the labels are refreshed.
 */
package com.dorlaria.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.newui.UpdateUserInfoActivity;
import com.dorlaria.appshop.newui.UserSexUpdateActivity;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.db.DAOUtils;

/**
 * 个人信息：显示"user"传入的用户资料，UpdateUserInfoManager允许修改的项点开对应的修改页
 */
public class MineInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One request code shared by all edit pages; onActivityResult does not tell them apart.
     */
    private static final int REQUEST_CODE_UPDATE = 1;
    protected MpUsers user;
    private TextView tvName, tvNickName, tvGender, tvEmail, tvPhone, tvSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info);
        createCenterTitle(getString(R.string.mine_info_title));
        // May be null, in which case showUserInfo writes nothing to the labels.
        user = (MpUsers) getIntent().getSerializableExtra("user");
        tvName = (TextView) findViewById(R.id.tv_mine_info_name);
        tvNickName = (TextView) findViewById(R.id.tv_mine_info_nickname);
        tvGender = (TextView) findViewById(R.id.tv_mine_info_gender);
        tvEmail = (TextView) findViewById(R.id.tv_mine_info_email);
        tvPhone = (TextView) findViewById(R.id.tv_mine_info_phone);
        tvSignature = (TextView) findViewById(R.id.tv_mine_info_signature);
        UpdateUserInfoManager manager = VPClient.getInstance().getUpdateUserInfoManager();
        bindRow(R.id.ll_mine_info_name, manager.isUpdateUserName());
        bindRow(R.id.ll_mine_info_nickname, manager.isUpdateNickName());
        bindRow(R.id.ll_mine_info_gender, manager.isUpdateGender());
        bindRow(R.id.ll_mine_info_email, manager.isUpdateEmail());
        bindRow(R.id.ll_mine_info_phone, manager.isUpdatePhone());
        bindRow(R.id.ll_mine_info_signature, manager.isUpdateSignture());
        showUserInfo();
    }

    private void bindRow(int id, boolean editable) {
        if (editable) {
            findViewById(id).setOnClickListener(this);
        }
    }

    protected void showUserInfo() {
        if (user == null) {
            return;
        }
        tvName.setText(user.userName);
        tvNickName.setText(user.nickName);
        // An empty or null gender clears the label; "M" in either case shows male, and any other
        // value shows female.
        if (TextUtils.isEmpty(user.gender)) {
            tvGender.setText("");
        } else {
            tvGender.setText("M".equalsIgnoreCase(user.gender) ? R.string.mine_info_male : R.string.mine_info_female);
        }
        tvEmail.setText(user.email);
        tvPhone.setText(user.telNo);
        tvSignature.setText(user.signature);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The gender and phone pages get no field key. The other rows share
        // UpdateUserInfoActivity, which is told by the key which field to edit, for example
        // "signture" for the signature.
        if (id == R.id.ll_mine_info_gender) {
            toUpdate(UserSexUpdateActivity.class, null);
        } else if (id == R.id.ll_mine_info_phone) {
            toUpdate(ModifyPhoneActivity.class, null);
        } else if (id == R.id.ll_mine_info_name) {
            toUpdate(UpdateUserInfoActivity.class, "name");
        } else if (id == R.id.ll_mine_info_nickname) {
            toUpdate(UpdateUserInfoActivity.class, "nickname");
        } else if (id == R.id.ll_mine_info_email) {
            toUpdate(UpdateUserInfoActivity.class, "email");
        } else if (id == R.id.ll_mine_info_signature) {
            toUpdate(UpdateUserInfoActivity.class, "signture");
        }
    }

    private void toUpdate(Class cls, String field) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("user", user);
        // The field key travels under the extra name "sigh" and is null for the pages that have
        // their own screen.
        intent.putExtra("sigh", field);
        startActivityForResult(intent, REQUEST_CODE_UPDATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit pages store the change themselves, so the user row is read again.
        if (requestCode == REQUEST_CODE_UPDATE) {
            // Reloaded whatever the result code, so a cancelled edit also rereads the row; the row
            // is looked up by VPClient.getUserId, not by the id of the user first passed in.
            user = (MpUsers) DAOUtils.getEntity(MpUsers.class, VPClient.getUserId());
            showUserInfo();
        }
    }

    /**
     * Left empty: this screen registers no request handlers.
     */
    @Override
    protected void registerRequestHandler() {
    }
}
