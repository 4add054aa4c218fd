/*
 * Lays out TextView tags left to right and wraps to a new row when the next tag would pass the
 * right padding, with 8 dp between tags and between rows. setTags replaces all children. Each
 * tag's selection lives in its TextView's selected flag: updateTagState sets it together with
 * matching text and outline colours, and getSelectedTags reads it back. onMeasure and onLayout use
 * matching wrap tests, so the measured height fits the rows laid out.
 */
package com.dorlaria.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out in rows that wrap. Tapping a tag toggles its selection and reports it to the
 * OnTagClickListener.
 */
public class TagGroup extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#3F8CF0");

    private final int spacing;
    private OnTagClickListener onTagClickListener;

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One gap, used both between tags in a row and between rows.
        spacing = dp(8);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setTags(List<String> tags) {
        // Earlier tags and their selections are dropped.
        removeAllViews();
        for (String tag : tags) {
            addView(createTag(tag));
        }
    }

    public List<String> getSelectedTags() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds for children added by setTags, which are all TextViews; results
            // follow display order.
            TextView child = (TextView) getChildAt(i);
            if (child.isSelected()) {
                selected.add(child.getText().toString());
            }
        }
        return selected;
    }

    private TextView createTag(final String tag) {
        final TextView tv = new TextView(getContext());
        tv.setText(tag);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setPadding(dp(12), dp(4), dp(12), dp(4));
        // New tags start unselected.
        updateTagState(tv, false);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles before calling back, so the listener can read the new state through
                // getSelectedTags; the callback itself gets only the tag text.
                updateTagState(tv, !tv.isSelected());
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(tag);
                }
            }
        });
        return tv;
    }

    private void updateTagState(TextView tv, boolean selected) {
        int color = selected ? COLOR_SELECTED : COLOR_NORMAL;
        // A new outline drawable each time, with its stroke in the same colour as the text.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(12));
        bg.setStroke(dp(1), color);
        tv.setBackground(bg);
        tv.setTextColor(color);
        tv.setSelected(selected);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 12 dp at density 1.5 is 18, plus 0.5 gives 18.5, which the
        // cast makes 18.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each tag is measured at its natural size, so a tag wider than the row is not shrunk.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int cw = child.getMeasuredWidth();
            // x > 0 keeps the first tag of a row from wrapping even if it is too wide; with
            // maxWidth 300 and spacing 20, tags of 120 and 150 leave x at 310, so any next tag
            // starts a new row.
            if (x > 0 && !unbounded && x + cw > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += cw + spacing;
            // Subtracting the trailing spacing gives the row's content width.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // Without a width limit the width is the widest row plus padding; otherwise the full spec
        // size is used, even in AT_MOST mode.
        int width = unbounded ? widest + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The same wrap test as onMeasure, shifted by the left padding into the view's own
        // coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + spacing;
            rowHeight = Math.max(rowHeight, ch);
        }
    }
}
