/*
 * Lets the web page pick gallery photos, take a photo or pick a file, and optionally shrink and
 * upload the result. execute resets the per-call fields, reads size, quality and scene options
 * from the first argument, and starts a native activity under a request code that encodes the
 * action. onActivityResult branches on that code and passes image paths to PicCompressAsyncTask.
 * Its onPostExecute then either returns the paths to the page through afterSelectPhoto or hands
 * them to an upload runnable on the Cordova thread pool. callbackContext, cameraPath, the size and
 * quality limits and mWaterObject are fields shared by execute and the later callbacks, so a new
 * call made before an earlier activity returns overwrites them.
 */
package com.dorlaria.appshop.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dorlaria.R;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.activity.ImageSelectorActivity;
import com.dorlaria.camera.opencamera.CameraActivity;
import com.dorlaria.filepicker.FilePickerActivity;
import com.dorlaria.utils.FileUploadUtil;
import com.dorlaria.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraPlugin extends CordovaPlugin {
    /**
     * Action names sent from the page. execute matches all of them case-insensitively except this
     * first one, which must match exactly.
     */
    public static final String PLUGIN_ACTION_SELECT_PHOTO_WITH_CFG = "selectPhotoWidthConfig";//参数可指定相册最大选择照片数，是否带摄像头
    public static final String PLUGIN_ACTION_SELECT_PHOTO = "selectPhoto";
    public static final String PLUGIN_ACTION_SELECT_PHOTO_AND_UPLOAD_WITH_CFG = "selectPhotoAndUploadWithCfg";//参数可指定相册最大选择照片数，自动压缩，附带业务场景参数
    public static final String PLUGIN_ACTION_SELECT_PHOTO_AND_UPLOAD = "selectPhotoAndUpload";
    public static final String PLUGIN_ACTION_TAKE_PHOTOT = "takePhoto";//参数可指定是否自动压缩（默认）
    public static final String PLUGIN_ACTION_TAKE_PHOTOT_WITH_ORIPIC = "takePhotoWithOriPic";//参数可指定是否自动压缩
    public static final String PLUGIN_ACTION_TAKE_PHOTOT_AND_UPLOAD = "takePhotoAndUpload";
    public static final String PLUGIN_ACTION_TAKE_PHOTOT_WITH_ORIPIC_AND_UPLOAD = "takePhotoWithOriPicAndUpload";

    public static final String MORE_PUTRUE_UPLOAD = "morePicturesUpload";//多图上传（自定义参数，默认自动进行压缩）

    public static final String PLUGIN_ACTION_SELECT_FILE = "selectFile";
    public static final String PLUGIN_ACTION_SELECT_FILE_AND_UPLOAD = "selectFileAndUpload";

    /**
     * Request codes given to startActivityForResult. onActivityResult and
     * PicCompressAsyncTask.onPostExecute branch on them, so each value must stay distinct.
     */
    private static final int MODAL_RESULT_SELECT_PHOTO = 1000;
    private static final int MODAL_RESULT_SELECT_PHOTO_AND_UPLOAD = 1001;
    private static final int MODAL_RESULT_TAKE_PHOTO = 1002;
    private static final int MODAL_RESULT_TAKE_PHOTO_AND_UPLOAD = 1003;
    private static final int MODAL_RESULT_TAKE_PHOTO_WITH_ORIPIC = 1004;
    private static final int MODAL_RESULT_TAKE_PHOTO_WITH_ORIPIC_AND_UPLOAD = 1005;
    private static final int MODAL_RESULT_SELECT_FILE = 1006;
    private static final int MODAL_RESULT_SELECT_FILE_AND_UPLOAD = 1007;

    /**
     * Context of the most recent execute call; results from activities and tasks started earlier
     * are delivered to it.
     */
    CallbackContext callbackContext = null;
    String sourceCode;//业务场景 code
    String sourceId;//业务场景id
    String tagId;
    /**
     * Set by takePhoto on Android R and later to the file the system camera writes, or replaced by
     * a "filePath" extra in the result intent; execute resets it to null.
     */
    String cameraPath;//拍照后 取文件路径
    String attribute1;
    String attribute2;
    String attribute3;
    String attribute4;
    String attribute5;
    /**
     * Size threshold in KB passed to PicCompressAsyncTask as maxSize; with 300, files up to 307200
     * bytes are kept unchanged.
     */
    int mMinSize;//指定图片压缩、验证大小 default 300（kb）
    int mMinQuality;//压缩比质量 minQuality
    boolean useUploadModalProgress;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        // Clearing these fields keeps scene values, a camera path or a water-mark object from an
        // earlier call out of this one; mMinSize and mMinQuality are reassigned just below.
        this.callbackContext = callbackContext;
        sourceCode = null;
        sourceId = null;
        tagId = null;
        attribute1 = null;
        attribute2 = null;
        attribute3 = null;
        attribute4 = null;
        attribute5 = null;
        cameraPath = null;
        useUploadModalProgress = false;
        mWaterObject = null;

        try {
            JSONObject option = null;
            if (args.length() > 0) {
                option = args.getJSONObject(0);
            }
            int maxNum = option != null && option.has("maxNum") ? option.getInt("maxNum") : 1;
            // With the default false, the take-photo actions pass true to takePhoto, which picks
            // the WITH_ORIPIC codes, so the picture is returned unresized. With true, they pick
            // the plain codes and the picture is compressed.
            boolean oriOption = (option != null && option.has("isCompression")) ? option.getBoolean("isCompression") : false;
            //压缩功能配置默认大小300(kb)
            int defaultImageSize = 300;
            mMinSize = defaultImageSize;
            mMinQuality = 10;
            // minSize and minQuality override the defaults of 300 KB and 10 for every action.
            if (option != null && option.has("minSize")) {
                mMinSize = option.getInt("minSize");
            }

            if (option != null && option.has("minQuality")) {
                mMinQuality = option.getInt("minQuality");
            }
            if (action.equals(PLUGIN_ACTION_SELECT_PHOTO_WITH_CFG)) {
                boolean showCamera = false;
                if (option != null && option.has("showCamera")) {
                    showCamera = option.getBoolean("showCamera");
                }
                // Math.max turns a negative maxNum into 0, which selectPhoto treats as
                // single-select because 0 <= 1.
                selectPhoto(Math.max(0, maxNum), showCamera, false, mMinSize, mMinQuality);
            } else if (PLUGIN_ACTION_SELECT_PHOTO.equalsIgnoreCase(action)) {
                selectPhoto(1, false, false, mMinSize, mMinQuality);
            } else if (PLUGIN_ACTION_SELECT_PHOTO_AND_UPLOAD_WITH_CFG.equalsIgnoreCase(action)) {
                // The scene fields are read only when sourceCode is present. sourceId and all five
                // attributes must then exist too, because getString throws JSONException on a
                // missing key and execute returns false.
                if (option != null && option.has("sourceCode")) {
                    sourceCode = option.getString("sourceCode");
                    sourceId = option.getString("sourceId");
                    attribute1 = option.getString("attribute1");
                    attribute2 = option.getString("attribute2");
                    attribute3 = option.getString("attribute3");
                    attribute4 = option.getString("attribute4");
                    attribute5 = option.getString("attribute5");
                }
                // The picker shows the camera here, and the request code routes the result through
                // compression (unless the picker reports PicOriginal) and then upload.
                selectPhoto(Math.max(0, maxNum), true, true, mMinSize, mMinQuality);
            } else if (PLUGIN_ACTION_SELECT_PHOTO_AND_UPLOAD.equalsIgnoreCase(action)) {
                selectPhoto(1, false, true, mMinSize, mMinQuality);
            } else if (PLUGIN_ACTION_TAKE_PHOTOT.equalsIgnoreCase(action)) {
                takePhoto(false,!oriOption , mMinSize, mMinQuality);
            } else if (PLUGIN_ACTION_TAKE_PHOTOT_WITH_ORIPIC.equalsIgnoreCase(action)) {
                takePhoto(false, !oriOption, mMinSize, mMinQuality);
            }else if (PLUGIN_ACTION_TAKE_PHOTOT_AND_UPLOAD.equalsIgnoreCase(action)) {
                // This action always passes false as the second argument, so the photo is
                // compressed whatever isCompression says.
                takePhoto(true, false, mMinSize, mMinQuality);
            }  else if (PLUGIN_ACTION_TAKE_PHOTOT_WITH_ORIPIC_AND_UPLOAD.equalsIgnoreCase(action)) {
                takePhoto(true, !oriOption, mMinSize, mMinQuality);
            } else if (PLUGIN_ACTION_SELECT_FILE.equalsIgnoreCase(action)) {
                // A plain file selection is handled in onActivityResult by the same branch as an
                // unresized photo, so its path comes back unchanged.
                selectFile(false);
            } else if (PLUGIN_ACTION_SELECT_FILE_AND_UPLOAD.equalsIgnoreCase(action)) {
                selectFile(true);
            } else if (MORE_PUTRUE_UPLOAD.equalsIgnoreCase(action)) {
                //多图压缩（单独）
                if (args.length() > 0) {
                    // mWaterObject is cleared at the start of execute, so it applies only to the
                    // upload results of this call.
                    mWaterObject = args.getJSONObject(0);
                    if (mWaterObject != null && mWaterObject.has("minSize")) {
                        mMinSize = mWaterObject.getInt("minSize");
                    }
                    if (mWaterObject != null && mWaterObject.has("minQuality")) {
                        mMinQuality = mWaterObject.getInt("minQuality");
                    }
                }
                // The multi-upload action allows up to 9 images. If an argument object is given,
                // it becomes mWaterObject and sends the upload through FileHandlerWithWater.
                int maxNumber = 9;
                selectPhoto(maxNumber, false, true, mMinSize, mMinQuality);
            } else {
                // Returning false tells Cordova that this action is not handled.
                return false;
            }
        } catch (JSONException e) {
            // Every option read happens before an activity is started, so a malformed option
            // returns false without opening any screen.
            return false;
        }

        return true;
    }

    /**
     * For uploads, the callback context is also handed to the host activity, which must be an
     * H5Activity or the cast throws ClassCastException.
     */
    private void selectFile(boolean isUpload) {
        Intent intent = new Intent(cordova.getActivity(), FilePickerActivity.class);
        cordova.startActivityForResult(this, intent, isUpload ? MODAL_RESULT_SELECT_FILE_AND_UPLOAD : MODAL_RESULT_SELECT_FILE);
        if (isUpload) {
            ((H5Activity) cordova.getActivity()).setCallbackContext(callbackContext);
        }
    }

    private void selectPhoto(int maxNum, boolean showCamera, boolean isUpload, int minSize, int minQuality) {
        Intent intent = new Intent();
        intent.setClass(cordova.getActivity(), ImageSelectorActivity.class);
        intent.putExtra("MaxSelectNum", maxNum);
        //2 为单选，1 为多选
        intent.putExtra("SelectMode", maxNum <= 1 ? 2 : 1);
        intent.putExtra("ShowCamera", showCamera);
        intent.putExtra("EnablePreview", true);

        cordova.startActivityForResult(this, intent, isUpload ? MODAL_RESULT_SELECT_PHOTO_AND_UPLOAD : MODAL_RESULT_SELECT_PHOTO);
    }
    /**
     * Content URI for the capture file; it is set only on the Android R path of takePhoto.
     */
    private Uri takePhotoFileUri = null;

    /**
     * @param isUpload  是否需要上传
     * @param isCompress 是否使用原图
     */
    public void takePhoto(boolean isUpload, boolean isCompress, int minSize, int minQuality) {
        // A true isCompress chooses the WITH_ORIPIC codes, whose results PicCompressAsyncTask
        // later treats as original and does not resize.
        int request = 0;
        if (isCompress) {
            request = isUpload ? MODAL_RESULT_TAKE_PHOTO_WITH_ORIPIC_AND_UPLOAD : MODAL_RESULT_TAKE_PHOTO_WITH_ORIPIC;
        } else {
            request = isUpload ? MODAL_RESULT_TAKE_PHOTO_AND_UPLOAD : MODAL_RESULT_TAKE_PHOTO;
        }
        // On Android 11 and later the system camera writes to a timestamped JPEG under external
        // Pictures through EXTRA_OUTPUT. Older versions open CameraActivity, whose result must
        // carry "filePath" because execute cleared cameraPath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File fileDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            cameraPath = fileDir.getAbsolutePath() + "/" + "IMG_" + System.currentTimeMillis() + ".jpg";
            File fileImages = new File(cameraPath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority must match a FileProvider declared as package name plus
            // ".luckProvider"; getUriForFile throws IllegalArgumentException for a file outside
            // the provider's configured paths.
            takePhotoFileUri = FileProvider.getUriForFile(cordova.getActivity(), cordova.getActivity().getPackageName() + ".luckProvider", fileImages);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoFileUri);
            intent.putExtra("filePath", cameraPath);
            cordova.startActivityForResult(this, intent, request);
        } else {
            Intent intent = new Intent(cordova.getActivity(), CameraActivity.class);
            cordova.startActivityForResult(this, intent, request);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed activity returns here without touching the callback, so the page
        // gets no reply.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 选择图片
        if (requestCode == MODAL_RESULT_SELECT_PHOTO) {
            if (intent != null) {
                if (intent.hasExtra("images")) {
                    List<String> images = intent.getStringArrayListExtra("images");
                    // A plain selection returns the paths uncompressed.
                    afterSelectPhoto(images);
                }
            }
        } else if (requestCode == MODAL_RESULT_SELECT_PHOTO_AND_UPLOAD) {
            // 选择图片并自动上传
            if (intent != null) {
                if (intent.hasExtra("images")) {
                    List<String> images = intent.getStringArrayListExtra("images");
                    boolean isOriginal = intent.getBooleanExtra("PicOriginal", false);
                    // The argument order must match the casts in doInBackground: path list,
                    // original flag, request code, size in KB, quality.
                    new PicCompressAsyncTask().execute(images, isOriginal, MODAL_RESULT_SELECT_PHOTO_AND_UPLOAD,mMinSize,mMinQuality);

                }
            }
        } else if (requestCode == MODAL_RESULT_TAKE_PHOTO) {
            // A null intent or one without "filePath", as from the system camera with
            // EXTRA_OUTPUT, falls back to the path stored in takePhoto.
            if (intent != null && intent.hasExtra("filePath")) {
                cameraPath = intent.getStringExtra("filePath");
            }

            // A null or empty path ends the branch without any reply.
            if (cameraPath != null && !TextUtils.isEmpty(cameraPath)) {
                File file = new File(cameraPath);
                if (file.exists()) {
                    List<String> images = new ArrayList<>();
                    images.add(cameraPath);
                    new PicCompressAsyncTask().execute(images, false, MODAL_RESULT_TAKE_PHOTO,mMinSize,mMinQuality);
                } else {
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR, file + " is not exists!");
                    callbackContext.sendPluginResult(result);
                    callbackContext.error(file + " is not exists!");
                }
            }
        } else if (requestCode == MODAL_RESULT_TAKE_PHOTO_WITH_ORIPIC || requestCode == MODAL_RESULT_SELECT_FILE) {
            if(intent != null && intent.hasExtra("filePath")) {
                cameraPath = intent.getStringExtra("filePath");
            }

            if (cameraPath != null && !TextUtils.isEmpty(cameraPath)) {
                File file = new File(cameraPath);
                if (file.exists()) {
                    List<String> images = new ArrayList<>();
                    images.add(cameraPath);
                    new PicCompressAsyncTask().execute(images, true, MODAL_RESULT_TAKE_PHOTO_WITH_ORIPIC,mMinSize,mMinQuality);
                } else {
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR, file + " is not exists!");
                    callbackContext.sendPluginResult(result);
                    callbackContext.error(file + " is not exists!");
                }
            }

        } else if (requestCode == MODAL_RESULT_TAKE_PHOTO_AND_UPLOAD) {
            if(intent != null && intent.hasExtra("filePath")) {
                cameraPath = intent.getStringExtra("filePath");
            }

            if (cameraPath != null && !TextUtils.isEmpty(cameraPath)) {
                File file = new File(cameraPath);
                if (file.exists()) {
                    List<String> images = new ArrayList<>();
                    images.add(cameraPath);
                    new PicCompressAsyncTask().execute(images, false, MODAL_RESULT_TAKE_PHOTO_AND_UPLOAD,mMinSize,mMinQuality);
                } else {
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR, file + " is not exists!");
                    callbackContext.sendPluginResult(result);
                    callbackContext.error(file + " is not exists!");
                }
            }

        } else if (requestCode == MODAL_RESULT_TAKE_PHOTO_WITH_ORIPIC_AND_UPLOAD) {
            if(intent != null && intent.hasExtra("filePath")) {
                cameraPath = intent.getStringExtra("filePath");
            }

            if (cameraPath != null && !TextUtils.isEmpty(cameraPath)) {
                File file = new File(cameraPath);
                if (file.exists()) {
                    List<String> images = new ArrayList<>();
                    images.add(cameraPath);
                    new PicCompressAsyncTask().execute(images, true, MODAL_RESULT_TAKE_PHOTO_WITH_ORIPIC_AND_UPLOAD,mMinSize,mMinQuality);
                } else {
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR, file + " is not exists!");
                    callbackContext.sendPluginResult(result);
                    callbackContext.error(file + " is not exists!");
                }
            }

        } else if (requestCode == MODAL_RESULT_SELECT_FILE_AND_UPLOAD) {
            // The chosen file is sent through FileUploadUtil rather than this plugin's callback; a
            // missing path only shows a toast, and a null intent does nothing.
            if (intent != null) {
                String path = intent.getStringExtra("filePath");
                if (path != null && new File(path).exists()) {
                    FileUploadUtil.toSendFile(path,cordova.getActivity());
                } else {
                    Toast.makeText(cordova.getActivity(), cordova.getActivity().getString(R.string.itb_file_select_error), Toast.LENGTH_SHORT).show();
                }
            }
        }


    }

    /**
     * Builds {"images":[...]} in list order and keeps the callback open. A null or empty list
     * sends nothing, and a JSON failure is only printed.
     */
    protected void afterSelectPhoto(List<String> images) {
        if (images != null && images.size() > 0) {
            try {
                int size = images.size();
                String json = "{\"images\":[]}";
                JSONObject data = new JSONObject(json);
                JSONArray resultArray = data.getJSONArray("images");
                for (int i = 0; i < size; i++) {
                    resultArray.put(i, images.get(i));
                }
                PluginResult result = new PluginResult(PluginResult.Status.OK, data);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the paths, the Cordova interface and the current callback context to
     * FileHandlerRunnable and runs it on Cordova's thread pool.
     */
    protected void uploadFile(List<String> filePaths) {
        FileHandlerRunnable task = new FileHandlerRunnable();
        task.filePath = filePaths;
        task.cordova = this.cordova;
        task.callbackContext = this.callbackContext;
        cordova.getThreadPool().execute(task);
    }

    /**
     * Argument object of the multi-upload action; when it is non-null, selected photos are
     * uploaded through FileHandlerWithWater with this object.
     */
    JSONObject mWaterObject;//是否使用水印

    /**
     * Passes args[0] through unchanged and delivers it to afterSelectPhoto on the main thread.
     */
    class testTask extends AsyncTask<Object, Void, List<String>>{

        protected int requestCode;

        @Override
        protected List<String> doInBackground(Object... args) {
            return (List<String>) args[0];
        }
        @Override
        protected void onPostExecute(List<String> filePath) {
            super.onPostExecute(filePath);
            afterSelectPhoto(filePath);
        }
    }
    /**
     * Resizes large images off the main thread, then dispatches on the request code in
     * onPostExecute. requestCode is set in doInBackground, which AsyncTask runs before
     * onPostExecute.
     */
    class PicCompressAsyncTask extends AsyncTask<Object, Void, List<String>> {

        protected int requestCode;

        @Override
        protected List<String> doInBackground(Object... args) {
            List<String> images = (List<String>) args[0];
            boolean isOriginal = (boolean) args[1];
            requestCode = (int) args[2];
            // The defaults of 80 KB and quality 10 apply only when fewer than four or five
            // arguments are passed; every call in this class passes five.
            int maxSize = 80;//默认图片

            if (args.length > 3) {
                maxSize = (int) args[3];

            }
            int quality = 10;
            if (args.length > 4) {
                quality = (int) args[4];
            }
            if (isOriginal) {
                return images;
            } else {
                List<String> resultImages = new ArrayList<>();
                for (String image : images) {
                    File file = new File(image);
                    if (file.exists()) {
                        // The threshold is maxSize * 1024 bytes. With maxSize 300, a 500000-byte
                        // file goes to getThumbnailImage, while a 200000-byte file is kept.
                        // Missing inputs and failed thumbnails are dropped, so the result can be
                        // shorter than the input, or empty.
                        if (file.length() <= maxSize * 1024) {
                            resultImages.add(image);
                        } else {
                            if (!isOriginal) {
                                image = ImageUtils.getThumbnailImage(cordova.getActivity(), image, maxSize, quality);
                            }
                            if (!TextUtils.isEmpty(image) && new File(image).exists()) {
                                resultImages.add(image);
                            }
                        }
                    }
                }
                return resultImages;

            }
        }

        @Override
        protected void onPostExecute(List<String> filePath) {
            super.onPostExecute(filePath);
            // Upload selections go to the water-mark runnable or uploadFile. Photo and file-pick
            // codes return paths to the page, and the camera-upload codes go to uploadFile.
            if (requestCode == MODAL_RESULT_SELECT_PHOTO_AND_UPLOAD) {
                if (mWaterObject != null) {
                    FileHandlerWithWater task = new FileHandlerWithWater();
                    task.filePath = filePath;
                    task.mObject = mWaterObject;
                    task.cordova = cordova;
                    task.callbackContext = callbackContext;
                    cordova.getThreadPool().execute(task);
                } else {
                    uploadFile(filePath);
                }
            } else if (requestCode == MODAL_RESULT_TAKE_PHOTO || requestCode == MODAL_RESULT_TAKE_PHOTO_WITH_ORIPIC) {
                afterSelectPhoto(filePath);
            }else if(requestCode == MODAL_RESULT_TAKE_PHOTO_AND_UPLOAD || requestCode == MODAL_RESULT_TAKE_PHOTO_WITH_ORIPIC_AND_UPLOAD) {
                uploadFile(filePath);
            }


        }
    }

}
