/*
 * Inflates a fixed layout in the constructor, keeps its title, content field, content container
 * and two buttons, and exposes setters for them; the seven-argument constructor applies those
 * setters in turn. The content EditText starts disabled, unfocusable and without a background, so
 * it reads as a label until setContentEnabled(true); getInputText then returns what was typed.
 * Each button's click handler dismisses the dialog first and then calls the listener stored at
 * click time.
 */
package com.dorlaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlaria.R;

/**
 * The app's two-button message dialog. A button shows once it has a text (or is made visible);
 * a click closes the dialog and then calls the button's listener, which may be null. The content
 * is an EditText that reads as plain text until setContentEnabled(true) turns it into an input.
 */
public class PublicDialog extends Dialog {

    /**
     * Called with the clicked button view after the dialog has been dismissed.
     */
    public interface OnClickListener {
        void onClick(View v);
    }

    private final TextView txtTitle;
    private final EditText etContent;
    private final FrameLayout contentContainer;
    private final TextView btnLeft;
    private final TextView btnRight;
    private OnClickListener leftListener;
    private OnClickListener rightListener;

    public PublicDialog(Context context) {
        super(context);
        // The platform requires window features to be requested before content is added, hence
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_public_dialog);
        txtTitle = (TextView) findViewById(R.id.public_dialog_title);
        etContent = (EditText) findViewById(R.id.public_dialog_content);
        contentContainer = (FrameLayout) findViewById(R.id.public_dialog_content_container);
        btnLeft = (TextView) findViewById(R.id.public_dialog_left);
        btnRight = (TextView) findViewById(R.id.public_dialog_right);
        // The content starts read-only; callers turn input on through setContentEnabled(true).
        setContentEnabled(false);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs first; the listener may be null, in which case the click only
                // closes the dialog.
                dismiss();
                if (leftListener != null) {
                    leftListener.onClick(v);
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (rightListener != null) {
                    rightListener.onClick(v);
                }
            }
        });
    }

    public PublicDialog(Context context, String title, String content, String leftText, String rightText,
                        OnClickListener leftClick, OnClickListener rightClick) {
        // Runs the base constructor first so every view exists before the setters below use it.
        this(context);
        setTitle(title);
        setContent(content);
        // A null leftText or rightText hides that button.
        setLeftButton(leftText);
        setRightButton(rightText);
        setLeftButtonClick(leftClick);
        setRightButtonClick(rightClick);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    /**
     * Sends resource titles to the layout's title view as well, since the no-title window feature
     * hides the window's own title.
     */
    @Override
    public void setTitle(int titleId) {
        txtTitle.setText(titleId);
    }

    public void setContent(String content) {
        etContent.setText(content);
    }

    public void setContent(int contentId) {
        etContent.setText(contentId);
    }

    /** Replaces the text content with the given view, e.g. a password field. */
    public void setContent(View view) {
        // Removes everything in the container first, so repeated calls keep only the last view;
        // getInputText still reads etContent, not this view.
        contentContainer.removeAllViews();
        contentContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** true: the content can be edited and read back with getInputText. */
    public void setContentEnabled(boolean enabled) {
        etContent.setEnabled(enabled);
        etContent.setFocusable(enabled);
        etContent.setFocusableInTouchMode(enabled);
        // Background 0 removes the background; enabled mode uses the platform edit_text drawable.
        etContent.setBackgroundResource(enabled ? android.R.drawable.edit_text : 0);
    }

    public String getInputText() {
        return etContent.getText().toString();
    }

    public void setLeftButton(String text) {
        btnLeft.setText(text);
        // Null hides the button, e.g. setLeftButton(null) leaves a single-button dialog.
        setLeftButtonVisible(text != null);
    }

    public void setLeftButton(int textId) {
        btnLeft.setText(textId);
        // A resource id always shows the button.
        setLeftButtonVisible(true);
    }

    public void setRightButton(String text) {
        btnRight.setText(text);
        setRightButtonVisible(text != null);
    }

    public void setRightButton(int textId) {
        btnRight.setText(textId);
        setRightButtonVisible(true);
    }

    public void setLeftButtonVisible(boolean visible) {
        btnLeft.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightButtonVisible(boolean visible) {
        btnRight.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLeftButtonClick(OnClickListener listener) {
        // May be null; the click then only dismisses.
        leftListener = listener;
    }

    public void setRightButtonClick(OnClickListener listener) {
        rightListener = listener;
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        dismiss();
    }
}
