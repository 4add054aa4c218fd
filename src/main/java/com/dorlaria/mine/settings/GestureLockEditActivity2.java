/*
 * Runs one of three gesture-pattern flows, chosen from boolean flags taken from the launching
 * intent or the saved state: setting a first pattern, changing the pattern, or confirming the
 * current pattern before the lock is turned off. onCreate reads the flags, and initView picks the
 * mode and installs a GestureLockView listener whose steps are tracked in the shared fields
 * lockTemp and oldPwdChecked. Patterns are read and stored through LockUtil, and the caller learns
 * the outcome only as RESULT_OK or RESULT_CANCELED.
 */
package com.dorlaria.mine.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.utils.LockUtil;
import com.dorlaria.widget.GestureLockView;

/**
 * 编辑手势锁
 */
public class GestureLockEditActivity2 extends BaseActivity {

    /**
     * 首次设置 手势密码
     */
    final String INTENT_IS_FIRST_SETTING = "isFirstSetting";
    /**
     * 修改 手势密码
     */
    final String INTENT_IS_UPDATE_PWD = "isUpdatePwd";
    /**
     * 取消 手势密码解锁
     */
    final String INTENT_IS_CLOSE_LOCK = "isCloseLock";
    /**
     * 是否可以取消 绘制手势的界面
     */
    final String INTENT_IS_CANCELABLE = "isCancelable";

    /**
     * 首次设置 手势密码
     */
    boolean isFirstSetting = false;
    /**
     * 修改 手势密码
     */
    boolean isUpdatePwd = false;
    /**
     * 取消 手势密码解锁
     */
    boolean isCloseLock = false;
    /**
     * 是否可以取消 绘制手势的界面
     */
    boolean isCancelable = true;
    /**
     * 限制密码的 长度
     */
    protected int limitPwdLength = 4;

    /**
     * Reports each finished draw to the listener installed by the chosen show...View method; the
     * listeners change its key and first-setting mode between draws.
     */
    protected GestureLockView gestureLockView;
    protected TextView tvTip;

    protected int fromType = 1;// doesn't matter
    /**
     * Every tip on this screen uses this one colour, so a wrong draw is marked by its text and the
     * shake animation, not by colour.
     */
    protected String colorTip = "#959BB4";

    /**
     * Null means the first draw of a new pattern is still expected; once set it is kept for the
     * rest of the screen.
     */
    protected String lockTemp; // 每次滑动后得到的密码保存到临时变量中，即第一次滑动得到的密码
    protected Animation animation;

    /**
     * Becomes true once the stored pattern has been drawn correctly in update mode, which moves
     * that listener on to the new-pattern steps.
     */
    protected boolean oldPwdChecked = false;

