/*
 * Uploads one local file as a multipart form post and records its progress on the inherited file
 * record. run builds form fields from the record, attaches the file under fileInfo and posts it to
 * the receive endpoint on UploadConstants.REMOTE_HOST. The inner callback turns each request stage
 * into a saved status and a notification with an action string. run reads the file record without
 * a null check, so the record must be set before run.
 */
package com.dorlaria.file;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.okhttp.OkHttpUtils;
import com.dorlaria.okhttp.builder.PostFormBuilder;
import com.dorlaria.okhttp.callback.StringCallback;
import com.dorlaria.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class FilePostUploadRunnable extends AbstractUploadRunnable {

	/**
	 * Made anew on each run, and it writes into the same file record.
	 */
	private OkhttpStringCallback callback;

    @Override
    public void run() {
        callback = new OkhttpStringCallback();
		// Optional fields go in only when non-empty; workspaceId, userId and clientId are always
		// put.
		Map<String, String> params = new HashMap<>();
		// 业务参数采用formdata方式
		params.put("workspaceId", "2");
		if (!StringUtils.isNullOrEmpty(file.sourceCode)) {
			params.put("sourceCode", file.sourceCode);
		}
		if (!StringUtils.isNullOrEmpty(file.sourceId)) {
			params.put("sourceId", file.sourceId);
		}
		if (!StringUtils.isNullOrEmpty(file.tagId)) {
			params.put("tagId", file.tagId);
		}
		if (!StringUtils.isNullOrEmpty(file.attribute1)) {
			params.put("attribute1", file.attribute1);
		}
		if (!StringUtils.isNullOrEmpty(file.attribute2)) {
			params.put("attribute2", file.attribute2);
		}
		if (!StringUtils.isNullOrEmpty(file.attribute3)) {
			params.put("attribute3", file.attribute3);
		}
		if (!StringUtils.isNullOrEmpty(file.attribute4)) {
			params.put("attribute4", file.attribute4);
		}
		if (!StringUtils.isNullOrEmpty(file.attribute5)) {
			params.put("attribute5", file.attribute5);
		}
		// userId comes from the current client session, turned into a string.
		params.put("userId", "" + VPClient.getUserId());
		params.put("clientId", file.clientId);
		// The part is sent under file.fileName, not the local file's own name.
		File mFile = new File(file.localPath);
        PostFormBuilder builder =
                OkHttpUtils.post().addFile("fileInfo", file.fileName, mFile).url(UploadConstants.REMOTE_HOST+"com.dorlaria.upload.upload.receiveWebUpload.biz.ext");
        // execute starts the request; results arrive in OkhttpStringCallback.
        builder.params(params).headers(null).build().execute(callback);
	}

	/**
	 * Maps request stages to status: TO_UPLOAD at the start and during progress, COMPLETE on
	 * success, EXCEPTION on any failure.
	 */
	private class OkhttpStringCallback extends StringCallback {

		@Override
		public void onError(Call call, Exception e, int id) {
			// Transfer failure: EXCEPTION with the exception message and zero bytes.
			saveFileStatus("EXCEPTION", e.getMessage(), 0);
			notifyFileStatusChange("com.lanrilor.mp.file.upload.exception", e.getMessage());
		}

		@Override
		public void onResponse(String response, int id) {
			try {
				// Success needs a JSON object with a file member. A non-object file value makes
				// getJSONObject throw, which ends in the catch, as unparsable text does.
				JSONObject json = new JSONObject(response);
				// The date format lets Gson parse timestamps in the returned record.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				if (json.has("file") && json.get("file") != null) {
					JSONObject data = json.getJSONObject("file");
					MpPhysicalFiles f = gson.fromJson(data.toString(), MpPhysicalFiles.class);
					// Only webPath and fileId are copied back; the byte count saved on completion
					// is file.fileSize.
					file.webPath = (f.webPath);
					file.fileId =(f.fileId);
                    saveFileStatus("COMPLETE", null, file.fileSize);
                    notifyFileStatusChange("com.lanrilor.mp.file.upload.complete", "上传成功");
				} else {
					saveFileStatus("EXCEPTION", "上传失败", 0);
					notifyFileStatusChange("com.lanrilor.mp.file.upload.exception", "上传失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
                saveFileStatus("EXCEPTION", "上传失败", 0);
                notifyFileStatusChange("com.lanrilor.mp.file.upload.exception", "上传失败");
			}
		}

		@Override
		public void onBefore(Request request, int id) {
			saveFileStatus("TO_UPLOAD", null, 0);
            notifyFileStatusChange("com.lanrilor.mp.file.upload.beginUpload", "开始上传");
			super.onBefore(request, id);
		}

		@Override
		public void onAfter(int id) {
			super.onAfter(id);
		}

		@Override
		public void inProgress(float progress, long total, int id, long sumTotal) {
			// Saves the bytes sent so far; the message shows progress as a percentage, e.g. 0.5
			// gives 50.0.
			saveFileStatus("TO_UPLOAD", null, sumTotal);
			notifyFileStatusChange("com.lanrilor.mp.file.upload.updateProgress", "上传完成:" + progress * 100);
			super.inProgress(progress, total, id, sumTotal);
		}
	}
}
