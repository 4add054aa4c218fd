/*
 * Uploads one local file to UrlConstants.MP_UPLOAD_URL with session headers, tracking the outcome
 * on the MpPhysicalFiles record given to the constructor. run checks the network and the local
 * file, resets the record's completion fields, then posts the file as a multipart part named
 * mFile. SimpleFileUploadCallback turns the response into COMPLETE or ERROR status and
 * notifications. An optional listener set before run gets the start, progress and end events.
 * Saving status and sending notifications come from AbstractUploadFastDnsRunnable.
 */
package com.dorlaria.file;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.okhttp.OkHttpUtils;
import com.dorlaria.okhttp.builder.PostFormBuilder;
import com.dorlaria.okhttp.callback.StringCallback;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单文件上传任务
 */
public class SimpleFileUploadRunable extends AbstractUploadFastDnsRunnable {
    /**
     * May be null; each forwarding call checks it first.
     */
    private SimpleFileUploadListener listener;

    public SimpleFileUploadListener getFileUploadListener() {
        return listener;
    }

    public void setFileUploadListener(SimpleFileUploadListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the record that run reads and the callback updates.
     */
    public SimpleFileUploadRunable(MpPhysicalFiles file) {
        this.file = file;
    }

    @Override
    public void run() {
        // No network: notify, save ERROR, and make no request.
        if (!assertNetwork()) {
            notifyFileStatusChange("com.lanrilor.mp.file.upload.exception", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_upload_error_not_network));
            this.saveFileStatus("ERROR", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_upload_error), 0);
            return ;
        }
        // Uploads only when the record has a local path that exists. A null record does nothing at
        // all; a missing path or file is reported as ERROR.
        if (file != null && !StringUtils.isNullOrEmpty(file.localPath) && new File(file.localPath).exists()) {
            // Clears earlier results so a retry starts from an unfinished state.
            file.setExceptionStatus("NONE");
            file.completeDate = null;
            file.isComplete = "N";
            // Session values come from preferences, and empty ones are left out.
            String vexpire = SharedPreferencesUtils.getString("vexpire", "");
            String vsessionid = SharedPreferencesUtils.getString("vsessionid", "");
            Map<String, String> params = new HashMap();
            if (!StringUtils.isNullOrEmpty(vexpire)) {
                params.put("vexpire", vexpire);
            }
            if (!StringUtils.isNullOrEmpty(vsessionid)) {
                params.put("vsessionid", vsessionid);
            }
            SimpleFileUploadCallback callback = new SimpleFileUploadCallback();
            PostFormBuilder builder = null;
            File fi = new File(file.localPath);
            // The file size is cast to int for Content-Length; sizes above Integer.MAX_VALUE bytes
            // wrap around in the cast.
            int serverLen = (int) fi.length();
            try {

                builder = OkHttpUtils.post().addFile("mFile", fi.getName(), fi);
                // The file name is URL-encoded as UTF-8, e.g. "my file.txt" becomes "my+file.txt";
                // encode throws a checked exception, which the catch handles.
                builder.addHeader("Content-Length", Integer.toString(serverLen)).addHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fi.getName(), "UTF-8"));
                if (!StringUtils.isNullOrEmpty(vexpire)) {
                    builder.addHeader("vexpire", vexpire);
                }
                if (!StringUtils.isNullOrEmpty(vsessionid)) {
                    builder.addHeader("vsessionid", vsessionid);
                }
                // The connect timeout is 60000 ms, i.e. 60 seconds; the callback gets the outcome.
                builder.url(UrlConstants.MP_UPLOAD_URL).build().connTimeOut(60000L).execute(callback);
            } catch (Exception e) {
                // Any failure while building or starting the request is saved and reported as
                // ERROR.
                e.printStackTrace();
                this.saveFileStatus("ERROR", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_upload_error), 0);
                notifyFileStatusChange("com.lanrilor.mp.file.upload.exception", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_upload_error));
            }
        } else if (file != null) {
            // Empty path or no file: the record is marked ERROR and no request is made.
            file.uploadStatus="ERROR";
            this.saveFileStatus("ERROR", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_upload_error), 0);
            notifyFileStatusChange("com.lanrilor.mp.file.upload.exception", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_upload_error));

        }

    }


    /**
     * Updates the record and passes stage events on to the listener; every failure uses status
     * ERROR.
     */
    public class SimpleFileUploadCallback extends StringCallback {

        public SimpleFileUploadCallback() {

        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Transfer failed: the record is marked ERROR before it is saved.
            file.uploadStatus="ERROR";
            saveFileStatus("ERROR", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_upload_error), 0);
            notifyFileStatusChange("com.lanrilor.mp.file.upload.exception", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_upload_error));

        }

        @Override
        public void onResponse(String response, int id) {
            try {
                // The expected body is a JSON array whose first object has fileURL. An empty
                // array, a non-array body or a missing key all throw JSONException and end as
                // ERROR.
                JSONArray jsonArray = new JSONArray(response);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                file.webPath = jsonObject.getString("fileURL");
                // Completion needs a non-empty URL; the record gets COMPLETE and isComplete Y
                // before it is saved.
                if (!StringUtils.isNullOrEmpty(file.webPath)) {
                    file.uploadStatus = "COMPLETE";
                    file.isComplete = "Y";
                    saveFileStatus("COMPLETE", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_upload_success), 0);
                    notifyFileStatusChange("com.lanrilor.mp.file.upload.complete", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_upload_complete));
               
                } else {
                    saveFileStatus("ERROR", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_upload_error), 0);
                    notifyFileStatusChange("com.lanrilor.mp.file.upload.exception", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_upload_error));
                }
            } catch (JSONException e) {
                saveFileStatus("ERROR", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_upload_error), 0);
                notifyFileStatusChange("com.lanrilor.mp.file.upload.exception", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_upload_error));
            }
        }

        @Override
        public void onBefore(Request request, int id) {
            // Listener hooks run before the base class handling of each stage.
            if (listener != null)
                listener.onBefore(request);
            super.onBefore(request, id);
        }

        @Override
        public void onAfter(int id) {
            if (listener != null)
                listener.onAfter();
            super.onAfter(id);
        }

        @Override
        public void inProgress(float progress, long total, int id, long sumTotal) {
            // The listener gets the fraction and the record's clientId; the saved status carries
            // the bytes sent so far.
            if (listener != null)
                listener.inProgress(progress,file.clientId);
            file.uploadStatus="PROGRESS";
            saveFileStatus("PROGRESS", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_uploading), sumTotal);
            notifyFileStatusChange("com.lanrilor.mp.file.upload.updateProgress", VPClient.getInstance().getApplicationContext().getString(R.string.simplefileuploadrunnabe_uploading));
            super.inProgress(progress, total, id, sumTotal);
        }
    }

    /**
     * Hooks for callers; the callback calls onBefore, inProgress and onAfter.
     */
    public interface SimpleFileUploadListener {

        void onSuccess(MpPhysicalFiles f);

        void onError(Exception e,String message);

        void onBefore(Request request);

        void inProgress(float progress,String clientId);

        void onAfter();
    }


}
