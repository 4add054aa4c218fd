package com.dorlaria.appshop.plugin;

import android.content.Intent;

import com.google.gson.GsonBuilder;
import com.dorlaria.R;
import com.dorlaria.activity.DownloadActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.appshop.WebGalleryActivity;
import com.dorlaria.appshop.WebImageBean;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.file.DownloadMgr;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.utils.StringUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonwloadPlugin extends CordovaPlugin {
    /**
     * downFile is matched exactly, while openFileOther and openFile ignore case; both download
     * names lead to the same handler.
     */
    public static final String PLUGIN_ACTION_DOWNLOAD = "downFile";
    public static final String PLUGIN_ACTION_DOWNLOAD_OTHER = "openFileOther";
    public static final String PLUGIN_ACTION_OPEN_FILE = "openFile";
    public static final String PLUGIN_ACTION_BRWOSE_IMAGES = "showImg";

    protected CallbackContext callbackContext = null;
    /**
     * Created on the first execute call and only ever appended to.
     */
    List<Long> downloadSources;// 已添加的下载任务id
    /**
     * Name of a JavaScript progress function on the page; it is reset on every call and set only
     * when a download request includes callProgress.
     */
    String callProgress=null;

    @Override
    public boolean execute(final String action, final JSONArray args, CallbackContext callbackContext) {
        try {
            callProgress=null;
            if(downloadSources==null){
                downloadSources=new ArrayList<Long>();
            }
            this.callbackContext = callbackContext;
            if (action.equals(PLUGIN_ACTION_DOWNLOAD)||action.equalsIgnoreCase(PLUGIN_ACTION_DOWNLOAD_OTHER)) {
                JSONObject json = args.getJSONObject(0);
                if (json != null) {
                    // A request without filePath does nothing and sends no reply.
                    if(json.has("filePath")){
                        String path=json.getString("filePath");
                        if(json.has("callProgress")){
                            callProgress=json.getString("callProgress");
                        }
                        downloadFile(path,callProgress);
                    }
                }
            } else if (action.equals(PLUGIN_ACTION_BRWOSE_IMAGES)) {
                // The first argument must be an array of URL strings; anything else throws and
                // execute returns false.
                JSONArray jsonArray=args.getJSONArray(0);
                browseImages(jsonArray);
            } else if (action.equalsIgnoreCase(PLUGIN_ACTION_OPEN_FILE)) {
                if(args.length()<1){
                    return true;
                }
                String filePath="",fileName="";
                JSONObject json = args.getJSONObject(0);
                if(json!=null){
                    if(json.has("filePath")){
                        filePath=json.getString("filePath").trim();
                    }
                    if(json.has("fileName")){
                        fileName=json.getString("fileName").trim();
                    }
                    // A trimmed path of two characters or fewer is ignored without a reply, as is
                    // the empty default when filePath is absent.
                    if(filePath.length()>2){
                        openFile(filePath,fileName);
                    }
                }
            } else {
                return false;
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private void browseImages(JSONArray arr)throws JSONException{
        // Blank entries are dropped and the rest are trimmed; the gallery opens only if at least
        // one URL is left, with the list serialized by Gson into the images extra.
        if(arr==null||arr.length()<=0){
            return ;
        }
        List<WebImageBean> datas=new ArrayList<WebImageBean>();
        for(int i =0;i<arr.length();i++){
            String url=arr.getString(i);
            if(url!=null&&url.trim().length()>0){
                WebImageBean image=new WebImageBean();
                image.url=url.trim();
                datas.add(image);
            }
        }
        if(datas.size()>0) {
            Intent operateIntent = new Intent();
            operateIntent.putExtra("images", new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(datas));
            operateIntent.setClass(cordova.getActivity(), WebGalleryActivity.class);
            cordova.getActivity().startActivity(operateIntent);
        }
    }


    private void handleErrorUrl(){
        // Sends the localized download_url_error text as an error reply to the current callback.
        String errorTips=cordova.getActivity().getString(R.string.download_url_error);
        PluginResult pr=new PluginResult(PluginResult.Status.ERROR,errorTips);
        callbackContext.sendPluginResult(pr);
        callbackContext.error(errorTips);
    }

    /**
     * 添加下载任务等待底层服务下载
     * @param fileUrl
     * @param callProgress
     * @throws JSONException
     */
    private void downloadFile(String fileUrl,String callProgress) throws JSONException{
        String urlPath="";
        try{
            // A malformed string or an unknown protocol throws and is answered by handleErrorUrl.
            // A parsed protocol must contain "http", so http and https pass while file or ftp are
            // rejected.
            URL url=new URL(fileUrl);
            urlPath=url.getPath();
            String protocol=url.getProtocol();
            if(protocol.indexOf("http")<0){
                handleErrorUrl();
                return ;
            }
        }catch (Exception e){
            e.printStackTrace();
            handleErrorUrl();
            return ;
        }

        String suffix="";
        // A suffix is kept only when the last dot comes after the last slash: /docs/a.pdf gives
        // .pdf, while /v1.2/file gives none.
        int begin=urlPath.lastIndexOf(".");
        if(begin>urlPath.lastIndexOf("/")){
            suffix="."+urlPath.substring(begin+1);
        }
        // The current time in milliseconds is the task id that is returned to the page and given
        // to both the activity and DownloadMgr.
        long downloadTaskId=System.currentTimeMillis();
        // This value plus the suffix is the file name stored under HYBRIDROOTPATH_TMP and is
        // returned to the page as filePath.
        String filePath= ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());
        ((H5Activity)cordova.getActivity()).addDownloadTask(downloadTaskId,callProgress);
        DownloadMgr.getInstance().addDownloadTask("H5APP",downloadTaskId,null,fileUrl, FilePathConstants.HYBRIDROOTPATH_TMP,filePath+suffix,cordova.getActivity().getString(R.string.app_name),true);

        JSONObject json = new JSONObject();
        json.put("downloadTaskId", downloadTaskId);
        json.put("filePath", filePath+suffix);
        downloadSources.add(downloadTaskId);
        PluginResult pr=new PluginResult(PluginResult.Status.OK,json);
        callbackContext.sendPluginResult(pr);
        callbackContext.success(json);
    }

    /**
     * 打开文件
     * @param filePath     路径
     */
    protected void openFile(String filePath) {
        int begin = (filePath.startsWith("http://") || filePath.startsWith("https://")) ? 0 : -1;
        String pathType=begin >= 0 ? "network" : "local";
        if ("local".equalsIgnoreCase(pathType)) {
            File file = new File(filePath);
            if (!file.exists()) {
                String errorTips=cordova.getActivity().getString(R.string.file_not_exists);
                PluginResult pr=new PluginResult(PluginResult.Status.ERROR,errorTips);
                callbackContext.sendPluginResult(pr);
                callbackContext.error(errorTips);
                return;
            }
            DownloadActivity.openFile(cordova.getActivity(), filePath);
        } else {
            Intent operateIntent = new Intent();
            operateIntent.setClass(cordova.getActivity(), DownloadActivity.class);
            operateIntent.putExtra("path", filePath);
            cordova.getActivity().startActivity(operateIntent);
        }
    }
    /**
     * 打开文件
     * @param filePath     路径
     * @param fileName     文件名，用来匹配文件类型
     */
    protected void openFile(String filePath,String fileName) {
        // Routes the same way as the one-argument form, but adds a file_name extra for remote
        // paths when fileName is non-empty; local opens ignore fileName.
        int begin = (filePath.startsWith("http://") || filePath.startsWith("https://")) ? 0 : -1;
        String pathType=begin >= 0 ? "network" : "local";
        if ("local".equalsIgnoreCase(pathType)) {
            File file = new File(filePath);
            if (!file.exists()) {
                String errorTips=cordova.getActivity().getString(R.string.file_not_exists);
                PluginResult pr=new PluginResult(PluginResult.Status.ERROR,errorTips);
                callbackContext.sendPluginResult(pr);
                callbackContext.error(errorTips);
                return;
            }
            DownloadActivity.openFile(cordova.getActivity(), filePath);
        } else {
            Intent operateIntent = new Intent();
            operateIntent.setClass(cordova.getActivity(), DownloadActivity.class);
            operateIntent.putExtra("path", filePath);
            if(!StringUtils.isNullOrEmpty(fileName)){
                operateIntent.putExtra("file_name", fileName);
            }
            cordova.getActivity().startActivity(operateIntent);
        }
    }
}
