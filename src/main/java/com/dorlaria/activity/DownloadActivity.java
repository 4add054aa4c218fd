/*
 * Shows a progress bar while OkHttpUtils fetches a file into FilePathConstants.APP_FILE_PATH, then
 * opens the saved file and closes. The FileCallBack drives everything: inProgress moves the bar,
 * onError toasts and finishes, and onResponse calls openFile and finishes. openFile is public and
 * static and needs only an AppCompatActivity and a file path.
 */
package com.dorlaria.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dorlaria.R;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.okhttp.OkHttpUtils;
import com.dorlaria.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Locale;

import okhttp3.Call;

/**
 * Downloads the file at the extra "path" (an http url) into the user's file folder, named by the
 * extra "file_name" or the url's last segment, then opens it with a viewer app.
 */
public class DownloadActivity extends BaseActivity {
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        progressBar = (ProgressBar) findViewById(R.id.progress_download);
        String url = getIntent().getStringExtra("path");
        String fileName = getIntent().getStringExtra("file_name");
        if (TextUtils.isEmpty(fileName)) {
            // Without a given name, the url's last path segment is used, so a url ending in
            // /docs/a.pdf saves as a.pdf.
            fileName = Uri.parse(url).getLastPathSegment();
        }
        ((TextView) findViewById(R.id.tv_download_name)).setText(fileName);
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(FilePathConstants.APP_FILE_PATH, fileName) {
            @Override
            public void inProgress(float progress, long total, int id, long sumTotal) {
                // Progress is treated as a fraction of the whole, so 0.42 shows as 42 on the bar.
                progressBar.setProgress((int) (progress * 100));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                toast(getString(R.string.download_fail));
                // The screen closes on failure too, so it never stays open without a running
                // download.
                finish();
            }

            @Override
            public void onResponse(File file, int id) {
                openFile(DownloadActivity.this, file.getAbsolutePath());
                finish();
            }
        });
    }

    /**
     * Empty because this screen registers no request handlers.
     */
    @Override
    protected void registerRequestHandler() {
    }

    /**
     * Opens a local file with the app the system picks for its type (taken from the extension).
     */
    public static void openFile(AppCompatActivity activity, String filePath) {
        File file = new File(filePath);
        // Locale.US keeps the lower-casing the same on every device language (for example, the
        // Turkish dotless i), so PDF and pdf map to one type.
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The content uri's authority is the package name plus .luckProvider; it must match a
        // FileProvider declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".luckProvider", file);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // The read grant lets the viewer open the content uri; NEW_TASK lets it start in its own
        // task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.download_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
