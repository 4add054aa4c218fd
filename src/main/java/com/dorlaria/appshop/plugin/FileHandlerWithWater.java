/*
 * Decodes each image path in the inherited filePath list, draws two lines of text near the
 * bottom-right corner, saves the result as a new JPEG, and replaces filePath with the saved paths.
 * mObject must be set before run, because it supplies the text, the colour and the isServerPath
 * switch. When isServerPath is 1 (the default), the inherited run takes over with the new paths.
 * Otherwise each saved file becomes a local UploadResult, and the whole list is sent back through
 * the inherited callbackContext as JSON.
 */
package com.dorlaria.appshop.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import com.google.gson.Gson;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.widget.imgselector.utils.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileHandlerWithWater extends FileHandlerRunnable {

	/**
	 * Request options read by run: isServerPath (default 1), rowLord and rowVice (the two text
	 * lines, default empty), and textColor.
	 */
	public JSONObject mObject;

	@Override
	public void run() {
		int isServerPath = mObject.optInt("isServerPath", 1);
		String rowLord = mObject.optString("rowLord", "");
		String rowVice = mObject.optString("rowVice", "");
		// textColor is hex digits without the '#', which is added before parsing; when the key is
		// absent, black is used, and a malformed value makes Color.parseColor throw
		// IllegalArgumentException.
		String textColor = mObject.optString("textColor", null);
		List<String> result = new ArrayList<String>();
		for (String string : filePath) {
			Bitmap bitmap = BitmapFactory.decodeFile(string);
			// Files that cannot be decoded are skipped, so the result list can be shorter than the
			// input.
			if (bitmap == null) {
				continue;
			}
			// Text is drawn at 14 dip on a separate mutable copy, which is why the decoded source
			// can be recycled straight after.
			Bitmap draw = drawTextToRightBottom(cordova.getActivity(),
					bitmap, rowLord, rowVice, 14,
					textColor == null ? Color.BLACK : Color.parseColor("#"+textColor), 200, 20);
			bitmap.recycle();
			String path = saveBitmap(cordova.getActivity(), draw);
			draw.recycle();
			// A failed save yields null and that image is dropped.
			if (path != null) {
				result.add(path);
			}
		}
		// filePath is refilled in place so the later upload or local listing sees only the
		// watermarked files.
		filePath.clear();
		filePath.addAll(result);
		if (isServerPath == 1) {
			// 需要上传到服务器
			super.run();
		} else {
			// Local mode: serverPath is just the local path, and ids grow by one per file so they
			// stay distinct within a batch, e.g. idBase 1000 gives F1000, F1001.
			this.uploaded = new ArrayList<UploadResult>();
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
				// Gson serialises the UploadResult list to a JSON string, which is re-parsed into
				// an org.json JSONArray for the Cordova result.
				JSONArray array = new JSONArray(gson.toJson(uploaded));
				PluginResult  r = new PluginResult(PluginResult.Status.OK,array);
		    	callbackContext.sendPluginResult(r);
		    	callbackContext.success(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A random UUID gives each saved image a unique name.
	 */
	private static String generateFileName() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Returns the absolute path of the written JPEG, or null if any IOException occurs while
	 * creating or writing it.
	 */
	public static String saveBitmap(Context context, Bitmap bm) {
		// 判断是否可以对SDcard进行操作
		File tmpFile = null;
		String path = null;
		try {
			// Mounted external storage selects HYBRIDROOTPATH_INNER; otherwise the app's internal
			// files dir plus "/image/" is used.
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				path = FilePathConstants.HYBRIDROOTPATH_INNER;
			} else {
				// 如果不存在SDCard，就保存到本应用的目录下
				path = context.getApplicationContext().getFilesDir()
						.getAbsolutePath() + "/image/";
			}
			// The directory string is joined directly to the name, so it must end with a
			// separator.
			tmpFile = new File(path + FileHandlerWithWater.generateFileName()
					+ ".jpg");
			if (!tmpFile.exists()) {
				tmpFile.getParentFile().mkdirs();
				tmpFile.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(tmpFile);
			try {
				// Quality 100; the finally block closes the stream even if compress or flush
				// throws.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return tmpFile.getAbsolutePath();
	}


	/**
	 * 在bitmap的右下角绘制文字（边距固定为10dip）
	 */
	public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap,
			String text1, String text2, int textDip, int textColor,
			int TextMarginDip, int TextMarginBottomDip) {
		// Text size is given in dip and converted to pixels so it scales with screen density.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textColor);
		// 文字大小
		paint.setTextSize(ScreenUtils.dip2px(context, textDip));
		paint.setAntiAlias(true);
		Rect bounds = new Rect();
		Bitmap bm;
		// getConfig can return null, and copy needs a concrete config, so ARGB_8888 is used then.
		Bitmap.Config bitmapConfig = bitmap.getConfig();
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		// Drawing needs a mutable bitmap, so a copy is made; the caller owns both the copy and the
		// original.
		bm = bitmap.copy(bitmapConfig, true);
		Canvas canvas = new Canvas(bm);

		// Both lines end 10 dip from the right edge. text1's baseline sits at height − 10dip −
		// 2×textSize − 10dip, and text2's at height − 10dip − textSize; e.g. height 1000, 10dip =
		// 30px, textSize 42px gives 856 and 928.
		canvas.drawText(text1,
				(int) (bm.getWidth() - paint.measureText(text1) - ScreenUtils.dip2px(context,
						10.0F)),
				(int) (bm.getHeight() - ScreenUtils.dip2px(context,
						10.0F) - paint.getTextSize()
						* 2.0F
						- ScreenUtils.dip2px(context, 10.0F)), paint);
		canvas.drawText(text2,
				(int) (bm.getWidth() - paint.measureText(text2) - ScreenUtils.dip2px(context,
						10.0F)),
				(int) (bm.getHeight() - ScreenUtils.dip2px(context,
						10.0F) - paint.getTextSize()), paint);

		return bm;
	}

	/**
	 * Copies the bitmap mutably and draws text2 with its baseline at downStrHeight and text1 one
	 * text size plus 10 dip above it, both starting at x = downStrLength.
	 */
	private static Bitmap drawTextToBitmap(Context gContext, Bitmap bitmap,
			String text1, String text2, Paint paint, Rect bounds,
			int downStrLength, int downStrHeight) {
		Bitmap.Config bitmapConfig = bitmap.getConfig();
		paint.setDither(true); // 获取跟清晰的图像采样
		paint.setFilterBitmap(true);// 过滤一些
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		bitmap = bitmap.copy(bitmapConfig, true);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawText(text1, downStrLength, downStrHeight
				- paint.getTextSize() - ScreenUtils.dip2px(gContext, 10.0F),
				paint);
		canvas.drawText(text2, downStrLength, downStrHeight, paint);

		return bitmap;
	}
}
