/*
 * Reads the theme's listDivider drawable once. If one is set, getItemOffsets reserves its
 * intrinsic width to the right of each child and its intrinsic height below it, and onDraw paints
 * the drawable into that space. Both methods do nothing when the theme gives no divider.
 */
package com.dorlaria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider (android:listDivider) along the right and bottom edge of every
 * cell of a grid.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Only right and bottom insets are set, so the first row and column get no leading line.
        outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int w = divider.getIntrinsicWidth(), h = divider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - lp.leftMargin;
            // The bottom line is extended by w so it also covers the corner under the vertical
            // line on the right.
            int right = child.getRight() + lp.rightMargin + w;
            int top = child.getBottom() + lp.bottomMargin;
            divider.setBounds(left, top, right, top + h);
            divider.draw(c);
            // The vertical line runs from the top margin to the bottom margin of the child, beside
            // its right margin.
            int vTop = child.getTop() - lp.topMargin;
            int vLeft = child.getRight() + lp.rightMargin;
            divider.setBounds(vLeft, vTop, vLeft + w, child.getBottom() + lp.bottomMargin);
            divider.draw(c);
        }
    }
}
