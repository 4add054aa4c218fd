/*
 * Shows a drawing palette for a handwritten signature, saves it as a JPEG and uploads it, then
 * returns the uploaded file's web path to the caller. Tapping right_tv checks the network, then
 * builds and saves the bitmap on a background thread and starts the upload back on the UI thread.
 * Progress, completion and failure arrive as UploadNotifyEvent posts handled on the main thread.
 * The progressDialog field is shared by the event handler and dismissDialog. On completion the
 * activity returns RESULT_OK with the web path in the "result" extra and finishes.
 */
package com.dorlaria.signature;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.atlas.PluginsApi;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.UploadNotifyEvent;
import com.dorlaria.utils.DbOperationUtils;
import com.dorlaria.utils.FileUploadUtil;
import com.dorlaria.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignatureActivity extends BaseActivity implements View.OnClickListener, PaletteView.Callback {
	public static final String TAG = "SignatureActivity";
    TextView mLeftTv;
    TextView mRightTv;
	TextView mRightTv1;
    TextView mCenterTv;
    PaletteView paletteView;
	RelativeLayout relativeLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		// findViews must run first, because initTitle and bindListener use the views it looks up.
		this.findViews();
		this.initTitle();
		this.bindListener();
	}
	
	public void findViews(){
		this.relativeLayout = (RelativeLayout) this.findViewById(R.id.relative_title);
		this.mLeftTv = (TextView) this.findViewById(R.id.left_cancel);
        this.mCenterTv = (TextView) this.findViewById(R.id.center_tv);
        this.mRightTv = (TextView) this.findViewById(R.id.right_tv);
        this.mRightTv1 = (TextView) this.findViewById(R.id.right_tv1);
        this.paletteView = (PaletteView) this.findViewById(R.id.palette);
        // Registers this activity as the palette's callback; its shown callback method,
        // onUndoRedoStatusChanged, is empty.
        paletteView.setCallback(this);
	}
	
	public void bindListener(){
		this.mLeftTv.setOnClickListener(this);
		this.mRightTv.setOnClickListener(this);
		this.mRightTv1.setOnClickListener(this);
        // onClick has no branch for center_tv, so taps on the title do nothing.
        this.mCenterTv.setOnClickListener(this);
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	@Override
	public void onEventMainThread(Object eventObject) {
		super.onEventMainThread(eventObject);
		if(eventObject instanceof UploadNotifyEvent){
			UploadNotifyEvent notifyEvent = (UploadNotifyEvent) eventObject;
			String eventType = notifyEvent.eventType;
			if ("com.lanrilor.mp.file.upload.complete".equalsIgnoreCase(eventType)) {
				// The stored file record is found by the event's client id and supplies the web
				// path that is returned.
				MpPhysicalFiles fileObject = DbOperationUtils.getMpPhysicalFilesByClientId(notifyEvent.clientId);
				// The dialog is closed before the null check, so it also closes when no record is
				// found.
				dismissDialog();
				if (fileObject == null){
					// Without a record, no result is set and the activity stays open.
					return;
				}
				PluginsApi.showToast("上传成功");
				Intent intent = new Intent();
				intent.putExtra("result", fileObject.webPath);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if ("com.lanrilor.mp.file.upload.exception".equalsIgnoreCase(eventType) || "ERROR".equalsIgnoreCase(eventType)) {
				PluginsApi.showToast("图片上传失败.");
				dismissDialog();
			} else if ("com.lanrilor.mp.file.upload.updateProgress".equalsIgnoreCase(eventType)) {
				long uploadSize = notifyEvent.uploadSize;
				long totalSize = notifyEvent.totalSize;
				// Only the first progress event creates the dialog, so its message keeps that
				// event's sizes, such as 2048/10240, and later events don't change it.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(this,"图片上传中.", uploadSize+"/"+totalSize);
				}
			}
		}
	}

	ProgressDialog progressDialog;
	
	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets the next upload's first progress event open a new dialog.
			progressDialog = null;
		}
	}

	public void initTitle() {
		String backgroundType = (String) this.getActivityAttribute("activityTitleBackgroundType", "color");
		// Any type other than "color" is treated as a drawable resource id.
		if ("color".equalsIgnoreCase(backgroundType)) {
			int background = (Integer) getActivityAttribute("activityTitleBackground", R.color.title_background);
			// The attribute holds a color resource id, which getColor turns into a color value.
			int color = this.getResources().getColor(background);
			this.relativeLayout.setBackgroundColor(color);
		} else {
			int background = (Integer) getActivityAttribute("activityTitleBackground", R.drawable.default_bg);
			this.relativeLayout.setBackgroundResource(background);
		}
	}


	@Override
	public void onUndoRedoStatusChanged() {

	}



	/**
	 * Writes the bitmap as a JPEG named after the current time in milliseconds into the image
	 * cache directory. It returns the absolute path, or null when the bitmap is null or the write
	 * throws. The finally block closes the stream in every case, including after the path has been
	 * returned.
	 */
	public static String saveSignImage(Bitmap signBitmap, int imageQuality){
		FileOutputStream fos = null;
		if(signBitmap != null){
			File parent = new File(FilePathConstants.APP_IMAGE_CACHE_PATH);
			String fileName = System.currentTimeMillis()+".jpg";
			File f = new File(parent, fileName);
			try {
			    fos = new FileOutputStream(f);
			    // Bitmap.compress takes a quality from 0 to 100.
			    signBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, fos);
			    fos.flush();
				return f.getAbsolutePath();
		    } catch (Exception e) {
		        e.printStackTrace();
		    } finally {
		        if (fos != null) {
		            try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }
		    }
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left_cancel) {
            finish();
		} else if (id == R.id.right_tv) {
			// The network is checked before any bitmap work, so nothing is saved while offline.
			if(!NetworkUtils.checkNet(SignatureActivity.this)){
				toast(getString(R.string.request_nonetwork));
				return;
			}
            // Building and writing the bitmap run off the UI thread; only the upload call is
            // posted back to it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap signBitmap = paletteView.buildBitmap();// 签名的bitmap对象
                        final String imagePath = saveSignImage(signBitmap, 89);//保存签名
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FileUploadUtil.toSendFile(imagePath, SignatureActivity.this);
                            }
                        });

                    }catch (Exception e){
                        // An exception while building the bitmap skips the upload and shows a
                        // failure toast.
                        PluginsApi.showToast("图片生成失败,请稍后再试！");
                        e.printStackTrace();
                    }

                }
            }).start();
		} else if (id == R.id.right_tv1) {
			paletteView.clear();
		}
	}

	@Override
	protected void registerRequestHandler() {
	}

}
