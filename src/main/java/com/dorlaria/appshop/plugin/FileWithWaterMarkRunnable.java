/*
 * Base runnable that watermarks each queued image and then either uploads the results or reports
 * them as local files. run passes every path in filePath through processPic, which scales the
 * image, draws an optional logo, title and time, and saves a JPEG in the image cache. Failed
 * images are dropped and filePath is refilled with the cache paths. doUpload overrides the
 * inherited hook: each call takes the head of filePath and posts it asynchronously, and once the
 * list is empty it sends the accumulated uploaded list and calls free. Subclasses supply only the
 * logo bitmap.
 */
package com.dorlaria.appshop.plugin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorlaria.R;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.beans.MorePicConfig;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.okhttp.OkHttpUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.ImageUtils;
import com.dorlaria.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class FileWithWaterMarkRunnable extends FileHandlerRunnable {

	/**
	 * Must be set before run. It supplies isCompression, watermarkColor, watermarkLogo,
	 * watermarkTitle, watermarkTime and isServerPath.
	 */
	public MorePicConfig mPicConfig;
	
	/*
	 * 对图进行处理：加水印，生成缓存图
	 * 成功返回 水印图地址
	 */
	protected String processPic(String path) {
		File mFile = new File(path);
		// A missing source file returns null, which run treats as a dropped image.
		if(!mFile.exists()) return null;
		Bitmap sourceBitmap;
		sourceBitmap = ImageUtils.getScaledBitmap(cordova.getActivity(), path, mPicConfig.isCompression);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	// watermarkColor is hex digits without '#'; String.format prepends it before parsing.
    	paint.setColor(Color.parseColor(String.format("#%s", mPicConfig.watermarkColor)));
    	// Size is 28 raw pixels, not density-scaled.
    	paint.setTextSize(28f);
		paint.setAntiAlias(true);
		Rect bounds = new Rect();
		
		Bitmap bm;
		Bitmap.Config bitmapConfig = sourceBitmap.getConfig();
		if (bitmapConfig == null) {
			// With no reported config, the copy falls back to RGB_565, which has no alpha channel.
			bitmapConfig = Bitmap.Config.RGB_565;
		}
		bm = sourceBitmap.copy(bitmapConfig, true);
		Canvas canvas = new Canvas(bm);
		
		int dest_y = bm.getHeight();
		// The logo is drawn at (50, 50) from the top-left, and only when watermarkLogo is exactly
		// 1.
		if(mPicConfig.watermarkLogo == 1) {
			canvas.drawBitmap(getLogo(), 50, 50, paint);
		}
		if(!TextUtils.isEmpty(mPicConfig.watermarkTitle)) {
			// The title baseline is 56 px above the bottom edge at x 50, and the time baseline is
			// 20 px above it at x 20; e.g. height 800 puts them at 744 and 780.
			canvas.drawText(mPicConfig.watermarkTitle, 50, dest_y - 56, paint);
			
		}
		// 时间位置
		if(!TextUtils.isEmpty(mPicConfig.watermarkTime)) {
			int dest_time_y = bm.getHeight() - 20;
			canvas.drawText(mPicConfig.watermarkTime, 20, dest_time_y, paint);
		}

		FileOutputStream fos = null;
		try {
			// The original file name is kept after a UUID prefix, so names stay unique while the
			// original extension remains even though the data is JPEG.
			File saveFile = new File(FilePathConstants.APP_IMAGE_CACHE_PATH, UUID.randomUUID().toString() + mFile.getName());
			
			if (!saveFile.exists()) {
				saveFile.getParentFile().mkdirs();
				saveFile.createNewFile();
			}
			fos = new FileOutputStream(saveFile);
			// Quality 70 keeps cache files smaller than a full-quality save.
			bm.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			fos.flush();
			return saveFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Both bitmaps are recycled whether or not the write succeeded.
			if (!sourceBitmap.isRecycled()) {
				sourceBitmap.recycle();
			}
			if(!bm.isRecycled()) {
				bm.recycle();
			}
		}
	}

	@Override
	public void run() {
		
		List<String> result = new ArrayList<String>();
		// Images whose processing returned null are left out of the new list.
		for (String string : filePath) {
			String processed = processPic(string);
			if (processed != null) {
				result.add(processed);
			}
		}
		filePath.clear();
		filePath.addAll(result);
		if (mPicConfig.isServerPath == 1) {
			// 需要上传到服务器
			super.run();
		} else {
			this.uploaded = new ArrayList<UploadResult>();
			// Ids start at the current millis and increase by one per file, so they are distinct
			// within one batch.
			long idBase = System.currentTimeMillis();
			for (String path : filePath) {
				File mFile = new File(path);
				UploadResult mUploadResult = new UploadResult();
				mUploadResult.serverPath = mFile.getPath();
				mUploadResult.filePath = path;
				mUploadResult.fileName = mFile.getName();
				mUploadResult.fileId = "F" + (idBase++);
				this.uploaded.add(mUploadResult);
			}
			try {
				Gson gson = new Gson();
				JSONArray array = new JSONArray(gson.toJson(uploaded));
				PluginResult  r = new PluginResult(PluginResult.Status.OK,array);
		    	callbackContext.sendPluginResult(r);
		    	callbackContext.success(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Supplies the bitmap drawn at the top-left; it is called once per image whose config asks for
	 * a logo.
	 */
	protected abstract Bitmap getLogo();

	@Override
	protected void doUpload() {
		if (filePath != null && filePath.size() > 0) {
			
			// Removing the head consumes the queue, so the list shrinks by one per call until the
			// else branch reports.
			String path = filePath.remove(0);
			File mFile = new File(path);
			this.currentFile = new UploadResult();
			this.currentFile.filePath = path;
			this.currentFile.fileName = mFile.getName();
			// Ids here come from the current millis alone, so two calls within the same
			// millisecond would share one.
			this.currentFile.fileId = "F" + System.currentTimeMillis();
			// The request runs asynchronously and hands its response to the inherited callback.
			OkHttpUtils
					.post()
					.addFile("fileInfo", mFile.getName(), mFile)
					.url(UrlConstants.MP_UPLOAD_URL)
					.headers(null).build().execute(callback);
		} else {
			// The download dialog is closed only when no progress callback name is set.
			if(StringUtils.isNullOrEmpty(callProgress)) {
				((H5Activity) cordova.getActivity()).dissmisDownloadDlg();
			}
			try {
				Gson gson = new Gson();
				JSONArray array = new JSONArray(gson.toJson(uploaded));
				PluginResult  r = new PluginResult(PluginResult.Status.OK,array);
		    	callbackContext.sendPluginResult(r);
		    	callbackContext.success(array);
			} catch(Exception e) {
				e.printStackTrace();
				PluginResult  r = new PluginResult(PluginResult.Status.ERROR,cordova.getActivity().getString(R.string.upload_fail));
		    	callbackContext.sendPluginResult(r);
		    	callbackContext.error(cordova.getActivity().getString(R.string.upload_fail));
			}
			// free is reached after either the success or the error report.
			free();
		}
	}
}
