/*
 * Lets the page either upload a list of local files or open a file picker activity, then report or
 * upload the chosen file. execute stores the CallbackContext in a field shared with uploadFile and
 * onActivityResult, so a picker result goes to the most recent call's context. Upload requests are
 * checked for file existence on the calling thread, then handed to a FileHandlerRunnable on
 * Cordova's thread pool. Picker requests use two request codes, so onActivityResult can tell
 * whether to return the path as {"images":[path]} or pass it to FileUploadUtil.toSendFile.
 */
package com.dorlaria.appshop.plugin;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.filepicker.FilePickerActivity;
import com.dorlaria.utils.FileUploadUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件：从手机选择文件上传，上传手机中指定目录下的文件
 *
 */
public class UploadPlugin extends CordovaPlugin {

    //执行结果
    protected  CallbackContext callbackContext = null;
    // 选择文件请求值
    private final int MODAL_RESULT_SELECT_FILE = 1004;
    //选择文件并上传
    private final int MODAL_RESULT_SELECT_FILE_AND_UPLOAD = 1005;
    //Action:上传指定的文件
    public static final String PLUGIN_ACTION_UPLOAD = "uploadFile";
    //Action:从文件夹中选择文件
    public static final String PLUGIN_ACTION_SELECT_FILE = "selectFile";
    //Action:从文件夹中选择并上传文件
    public static final String PLUGIN_ACTION_SELECT_FILE_AND_UPLOAD = "selectFileAndUpload";
    //上传进度回调
    protected String callProgress;


    /**
     * Returns true for the three known actions even when filePaths is missing, since that error
     * goes through the callback. Returns false for unknown actions or unreadable JSON. The upload
     * action is matched case-sensitively and the two select actions are not, so "SelectFile" works
     * but "UploadFile" returns false.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        boolean result = false;
        try {
            // Reset on every call so a progress callback name left from an earlier upload is not
            // kept for a select action.
            callProgress = null;
            this.callbackContext = callbackContext;
            if (action.equals(PLUGIN_ACTION_UPLOAD)) {
                JSONObject json = args.getJSONObject(0);
                if (json != null) {
                    if (json.has("filePaths")) {
                        // The assignment inside the argument both stores the optional progress
                        // callback name in the field and passes it on; optString yields null when
                        // "callProgress" is absent.
                        uploadFile(json.getJSONArray("filePaths"), callProgress = json.optString("callProgress", null));
                    } else {
                        callbackContext.error("filePaths is required");
                    }
                }
                result = true;
            } else if ("selectFile".equalsIgnoreCase(action)) {
                selectFile(false);
                result = true;
            } else if ("selectFileAndUpload".equalsIgnoreCase(action)) {
                selectFile(true);
                result = true;
            }

        } catch (JSONException e) {
            result = false;
        }

        return result;
    }


    /**
     * The request code carries needUpload through to onActivityResult. In upload mode the context
     * is also handed to the host activity, so the cast requires the activity to be an H5Activity.
     */
    private void selectFile(boolean needUpload) {
        Intent intent = new Intent(cordova.getActivity(), FilePickerActivity.class);
        cordova.startActivityForResult(this, intent, needUpload ? MODAL_RESULT_SELECT_FILE_AND_UPLOAD : MODAL_RESULT_SELECT_FILE);
        if (needUpload) {
            ((H5Activity) cordova.getActivity()).setCallbackContext(callbackContext);
        }
    }

    /**
     * Cordova.exec上传文件
     */
    private void uploadFile(final JSONArray filePaths, String callProgress) throws JSONException {
        // Every path is checked before any upload starts, and the first missing one ends the
        // request. With ["/a","/missing","/b"], nothing is uploaded and the error names
        // "/missing". An empty array passes the check and an empty list goes to the runnable.
        int len = filePaths.length();
        for (int i = 0; i < len; i++) {
            String filePath = filePaths.getString(i);
            if (!new File(filePath).exists()) {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, filePath + " is not exists!");
                callbackContext.sendPluginResult(pluginResult);
                callbackContext.error(filePath + " is not exists!");
                return;
            }
        }
        ArrayList<String> filePath = new ArrayList<String>();
        for (int i = 0; i < len; i++) {
            filePath.add(filePaths.getString(i));
        }
        // The runnable gets the context captured now, so a later execute that replaces the field
        // does not redirect this upload's results.
        FileHandlerRunnable runnable = new FileHandlerRunnable();
        runnable.filePath = filePath;
        runnable.callbackContext = callbackContext;
        runnable.cordova = this.cordova;
        runnable.webView = this.webView;
        runnable.callProgress = callProgress;
        cordova.getThreadPool().execute(runnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // RESULT_OK is checked together with the request code. Any other result for either of this
        // plugin's codes is reported as "cancelled", and unrelated request codes are ignored.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK && requestCode == MODAL_RESULT_SELECT_FILE_AND_UPLOAD) {
            String filePath = intent.getStringExtra("filePath");
            if (filePath != null && new File(filePath).exists()) {
                // Upload mode sends nothing to callbackContext here, and a bad path shows a toast
                // rather than an error callback.
                FileUploadUtil.toSendFile(filePath, cordova.getActivity());
            } else {
                Toast.makeText(cordova.getActivity(), cordova.getActivity().getString(R.string.itb_file_select_error), Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == MODAL_RESULT_SELECT_FILE) {
            // 选择文件：与 CameraPlugin 的 selectFile 一样返回 {"images":[路径]}
            String filePath = intent.getStringExtra("filePath");
            if (filePath != null && new File(filePath).exists()) {
                try {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, new JSONObject().put("images", new JSONArray().put(filePath)));
                    // Keeping the callback leaves the page's success handler registered after this
                    // result.
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // When the extra is absent the message reads "null is not exists!".
                callbackContext.error(filePath + " is not exists!");
            }
        } else if (requestCode == MODAL_RESULT_SELECT_FILE || requestCode == MODAL_RESULT_SELECT_FILE_AND_UPLOAD) {
            callbackContext.error("cancelled");
        }
    }
}
