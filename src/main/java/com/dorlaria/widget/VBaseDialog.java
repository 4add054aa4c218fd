package com.dorlaria.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.interfaces.IDialog;

/**
 * The app's default dialog look: a title, a message or custom content, and a negative and a
 * positive button (hidden until given a text). createView builds the views; a VplusDialialog
 * shows them.
 */
public class VBaseDialog implements IDialog {

    private View view;
    private TextView txtTitle;
    private TextView txtMessage;
    private FrameLayout contentContainer;
    private TextView btnNegative;
    private TextView btnPositive;

    public View createView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.layout_vplus_dialog, null);
        txtTitle = (TextView) view.findViewById(R.id.vplus_dialog_title);
        txtMessage = (TextView) view.findViewById(R.id.vplus_dialog_message);
        contentContainer = (FrameLayout) view.findViewById(R.id.vplus_dialog_content);
        btnNegative = (TextView) view.findViewById(R.id.vplus_dialog_negative);
        btnPositive = (TextView) view.findViewById(R.id.vplus_dialog_positive);
        return view;
    }

    public View getView() {
        return view;
    }

    public TextView getTitleView() {
        return txtTitle;
    }

    public TextView getMessageView() {
        return txtMessage;
    }

    /** Holds a custom content view in place of the message. */
    public FrameLayout getContentContainer() {
        return contentContainer;
    }

    public View getNegativeButton() {
        return btnNegative;
    }

    @Override
    public View getPositiveButton() {
        return btnPositive;
    }
}
