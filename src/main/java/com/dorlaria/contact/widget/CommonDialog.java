/*
 * Wraps a Dialog holding a title, a hint, an optional text input and two buttons. The constructor
 * builds it once through initView, and the caller configures it with the setters before calling
 * showDialog. When the input is hidden, both buttons close the dialog and then call the listener.
 * When the input is visible, the buttons leave the dialog open, so the listener can read
 * getEtInputText and call closeDialog itself.
 */
package com.dorlaria.contact.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlaria.R;

public class CommonDialog {

    protected Dialog dialog;
    protected View view;
    protected Context context;
    protected TextView tvLeftBtn, tvRightBtn;
    protected TextView tvTitle, tvHint;
    protected EditText etInput;
    /**
     * Optional; when it is null, the buttons still close the dialog if the input is hidden.
     */
    protected OnBtnClickListener clickListener;

    public void setOnBtnClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * initView runs inside this constructor, so a subclass that overrides it executes before its
     * own field initializers and constructor body.
     */
    public CommonDialog(Context context) {
        this.context = context;
        initView(context);
    }

    // 初始化控件
    protected void initView(Context context) {
        dialog = new Dialog(context, R.style.CustomDialogStyle);
        view = LayoutInflater.from(context).inflate(R.layout.layout_common_dialog, null, false);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvHint = (TextView) view.findViewById(R.id.tv_hint);

        tvLeftBtn = (TextView) view.findViewById(R.id.tv_left_btn);
        tvRightBtn = (TextView) view.findViewById(R.id.tv_right_btn);

        etInput = (EditText) view.findViewById(R.id.et_input);

        tvLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is decided before the listener runs, so a listener that changes the
                // input's visibility during the click only affects later clicks.
                if (!getEtInputVisible()) {
                    closeDialog();
                }

                if (clickListener != null) {
                    clickListener.onLeftBtnClick(v);
                }
            }
        });

        tvRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getEtInputVisible()) {
                    closeDialog();
                }

                if (clickListener != null) {
                    clickListener.onRightBtnClick(v);
                }
            }
        });

        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // 80% of the screen width, e.g. 864 px on a 1080 px wide screen.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.80);
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
    }

    public void showDialog() {
        // These guards make repeated showDialog or closeDialog calls do nothing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    // ----------- 对外的方法 -----------
    
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setHint(String hint) {
        this.tvHint.setText(hint);
    }

    public void setLeftBtnText(String btnText) {
        this.tvLeftBtn.setText(btnText);
    }

    public void setLeftBtnTextColor(int color) {
        this.tvLeftBtn.setTextColor(color);
    }

    public void setRightBtnText(String btnText) {
        this.tvRightBtn.setText(btnText);
    }

    public void setRightBtnTextColor(int color) {
        this.tvRightBtn.setTextColor(color);
    }

    /**
     * 对输入框可见性的设置
     * @param visible
     */
    public void setEtInputVisible(boolean visible) {
        this.etInput.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean getEtInputVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both report false, and then the buttons close
        // the dialog.
        return this.etInput.getVisibility() == View.VISIBLE ? true : false;
    }

    public String getEtInputText() {
        // Leading and trailing whitespace is removed, so "  abc " gives "abc" and input made only
        // of spaces gives an empty string.
        return this.etInput.getText().toString().trim();
    }

    public void setEtInputHint(String hint) {
        this.etInput.setHint(hint);
    }

    /**
     * 设置输入文本最大长度（暂时针对字符，一个中文也算一个字符）
     * @param maxLen
     */
    public void setEtInputMaxLen(int maxLen) {
        // Replaces every filter already set on the input with this single length filter.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLen)};
        this.etInput.setFilters(filters);
    }

    public void setTvHintVisible(boolean visible) {
        this.tvHint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public EditText getEtInput(){
        // Returns the live view, so visibility changes made through it also change the buttons'
        // closing rule.
        return etInput;
    }


    /**
     * 监听左右按钮点击事件
     *
     */
    public interface OnBtnClickListener {
        /**
         * 左按钮点击事件
         *
         * @param v
         */
        void onLeftBtnClick(View v);

        /**
         * 右按钮点击事件
         *
         * @param v
         */
        void onRightBtnClick(View v);

    }
    
}
