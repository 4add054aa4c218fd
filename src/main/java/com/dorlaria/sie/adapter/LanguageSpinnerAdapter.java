/*
 * Spinner adapter that restyles the TextViews built by ArrayAdapter. The closed spinner shows
 * end-aligned text in textColor. Drop-down rows use dropDownTextColor and start alignment only
 * while isPopupShowing is true. Callers toggle that flag through setPopupShowing, which also
 * refreshes the views.
 */
package com.dorlaria.sie.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class LanguageSpinnerAdapter extends ArrayAdapter<CharSequence> {

    private Context context;
    private CharSequence[] items;
    private int textColor;
    private int dropDownTextColor;
    /**
     * While false, drop-down rows are styled like the closed view.
     */
    private boolean isPopupShowing;

    public LanguageSpinnerAdapter(Context context, int resId, CharSequence[] objects, int textColor, int dropDownTextColor) {
        super(context, resId, objects);
        this.context = context;
        this.items = objects;
        this.textColor = textColor;
        this.dropDownTextColor = dropDownTextColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Requires the resId layout to be a TextView; any other root view throws
        // ClassCastException here.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(textColor);
        view.setGravity(Gravity.END);
        // setHeight takes raw pixels, so 44 and 74 are not scaled by screen density.
        view.setHeight(44);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        if (isPopupShowing) {
            view.setTextColor(dropDownTextColor);
            view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else {
            view.setTextColor(textColor);
            view.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        view.setHeight(74);
        return view;
    }

    public void setPopupShowing(boolean popupShowing) {
        isPopupShowing = popupShowing;
        // notifyDataSetChanged makes the spinner rebind its rows, so views already shown take the
        // new color and gravity.
        notifyDataSetChanged();
    }
}
