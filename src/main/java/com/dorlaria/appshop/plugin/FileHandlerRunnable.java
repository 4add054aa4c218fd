/*
 * Uploads a list of files to MP_UPLOAD_URL one at a time and reports all outcomes together. run
 * adds up the sizes of the files that exist, shows the activity's progress dialog unless a
 * callProgress function name is set, and calls doUpload. doUpload removes the first path and posts
 * it; each callback records the outcome and calls doUpload again, so this chain consumes the list.
 * Progress is counted in bytes across all files and is shown either in the dialog or through the
 * page's JavaScript function. Once the list is empty, the results go back as a JSON array and free
 * drops every reference, so each instance serves one run.
 */
package com.dorlaria.appshop.plugin;

import com.google.gson.Gson;
import com.dorlaria.R;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.okhttp.OkHttpUtils;
import com.dorlaria.okhttp.builder.PostFormBuilder;
import com.dorlaria.okhttp.callback.StringCallback;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class FileHandlerRunnable implements Runnable {
    public List<String> filePath;//上传文件列表路径
    public ArrayList<UploadResult> uploaded;//已处理完的文件上传结果列表
    /**
     * These public fields must be filled in before run, and cordova must be hosted by H5Activity.
     */
    public CallbackContext callbackContext;
    public CordovaInterface cordova;
    public CordovaWebView webView;
    /**
     * When null or empty, progress goes to the native dialog; otherwise it names a JavaScript
     * function that is called with the percentage.
     */
    public String callProgress;
    protected UploadResult currentFile;
    /**
     * The last percentage sent, so that updates go out only when the value rises by at least one
     * point.
     */
    protected int lastSyncProgress=0;
    protected long uploadTotelSize=0;//当前上传的所有文件大小
    protected long uploadCurrentSize=0;//所有文件已上传的总大小
    protected long uploadCurrentFileSize=0;//当前文件已传送的大小
    @Override
    public void run() {
        uploadTotelSize=0;
        uploadCurrentSize=0;
        // Missing files add nothing to the total; if none exist the total stays 0 and the reported
        // progress stays 0.
        if(filePath!=null&&filePath.size()>0){
            for(String path:filePath){
                File f=new File(path);
                if(f.exists()){
                    uploadTotelSize+=f.length();
                }
            }
        }
        if(StringUtils.isNullOrEmpty(callProgress)) {
            ((H5Activity) cordova.getActivity()).showDownloadDlg();
        }
        //开始上传
        doUpload();
    }

    protected void free(){
        cordova=null;
        callbackContext=null;
        callback=null;
        if(filePath!=null){
            filePath.clear();
        }
        filePath=null;
        if(uploaded!=null){
            uploaded.clear();
        }
        uploaded=null;
    }

    /**
     * 上传文件，每次只上传一个文件
     */
    protected void doUpload(){
        // An empty list means every file has been handled. If it was empty from the start,
        // uploaded is still null, Gson produces "null", the JSONArray constructor throws, and the
        // page receives the upload_fail error.
        if(filePath==null||filePath.size()<=0){
            if(StringUtils.isNullOrEmpty(callProgress)) {
                ((H5Activity) cordova.getActivity()).dissmisDownloadDlg();
            }
            try {
                Gson gson=new Gson();
                JSONArray data=new JSONArray(gson.toJson(uploaded));
                PluginResult pr=new PluginResult(PluginResult.Status.OK,data);
                callbackContext.sendPluginResult(pr);
                callbackContext.success(data);
            }catch(Exception e){
                e.printStackTrace();
                PluginResult pr=new PluginResult(PluginResult.Status.ERROR,cordova.getActivity().getString(R.string.upload_fail));
                callbackContext.sendPluginResult(pr);
                callbackContext.error(cordova.getActivity().getString(R.string.upload_fail));
            }
            // Runs after either reply, clearing the callback, the cordova reference and both
            // lists.
            free();
            //全部上传结束了
        }else{
            // Taking the head of the list is what moves the chain forward, so the list object held
            // in filePath shrinks as files are handled.
            String path=filePath.remove(0);
            File f=new File(path);
            currentFile=new UploadResult();
            currentFile.filePath=path;
            currentFile.fileName=f.getName();
            currentFile.fileId="F"+System.currentTimeMillis();
            // The file is sent in a multipart field named fileInfo under its own name.
            PostFormBuilder builder=OkHttpUtils.post().addFile("fileInfo",f.getName(),f);
            builder.url(UrlConstants.MP_UPLOAD_URL).headers(null).build().execute(callback);
        }
    }

    /**
     * 回调上传结果
     */
    public StringCallback callback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed file is still added to uploaded, with its message in exception and no
            // serverPath. Its unsent bytes are added to the running total, so a 1000-byte file
            // that fails after 400 bytes adds 600 and the percentage keeps advancing.
            currentFile.exception=e.getMessage();
            if(uploaded==null){
                uploaded=new ArrayList<UploadResult>();
            }
            uploadCurrentSize+=(new File(currentFile.filePath)).length()-uploadCurrentFileSize;
            uploaded.add(currentFile);
            doUpload();
        }

        @Override
        public void onResponse(String response, int id) {
            try {
                // The response must be a JSON array whose first object has fileURL; any parse
                // failure is handled as an error for this file.
                JSONArray tmp= new JSONArray(response);
                JSONObject item=tmp.getJSONObject(0);
                String serverPath=item.getString("fileURL");
                currentFile.serverPath=serverPath;
                if(uploaded==null){
                    uploaded=new ArrayList<UploadResult>();
                }
                /**更新上传总进度*/
                uploadCurrentSize+=(new File(currentFile.filePath)).length()-uploadCurrentFileSize;
                uploaded.add(currentFile);
                doUpload();
            } catch (Exception e) {
                e.printStackTrace();
                onError(null, e, id);
            }
        }


        @Override
        public void inProgress(float progress, long total, int id,long pSize) {
            // pSize is taken as the bytes sent so far for this file, so only the growth since the
            // last call is added. For example, with 2000 bytes in total, a first file of 1000
            // bytes finished, and the second at pSize 500, the sum is 1500, which is 75 percent.
            uploadCurrentSize+=pSize-uploadCurrentFileSize;
            uploadCurrentFileSize=pSize;
            //百分比
            int tmp=uploadTotelSize>0?(int)(uploadCurrentSize*100/uploadTotelSize):0;
            if(tmp-lastSyncProgress>=1){
                lastSyncProgress=tmp;
                if(StringUtils.isNullOrEmpty(callProgress)){
                    ((H5Activity)cordova.getActivity()).refreshDownloadProgress(lastSyncProgress);
                }else{
                    // The percentage is passed as a quoted string, for example
                    // javascript:onProg('42').
                    webView.loadUrl("javascript:"+callProgress+"('"+lastSyncProgress+"')");
                }

            }
            super.inProgress(progress, total, id, pSize);
        }

        @Override
        public void onBefore(Request request, int id) {
            // Resets the per-file counter before each request, so the difference logic in
            // inProgress starts from zero for the new file.
            uploadCurrentFileSize=0;
            super.onBefore(request, id);
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }

    };

    /**
     * One entry per file in the final JSON array; fields left null, such as serverPath after a
     * failure, are left out because Gson skips nulls by default.
     */
    public class UploadResult {
        public String fileId;
        public String filePath;
        public String fileName;
        public String serverPath;
        public String exception;
    }
}
