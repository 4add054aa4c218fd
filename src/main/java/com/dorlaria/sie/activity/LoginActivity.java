/*
 * Runs the login screen: password login, front-camera face login, a change-password dialog and a
 * dialog for the service URLs, which can be filled from a scanned QR code. Both login routes
 * validate input in checkData, then send request type 1 tagged with a fresh stamp. The reply comes
 * back through the handler names mapped in registerRequestHandler. The camera must be opened in
 * openCamera before surfaceCreated configures preview and face detection. Each captured photo goes
 * to loginFace, and failed replies schedule further photos until the retry count runs out. Dialogs
 * stay open after a button press by toggling a flag through reflection in setDialogDismissAble.
 */
package com.dorlaria.sie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.renlero.vchatplus.smom.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.activity.ForgetPwdActivity;
import com.dorlaria.activity.ScanQrCodeActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.LogoutEvent;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.manager.SMOMLoginManager;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.smom.LoginControl;
import com.dorlaria.sie.adapter.LanguageSpinnerAdapter;
import com.dorlaria.sie.utils.LanguageSettins;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.LockUtil;
import com.dorlaria.utils.PadUtil;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.FaceDetectionListener, View.OnClickListener {
    /**
     * Read by checkData into account; its contents are the user code sent with every login
     * request.
     */
    private EditText etAccount;//用户名
    private EditText etPwd;//密码
    private TextView tvLogin;//登录button
    private TextView tvLoginFace;//人脸登录button
    /**
     * Mirrors the remember-password setting kept by LockUtil; each toggle writes it back
     * immediately.
     */
    private CheckBox ckbRememberPwd;
    /**
     * Overlay that draws the face rectangles reported by onFaceDetection; only looked up when
     * face_layout exists.
     */
    private FaceView mFaceView;
    private SurfaceHolder mHolder;
    private String account;
    private String pwd;
    /**
     * Base64 JPEG of the last captured photo; reset to empty before each capture and filled in the
     * picture callback just before loginFace sends it.
     */
    private String face;
    /**
     * Tag of the most recent login request; loginSuccess ignores any reply whose stamp differs, so
     * only the newest attempt is acted on.
     */
    private String stamp;
    /**
     * Container for the camera preview; its visibility marks whether face login is in progress,
     * which the failure handlers and onBackPressed check.
     */
    private FrameLayout face_layout;

    private TextView tvCancel;//取消按钮
    private TextView tvQuestion;//忘记密码
    private TextView tvUrlSetting;//服务地址设置
    private TextView tvChangePwd;//修改密码
    protected boolean isHasCancel = false;//是否有关闭键
    protected boolean isUnlockGesture = false;//是否 需要设置手势密码
    private View bottomView;
    /**
     * Stays false until onCreate has run every init step; the language listener returns early
     * while it is false.
     */
    private boolean isInited = false;
    private SurfaceView surfaceView;
    private Camera mCamera;
    /**
     * Schedules the delayed face captures on the main thread, both the single shot when the camera
     * lacks face detection and the retries after a failed login.
     */
    private Handler handler = new Handler();
    /**
     * Number of failed face logins in the current session; reset to 0 by the face button. At 0, 1
     * and 2 a failure schedules a retry, and at 3 the preview is closed. That allows four photos
     * in all.
     */
    private int faceTryCounts = 0;
    /**
     * Set while takePicture is outstanding so overlapping face-detection callbacks do not start a
     * second capture; cleared in the picture callback and in closeCamera.
     */
    private boolean isTakingPicture = false;
    /**
     * The open change-password dialog, saved when its confirm button is pressed so the
     * asynchronous request handlers can re-enable its buttons and close it.
     */
    private DialogInterface dialogChangePwd = null;
    /**
     * Request code for the QR scanner; onActivityResult matches on it to reopen the URL dialog
     * with the scan.
     */
    private final int SCAN_REQUEST_CODE = 291;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The forced-size flag wins over the tablet check, so a tablet still gets the portrait
        // layout when it is set.
        if (PadUtil.IsForceScreenBySize) {
            setContentView(R.layout.activity_login);
        } else if (PadUtil.isPad) {
            setContentView(R.layout.activity_login_land);
        } else {
            setContentView(R.layout.activity_login);
        }
        // Intent extras are read before the UI is built, and isInited is set only after all steps
        // so callbacks fired during setup can tell they are early.
        initIntent();
        initUI();
        initAccountInfo();
        computeBottomView();//计算下面背黑色背景界面
        initRememberPwd();//初始化记住密码
        initLanguage();
        isInited = true;
    }

    /**
     * Empty hook that subclasses can override to prefill account data; called after initUI so the
     * views already exist.
     */
    protected void initAccountInfo() {
    }


    /**
     * 根据当前APP所选择的语言初始化界面语言选择
     */
    private void initLanguage() {
        // The app's current language code is written to USER_LANGUAGE first and then read back, so
        // oldLanguageCode reflects the app setting; "zh-CN" is used only if nothing is stored.
        SharedPreferencesUtils.setString("USER_LANGUAGE", LanguageSettins.getLanguageCode(this));
        final String oldLanguageCode = SharedPreferencesUtils.getString("USER_LANGUAGE", "zh-CN");

        Spinner spinner = (Spinner) findViewById(R.id.spinnerLanguage);
        final CharSequence[] languages = getResources().getTextArray(R.array.language);
        final LanguageSpinnerAdapter adapter = new LanguageSpinnerAdapter(this, android.R.layout.simple_spinner_item, languages, -1, Color.BLACK);
        spinner.setAdapter(adapter);
        // Selects the entry whose text ends with the code in parentheses. For code "zh-CN", an
        // item ending in "(zh-CN)" is chosen. If none matches, the spinner keeps its first item.
        for (int i = 0; i < adapter.getCount(); i++) {
            String item = adapter.getItem(i).toString();
            if (item.endsWith("(" + oldLanguageCode + ")")) {
                spinner.setSelection(i);
                break;
            }
        }
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Marks the adapter's popup as open on finger lift; returning false lets the
                // spinner still handle the touch and open its list.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    adapter.setPopupShowing(true);
                }
                return false;
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.setPopupShowing(false);//点选一个项目之后设置状态为false
                if (!isInited) {
                    return;
                }
                String languageValue = parent.getItemAtPosition(position).toString();//选择的语言
                String languageCode = LoginControl.getLanguageCode(languageValue);
                // Picking the language already in use does nothing, so the restart below runs only
                // on a real change.
                if (!TextUtils.equals(languageCode, oldLanguageCode)) {//语言代码不同才切换语言，切换界面，否者不切换
                    SharedPreferencesUtils.setString("USER_LANGUAGE", languageCode);
                    LanguageSettins.saveLanguageCode(LoginActivity.this, languageCode);
                    LoginControl.updateConfiguration(LoginActivity.this, languageCode);//换页面语言
                    //切换语言
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initRememberPwd() {
        // The listener is attached before restoring the checked state, so setChecked(true) below
        // also writes true back through LockUtil.
        ckbRememberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockUtil.setEnableRememberPwd(isChecked);//保存是否记住密码
            }
        });
        // When the option is off the box is left unchecked by default.
        if (!LockUtil.getEnableRememberPwd()) { //false，手动输入，既不保存密码，也不显示密码
            return;
        }
        ckbRememberPwd.setChecked(true);
    }


    /**
     * 计算下面背黑色背景界面
     */
    private void computeBottomView() {
        bottomView = findViewById(com.lanrilor.sso.tcl.R.id.view_bottom);
        // The layout may lack this view, in which case no resizing happens.
        if (bottomView == null) {
            return;
        }
        //计算占屏幕高度的比例
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int heightPixels = dm.heightPixels;
        ViewGroup.LayoutParams lp = bottomView.getLayoutParams();
        // Sets the height to 24% of the screen height; for a 2000-pixel-high screen that is 480
        // pixels. The existing params object is changed in place.
        lp.height = (int) (heightPixels * 0.24);
    }


    /**
     * 初始化intent 传递数据
     */
    private void initIntent() {
        // Both flags default to false when the extra is absent; isUnlockGesture is passed on to
        // the main screen in toMainActivity.
        isHasCancel = getIntent().getBooleanExtra("isHasCancel", false);
        isUnlockGesture = getIntent().getBooleanExtra("isUnlockGesture", false);
    }


    private void initUI() {
        ckbRememberPwd = (CheckBox) findViewById(R.id.ckb_remember);
        etAccount = (EditText) findViewById(R.id.et_login_account);
        etPwd = (EditText) findViewById(R.id.et_login_pwd);
        tvLogin = (TextView) findViewById(R.id.btn_login_login);
        tvLoginFace = (TextView) findViewById(R.id.btn_login_login_face);
        tvCancel = (TextView) findViewById(R.id.text_login_cancel);
        tvQuestion = (TextView) findViewById(R.id.text_login_question);
        tvUrlSetting = (TextView) findViewById(R.id.tv_url_setting);
        tvChangePwd = (TextView) findViewById(R.id.tv_change_pwd);
        tvLogin.setOnClickListener(this);
        // The face button and face_layout may be absent from the inflated layout, so both are
        // null-checked here and wherever they are used later.
        if(tvLoginFace!=null){
            tvLoginFace.setOnClickListener(this);
        }
        tvQuestion.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvUrlSetting.setOnClickListener(this);
        tvChangePwd.setOnClickListener(this);
        // Cancel, forgot-password and change-password start hidden whatever isHasCancel says, so
        // those click branches are reached only if something else shows the views.
        tvCancel.setVisibility(View.GONE);
        tvQuestion.setVisibility(View.GONE);
        etAccount.requestFocus();
        tvChangePwd.setVisibility(View.GONE);
        face_layout = (FrameLayout) findViewById(R.id.face_layout);
        if(face_layout!=null) {
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            mFaceView = (FaceView) findViewById(R.id.faceView);
            mHolder = surfaceView.getHolder();
            // Registers this activity for surface callbacks; surfaceCreated does nothing until
            // openCamera has set mCamera.
            mHolder.addCallback(this);
        }
    }


    /**
     * 用户名密码登录
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == tvLogin.getId()) {
            // Password login reads both fields; the mask stays up until loginSuccess or loginFail
            // hides it.
            if (checkData(false)) {
                showMask(null, getString(R.string.dialog_logining));
                login();
            }
        }else if(tvLoginFace!=null&&v.getId() == tvLoginFace.getId()){
            // Face login skips reading the password, resets the retry counter and opens the
            // camera; the first photo is taken once the preview surface is ready.
            if (checkData(true)) {
                showMask(null, getString(R.string.dialog_logining));
                faceTryCounts = 0;
                openCamera();

            }
        } else if (v.getId() == tvCancel.getId()) {
            finish();
        } else if (v.getId() == tvQuestion.getId()) {
            toActivity(ForgetPwdActivity.class, 0);
        } else if (v.getId() == tvUrlSetting.getId()) {
            configBtnAction();
        } else if (v.getId() == tvChangePwd.getId()) {
            showChangePwdDialog();
        }
    }

    public void  openCamera(){
        // Stays -1 unless a front-facing camera is found; the loop takes the first one.
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {//遍历所有摄像头
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);// 获得摄像头的信息
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {//判断摄像头是前置
                cameraId = i;//获得前置摄像头的ID
                break;
            }
        }

        if (cameraId >= 0) {
            mCamera = Camera.open(cameraId);
            // Showing the container lets the preview surface be created, and surfaceCreated then
            // configures the camera opened above.
            face_layout.setVisibility(View.VISIBLE);
            mCamera.setDisplayOrientation(90);//手机旋转90°后界面预览图像也旋转90°
            mCamera.setFaceDetectionListener(this);
            Log.d("CameraActivity", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " - " + "打开摄像头");
        } else {
            // Without a front camera the login mask is removed and nothing else happens.
            hideMask();
            Toast.makeText(this, "未找到前置摄像头，不支持此功能", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) return;
        try {
            Camera.Parameters params = mCamera.getParameters();
            // Sets a raw parameter by key on the camera parameters before they are applied below.
            params.set("max-num-detected-faces", "5");
            params.setPictureFormat(ImageFormat.JPEG);
            List<Camera.Size> supportsPictureSizes = params.getSupportedPictureSizes();
            // Takes the last entry of the supported picture size list as the capture size.
            Camera.Size pickSize = supportsPictureSizes.get(supportsPictureSizes.size() - 1);
            Log.d("CameraActivity", pickSize.width + " " + pickSize.height);
            params.setPictureSize(pickSize.width, pickSize.height);

            // Continuous-video focus is set only when the camera lists it; otherwise the default
            // focus mode stays.
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {//判断是否支持自动对焦
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);//设置自动对焦
            }
            mCamera.setParameters(params);

            mCamera.setPreviewDisplay(holder);
            // Overrides the 90-degree orientation set in openCamera once the surface exists, and
            // the surface rotation below is kept at 0 to match.
            mCamera.setDisplayOrientation(0);//获得Surface时设置手机旋转90°后预览图像不旋转

            surfaceView.setRotation(0);//旋转预览界面，若设置了setDisplayOrientation(90)则此处需设为0
            mCamera.startPreview();

            int maxNumDetectedFaces = params.getMaxNumDetectedFaces();
            // Hardware face detection is used only when the camera reports support for more than
            // one face. Otherwise a single photo is taken 1000 ms after preview starts, without
            // detection.
            if (maxNumDetectedFaces > 1) {
                mCamera.startFaceDetection();
            }else{
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("CameraActivity", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " - " + "开始拍照");
                        takeFacePicture();
                    }
                },1000);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera whenever the preview surface goes away, for example when the
        // activity leaves the screen.
        closeCamera();
    }

    @Override
    public void onFaceDetection(Camera.Face[] face, Camera camera) {
        // Shows the detected face count on every detection callback, then hands the faces to the
        // overlay.
        Toast.makeText(this,"faces.length:"+face.length, Toast.LENGTH_SHORT).show();
        mFaceView.setFaces(face);
        // An empty face array only clears the overlay; a capture starts once at least one face is
        // reported.
        if (face.length == 0) return;
        takeFacePicture();
    }

    public void takeFacePicture(){
        // Returns at once with no camera or while a capture is in flight, so bursts of detection
        // callbacks lead to one photo.
        if (mCamera == null || isTakingPicture) return;
        isTakingPicture = true;
        face="";
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                isTakingPicture = false;
                // The raw capture is decoded and re-encoded as JPEG at quality 100. It is then
                // Base64-encoded with DEFAULT flags, which wraps lines, and sent as the face
                // field.
                Bitmap bMap = BitmapFactory.decodeByteArray(data, 0, data.length);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] photo = baos.toByteArray();
                face = Base64.encodeToString(photo, Base64.DEFAULT);
                Log.d("CameraActivity", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " - " + "开始登录");
                loginFace();
                // Preview is restarted because the camera stops it after takePicture, and later
                // retries need a running preview.
                mCamera.startPreview();
            }
        });
    }
    private void closeCamera(){
        // Safe to call repeatedly; after release the field is null so other paths do not reuse a
        // released camera.
        if(mCamera != null){
            mCamera.stopFaceDetection();
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            isTakingPicture = false;
        }
    }
    @Override
    public void onBackPressed() {
        // While face login is showing, Back only hides the preview and releases the camera instead
        // of leaving the screen.
        if(face_layout!=null&&face_layout.getVisibility()==View.VISIBLE){
            face_layout.setVisibility(View.GONE);
            closeCamera();
        }else {
            super.onBackPressed();
        }
    }

    private void showChangePwdDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_change_pwd_smom, null);
        final EditText mEtLoginAccount = (EditText) dialogView.findViewById(R.id.et_login_account);
        final EditText mEtOldPwd = (EditText) dialogView.findViewById(com.lanrilor.sso.tcl.R.id.et_old_pwd);
        final EditText mEtNewPwd = (EditText) dialogView.findViewById(com.lanrilor.sso.tcl.R.id.et_new_pwd);
        final EditText mEtNewPwdConfirm = (EditText) dialogView.findViewById(R.id.et_new_pwd_2);

        // Prefills the account last read by checkData; it is empty or null if no login was
        // attempted yet.
        mEtLoginAccount.setText(account);
        mEtOldPwd.setText("");
        mEtNewPwd.setText("");

        // The stamp is fixed when the dialog opens, so every confirm press in this dialog sends
        // the same stamp. It is "ChangePwd" plus a number from 0 to 99 plus the current
        // milliseconds.
        final String stampChangePwd = "ChangePwd" + (int) (Math.random() * 100) + System.currentTimeMillis();
        new AlertDialog.Builder(this).setIcon(com.lanrilor.sso.tcl.R.drawable.logo_dlg_smom).setTitle(com.lanrilor.sso.tcl.R.string.change_pwd).setView(dialogView).setPositiveButton(com.lanrilor.sso.tcl.R.string.meeting_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogChangePwd = dialog;
                // Keeps the dialog open after the confirm press so validation errors and the
                // server reply can be shown over it.
                setDialogDismissAble(dialog, false);
                String accountChange = mEtLoginAccount.getText().toString().trim();
                String oldPwd = mEtOldPwd.getText().toString().trim();
                String newPwd = mEtNewPwd.getText().toString().trim();
                String confirmNewPwd = mEtNewPwdConfirm.getText().toString().trim();
                // Checks run in order: account, old password, new password, then confirmation
                // match. The first failure shows an alert and stops, and an empty confirmation
                // counts as a mismatch.
                if (TextUtils.isEmpty(accountChange)) {
                    setDialogDismissAble(dialogChangePwd, false);
                    alertMsg(R.string.login_user_account_hint);
                    return;
                }
                if (TextUtils.isEmpty(oldPwd)) {
                    setDialogDismissAble(dialogChangePwd, false);
                    alertMsg(R.string.login_user_old_pwd_hint);
                    return;
                }
                if (TextUtils.isEmpty(newPwd)) {
                    setDialogDismissAble(dialogChangePwd, false);
                    alertMsg(R.string.login_user_new_pwd_hint);
                    return;
                }
                if (!newPwd.equals(confirmNewPwd)) {
                    setDialogDismissAble(dialogChangePwd, false);
                    alertMsg(R.string.login_user_new_pwd_confirm_fail);
                    return;
                }
                // Both buttons stay disabled until changePwdSuccess or changePwdFail re-enables
                // them, so the request cannot be sent twice.
                setDialogButtonEnable(dialogChangePwd, false);
                // Request type 17 is answered through changePwdSuccess or changePwdFail, as
                // registered in registerRequestHandler.
                VPClient.sendRequest(17, new Object[]{"userCode", accountChange, "oldPwd", oldPwd, "newPwd", newPwd, "stamp", stampChangePwd, "context", LoginActivity.this});
            }
        }).setNegativeButton(com.lanrilor.sso.tcl.R.string.meeting_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restores normal dismissal so Cancel actually closes the dialog.
                setDialogDismissAble(dialog, true);
            }
        }).show();

    }

    //修改密码成功
    public void changePwdSuccess(HashMap<String, Object> result) {
        hideMask();
        // Success needs a non-null, non-empty result whose "Success" value is true. The toast text
        // comes from "successMsg" on success and "errMsg" otherwise.
        boolean success = result != null && result.size() > 0 && (boolean) result.get("Success");
        String msg = String.valueOf(result.get(success ? "successMsg" : "errMsg"));
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        setDialogButtonEnable(dialogChangePwd, true);
        // On success the dialog is made dismissable and cancelled; on a reported failure it stays
        // open for another try.
        if (success && dialogChangePwd != null) {
            setDialogDismissAble(dialogChangePwd, true);
            dialogChangePwd.cancel();//取消修改密码
        }
    }

    public void changePwdFail(RequestErrorEvent e) {//修改密码失败-----
        // A transport failure leaves the dialog dismissable with its buttons on, so the user can
        // retry or close it.
        setDialogDismissAble(dialogChangePwd, true);
        setDialogButtonEnable(dialogChangePwd, true);
        hideMask();
        // Message priority: a no-connection error always shows the network message. A null event
        // or a blank message falls back to the generic change-password failure text.
        if (e != null && e.exception instanceof NoConnectionError) {
            e.errMsg = getString(com.lanrilor.sso.tcl.R.string.request_nonetwork);
        }
        //当没有失败的具体信息显示失败的基本信息
        if (e == null) {
            e = new RequestErrorEvent();
            e.errMsg = getString(com.lanrilor.sso.tcl.R.string.change_pwd_fail);
        }
        if (e.errMsg == null || e.errMsg.trim().length() == 0) {
            e.errMsg = getString(com.lanrilor.sso.tcl.R.string.change_pwd_fail);
        }
        Toast.makeText(this, e.errMsg, Toast.LENGTH_SHORT).show();
    }

    //弹出提示信息
    void alertMsg(int recource) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(R.drawable.ic_launcher_smom);
        alertDialog.setTitle(com.lanrilor.sso.tcl.R.string.change_pwd);
        alertDialog.setMessage(recource);
        alertDialog.setPositiveButton(com.lanrilor.sso.tcl.R.string.meeting_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK on a validation alert makes the change-password dialog dismissable
                // again, using the dialog saved in dialogChangePwd.
                setDialogDismissAble(dialogChangePwd, true);
            }
        });
        alertDialog.show();
    }

    void setDialogButtonEnable(DialogInterface dialog, boolean enabled) {
        // Does nothing when no change-password dialog has been confirmed yet.
        if (dialog != null) {
            AlertDialog alertDialogChangePwd = (AlertDialog) dialog;
            alertDialogChangePwd.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enabled);
            alertDialogChangePwd.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(enabled);
        }
    }

    //调用网络请求，login服务
    private void login() {
        // A new stamp replaces the old one, so replies to earlier attempts are ignored by
        // loginSuccess. The stamp is "LoginActivity" plus a number from 0 to 99 plus the current
        // milliseconds.
        stamp = "LoginActivity" + (int) (Math.random() * 100) + System.currentTimeMillis();
        VPClient.sendRequest(1, new Object[]{"userCode", account, "pwd", pwd, "stamp", stamp, "context", this});
    }
    private void loginFace() {
        stamp = "LoginActivity" + (int) (Math.random() * 100) + System.currentTimeMillis();
        // Same request type and stamp scheme as password login, but sends the captured face image
        // instead of a password.
        VPClient.sendRequest(1, new Object[]{"userCode", account, "face", face, "stamp", stamp, "context", this});
    }

    private boolean checkData(boolean isFaceLogin) {
        // The account is required; an empty password is not rejected here and is sent as read.
        if (etAccount != null) {
            account = etAccount.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, getString(com.dorlaria.R.string.input_account), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // 人脸登录不读取密码
        if (etPwd != null && !isFaceLogin) {
            pwd = etPwd.getText().toString().trim();
        }
        // Both the request server URL and the config URL must be set through the URL dialog before
        // any login is sent.
        String urlServices = VPClient.getInstance().getRequestServerUrl();
        if (TextUtils.isEmpty(urlServices)) {
            Toast.makeText(this, getString(com.dorlaria.R.string.requestUrl), Toast.LENGTH_SHORT).show();
            return false;
        }
        String urlConfig = VPClient.getInstance().getConfigUrl();
        if (TextUtils.isEmpty(urlConfig)) {
            Toast.makeText(this, getString(com.dorlaria.R.string.configUrl), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //登陆成功的后续操作
    public void loginSuccess(HashMap<String, Object> result) {
        String resultstamp = (String) result.get("stamp");
        // Replies carrying another stamp, from an older attempt, are dropped without hiding the
        // mask.
        if (!stamp.equalsIgnoreCase(resultstamp)) {//对于不相同的返回不做任何处理
            return;
        }
        hideMask();
        // The login manager decides whether the result counts as success and updates the current
        // user.
        boolean loginSuccess = VPClient.getInstance().getLoginManager().loginSuccess(result);

        if (loginSuccess) {
            // Any exception while storing context or the password is printed and skipped, so
            // RESULT_OK and navigation still happen. A failure in InitContentProvider also skips
            // saving the password.
            try {
                SMOMLoginManager.IsAutoRelogin = false; //手动点击登录成功
                InitContentProvider(result);
                SharedPreferencesUtils.setString("userPwd", EncryptUtils.getInstance().encrypt(pwd));
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(Activity.RESULT_OK);
            long orgId = VPClient.getInstance().getCurrentUser().orgId;//选择工厂
            // Only a positive organization id goes straight to the main screen. Otherwise the
            // activity stays, and organization selection goes through afterQueryUserOrg and
            // afterChangeUserOrg.
            if (orgId > 0 && orgId != Long.MIN_VALUE) {//存在这个工厂 无异常，进入主界面
                toMainActivity();
            }
            closeCamera();
        } else {
            // Shows the server's errMsg when present, else the generic login failure text.
            if (result != null && result.size() > 0) {
                Object errMsgValue = result.get("errMsg");
                String errMsg = errMsgValue == null ? "" : String.valueOf(errMsgValue);
                if (!TextUtils.isEmpty(errMsg)) {
                    Toast.makeText(LoginActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                } else {//errMsg为空
                    Toast.makeText(this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                }
            } else {//没有出错信息
                Toast.makeText(this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
            }
            // Retries apply only while face login is showing; the counter is checked before it is
            // incremented, so the fourth failure closes the camera.
            if(face_layout!=null&&face_layout.getVisibility()==View.VISIBLE) {
                if(faceTryCounts<3) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("CameraActivity", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " - " + "开始拍照");
                            takeFacePicture();
                        }
                    }, 1000);
                }else {
                    face_layout.setVisibility(View.GONE);
                    closeCamera();
                }
                faceTryCounts++;
            }
        }
    }

    public void loginFail(RequestErrorEvent e) {
        // Handles transport failures for request type 1. Unlike loginSuccess it checks no stamp,
        // so any failing login request hides the mask and may schedule a face retry.
        hideMask();
        // Same message fallback as changePwdFail but with the login failure text.
        if (e != null && e.exception instanceof NoConnectionError) {
            e.errMsg = getString(com.lanrilor.sso.tcl.R.string.request_nonetwork);
        }
        if (e == null) {
            e = new RequestErrorEvent();
            e.errMsg = getString(R.string.login_fail);
        }
        if (e.errMsg == null || e.errMsg.trim().length() == 0) {
            e.errMsg = getString(R.string.login_fail);
        }
        Toast.makeText(this, e.errMsg, Toast.LENGTH_SHORT).show();
        // Same retry rule as the failed branch of loginSuccess: retry after 1000 ms while the
        // counter is below 3, otherwise hide the preview and release the camera.
        if(face_layout!=null&&face_layout.getVisibility()==View.VISIBLE) {
            if(faceTryCounts<3) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("CameraActivity", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " - " + "开始拍照");
                        takeFacePicture();
                    }
                }, 1000);
            }else {
                face_layout.setVisibility(View.GONE);
                closeCamera();
            }
            faceTryCounts++;
        }
    }

    public void afterQueryUserOrg(HashMap<String, Object> result) {
        hideMask();
        // The login manager handles the organization query result and is given this activity as
        // context.
        VPClient.getInstance().getLoginManager().afterQueryUserOrg(result, this);
    }

    public void afterChangeUserOrg(HashMap<String, Object> result) {
        long orgId = VPClient.getInstance().getLoginManager().afterChangeUserOrg(result, this);
        // A positive id is stored as groupId in the platform context before moving on, replacing
        // the value written at login.
        if (orgId > 0 && orgId != Long.MIN_VALUE) {
            //插入组织id
            insertPlatformContext("groupId", String.valueOf(orgId));
            toMainActivity();
        }
    }

    /**
     * 保存上下文，list，放在内容提供者
     */
    private void InitContentProvider(HashMap<String, Object> result) {
        // Nothing is stored when the result has no user, and the ticket is then not set either.
        MpUsers user = (MpUsers) result.get("user");
        if (user == null) {
            return;
        }
        insertPlatformContext("loginName", user.userName);
        insertPlatformContext("userId", String.valueOf(user.userId));
        insertPlatformContext("groupId", String.valueOf(user.orgId));
        // A missing "Ticket" entry throws here, and the catch in loginSuccess then skips the
        // language insert and the password save.
        String ticket = result.get("Ticket").toString();
        VPClient.getInstance().setTicket(ticket);
        insertPlatformContext("Ticket", ticket);
        insertPlatformContext("language", SharedPreferencesUtils.getString("USER_LANGUAGE", "zh-CN"));
    }

    private void toMainActivity() {
        // The main screen gets flags telling it the entry came from a password login and whether a
        // gesture lock must be set; finishing keeps Back from returning here.
        toActivity(MainActivity.class, 0, new Object[]{"isLoginEnter", true, "isUnlockGesture", isUnlockGesture, "pwdLogin", true});
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes any login mask before the activity goes away, since replies may still be
        // pending.
        hideMask();
        super.onDestroy();
    }

    @Override
    protected void registerRequestHandler() {
        // Maps request types to handler methods: type 1 is login, 6 and 7 are organization query
        // and change, and 17 is change password. The strings must match the public method names
        // below.
        requestCompleteListener.put(1, "loginSuccess");
        requestErrorListener.put(1, "loginFail");
        requestCompleteListener.put(6, "afterQueryUserOrg");
        requestCompleteListener.put(7, "afterChangeUserOrg");
        requestCompleteListener.put(17, "changePwdSuccess");
        requestErrorListener.put(17, "changePwdFail");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Focus is captured before dispatch, so the keyboard is considered only if an EditText was
        // focused when the touch began.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v != null) {
            if (v instanceof EditText) {
                //获取当前获得焦点的View
                View view = getCurrentFocus();//获得当前的EditText所在的坐标
                int[] location = new int[2];
                view.getLocationOnScreen(location);//把EditText的坐标赋值给location数组
                // Converts the raw touch point into the focused view's parent coordinates for
                // comparison with its bounds. A view at screen x 100 with left 20, touched at raw
                // x 50, gives x = -30 and counts as outside.
                float x = ev.getRawX() + view.getLeft() - location[0];
                float y = ev.getRawY() + view.getTop() - location[1];
                // Hides the keyboard only on finger lift outside the focused field. Because the
                // event was dispatched first, the touched view has already handled it.
                if (ev.getAction() == MotionEvent.ACTION_UP &&
                        (x < view.getLeft() || x >= view.getRight() ||
                                y < view.getTop() || y > view.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
        return ret;
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> mpMsgHisList) {
        // Returning false leaves push messages unhandled on this screen.
        return false;
    }

    @Override
    public void onLogoutEvent(LogoutEvent logout) {

    }

    //配置服务地址
    private void configBtnAction() {
        showConfigDialog(null);
    }

    /**
     * Returns false below Gingerbread and otherwise reports whether any camera faces the given
     * way, reusing one CameraInfo for every index.
     */
    private static boolean checkCameraFacing(final int facing) {
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        final int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasBackFacingCamera() {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static boolean hasFrontFacingCamera() {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    void setDialogDismissAble(DialogInterface alertDialog, boolean b) {
        try {
            // use reflection to turn off the Dialog auto dismiss when
            // onlick
            Field field = alertDialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // set mShowing value, to false, so dialog can be close.
            field.set(alertDialog, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showConfigDialog(String QRCodeResult) {
        // Only a scan result starting with "{" is parsed as JSON. A null argument, from the
        // settings button, opens the dialog with saved values.
        boolean isQRResult = (QRCodeResult != null && QRCodeResult.startsWith("{")); //是否是二维码扫描返回结果，是的话就把json解析
        String configUrl = "", requestUrl = "", printerName = "", authorization = "";
        if (isQRResult) {//二维码扫描返回结果。
            JSONObject jsonSmom = null;
            // All four keys are required; if parsing or any key fails, the error is toasted and no
            // dialog is shown.
            try {
                jsonSmom = new JSONObject(QRCodeResult);
                configUrl = jsonSmom.getString("configUrl");
                requestUrl = jsonSmom.getString("requestUrl");
                printerName = jsonSmom.getString("printerName");
                authorization = jsonSmom.getString("authorization");
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_url_setting, null);
        final EditText mEtConfigUrl = (EditText) dialogView.findViewById(R.id.et_configUrl);
        final EditText mEtRequestUrl = (EditText) dialogView.findViewById(R.id.et_requestUrl);
        final EditText mEtPrinterName = (EditText) dialogView.findViewById(R.id.et_printer_name);
        final EditText mEtAuthorization = (EditText) dialogView.findViewById(R.id.et_authorization);

        // Fields start from the saved settings; scanned values then overwrite them below.
        mEtConfigUrl.setText(VPClient.getInstance().getUserSetting("SMOM_REQUEST_CONFIG_URL"));
        mEtRequestUrl.setText(VPClient.getInstance().getUserSetting("SMOM_REQUEST_SERVER_URL"));
        mEtPrinterName.setText(VPClient.getInstance().getUserSetting("SMOM_USER_PRINTER_NAME"));
        mEtAuthorization.setText(VPClient.getInstance().getUserSetting("SMOM_REQUEST_AUTHORIZATION"));

        final View.OnKeyListener mQRJsonResultListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    //回车键事件, 判断当前输入框文本里面是否包含Json字符串，如果是则自动分配数据到各输入框
                    EditText source = (EditText) v;
                    // Takes the text from the first "{" to the last "}", so JSON pasted with
                    // surrounding characters, such as a scanner prefix, still parses.
                    int startIndex = source.getText().toString().indexOf("{");
                    int endIndex = source.getText().toString().lastIndexOf("}") + 1;
                    if ((startIndex >= 0) && (endIndex > startIndex)) {
                        try {
                            JSONObject jsonSmom;
                            String strJSON = source.getText().toString().substring(startIndex, endIndex);
                            jsonSmom = new JSONObject(strJSON);
                            // Each value has whitespace, tabs and line breaks removed before it
                            // fills its field.
                            mEtConfigUrl.setText(jsonSmom.getString("configUrl").replaceAll("\\s*|\t|\r|\n", ""));
                            mEtRequestUrl.setText(jsonSmom.getString("requestUrl").replaceAll("\\s*|\t|\r|\n", ""));
                            mEtPrinterName.setText(jsonSmom.getString("printerName").replaceAll("\\s*|\t|\r|\n", ""));
                            mEtAuthorization.setText((jsonSmom.getString("authorization").replaceAll("\\s*|\t|\r|\n", "")));
                        } catch (Exception e) {
                            // Any parse failure clears all four fields rather than leaving a
                            // partial mix.
                            mEtConfigUrl.setText("");
                            mEtRequestUrl.setText("");
                            mEtPrinterName.setText("");
                            mEtAuthorization.setText("");
                            Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Enter is always consumed in these fields, even when the text holds no JSON.
                    return true;
                }
                return false;
            }
        };

        // The authorization field gets no Enter handler, so JSON typed there is not split up.
        mEtConfigUrl.setOnKeyListener(mQRJsonResultListener);
        mEtRequestUrl.setOnKeyListener(mQRJsonResultListener);
        mEtPrinterName.setOnKeyListener(mQRJsonResultListener);

        if (isQRResult) {
            mEtConfigUrl.setText(configUrl);
            mEtRequestUrl.setText(requestUrl);
            mEtPrinterName.setText(printerName);
            mEtAuthorization.setText(authorization);
        } else if (!TextUtils.isEmpty(QRCodeResult)) {
            // 非json的扫描结果作为打印机名称
            mEtPrinterName.setText(QRCodeResult);
        }

        new AlertDialog.Builder(this).setIcon(com.lanrilor.sso.tcl.R.drawable.logo_dlg_smom).setTitle(R.string.res_01).setView(dialogView).setNeutralButton(R.string.scan_setting_qrcode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The scan button makes the dialog dismissable first, so it closes on the way to
                // the scanner.
                setDialogDismissAble(dialog, true);
                // With no camera facing either way, an alert is shown and the config dialog is
                // kept open.
                if (!hasFrontFacingCamera() && !hasBackFacingCamera()) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                    alertDialog.setIcon(R.drawable.ic_launcher_smom);
                    alertDialog.setTitle(com.dorlaria.R.string.dialog_request_setting_title);
                    alertDialog.setMessage(R.string.no_camera);
                    alertDialog.setPositiveButton(com.lanrilor.sso.tcl.R.string.meeting_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                    setDialogDismissAble(dialog, false);
                } else {
                    // The scanner's result returns through onActivityResult, which opens a new
                    // config dialog with it.
                    toActivity(ScanQrCodeActivity.class, SCAN_REQUEST_CODE);
                }
            }
        }).setPositiveButton(com.lanrilor.sso.tcl.R.string.meeting_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDialogDismissAble(dialog, true);
                String urlCfg = mEtConfigUrl.getText().toString().trim();
                String urlServices = mEtRequestUrl.getText().toString().trim();
                String printerName = mEtPrinterName.getText().toString().trim();
                String Authorization = mEtAuthorization.getText().toString().trim();
                // formatUrl removes newlines and spaces from both URLs and the printer name; the
                // authorization is only trimmed.
                urlCfg = formatUrl(urlCfg);
                urlServices = formatUrl(urlServices);
                printerName = formatUrl(printerName);
                if (!TextUtils.isEmpty(urlServices) && (urlServices.indexOf(":") < 0)) {//http:// 不能配置在这里，缺少:
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                    alertDialog.setIcon(R.drawable.ic_launcher_smom);
                    alertDialog.setTitle(com.dorlaria.R.string.dialog_request_setting_title);
                    alertDialog.setMessage(R.string.requestHint);
                    alertDialog.setPositiveButton(com.lanrilor.sso.tcl.R.string.meeting_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                    setDialogDismissAble(dialog, false);
                    return;
                }
                // Settings are saved only when both URLs are non-empty; otherwise the dialog
                // closes without saving anything.
                if ((urlCfg.length() > 0) && (urlServices.length() > 0)) {
                    // Each value is written to three places: persistent user settings, the
                    // client's live fields used by checkData and requests, and the platform
                    // context.
                    VPClient.getInstance().setUserSetting("SMOM_REQUEST_SERVER_URL", urlServices);
                    VPClient.getInstance().setUserSetting("SMOM_REQUEST_CONFIG_URL", urlCfg);
                    VPClient.getInstance().setUserSetting("SMOM_USER_PRINTER_NAME", printerName);
                    VPClient.getInstance().setUserSetting("SMOM_REQUEST_AUTHORIZATION", Authorization);
                    VPClient.getInstance().setRequestServerUrl(urlServices);
                    VPClient.getInstance().setConfigUrl(urlCfg);
                    VPClient.getInstance().setAuthorization(Authorization);
                    insertPlatformContext("printer_name", printerName);//存储到上下文管理中
                    insertPlatformContext("requestUrl", urlServices);//存储到上下文管理中
                    insertPlatformContext("configUrl", urlCfg);//存储到上下文管理中
                    insertPlatformContext("authorization", Authorization);//存储到上下文管理中
                }
            }
        }).setNegativeButton(com.lanrilor.sso.tcl.R.string.meeting_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDialogDismissAble(dialog, true);
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SCAN_REQUEST_CODE:
                // A cancelled scan returns no data and leaves the screen unchanged; otherwise the
                // "result" extra reopens the config dialog.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String scanResult = bundle.getString("result");
                        showConfigDialog(scanResult);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes every newline and space anywhere in the string, not just at the ends, while tabs are
     * kept.
     */
    private String formatUrl(String url) {
        return url.replace("\n", "").replace(" ", "");
    }
}
