/*
 * Builds and shows a dialog whose views come from a VBaseDialog inflated when the Builder is made.
 * Each setter writes straight into those views, so texts, content and buttons can change before or
 * after the dialog exists; only cancelable is also kept in a field, since it belongs to the Dialog
 * itself. create() makes the dialog once from the inflated root view, and show() reuses it.
 */
package com.dorlaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlaria.interfaces.IDialog;

/**
 * A dialog in the app's default look (VBaseDialog), made with a Builder. The Builder's setters
 * act on the views at once, so they still apply after create(); create() and show() build the
 * dialog only once. A button click closes the dialog and then calls the button's listener.
 */
public class VplusDialialog extends Dialog {

    public VplusDialialog(Context context, View view) {
        super(context);
        // Window features must be requested before content is added, so these two calls stay in
        // this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    public static class Builder {
        private final Context context;
        private final VBaseDialog iDialog = new VBaseDialog();
        private VplusDialialog dialog;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
            // Inflated here so every setter below finds its views; the VBaseDialog getters return
            // null until createView runs.
            iDialog.createView(context);
        }

        public IDialog getIDialog() {
            return iDialog;
        }

        public Builder setTitle(String title) {
            iDialog.getTitleView().setText(title);
            return this;
        }

        public Builder setMessage(String message) {
            iDialog.getMessageView().setText(message);
            iDialog.getMessageView().setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setContentView(View view) {
            // Hides the message and replaces any earlier custom view, so the container holds at
            // most one child; a later setMessage shows the message again.
            iDialog.getMessageView().setVisibility(View.GONE);
            iDialog.getContentContainer().removeAllViews();
            iDialog.getContentContainer().addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            if (dialog != null) {
                dialog.setCancelable(cancelable);
            }
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            setButton((TextView) iDialog.getPositiveButton(), text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            setButton((TextView) iDialog.getNegativeButton(), text, listener);
            return this;
        }

        private void setButton(TextView button, String text, final View.OnClickListener listener) {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            // Setting the same button again replaces this wrapper and its listener; with a null
            // listener the button only closes the dialog.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }

        public Dialog create() {
            // The inflated view can have only one parent, so later calls return the first dialog
            // instead of building another.
            if (dialog == null) {
                dialog = new VplusDialialog(context, iDialog.getView());
                dialog.setCancelable(cancelable);
            }
            return dialog;
        }

        public Dialog show() {
            Dialog d = create();
            d.show();
            return d;
        }
    }
}
