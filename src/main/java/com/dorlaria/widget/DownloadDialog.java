/*
 * Builds its layout in code inside initView: a title, a horizontal progress bar with a range of 0
 * to 100, and a percent label. initView must run before updateProgress or complete, since both use
 * the views it creates. The dialog is not cancelable, so back presses and outside touches don't
 * close it; it stays until complete or dismiss is called.
 */
package com.dorlaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlaria.R;

/**
 * Shows the progress of a file download started from an H5 page; complete() closes it.
 */
public class DownloadDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView txtProgress;

    public DownloadDialog(Context context) {
        super(context);
    }

    public void initView() {
        // requestWindowFeature has to come before setContentView, which is why it opens this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        Context ctx = getContext();
        // 16 dp in pixels, e.g. 48 px at density 3.
        int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(ctx);
        title.setText(R.string.download_dialog_title);
        layout.addView(title);
        progressBar = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        txtProgress = new TextView(ctx);
        layout.addView(txtProgress);
        setContentView(layout);
        // Starts the label at "0%" instead of leaving it empty.
        updateProgress(0);
    }

    /** @param progress percent, 0 to 100 */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // The label shows the value as given; the bar clamps it to its range.
        txtProgress.setText(progress + "%");
    }

    public void complete() {
        // Shows 100% before closing.
        updateProgress(100);
        dismiss();
    }
}
