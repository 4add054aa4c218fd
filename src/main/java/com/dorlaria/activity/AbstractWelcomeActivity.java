/*
 * Base welcome screen that sets its orientation from the screen on creation and lets a subclass
 * call checkPermission to gather whichever of seven runtime permissions are not yet granted.
 * Missing permissions are explained in a dialog that cannot be cancelled, and its only button
 * starts the system request. Once nothing is missing, the API level is below 23, or the request
 * result arrives, the subclass's intoActivity runs and isIntoActivity becomes true. A LogoutEvent
 * delivered through EventBus closes the screen.
 */
package com.dorlaria.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorlaria.R;
import com.dorlaria.beans.LogoutEvent;
import com.dorlaria.utils.PadUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbstractWelcomeActivity extends AppCompatActivity {
    /**
     * Set to true right after each intoActivity call, so subclasses can tell whether the welcome
     * flow has already moved on.
     */
    protected boolean isIntoActivity = false;
    /**
     * Links the requestPermissions call to the result handler below; results carrying any other
     * request code are ignored here.
     */
    protected final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in every subclass's onCreate through super, after the base activity is created.
        PadUtil.setOrientationByScreen(this);
    }


    protected void checkPermission() {
        // Runtime permission checks exist only from API 23; below that, permissions are granted at
        // install and the flow goes straight into intoActivity.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionExtalStorage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionWriteExtalStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionPhoneState = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            int permissionRecord = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int permissionLocation = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int permissionFine = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionCamera = checkSelfPermission(Manifest.permission.CAMERA);
            // Holds only the denied permissions, in the order of the checks below; for example, if
            // only the camera and microphone are missing it becomes [CAMERA, RECORD_AUDIO]. It is
            // final so the dialog's listener can capture it.
            final List<String> permissions = new ArrayList<>();
            if (permissionExtalStorage != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permissionWriteExtalStorage != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissionPhoneState != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (permissionFine != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (permissionRecord != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }


            // An empty list means all seven permissions are already granted, so no dialog is
            // shown.
            if (!permissions.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.dialog_permission_title));
                // The app name fills the placeholder in the main content string, and three more
                // explanation lines are appended on separate lines.
                String message = String.format(getString(R.string.dialog_permission_content), getString(R.string.app_name));
                message = message + "\n" + getString(R.string.dialog_permission_content1) + "\n" + getString(R.string.dialog_permission_content2) + "\n" + getString(R.string.dialog_permission_content3);
                builder.setMessage(message);
                // The dialog cannot be dismissed, so the user must press the confirm button, which
                // always starts the request.
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The system's answer comes back through onRequestPermissionsResult with
                        // the same request code.
                        requestPermissions(permissions.toArray(new String[permissions.size()]),
                                REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                intoActivity();
                isIntoActivity = true;
            }
        } else {
            intoActivity();
            isIntoActivity = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Moves on whether the permissions were granted or denied, because grantResults is never
        // inspected.
        if (requestCode == REQUEST_CODE_SOME_FEATURES_PERMISSIONS) {
            intoActivity();
            isIntoActivity = true;
        }
    }

    /**
     * Subclass hook that opens the next screen; it is reached from all three paths above.
     */
    public abstract void intoActivity();


    /**
     * MAIN thread mode makes finish run on the UI thread even if the event is posted from a
     * background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(final LogoutEvent event) {
        finish();
    }
}
