package com.dorlaria.appshop.newui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image of a shop cover page (ShopCoverMgr fills one per cover).
 */
public class HKImageView extends AppCompatImageView {

    public HKImageView(Context context) {
        super(context);
    }

    public HKImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
