package com.dorlaria.appshop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

/**
 * ViewPager as tall as the content of its current page (the shop list pages sit in a scroll
 * view). Each page registers its content view with setObjectForPosition; resetHeight switches
 * the page whose height is used.
 */
public class WrapContentHeightViewPager extends ViewPager {

    private final HashMap<Integer, View> pageViews = new HashMap<Integer, View>();
    private int current;

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = pageViews.get(current);
        if (child != null) {
            // AT_MOST with a large size lets a ListView measure all of its rows.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void resetHeight(int current) {
        this.current = current;
        requestLayout();
    }

    public void setObjectForPosition(View view, int position) {
        pageViews.put(position, view);
        if (position == current) {
            requestLayout();
        }
    }
}
