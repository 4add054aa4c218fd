/*
 * Runs the login screen for the last-used account: password login with an offline fallback,
 * front-camera face login, a gesture-unlock shortcut, a language picker and a change-password
 * dialog. Requests go out through VPClient.sendRequest under numeric ids, and
 * registerRequestHandler maps each id to the methods that handle its success and error. Every
 * login request sets a fresh stamp, and loginSuccess drops responses whose stamp is not the
 * latest. For face login, openCamera opens the camera, surfaceCreated starts preview and then
 * either face detection or a timed capture, and takeFacePicture sends the Base64 image through
 * loginFace; failed attempts retry after a delay up to a fixed count. Successful logins store the
 * ticket and user ids in the platform context and usually open the main screen.
 */
package com.dorlaria.sie.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.renlero.vchatplus.smom.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.activity.ForgetPwdActivity;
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
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.PadUtil;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own surface callback, face-detection listener and click listener, so camera,
 * detection and button events all arrive at methods of this one instance.
 */
public class LoginUserActivity extends BaseActivity implements SurfaceHolder.Callback,Camera.FaceDetectionListener,View.OnClickListener {

    private EditText etUserName;
    private EditText etPwd;
    private TextView tvName;
    private TextView tvLogin;
    private TextView tvMore;
    private TextView tvQuestion;
    private TextView tvChangePwd;
    private CheckBox ckbRememberPwd;
    View bottomView;
    /**
     * stamp holds the id of the latest login request; account is the last logged-in account loaded
     * from preferences; pwd is the typed password captured by checkData.
     */
    private String stamp,account,pwd,rememberedPwd,language;
    /**
     * Request codes for the screens this one starts; onActivityResult finishes this screen when
     * either returns RESULT_OK.
     */
    private int REQUEST_CODE_LOGIN = 1;
    private int REQUEST_CODE_CHANGE_PWD = 2;
    /**
     * Read from the launching intent and passed on unchanged to the main screen by toMainActivity.
     */
    private boolean isUnlockGesture = false;
    /**
     * Stays false until onCreate has finished, so the spinner's selection listener ignores
     * callbacks that arrive earlier.
     */
    private boolean isInited=false;
    /**
     * Non-empty when the screen was opened with a "reason" extra; a successful login then only
     * finishes back to the caller instead of opening the main screen.
     */
    private String reLoginReason = "";

