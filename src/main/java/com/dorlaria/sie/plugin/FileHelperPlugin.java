/*
 * Cordova plugin that downloads a file from a URL into a folder under external storage, opens a
 * stored file in PdfActivity, and deletes a file or a whole folder there. execute stores the
 * CallbackContext in a field and dispatches to one handler. Each handler reads args[0] and, except
 * for the folder delete, which requires filePath, defaults the folder to "siefiledownloaded" when
 * it is absent or empty. Before touching a path, each handler checks with isInside that it
 * resolves under the storage root. Downloads run in a DownloadFileTask, which copies the callback
 * context when it is created.
 */
package com.dorlaria.sie.plugin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.dorlaria.sie.activity.PdfActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件操作插件
 *
 */
public class FileHelperPlugin extends CordovaPlugin {
    public static final String PLUGIN_ACTION_DOWNLOAD = "down";
    public static final String PLUGIN_ACTION_DELETE_FILE = "delFile";
    public static final String PLUGIN_ACTION_DELETE_PATH = "delPath";
    public static final String PLUGIN_ACTION_OPEN_FILE = "open";

    /**
     * Replaced on every execute call; the synchronous handlers reply through it, and
     * DownloadFileTask takes its own copy.
     */
    protected CallbackContext callbackContext = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        try {
            this.callbackContext = callbackContext;
            // "down", "delFile" and "delPath" must match exactly, while "open" ignores case.
            // Unknown actions return false.
            if (action.equals(PLUGIN_ACTION_DOWNLOAD)) {
                doFileDownload(args);
            } else if (action.equals(PLUGIN_ACTION_DELETE_FILE)) {
                doDelFile(args);
            } else if (action.equals(PLUGIN_ACTION_DELETE_PATH)) {
                doDelPath(args);
            }else if(action.equalsIgnoreCase(PLUGIN_ACTION_OPEN_FILE)){
                doOpenFile(args);
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks in order that args is non-empty, fileName is present, the folder exists, the file
     * lies inside the storage root, the file exists and its length is above zero. The first
     * failing check replies with an error and stops. When all checks pass, it starts PdfActivity
     * with the relative filePath and fileName as extras, not the absolute path, and replies
     * success without waiting for the activity.
     */
    private void doOpenFile(JSONArray args) {
        try {
            if (args.length() <= 0) {
                callbackContext.error("参数不能为空");
                return;
            }
            JSONObject fileInfo = args.getJSONObject(0);
            if (fileInfo == null) {
                callbackContext.error("参数不能为空");
                return;
            }
            if (!fileInfo.has("fileName")) {
                callbackContext.error("缺少要打开的的文件参数：fileName");
                return;
            }

            String fileName = fileInfo.getString("fileName");
            String filePath = fileInfo.has("filePath") ? fileInfo.getString("filePath") : "siefiledownloaded";
            // An absent filePath and an empty one both fall back to the default folder.
            filePath = TextUtils.isEmpty(filePath) ? "siefiledownloaded" : filePath;
            File sd = Environment.getExternalStorageDirectory();
            File targetPath = new File(sd, filePath);
            if (!targetPath.exists()) {
                callbackContext.error("目录 " + targetPath.getName() + " 不存在");
                return;
            }
            File file = new File(targetPath, fileName);
            // Canonical paths are compared, so a fileName such as "../../x" that resolves outside
            // the storage root is rejected here.
            if (!isInside(sd, file)) {
                callbackContext.error("文件路径不合法");
                return;
            }
            if (!file.exists()) {
                callbackContext.error("文件 " + file.getName() + " 不存在");
                return;
            }
            long fileSize = file.length();
            // An existing file of zero bytes is reported as damaged rather than opened.
            if (fileSize <= 0) {
                callbackContext.error("文件 " + file.getName() + " 已损坏");
                return;
            }
            Intent intent = new Intent();
            intent.setClass(cordova.getActivity(), PdfActivity.class);
            intent.putExtra("filePath",filePath);
            intent.putExtra("fileName",fileName);
            cordova.getActivity().startActivity(intent);
            callbackContext.success();
        } catch (JSONException | IOException e) {
            callbackContext.error(e.toString());
        }
    }

    /**
     * Validates the arguments and passes URL, folder and name to DownloadFileTask. No reply is
     * sent here on success, because the task replies when the transfer ends. An absent fileName
     * becomes "", which tells the task to take the name from the URL.
     */
    private void doFileDownload(JSONArray args) {
        try {
            if (args.length() <= 0) {
                callbackContext.error("参数不能为空");
                return;
            }
            JSONObject fileInfo = args.getJSONObject(0);
            if (fileInfo == null) {
                callbackContext.error("参数不能为空");
                return;
            }
            if (!fileInfo.has("fileUrl")) {
                callbackContext.error("缺少要下载的文件url参数：fileUrl");
                return;
            }

            String fileUrl = fileInfo.getString("fileUrl");
            String filePath = fileInfo.has("filePath") ? fileInfo.getString("filePath") : "siefiledownloaded";
            filePath = TextUtils.isEmpty(filePath) ? "siefiledownloaded" : filePath;
            String fileName = fileInfo.has("fileName") ? fileInfo.getString("fileName") : "";

            // AsyncTask.execute runs doInBackground off the UI thread, so this method returns at
            // once and downloads queue one after another.
            new DownloadFileTask().execute(fileUrl, filePath, fileName);

        } catch (JSONException e) {
            callbackContext.error(e.toString());
        }
    }

    /**
     * A missing folder or missing file counts as success, so deleting the same file twice is not
     * an error. Only a path outside the storage root or a failed delete() replies with an error.
     */
    private void doDelFile(JSONArray args) {
        try {
            if (args.length() <= 0) {
                callbackContext.error("参数不能为空");
                return;
            }
            JSONObject fileInfo = args.getJSONObject(0);
            if (fileInfo == null) {
                callbackContext.error("参数不能为空");
                return;
            }
            if (!fileInfo.has("fileName")) {
                callbackContext.error("缺少要删除的文件参数：fileName");
                return;
            }

            String fileName = fileInfo.getString("fileName");
            String filePath = fileInfo.has("filePath") ? fileInfo.getString("filePath") : "siefiledownloaded";
            filePath = TextUtils.isEmpty(filePath) ? "siefiledownloaded" : filePath;

            File sd = Environment.getExternalStorageDirectory();
            File targetPath = new File(sd, filePath);

            if (!targetPath.exists()) {
                callbackContext.success();
                return;
            }
            File file = new File(targetPath, fileName);
            if (!isInside(sd, file)) {
                callbackContext.error("文件路径不合法");
                return;
            }
            if (!file.exists()) {
                callbackContext.success();
                return;
            }
            if (!file.delete()) {
                callbackContext.error("文件 " + file.getName() + " 删除失败");
                return;
            }
            callbackContext.success();
        } catch (JSONException | IOException e) {
            callbackContext.error(e.toString());
        }
    }

    /**
     * filePath is required here and has no default, and an empty value replies success without
     * deleting anything.
     */
    private void doDelPath(JSONArray args) {
        try {
            if (args.length() <= 0) {
                callbackContext.error("参数不能为空");
                return;
            }
            JSONObject fileInfo = args.getJSONObject(0);
            if (fileInfo == null) {
                callbackContext.error("参数不能为空");
                return;
            }
            if (!fileInfo.has("filePath")) {
                callbackContext.error("缺少要删除的目录参数：filePath");
                return;
            }

            String filePath = fileInfo.getString("filePath");

            if (TextUtils.isEmpty(filePath)) {
                callbackContext.success();
                return;
            }

            File sd = Environment.getExternalStorageDirectory();
            File targetPath = new File(sd, filePath);

            // isInside requires the canonical path to start with the root plus a separator. A
            // filePath such as "." resolves to the root itself and therefore fails here, so the
            // storage root can't be deleted.
            if (!isInside(sd, targetPath)) {
                callbackContext.error("目录路径不合法");
                return;
            }

            if (!targetPath.exists()) {
                callbackContext.success();
                return;
            }

            // The boolean from deleteDirectory is not checked; success is sent whatever it
            // returns.
            deleteDirectory(targetPath);
            callbackContext.success();
        } catch (JSONException | IOException e) {
            callbackContext.error(e.toString());
        }
    }

    /**
     * Canonicalizes both paths, which resolves "..", "." and symbolic links, then appends a
     * separator to the base. This stops a sibling such as /sdcardx from matching a base of
     * /sdcard. Canonicalization can throw IOException, which the callers report as an error.
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Used in the download's finally block. A null stream or a failing close is ignored, so the
     * remaining resources are still released.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }


    /**
     * Deletes depth-first: files in each folder are removed, subfolders are recursed, and then the
     * folder itself is deleted. Inner results are ignored, so the return value only says whether
     * the top path was removed, and it is false if the path did not exist. listFiles returns null
     * for a plain file, so a file passed in is simply deleted.
     */
    public static boolean deleteDirectory(File targetPath) {
        if (!targetPath.exists())
            return false;

        File[] folder = targetPath.listFiles();
        if (folder != null) {
            for (File file : folder) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return (targetPath.delete());
    }


    /**
     * Performs the download on a background thread and replies to the page directly from there, on
     * success or failure.
     */
    public class DownloadFileTask extends AsyncTask<String, Void, Void> {
        /**
         * Captured when doFileDownload constructs the task, so the reply goes to the call that
         * started this download even if a later execute replaces the outer field.
         */
        private final CallbackContext callbackContext = FileHelperPlugin.this.callbackContext;

        @Override
        protected Void doInBackground(String... params) {
            String fileUrl = params[0];
            String filePath = params[1];
            String fileName = params[2];
            // Takes the text after the last "/" of the URL: ".../docs/report.pdf" gives
            // "report.pdf". A given fileName "june" then becomes "june.pdf", and "june." if the
            // URL name has no extension.
            String oldFileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(fileName)) {
                fileName = fileName + "." + getFileExtension(oldFileName);
            } else {
                fileName = oldFileName;
            }
            HttpURLConnection urlConnection = null;
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            File file = null;
            try {
                URL url = new URL((fileUrl));
                urlConnection = (HttpURLConnection) url.openConnection();
                File sd = Environment.getExternalStorageDirectory();
                File targetPath = new File(sd, filePath);
                file = new File(targetPath, fileName);
                // Checked before any folder is created or the stream is opened, so a path outside
                // the root creates nothing.
                if (!isInside(sd, file)) {
                    callbackContext.error("文件路径不合法");
                    return null;
                }
                if (!targetPath.exists()) {
                    targetPath.mkdirs();
                }
                // getInputStream connects and throws IOException for HTTP error statuses, which
                // the catch below reports.
                inputStream = urlConnection.getInputStream();
                fileOutputStream = new FileOutputStream(file);
                byte[] bytes = new byte[1024];
                int len = -1;
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((len = inputStream.read(bytes)) > 0) {
                    fileOutputStream.write(bytes,0,len);
                }
                // Closed before replying so that the file is complete when the page sees success;
                // the later closeQuietly calls close them a second time.
                fileOutputStream.close();
                inputStream.close();

                JSONObject jsResult = new JSONObject();
                jsResult.put("fileUrl",fileUrl);
                jsResult.put("fileName",fileName);
                // The reply carries the absolute path, while the open and delete actions expect
                // the folder relative to the storage root.
                jsResult.put("filePath",file.getAbsolutePath());

                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsResult);
                callbackContext.sendPluginResult(pluginResult);
                callbackContext.success(jsResult);
            } catch (IOException | JSONException e) {
                // A partly written file is removed only if the output stream was opened, because a
                // failure before that point, such as while connecting, leaves no file.
                if (fileOutputStream != null) {
                    file.delete();
                }
                callbackContext.error(e.toString());
                e.printStackTrace();
            } finally {
                closeQuietly(fileOutputStream);
                closeQuietly(inputStream);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

    }

    /**
     * Returns the text after the last dot, or "" when there is no dot or the dot is the final
     * character. For example, "a.tar.gz" gives "gz", while "name." and "name" both give "".
     */
    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int lastDotIndex = fileName.lastIndexOf(".");
        if (lastDotIndex == -1 || lastDotIndex >= fileName.length() - 1) {
            return "";
        }
        return fileName.substring(lastDotIndex + 1);
    }
}