    /**
     * The mode flags are saved under the same keys as the intent extras, so onCreate reads either
     * source the same way. The drawing progress (lockTemp, oldPwdChecked) is not saved, so a recreated
     * screen starts its flow again from the first step.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(INTENT_IS_FIRST_SETTING, isFirstSetting);
        outState.putBoolean(INTENT_IS_UPDATE_PWD, isUpdatePwd);
        outState.putBoolean(INTENT_IS_CLOSE_LOCK, isCloseLock);
        outState.putBoolean(INTENT_IS_CANCELABLE, isCancelable);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreate and reads the same four flags onCreate already took from this bundle; it
     * does not call initView again, so the mode picked in onCreate stays in effect.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null)return;
        isFirstSetting = savedInstanceState.getBoolean(INTENT_IS_FIRST_SETTING);
        isUpdatePwd = savedInstanceState.getBoolean(INTENT_IS_UPDATE_PWD);
        isCloseLock = savedInstanceState.getBoolean(INTENT_IS_CLOSE_LOCK);
        isCancelable = savedInstanceState.getBoolean(INTENT_IS_CANCELABLE);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle takes priority over the intent; on a fresh start the extras default to
        // false, except isCancelable, which defaults to true.
        if (savedInstanceState != null) {
            isFirstSetting = savedInstanceState.getBoolean(INTENT_IS_FIRST_SETTING);
            isUpdatePwd = savedInstanceState.getBoolean(INTENT_IS_UPDATE_PWD);
            isCloseLock = savedInstanceState.getBoolean(INTENT_IS_CLOSE_LOCK);
            isCancelable = savedInstanceState.getBoolean(INTENT_IS_CANCELABLE);
        }
        else {
            isFirstSetting = getIntent().getBooleanExtra(INTENT_IS_FIRST_SETTING, false);
            isUpdatePwd = getIntent().getBooleanExtra(INTENT_IS_UPDATE_PWD, false);
            isCloseLock = getIntent().getBooleanExtra(INTENT_IS_CLOSE_LOCK, false);
            isCancelable = getIntent().getBooleanExtra(INTENT_IS_CANCELABLE, true);
        }
        // The layout must be set before initView, whose findViewById calls would otherwise find no
        // views.
        setContentView(R.layout.activity_gesture_lock);
        initView();
        // The up arrow is shown only when the screen may be cancelled, matching onBackPressed,
        // which does not finish when isCancelable is false.
        if (isCancelable)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        else
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * RESULT_CANCELED is ignored by GestureSettingActivity.onActivityResult, so leaving this way
     * changes no lock setting.
     */
    @Override
    protected void closeCurrentPage() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void initView() {
        // This plain title stays in close mode; first-setting and update modes replace it with
        // their own.
        createCenterTitle();
        gestureLockView = (GestureLockView) findViewById(R.id.lockview_gesture);
        tvTip = (TextView) findViewById(R.id.txt_gesture_lock);
        // Shake for wrong draws: 50 ms moves between -20 and 20 px along x, repeated twice in
        // reverse, giving three passes (forward, back, forward) of about 150 ms in all.
        animation = new TranslateAnimation(-20, 20, 0, 0);
        animation.setDuration(50);
        animation.setRepeatCount(2);// 动画的重复次数
        animation.setRepeatMode(Animation.REVERSE);// 设置反方向执行
        // Read once and captured by the listeners, so every check compares against the pattern
        // stored when the screen opened, even after update mode saves a new one.
        final String lockPasswork = LockUtil.getGesturePwd();
        // Flags are tested in this order, so first setting wins if several are true; with none
        // set, no listener is installed and this class reacts to no draw.
        if(isFirstSetting)  showFirstSettingView();
        else if(isUpdatePwd) showUpdatePwdView(lockPasswork);
        else if(isCloseLock)  showCloseLockView(lockPasswork);
    }

