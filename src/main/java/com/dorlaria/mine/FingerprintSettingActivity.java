/*
 * Lets the signed-in user turn a fingerprint lock on or off, with the switch state read from
 * FingerprintLockUtil for the current user code. Turning it on first checks permission and
 * hardware through toLock, then asks for the account password in a dialog and locks only if it
 * matches the stored one. Turning it off opens FingerprintUnLockActivity in clear mode and unlocks
 * only when that returns RESULT_OK. resetStatus puts the switch back without re-entering the
 * listener whenever a step is refused or cancelled.
 */
package com.dorlaria.mine;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.FingerprintLockUtil;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.widget.PublicDialog;

import java.util.ArrayList;
import java.util.List;

public class FingerprintSettingActivity extends BaseActivity {

    public final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;

    private Switch switchFingerprint;

    /**
     * The current user's code, read in onCreate. Every lock and unlock call is keyed by it.
     */
    private String userCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprintsetting);
        createCenterTitle( getString(R.string.fingerprint_setting_title));
        userCode = VPClient.getInstance().getCurrentUser().userCode;
        bindView();
        checkFingerprintPermission();
    }


    protected void bindView() {
        switchFingerprint = (Switch) findViewById(R.id.switch_fingerprint_setting);
        switchFingerprint.setChecked(FingerprintLockUtil.getInstance().isLocked(userCode));
        switchFingerprint.setOnCheckedChangeListener(checkedChangeListener);
    }

    protected void checkFingerprintPermission() {
        // Runtime permission is checked only on Android 6.0 and later. Earlier versions grant it
        // at install, so nothing is requested there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = checkSelfPermission(Manifest.permission.USE_FINGERPRINT);
            List<String> permissions = new ArrayList<String>();
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.USE_FINGERPRINT);
            }
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }


    protected CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Turning the switch on does not lock by itself; the lock is set only from the
            // password dialog's confirm button.
            if (b) {
                if (!toLock(userCode)) {
                    switchFingerprint.setChecked(false);
                } else {
                    showCheckUserDialog();
                }
            } else {
                // Turning the switch off needs a successful fingerprint check first. The lock
                // stays until onActivityResult sees RESULT_OK.
                Intent intent = new Intent(FingerprintSettingActivity.this,FingerprintUnLockActivity.class);
                intent.putExtra("type", FingerprintUnLockActivity.TYPE_CLEARCLOCK);
                startActivityForResult(intent,REQUEST_CODE_CLEANLOCK);
            }
        }
    };

    private final int REQUEST_CODE_CLEANLOCK = 1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_CLEANLOCK){
            if(resultCode == RESULT_OK){
                FingerprintLockUtil.getInstance().unlock(userCode);
            }
            else{
                // Any other result, including a back press, means the lock is still on, so the
                // switch is checked again.
                resetStatus(true);
            }
        }
    }

    /**
     * Detaches the listener while setting the state, so the change starts no lock or unlock flow.
     */
    protected void resetStatus(boolean b){
        switchFingerprint.setOnCheckedChangeListener(null);
        switchFingerprint.setChecked(b);
        switchFingerprint.setOnCheckedChangeListener(checkedChangeListener);
    }


    /**
     * Returns false with a toast when the app lacks fingerprint permission, or when
     * isSupportFingerprint or isOpenFingerprint fails.
     */
    protected boolean toLock(String userCode) {
        if (!FingerprintLockUtil.getInstance().checkFingerprintPermission(this)) {
            toast(getString(R.string.toast_fingerprint_setting_permissions_error));
            return false;
        }
        if (!FingerprintLockUtil.getInstance().isSupportFingerprint() || !FingerprintLockUtil.getInstance().isOpenFingerprint()) {
            toast(getString( R.string.dialog_fingerprint_setting_error));
            return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_SOME_FEATURES_PERMISSIONS) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
    }

    private void showCheckUserDialog(){
        // The stored password is encrypted. If decrypt throws, the stack trace is printed and the
        // stored text is kept as it is.
        String pwd = SharedPreferencesUtils.getString("userPwd","");
        try {
            pwd = EncryptUtils.getInstance().decrypt(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String checkPwd = pwd;
        PublicDialog dialog = new PublicDialog(this);
        dialog.setTitle(R.string.fingerprint_setting_checkuser);
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContent(editText);
        dialog.setLeftButton(R.string.sure);
        dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is trimmed and compared exactly with the decrypted password. A
                // mismatch shows a toast and turns the switch back off.
                if(editText.getText().toString().trim().equals(checkPwd)){
                    FingerprintLockUtil.getInstance().lock(userCode);
                }
                else{
                    Toast.makeText(FingerprintSettingActivity.this, R.string.toast_fingerprint_setting_checkuser_error, Toast.LENGTH_SHORT).show();
                    resetStatus(false);
                }
            }
        });
        // The second button and dismissing the dialog both leave the lock off and reset the
        // switch.
        dialog.setRightButtonClick(new PublicDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStatus(false);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                resetStatus(false);
            }
        });
        dialog.showDialog();
    }

    @Override
    protected void registerRequestHandler() {

    }
}