    private Camera mCamera;
    private SurfaceView surfaceView;
    private FrameLayout face_layout;
    private SurfaceHolder mHolder;
    private FaceView mFaceView;
    private Handler handler=new Handler();
    /**
     * Base64 JPEG of the newest face capture, sent by loginFace; cleared before each capture.
     */
    private String face;
    private ImageView imgAvatar;
    private TextView tvLoginFace;
    /**
     * Counts failed face logins since the face button was pressed; loginSuccess and loginFail
     * share it for the retry limit.
     */
    private int faceTryCounts=0;
    /**
     * The change-password dialog, captured on its confirm click so the response handlers can
     * re-enable its buttons and close it.
     */
    private DialogInterface dialogChangePwd=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The size-forced flag wins over the pad check, so only pads without that flag get the
        // landscape layout.
        if (PadUtil.IsForceScreenBySize) {
            setContentView(R.layout.activity_login_user);
        }else if(PadUtil.isPad) {
            setContentView(R.layout.activity_login_user_land);
        }else {
            setContentView(R.layout.activity_login_user);
        }
        // Order matters: initUI binds the views and loads account before initNewUi shows it and
        // initRememberPwd fills the password field.
        initIntent();
        initUI();
        initAccountInfo();
        initNewUi();
        initRememberPwd();
        initGestureLogin();
        reLoginReason = getIntent().getStringExtra("reason");
        if (!TextUtils.isEmpty(reLoginReason)) {
            Toast.makeText(this, reLoginReason, Toast.LENGTH_SHORT).show();
        }
        // Language setup runs last, after which isInited lets spinner changes take effect.
        initLanguage();
        isInited=true;
    }

    private void initLanguage(){
        // USER_LANGUAGE is first overwritten with the saved language code and then read back, so
        // oldLanguageCode is that saved code, not an older preference value.
        SharedPreferencesUtils.setString("USER_LANGUAGE", LanguageSettins.getLanguageCode(this));
        final String oldLanguageCode = SharedPreferencesUtils.getString("USER_LANGUAGE", "zh-CN");
        final Spinner s = (Spinner) findViewById(R.id.spinnerLanguage);
        CharSequence[] languaageItems = getResources().getTextArray(R.array.language);
        final LanguageSpinnerAdapter adapter=new LanguageSpinnerAdapter(this, android.R.layout.simple_spinner_item, languaageItems,-1, Color.BLACK);

        s.setAdapter(adapter);
        // Preselects the item whose label ends with the code in parentheses; for code zh-CN an
        // item ending in "(zh-CN)" matches. With no match the spinner stays on its first item.
        for (int iCnt=0;iCnt<adapter.getCount();iCnt++) {
            if (adapter.getItem(iCnt).toString().endsWith("("+oldLanguageCode+")")) {
                s.setSelection(iCnt);
                break;
            }
        }
        s.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Marks the popup as open when the finger lifts; returning false keeps the
                // spinner's own touch handling so the popup still opens.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    adapter.setPopupShowing(true);
                }
                return false;
            }
        });
        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.setPopupShowing(false);
                // Skips selections delivered before onCreate finished.
                if(!isInited){
                    return;
                }
                String newLanguageCode=LoginControl.getLanguageCode(parent.getItemAtPosition(position).toString());
                // Picking the current language does nothing; a different one is saved in both
                // stores and applied to the configuration, and the activity is finished and
                // restarted with its own intent so the layout reloads in the new language.
                if (!TextUtils.equals(newLanguageCode, oldLanguageCode)){
                    SharedPreferencesUtils.setString("USER_LANGUAGE", newLanguageCode);
                    LanguageSettins.saveLanguageCode(LoginUserActivity.this, newLanguageCode);
                    LoginControl.updateConfiguration(LoginUserActivity.this, newLanguageCode);
                    Intent nIntent = getIntent();
                    finish();
                    startActivity(nIntent);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initGestureLogin() {
        TextView tvGesLogin = (TextView) findViewById(R.id.tv_gesture_login);
        // The gesture link stays visible only when enableGestureBtn confirms a usable gesture
        // setup.
        if (!enableGestureBtn())
            tvGesLogin.setVisibility(View.GONE);
        tvGesLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(GestureUnlockActivity2.class, 33);
            }
        });
    }

    /**
     * Returns true only when a long token exists, a last user id other than empty or "0" is
     * stored, and the current user has gesture unlock on with a non-empty decrypted gesture
     * password; an exception while loading the user also gives false.
     */
    private boolean enableGestureBtn() {
        String token = VPClient.getInstance().getLongToken();
        if (TextUtils.isEmpty(token)) return false;
        String id = SharedPreferencesUtils.getString("LAST_USER_ID", "0");
        if (id == null || id.equals("") || id.equals("0"))
            return false;
        MpUsers user = null;
        try {
            user = VPClient.getInstance().getCurrentUser();
        } catch (Exception e) {
            LogUtils.error(e);
            return false;
        }
        if (user == null) {
            return false;
        }
        return user.enableGesture && !TextUtils.isEmpty(user.getDecryptGesturePwd());
    }

    private void initRememberPwd() {
        // The listener is attached before the stored state is applied, so setChecked below writes
        // the same flag back through LockUtil.
        ckbRememberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockUtil.setEnableRememberPwd(isChecked);
            }
        });
        MpUsers curUser = VPClient.getInstance().getCurrentUser();

        // With no current user the box stays unchecked and the password field stays empty.
        if(curUser==null) {
            return;
        }

        boolean enableRemember = LockUtil.getEnableRememberPwd();
        if (!enableRemember) {
            return;
        }
        ckbRememberPwd.setChecked(enableRemember);
        // If reading or decrypting throws, rememberedPwd falls back to empty and the password
        // field is left untouched.
        try {
            rememberedPwd = SharedPreferencesUtils.getString("userPwd", "");
            rememberedPwd = EncryptUtils.getInstance().decrypt(rememberedPwd);
            if (etPwd != null && enableRemember) {
                etPwd.setText(rememberedPwd);
            }
        } catch (Exception e) {
            rememberedPwd = "";
            e.printStackTrace();
        }

    }

    public void initNewUi() {
        etUserName = (EditText) findViewById(R.id.et_login_account);
        if (etUserName != null) {
            // The account is display-only here; switching accounts goes through the "more" link to
            // LoginActivity.
            etUserName.setEnabled(false);
            etUserName.setText(account);
        }
        computeBottomView();
    }

    private void computeBottomView(){
        // Sets the bottom spacer's height to 24% of the screen height in the view's existing
        // layout params; for a 1920-pixel screen, 1920 × 0.24 = 460.8, truncated to 460.
        bottomView = findViewById(com.lanrilor.sso.tcl.R.id.view_bottom);
        if(bottomView!=null) {
            int height = getResources().getDisplayMetrics().heightPixels;
            ViewGroup.LayoutParams newParams = bottomView.getLayoutParams();
            newParams.height = (int) (height * 0.24);
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        // Defaults to false when the extra is absent.
        this.isUnlockGesture = intent.getBooleanExtra("isUnlockGesture", false);
    }

    private void initUI() {
        ckbRememberPwd = (CheckBox) findViewById(R.id.ckb_remember);
        imgAvatar=(ImageView)findViewById(R.id.img_login_user_avatar);
        etPwd = (EditText) findViewById(R.id.et_login_pwd);
        tvName = (TextView) findViewById(R.id.text_login_user_name);
        tvLogin = (TextView) findViewById(R.id.btn_login_user_login);
        tvLoginFace=(TextView) findViewById(R.id.btn_login_user_login_face);
        tvMore = (TextView) findViewById(R.id.text_login_user_more);
        tvQuestion = (TextView) findViewById(R.id.text_login_user_question);
        tvChangePwd=(TextView) findViewById(R.id.tv_change_pwd);
        tvLogin.setOnClickListener(this);
        // The face button, the bottom spacer and the camera frame exist only in some layouts, so
        // each is null-checked before use.
        if(tvLoginFace!=null) {
            tvLoginFace.setOnClickListener(this);
        }
        tvQuestion.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        tvChangePwd.setOnClickListener(this);

        //取上次登录账号以及语言
        account = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
        language =SharedPreferencesUtils.getString("USER_LANGUAGE", "zh-CN");
        if(tvName!=null) {
            tvName.setText(account);
        }
        // Reset here; initRememberPwd may fill it later.
        rememberedPwd = "";
        tvQuestion.setVisibility(View.GONE);
        tvChangePwd.setVisibility(View.GONE);

        // Registering this activity as the surface callback means surfaceCreated, not openCamera,
        // configures the camera and starts the preview once the surface exists.
        face_layout = (FrameLayout) findViewById(R.id.face_layout);
        if(face_layout!=null) {
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            mFaceView = (FaceView) findViewById(R.id.faceView);
            mHolder = surfaceView.getHolder();
            mHolder.addCallback(this);
        }
    }

    @Override
    public void onClick(View v) {
        String language = VPClient.getInstance().getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        switch (v.getId()) {
            case R.id.btn_login_user_login:
                // Password login reads the typed password in checkData and shows the progress mask
                // before sending; face login skips the password, resets the retry count and only
                // opens the camera.
                if (checkData(false)) {
                    showMask(null, getString(R.string.dialog_logining));
                    login();
                }
                break;
            case R.id.btn_login_user_login_face:
                if (checkData(true)){
                    faceTryCounts=0;
                    openCamera();
                }
                break;
            case R.id.text_login_user_more:
                onMoreClick();
                break;
            case R.id.text_login_user_question:
                // Passes the account so the password-reset screen can prefill it.
                toActivity(ForgetPwdActivity.class, REQUEST_CODE_CHANGE_PWD,"account", account);
                break;
            case R.id.tv_change_pwd:
                showChangePwdDialog();
                break;
        }
    }

    public void openCamera() {
        // Scans camera ids in order and keeps the first front-facing one; -1 means none was found,
        // and a toast is shown instead of opening anything.
        int mCameraCount = Camera.getNumberOfCameras();
        int mCameraId = -1;
        for (int i = 0; i < mCameraCount; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCameraId = i;
                break;
            }
        }

        if (mCameraId >= 0) {
            mCamera = Camera.open(mCameraId);
            // mCamera is set before the frame is shown, so it is ready when surfaceCreated runs.
            face_layout.setVisibility(View.VISIBLE);
            mCamera.setDisplayOrientation(90);
            mCamera.setFaceDetectionListener(this);
            Log.d("CameraActivity",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())+" - 打开摄像头");
        } else {
            Toast.makeText(this, "未找到前置摄像头，不支持此功能", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Returns early when the surface exists with no open camera; setup happens only for a
        // surface created after openCamera.
        if (mCamera == null) return;
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            // Requests up to five detected faces through a raw parameter key.
            parameters.set("max-num-detected-faces", "5");

            parameters.setPictureFormat(ImageFormat.JPEG);

            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            // Uses the last entry of the supported picture sizes; which size that is depends on
            // the order of the device's list.
            Camera.Size picSize = pictureSizes.get(pictureSizes.size() - 1);
            Log.d("CameraActivity", picSize.width + " " + picSize.height);
            parameters.setPictureSize(picSize.width, picSize.height);
            // Continuous-video focus is set only when the camera lists it as supported.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            //此处设置相机的旋转方向
            mCamera.setParameters(parameters);

            // setPreviewDisplay is the step that can throw IOException; on failure the stack trace
            // is printed and no preview or capture starts.
            mCamera.setPreviewDisplay(holder);

            mCamera.setDisplayOrientation(0);

            surfaceView.setRotation(0);
            mCamera.startPreview();
            parameters.getMaxNumDetectedFaces();
            // Hardware face detection is used only when the camera reports two or more detectable
            // faces; a camera reporting 0 or 1 instead takes a picture after a fixed 1000 ms
            // delay.
            if (parameters.getMaxNumDetectedFaces()>1) {
                mCamera.startFaceDetection();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("CameraActivity",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())+" - 开始拍照");
                        takeFacePicture();
                    }
                }, 1000);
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
        // Releases the camera whenever the preview surface goes away, so the device is not left
        // open behind a hidden or destroyed frame.
        closeCamera();
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        // Updates the overlay on every callback, including empty ones; an empty array leaves
        // detection running until a face appears.
        Toast.makeText(this, "faces.length:"+faces.length, Toast.LENGTH_SHORT).show();
        mFaceView.setFaces(faces);
        if (faces.length == 0) {
            return;
        }
        // Detaching the listener and stopping detection before capturing means one detection leads
        // to a single picture.
        camera.setFaceDetectionListener(null);
        camera.stopFaceDetection();
        takeFacePicture();
    }

    /**
     * 拍照
     */
    public void takeFacePicture() {
        // Does nothing once closeCamera has cleared the camera, which also covers delayed retries
        // that fire after the frame was closed.
        if (mCamera == null) {
            return;
        }
        // Cleared before each capture so face only ever holds the newest image.
        face="";
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                showMask(null, getString(R.string.dialog_logining));

                // The JPEG bytes are decoded and re-encoded at quality 100, then Base64-encoded
                // with the DEFAULT flag, which wraps lines, before loginFace sends them.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bs = baos.toByteArray();
                face=Base64.encodeToString(bs, Base64.DEFAULT);
                Log.d("CameraActivity",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())+" - 开始登录");
                loginFace();

                // Preview stops after takePicture, so it is restarted to keep the frame live while
                // the login request and any retry run.
                mCamera.startPreview();
            }
        });
    }

    /**
     * 关闭camera
     */
    private void closeCamera() {
        // Detection and preview are stopped before release, and the field is nulled so later
        // closeCamera, surfaceCreated and takeFacePicture calls become no-ops.
        if (mCamera != null) {
            mCamera.stopFaceDetection();
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }


    @Override
    public void onBackPressed() {
        // While the camera frame is shown, Back only hides it and releases the camera; the next
        // Back leaves the screen.
        if(face_layout!=null&&face_layout.getVisibility()==View.VISIBLE) {
            face_layout.setVisibility(View.GONE);
            closeCamera();
        }else {
            super.onBackPressed();
        }
    }

    private void showChangePwdDialog(){
        final View anotherView = LayoutInflater.from(this).inflate(R.layout.activity_change_pwd_smom, null);
        final EditText mEtLoginAccount = (EditText) anotherView.findViewById(R.id.et_login_account);
        final EditText mEtOldPwd = (EditText) anotherView.findViewById(com.lanrilor.sso.tcl.R.id.et_old_pwd);
        final EditText mEtNewPwd = (EditText) anotherView.findViewById(com.lanrilor.sso.tcl.R.id.et_new_pwd);
        final EditText mEtNewPwd_2 = (EditText)anotherView.findViewById(R.id.et_new_pwd_2);
        mEtLoginAccount.setText(account);
        mEtOldPwd.setText("");
        mEtNewPwd.setText("");
        // The stamp is "ChangePwd", a random number from 0 to 99 and the current millisecond time,
        // e.g. "ChangePwd42" followed by the time.
        final String reqStampChangePwd = "ChangePwd"+(int)(Math.random()*100.0)+System.currentTimeMillis();
        AlertDialog.Builder builder=new AlertDialog.Builder(this)
                .setIcon(com.lanrilor.sso.tcl.R.drawable.logo_dlg_smom)//图标
                .setTitle(com.lanrilor.sso.tcl.R.string.change_pwd) //标题
                .setView(anotherView)
                .setPositiveButton(com.lanrilor.sso.tcl.R.string.meeting_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogChangePwd=dialog;
                        // Marking the dialog as not showing cancels the automatic dismiss that
                        // follows a button click, so the dialog stays open while input is checked
                        // and the request runs.
                        setDialogDismissAble(dialog,false);
                        String userCode = mEtLoginAccount.getText().toString().trim();
                        String oldPwd = mEtOldPwd.getText().toString().trim();
                        String newPwd = mEtNewPwd.getText().toString().trim();
                        String newPwdConfirm = mEtNewPwd_2.getText().toString().trim();

                        // Checks run in the order account, old password, new password,
                        // confirmation; the first failure shows an alert and returns with the
                        // dialog still open.
                        if (TextUtils.isEmpty(userCode)) {
                            setDialogDismissAble(dialog,false);
                            alertMsg(R.string.login_user_account_hint);
                            return;
                        }
                        if (TextUtils.isEmpty(oldPwd)) {
                            setDialogDismissAble(dialog,false);
                            alertMsg(R.string.login_user_old_pwd_hint);
                            return;
                        }
                        if (TextUtils.isEmpty(newPwd)) {
                            setDialogDismissAble(dialog,false);
                            alertMsg(R.string.login_user_new_pwd_hint);
                            return;
                        }
                        if (!newPwd.equals(newPwdConfirm)) {
                            setDialogDismissAble(dialog,false);
                            alertMsg(R.string.login_user_new_pwd_confirm_fail);
                            return;
                        }
                        // Both buttons stay disabled until changePwdSuccess or changePwdFail
                        // re-enables them, which blocks duplicate submissions.
                        setDialogButtonEnable(dialog, false);
                        VPClient.sendRequest(17,
                                "userCode", userCode,
                                "oldPwd", oldPwd,
                                "newPwd", newPwd,
                                "stamp", reqStampChangePwd,
                                "context", LoginUserActivity.this);
                    }
                })
                .setNegativeButton(com.lanrilor.sso.tcl.R.string.meeting_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restores the flag so this click closes the dialog.
                        setDialogDismissAble(dialog,true);
                    }
                });
        builder.show();
    }
    
    public void changePwdSuccess(HashMap<String, Object> bundle){
        hideMask();
        boolean isSuccess=false;
        // A null or empty bundle counts as failure; otherwise the Success entry chooses between
        // successMsg and errMsg for the toast.
        if(bundle!=null&&bundle.size()>0) {
            isSuccess=(boolean)bundle.get("Success");
        }
        Toast.makeText(this, isSuccess ? String.valueOf(bundle.get("successMsg")) : String.valueOf(bundle.get("errMsg")), Toast.LENGTH_SHORT).show();
        setDialogButtonEnable(dialogChangePwd, true);
        // Only on success is the dialog made dismissable and cancelled; on a rejected change it
        // stays open with its buttons enabled for another try.
        if (isSuccess && dialogChangePwd!=null) {
            setDialogDismissAble(dialogChangePwd,true);
            dialogChangePwd.cancel();
        }
    }
    
    public void changePwdFail(RequestErrorEvent error){
        // A request error makes the dialog dismissable again, so it closes on its next button
        // click.
        setDialogDismissAble(dialogChangePwd,true);
        setDialogButtonEnable(dialogChangePwd, true);
        hideMask();
        
        // A Volley no-connection error is shown as the no-network message; a null error or a blank
        // message falls back to the generic change-password failure text.
        if (error != null && error.exception instanceof NoConnectionError)
            error.errMsg = getString(com.lanrilor.sso.tcl.R.string.request_nonetwork);
        if(error==null){
            error=new RequestErrorEvent();
            error.errMsg=getString(com.lanrilor.sso.tcl.R.string.change_pwd_fail);
        }
        if (error.errMsg == null || error.errMsg.trim().length() == 0) {
            error.errMsg = getString(com.lanrilor.sso.tcl.R.string.change_pwd_fail);
        }
        Toast.makeText(this, error.errMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a validation error above the change-password dialog; its OK button only restores the
     * dialog's dismiss flag.
     */
    void alertMsg(int strID) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(R.drawable.ic_launcher_smom);
        alertDialog.setTitle(com.lanrilor.sso.tcl.R.string.change_pwd);
        alertDialog.setMessage(strID);
        alertDialog.setPositiveButton(com.lanrilor.sso.tcl.R.string.meeting_confirm, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                setDialogDismissAble(dialogChangePwd,true);
            }
        });
        alertDialog.show();
    }

    /**
     * Writes the private mShowing field declared on the superclass of the dialog's runtime class,
     * which for an android.app.AlertDialog is Dialog. False makes the dismiss after a button click
     * do nothing, so the dialog stays open; true lets it close. Any error, including one from a
     * null dialog, is only printed and leaves the field unchanged.
     */
    void setDialogDismissAble(DialogInterface dialog,boolean isDismissAble){
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing" );
            field.setAccessible( true );
            // 通过mShowing标志控制点击按钮后对话框是否关闭
            field.set(dialog, isDismissAble );

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setDialogButtonEnable(DialogInterface dialog,boolean isEnable){
        // Skips a null dialog; otherwise the dialog must be an AlertDialog already shown, since
        // its buttons are looked up by role.
        if(dialog!=null) {
            AlertDialog ad = (AlertDialog) dialog;
            Button btnYes = ad.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNo = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnYes.setEnabled(isEnable);
            btnNo.setEnabled(isEnable);
        }
    }

    protected void onMoreClick() {
        // Opens the full login screen with cancel allowed and gesture unlock off; a RESULT_OK
        // return finishes this screen.
        toActivity(LoginActivity.class, REQUEST_CODE_LOGIN,"isHasCancel",true,"isUnlockGesture",false);
    }

    /***
     * 检查登录数据是否有效
     */
    private boolean checkData(boolean isFaceLogin) {
        // The password is read only for password login; face login leaves pwd as it was.
        if (!isFaceLogin&&etPwd!=null) {
            pwd = etPwd.getText().toString().trim();
        }
        // Both the request server URL and the config URL must be set; the request URL is checked
        // first, and each missing one has its own toast.
        if (TextUtils.isEmpty(VPClient.getInstance().getRequestServerUrl())) {
            Toast.makeText(LoginUserActivity.this, getString(com.dorlaria.R.string.requestUrl), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(VPClient.getInstance().getConfigUrl())) {
            Toast.makeText(this, getString(com.dorlaria.R.string.configUrl), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 离线登录
     */
    private void loginOffline() {
        String localPwd = "";
        try {
            localPwd = SharedPreferencesUtils.getString("userPwd", "");
            localPwd = EncryptUtils.getInstance().decrypt(localPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String localAccount = "";
        try {
            localAccount = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Offline login succeeds only when the shown account equals the stored last account and
        // the typed password equals the decrypted stored one; the offline flag is set once
        // navigation has started.
        if (account.equals(localAccount) && pwd != null && pwd.equals(localPwd)) {
            toMainActivity();
            NetworkUtils.IsOffLineLogined = true;
        } else {
            hideMask();
            Toast.makeText(this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 登录
     */
    private void login() {
        // The offline flag is cleared first; with no network, loginOffline checks the stored
        // credentials and no request is sent.
        NetworkUtils.IsOffLineLogined = false;
        if (!NetworkUtils.checkNet(this)) {
            loginOffline();
            return;
        }
        // A new stamp per attempt, e.g. "LoginActivity17" plus the millisecond time; loginSuccess
        // ignores any response carrying an older stamp.
        stamp = "LoginActivity" + ((int) (Math.random() * 100.0)) + System.currentTimeMillis();
        VPClient.sendRequest(1,
                "userCode", account,
                "pwd", pwd,
                "stamp", stamp,
                "context", this);
    }

    /**
     * Uses the same request id as password login, with the face image in place of a password, and
     * replaces stamp so only this capture's response is accepted.
     */
    private void loginFace() {
        stamp = "LoginActivity" + ((int) (Math.random() * 100.0)) + System.currentTimeMillis();
        VPClient.sendRequest(1,
                "userCode", account,
                "face", face,
                "stamp", stamp,
                "context", this);
    }

    public void loginSuccess(HashMap<String, Object> bundle) {
        String receivestamp = (String) bundle.get("stamp");
        // Drops, by case-insensitive comparison, any response whose stamp differs from the latest
        // request, such as a late answer to an earlier face capture.
        if (!stamp.equalsIgnoreCase(receivestamp)) {
            return;
        }
        hideMask();
        boolean bsuccess = VPClient.getInstance().getLoginManager().loginSuccess(bundle);
        if (bsuccess) {
            try {
                // 将密码加密缓存起来
                SMOMLoginManager.IsAutoRelogin = false;
                // Caches the encrypted password, which loginOffline and initRememberPwd later
                // decrypt.
                SharedPreferencesUtils.setString("userPwd", EncryptUtils.getInstance().encrypt(pwd));
            } catch (Exception e) {
                e.printStackTrace();
            }
            InitContentProvider(bundle);
            // A re-login only finishes back to the caller; a first login opens the main screen
            // only when the user's orgId is positive and not Long.MIN_VALUE, otherwise this screen
            // stays open.
            if (!TextUtils.isEmpty(reLoginReason)) {
                finish();
            } else {
                long groupId = VPClient.getInstance().getCurrentUser().orgId;
                if (groupId > 0 && groupId != Long.MIN_VALUE) {
                    toMainActivity();
                }
            }
            // Releases the camera after a successful face or password login.
            closeCamera();
        } else {
            if (bundle != null && bundle.size() > 0) {
                String errMsg = String.valueOf(bundle.get("errMsg"));
                if (!TextUtils.isEmpty(errMsg)) {
                    Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
            }
            // While the face frame is shown, each failure retries after 1000 ms as long as the
            // count is below 3. Starting from 0, failures at counts 0, 1 and 2 retry and the
            // fourth hides the frame and closes the camera, so at most four captures are sent per
            // button press.
            if(face_layout!=null&&face_layout.getVisibility()==View.VISIBLE) {
                if (faceTryCounts<3) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("CameraActivity",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())+" - 开始拍照");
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

    public void loginFail(RequestErrorEvent error) {
        if (error != null && error.exception instanceof NoConnectionError)
            error.errMsg = getString(com.lanrilor.sso.tcl.R.string.request_nonetwork);
        if (error == null) {
            error = new RequestErrorEvent();
            error.errMsg = getString(R.string.login_fail);
        }
        // Only an error whose own message is blank falls back to offline login, which hides the
        // mask if it fails; a null error gets the login-failure text and takes the toast path.
        if (error.errMsg == null || error.errMsg.trim().length() == 0) {
            error.errMsg = getString(R.string.login_fail);
            loginOffline();
        } else {
            hideMask();
            Toast.makeText(this, error.errMsg, Toast.LENGTH_SHORT).show();
            // The same face retry rule as in loginSuccess, on the shared faceTryCounts, so
            // failures from either handler count toward one limit.
            if(face_layout!=null&&face_layout.getVisibility()==View.VISIBLE) {
                if (faceTryCounts<3) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("CameraActivity",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())+" - 开始拍照");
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

    /**
     * Empty hook called from onCreate; subclasses can override it.
     */
    protected void initAccountInfo() {

    }

    public void afterQueryUserOrg(HashMap<String, Object> bundle) {
        // Hides the mask and hands the organization query result, with this activity, to the login
        // manager.
        hideMask();
        VPClient.getInstance().getLoginManager().afterQueryUserOrg(bundle, this);
    }

    @Override
    public void onLogoutEvent(LogoutEvent e) {

    }

    public void afterChangeUserOrg(HashMap<String, Object> bundle) {
        long groupId = VPClient.getInstance().getLoginManager().afterChangeUserOrg(bundle, this);
        // Stores the chosen group id in the platform context and opens the main screen only for a
        // positive id other than Long.MIN_VALUE.
        if (groupId > 0 && groupId != Long.MIN_VALUE) {
            insertPlatformContext("groupId", String.valueOf(groupId));
            toMainActivity();
        }
    }

    private void toMainActivity() {
        // Passes isUnlockGesture through; finishing keeps this screen off the back stack.
        toActivity(MainActivity.class, 0, "isLoginEnter", true,"isUnlockGesture",isUnlockGesture, "pwdLogin", true);
        finish();
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> messages) {
        return false;
    }

    @Override
    protected void onDestroy() {
        hideMask();
        super.onDestroy();
    }

    @Override
    protected void registerRequestHandler() {
        // Maps request ids to the names of the result methods of this class: 1 for password and
        // face login, 6 and 7 for organization results, 15 for long-token login, 17 for password
        // change.
        requestCompleteListener.put(1, "loginSuccess");
        requestErrorListener.put(1, "loginFail");

        requestCompleteListener.put(6, "afterQueryUserOrg");
        requestCompleteListener.put(7, "afterChangeUserOrg");
        //长单点登录
        requestCompleteListener.put(15, "loginByLongTokenSuccess");
        requestErrorListener.put(15, "loginByLongTokenFail");
        //更改密码
        requestCompleteListener.put(17, "changePwdSuccess");
        requestErrorListener.put(17, "changePwdFail");
    }

    /**
     * Follows loginSuccess, but caches no password, leaves the camera alone, and navigates for any
     * orgId other than Long.MIN_VALUE, including zero.
     */
    public void loginByLongTokenSuccess(HashMap<String, Object> bundle) {
        String receivestamp = (String) bundle.get("stamp");
        if (!stamp.equalsIgnoreCase(receivestamp)) {
            return;
        }
        hideMask();
        boolean bsuccess = VPClient.getInstance().getLoginManager().loginSuccess(bundle);
        if (bsuccess) {
            SMOMLoginManager.IsAutoRelogin = false;
            InitContentProvider(bundle);
            if (!TextUtils.isEmpty(reLoginReason)) {
                finish();
            } else {
                long groupId = VPClient.getInstance().getCurrentUser().orgId;
                if (groupId != Long.MIN_VALUE) {
                    toMainActivity();
                }
            }
        } else {
            if (bundle != null && bundle.size() > 0) {
                String errMsg = String.valueOf(bundle.get("errMsg"));
                if (!TextUtils.isEmpty(errMsg)) {
                    Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void loginByLongTokenFail(RequestErrorEvent error) {
        // Always hides the mask and shows a toast; unlike loginFail, a blank message gets the
        // fixed failure text instead of an offline login attempt.
        hideMask();
        if (error != null && error.exception instanceof NoConnectionError)
            error.errMsg = getString(com.lanrilor.sso.tcl.R.string.request_nonetwork);
        if (error == null) {
            error = new RequestErrorEvent();
            error.errMsg = "登录失败，请稍后重试";
        }
        if (error.errMsg == null || error.errMsg.trim().length() == 0) {
            error.errMsg = "登录失败，请稍后重试";
        }
        Toast.makeText(this, error.errMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from either the full login screen or the password-reset screen finishes this
        // one.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            finish();
        }else if (requestCode == REQUEST_CODE_CHANGE_PWD && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * 点击软键盘外部，回收掉软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch, the touch is passed on first, and focus is read again
        // inside since dispatch may have moved it.
        View view = getCurrentFocus();
        boolean res=super.dispatchTouchEvent(ev);
        if (null != view) {
            if (view instanceof EditText) {
                view = getCurrentFocus();
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Converts the raw screen point into the coordinates of the EditText's parent:
                // rawX + left − screenX. With the field at screen x 100 and left 20, a touch at
                // raw x 50 gives 50 + 20 − 100 = −30, left of 20, so the keyboard is hidden when
                // the finger lifts.
                float x = ev.getRawX() + view.getLeft() - location[0];
                float y = ev.getRawY() + view.getTop() - location[1];
                if (ev.getAction()== MotionEvent.ACTION_UP&&
                        (x < view.getLeft() || x >= view.getRight()
                                || y < view.getTop() || y > view.getBottom())) {
                    InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
        return res;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Request handlers are registered again when the activity comes back from the stopped
        // state.
        registerRequestHandler();
    }

    @Override
    protected void onStop() {
        super.onStop();
        requestCompleteListener.remove(2);
        requestErrorListener.remove(2);
    }

    private void InitContentProvider(HashMap<String, Object> bundle) {
        MpUsers user = (MpUsers) bundle.get("user");
        // Without a user in the bundle nothing is stored, including the ticket.
        if (user == null) return;
        insertPlatformContext("loginName", user.userName);
        insertPlatformContext("userId", String.valueOf(user.userId));
        insertPlatformContext("groupId", String.valueOf(user.orgId));
        // The ticket is set on the client and stored in the platform context; the bundle must
        // carry a Ticket entry.
        String token = bundle.get("Ticket").toString();
        VPClient.getInstance().setTicket(token);
        insertPlatformContext("Ticket", token);
        // The language comes from USER_LANGUAGE and defaults to zh-CN.
        insertPlatformContext("language", SharedPreferencesUtils.getString("USER_LANGUAGE","zh-CN"));
    }
}
