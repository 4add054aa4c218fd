/*
 * Builds and shows two centered custom dialogs from static methods: a dialog that displays an
 * organization's full name, and a rating dialog with an optional comment box whose confirm button
 * passes the star score and text to a callback supplied by the caller. Each method first returns
 * without showing anything when the context is null or is an Activity that is finishing. It then
 * inflates a layout, sets the window width to a fraction of the screen width and shows the dialog.
 * The rating dialog wires its character counter and buttons after showing, and it hands the
 * still-open dialog to the callback.
 */
package com.dorlaria.contact.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.utils.StringUtils;

public class DialogUtil {
    
    /**
     * 显示组织全名对话框
     * 
     * @param context
     * @param orgFullName
     */
    public static void showOrgFullNameDialog(Context context, String orgFullName) {
        
        if (context == null) {
            return;
        }
        
        // A finishing Activity can no longer host a new window, so the dialog is skipped rather
        // than attached to a window that is going away.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        
        final Dialog orgFullNamedialog;
        
        orgFullNamedialog = new Dialog(context, R.style.CustomDialogStyle);
        View dialogView;
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_org_full_name, null, false);
        TextView tvCompanyFullName = (TextView) dialogView.findViewById(R.id.tv_company_full_name);
        tvCompanyFullName.setText(orgFullName);
        orgFullNamedialog.setContentView(dialogView);
        // Back press and a tap outside the dialog both close it.
        orgFullNamedialog.setCancelable(true);
        orgFullNamedialog.setCanceledOnTouchOutside(true);
        Window window = orgFullNamedialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 80% of the screen width in pixels, truncated; on a 1080 px wide screen the
        // dialog is 864 px wide.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        orgFullNamedialog.show();
    }

    /**
     * Receives a confirmed rating: score is the RatingBar value, content is the comment or null
     * when the box was empty, and dialog is the rating dialog, still open, for the receiver to
     * dismiss.
     */
    public interface AdjumentOnSureClick {
        void onSure(float score, String content, Dialog dialog);
    }

    public AdjumentOnSureClick adjumentOnSureClick;

    public void setAdjumentOnSureClick(AdjumentOnSureClick adjumentOnSureClick) {
        this.adjumentOnSureClick = adjumentOnSureClick;
    }
    /**
     * 评论对话框
     * @param showTypeEd 为 "N" 时隐藏评论输入框
     * @param adjumentOnSureClick
     */
    public static void showAdjumentDialog(Context context, String showTypeEd,AdjumentOnSureClick adjumentOnSureClick) {


        if (context == null) {
            return;
        }
        
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        
        final Dialog adjumenrtDialog;
        adjumenrtDialog = new Dialog(context, R.style.CustomDialogStyle);
        View dialogView;
        dialogView = LayoutInflater.from(context).inflate(R.layout.activity_dialog_shop_layout, null, false);
        final RatingBar ratingScore = (RatingBar) dialogView.findViewById(R.id.rating_score);
        final EditText ajustmentEd = (EditText) dialogView.findViewById(R.id.ajustment_ed);
        final TextView leftTv = (TextView) dialogView.findViewById(R.id.left_tv);
        RelativeLayout ajustmentLayout = (RelativeLayout) dialogView.findViewById(R.id.ajustment_ed_ll);
        final TextView sureTv = (TextView) dialogView.findViewById(R.id.sure_tv);
        final TextView cancelTv = (TextView) dialogView.findViewById(R.id.cancel_tv);

        // The comparison ignores case, so "N" or "n" hides the comment box; null, empty or any
        // other value keeps it visible.
        if(!TextUtils.isEmpty(showTypeEd) && "N".equalsIgnoreCase(showTypeEd)){
            ajustmentLayout.setVisibility(View.GONE);
            ajustmentLayout.setEnabled(false);
        }else{
            ajustmentLayout.setVisibility(View.VISIBLE);
        }
        
        adjumenrtDialog.setContentView(dialogView);
        adjumenrtDialog.setCancelable(true);
        adjumenrtDialog.setCanceledOnTouchOutside(true);
        Window window = adjumenrtDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 75% of the screen width, e.g. 810 px on a 1080 px wide screen.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.75);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        adjumenrtDialog.show();
        
        // The counter is refreshed only when the text changes, showing 200 minus the current
        // length followed by the word_st string; after 15 typed characters it reads 185 plus that
        // suffix.
        ajustmentEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s.length();
                if (len > -1) {
                    int left = 200 - len;
                    leftTv.setText(left + context.getString(R.string.word_st));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Cancel only dismisses; the callback is not told.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjumenrtDialog.dismiss();
            }
        });
        // Does nothing when no callback was given. A rating of exactly zero shows the star error
        // toast and keeps the dialog open. A rating that passes the checks below goes to the
        // callback with the comment or null, and this listener does not dismiss the dialog.
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adjumentOnSureClick!=null){
                    float score = ratingScore.getRating();
                    String content =null;
                    if(!StringUtils.isNullOrEmpty(ajustmentEd.getText())){
                        content  = ajustmentEd.getText().toString();
                    }
                    if(score == 0d){
                        Toast.makeText(context, R.string.app_comment_error_star_null,Toast.LENGTH_SHORT).show();
                    }else if(score < 0.000001 && content==null){
                        Toast.makeText(context, R.string.app_comment_error_content_null,Toast.LENGTH_SHORT).show();
                    }else{
                        adjumentOnSureClick.onSure(score,content,adjumenrtDialog);
                    }

                }
            }
        });
    }

  
}