    //显示:第一次 绘制手势的界面
    private void showFirstSettingView() {
        // The view starts in first-setting mode; the listener turns that off after the first
        // accepted draw.
        gestureLockView.setFirstSetting(true);
        createCenterTitle(getString(R.string.setting_gesturelock_title_first_setting));
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setText(getString(R.string.setting_gesturelock_first_setting));
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String pwd) {
                //没有密码则表示为第一次,第一次生成密码、并且提示你再次经过一次
                if (lockTemp == null) {
                    tvTip.setTextColor(Color.parseColor(colorTip));
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText(getString(R.string.setting_gesturelock_draw_again));
                    // Only a non-empty pattern shorter than limitPwdLength is rejected: with the
                    // default 4, a 3-point draw shows the too-short tip and shakes it, and
                    // lockTemp stays null so the next draw counts as a first draw again.
                    if (!TextUtils.isEmpty(pwd) && pwd.length() < limitPwdLength) {
                        tvTip.setText(String.format(getString(R.string.setting_gesturelock_draw_fail_less), limitPwdLength));
                        tvTip.startAnimation(animation);
                        return;
                    }
                    lockTemp = pwd;//将第一次滑动得到的值保存到临时变量中  当第二次滑动的时候 去判断是否一致
                    // From here the view holds the first pattern as its key for the confirming
                    // draw.
                    gestureLockView.setKey(lockTemp);
                    gestureLockView.setFirstSetting(false);
                }
                //两次密码不一样   即第二次与第一次不一至
                else if (!lockTemp.equals(pwd)) {
                    // A mismatch keeps lockTemp, so only the confirming draw can be retried;
                    // choosing a different first pattern means leaving the screen.
                    tvTip.setTextColor(Color.parseColor(colorTip));
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText(getString(R.string.setting_gesturelock_draw_again_fail));
                    tvTip.startAnimation(animation);
                }
                //第一次  第二次 都相等、保存密码
                else {
                    // Saved only after two equal draws; RESULT_OK then makes
                    // GestureSettingActivity enable the lock for OPEN_GESTURE.
                    LockUtil.saveGesturePwd(pwd);
                    tvTip.setTextColor(Color.parseColor(colorTip));
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText(getString(R.string.setting_gesturelock_draw_success));
                    tvTip.startAnimation(animation);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    //修改手势密码时的界面
    private void showUpdatePwdView(final String lockPasswork) {

        // Phase one (oldPwdChecked false) checks the current pattern. Once it matches, phase two repeats
        // the first-setting flow and saves the new pattern.
        createCenterTitle(getString(R.string.setting_gesturelock_title_update_pwd));
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setTextColor(Color.parseColor(colorTip));
        tvTip.setText(getString(R.string.setting_gesturelock_update_draw_orginal));
        // The stored pattern becomes the view's key for the phase-one check.
        gestureLockView.setKey(lockPasswork);

        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String pwd) {
                if (oldPwdChecked) {
                    // Phase two repeats the first-setting steps: the same length rule, the same
                    // confirming draw.
                    if (lockTemp == null) {
                        tvTip.setTextColor(Color.parseColor(colorTip));
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText(getString(R.string.setting_gesturelock_draw_again));
                        if (!TextUtils.isEmpty(pwd) && pwd.length() < limitPwdLength) {
                            tvTip.setText(String.format(getString(R.string.setting_gesturelock_draw_fail_less), limitPwdLength));
                            tvTip.startAnimation(animation);
                            return;
                        }
                        lockTemp = pwd;//将第一次滑动得到的值保存到临时变量中  当第二次滑动的时候 去判断是否一致
                        gestureLockView.setKey(lockTemp);
                        gestureLockView.setFirstSetting(false);
                    } else if (!lockTemp.equals(pwd)) {
                        tvTip.setTextColor(Color.parseColor(colorTip));
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText(getString(R.string.setting_gesturelock_draw_again_fail));
                        tvTip.startAnimation(animation);
                    } else {
                        // The caller only shows a toast for MODIFY_GESTURE, so this save is the
                        // only place the new pattern is stored.
                        LockUtil.saveGesturePwd(pwd);
                        gestureLockView.setKey(lockTemp);
                        tvTip.setTextColor(Color.parseColor(colorTip));
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText(getString(R.string.setting_gesturelock_draw_success));
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // A null stored pattern never matches, so phase one can't be passed without
                    // one; GestureSettingActivity opens update mode only when getDecryptGesturePwd
                    // is non-empty.
                    if (lockPasswork != null && lockPasswork.equals(pwd)) {
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setTextColor(Color.parseColor(colorTip));
                        tvTip.setText(getString(R.string.setting_gesturelock_first_setting));
                        // oldPwdChecked is never reset on this screen, so the old pattern is asked for only
                        // once.
                        oldPwdChecked = true;
                        // Back in first-setting mode, the next draw starts the new pattern.
                        gestureLockView.setFirstSetting(true);
                    } else {
                        tvTip.setTextColor(Color.parseColor(colorTip));
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText(getString(R.string.setting_gesturelock_draw_orginal_fail));
                        tvTip.startAnimation(animation);
                    }
                }
            }
        });
    }

    //关闭 手势密码的界面
    private void showCloseLockView(final String lockPasswork) {
        // This mode only checks the current pattern. oldPwdChecked stays false here, because only the
        // update listener sets it, so every draw is checked. Turning the lock off is left to the
        // caller on RESULT_OK.
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setTextColor(Color.parseColor(colorTip));
        tvTip.setText(getString(R.string.setting_gesturelock_update_draw_orginal));
        gestureLockView.setKey(lockPasswork);
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String pwd) {
                if (!oldPwdChecked) {
                    // lockTemp is not used in this mode; each draw is compared with the pattern
                    // read in initView, and a wrong one only shows the tip and the shake, with no
                    // limit on attempts.
                    if (lockPasswork != null && lockPasswork.equals(pwd)) { //原始密码正确
                        setResult(RESULT_OK);
                        finish();
                    } else {    //原始密码不正确
                        tvTip.setTextColor(Color.parseColor(colorTip));
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText(getString(R.string.setting_gesturelock_draw_orginal_fail));
                        tvTip.startAnimation(animation);
                    }
                }
            }
        });
    }

    /**
     * No request ids are mapped, since this screen sends no server requests.
     */
    @Override
    protected void registerRequestHandler() {
    }

    @Override
    public void onBackPressed() {
        // When the screen can't be cancelled, Back opens the home screen instead of finishing, so
        // this activity stays in its task with no result set.
        if (!isCancelable) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return;
        }

        // Cancelable screens report RESULT_CANCELED, which the settings screen ignores.
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }
}
