/*
 * Adds a clear icon to an EditText. The constructor picks and sizes the icon; a text watcher and
 * focus changes show it only while the field is focused and not empty; a touch release on it
 * empties the text. The icon is shown and hidden by swapping it into the right compound drawable
 * slot, and the other three slots are passed back unchanged.
 */
package com.dorlaria.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon on the right, shown while it has focus and text; tapping the icon
 * empties the field. The icon is the right compound drawable from the layout, or the platform's
 * clear icon.
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;
    private boolean hasFocus;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 is the right compound drawable; it is read before setClearIconVisible(false)
        // empties that slot.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables draws a drawable at its own bounds, so they are set here: 1.2 times
        // the text size, e.g. 24 px for 20 px text.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hasFocus check keeps text set on an unfocused field from showing the icon.
                if (hasFocus) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        hasFocus = focused;
        setClearIconVisible(focused && getText().length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the icon is hidden the slot is null, so a release there clears nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon sits between the total right padding, which includes the drawable, and the
            // plain right padding, so only that horizontal band counts as a hit.
            boolean onIcon = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (onIcon) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
    }
}
