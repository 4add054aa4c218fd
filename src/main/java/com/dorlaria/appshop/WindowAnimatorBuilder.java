/*
 * Plays a short rising, fading text with a leading icon above a given view, drawn in a popup so it
 * floats over the activity. startAnimator measures the reused TextView and sizes a transparent,
 * non-touchable popup tall enough for the rise. It places the popup so its bottom meets the
 * anchor's top, then animates translation and alpha together for DURATION ms. With autoDismiss
 * set, the popup closes when the animation ends.
 */
package com.dorlaria.appshop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Floating "+1"/"-1" feedback of a praise: a small text (with an icon) that rises from the
 * clicked view and fades out, drawn in a popup window over the activity.
 */
public class WindowAnimatorBuilder {

    private static final int RISE_DP = 40;
    private static final long DURATION = 800;

    private final Activity activity;
    private final boolean autoDismiss;
    private final TextView mAnimatorVirtualView;
    private PopupWindow window;

    public WindowAnimatorBuilder(Activity activity, boolean autoDismiss) {
        this.activity = activity;
        this.autoDismiss = autoDismiss;
        mAnimatorVirtualView = new TextView(activity);
    }

    public View getmAnimatorVirtualView() {
        return mAnimatorVirtualView;
    }

    /**
     * Shows the text above the anchor view and animates it up by RISE_DP plus offsetY pixels.
     */
    public void startAnimator(View anchor, int offsetY, int drawableRes, String text) {
        mAnimatorVirtualView.setText(text);
        mAnimatorVirtualView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        // Measuring without limits gives the text's natural size, which sets the popup's width and
        // the text's height.
        mAnimatorVirtualView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = mAnimatorVirtualView.getMeasuredWidth();
        int height = mAnimatorVirtualView.getMeasuredHeight();
        // Rise in pixels: with density 2 and offsetY 10, it is 40*2+10 = 90.
        float rise = RISE_DP * activity.getResources().getDisplayMetrics().density + offsetY;

        // The same TextView is reused across calls, and a view can have only one parent, so it is
        // first detached from the previous container.
        if (mAnimatorVirtualView.getParent() != null) {
            ((ViewGroup) mAnimatorVirtualView.getParent()).removeView(mAnimatorVirtualView);
        }
        FrameLayout container = new FrameLayout(activity);
        container.addView(mAnimatorVirtualView, new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM));
        window = new PopupWindow(container, width, height + (int) rise);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setClippingEnabled(false);
        window.setTouchable(false);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Centres the text over the anchor and raises the popup by the text height plus the rise.
        // An anchor at (100, 500), 200 wide, with text 80x30 and a rise of 90, gives x = 160 and y
        // = 380, which puts the popup's bottom at the anchor's top.
        int x = location[0] + (anchor.getWidth() - width) / 2;
        int y = location[1] - height - (int) rise;
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);

        AnimatorSet set = new AnimatorSet();
        // The text starts at the popup's bottom and moves up by exactly the rise, ending at the
        // top as it fades out.
        set.playTogether(ObjectAnimator.ofFloat(mAnimatorVirtualView, "translationY", 0, -rise),
                ObjectAnimator.ofFloat(mAnimatorVirtualView, "alpha", 1f, 0f));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (autoDismiss && window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        set.start();
    }
}
