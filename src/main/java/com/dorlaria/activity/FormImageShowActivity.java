/*
 * Shows form images described by a JSON array in the "images" intent extra, resolving each entry
 * to a local file path or a web path, and, after a confirmation dialog, lets the user delete the
 * image on screen. imgs and files are kept index-aligned: files is filled lazily as URLs are
 * requested, and each deletion removes the same index from both. The deleted positions are
 * returned to the caller as the activity result when the page closes.
 */
package com.dorlaria.activity;

import android.content.Intent;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.widget.PublicDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormImageShowActivity extends PicShowItemActivity {
	private PublicDialog dialogTip;
	protected JSONArray imgs;
	private List<MpPhysicalFiles> files;
	/**
	 * Positions are recorded as they stood at each deletion, e.g. deleting index 0 twice from [A,
	 * B, C] records [0, 0], meaning A then B.
	 */
	private ArrayList<Integer> deleteItems = new ArrayList<Integer>();
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The dialog is built on first use and reused; only its confirm button triggers
		// deleteImage.
		if (dialogTip == null) {
			dialogTip = new PublicDialog(this);  
			dialogTip.setTitle(getString(R.string.app_name));  
			dialogTip.setContent(getString(R.string.tip_formimageshow_delete));
			dialogTip.setLeftButton(getString(R.string.cancel));    
			dialogTip.setRightButton(getString(R.string.sure));   
			dialogTip.setLeftButtonVisible(true);//设定左边按钮是显示的，会显示出来  
			dialogTip.setRightButtonVisible(true);//设定右边按钮是显示的，会显示出来  
			dialogTip.setLeftButtonClick(new PublicDialog.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogTip.dismissDialog();
				}
			});
			dialogTip.setRightButtonClick(new PublicDialog.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogTip.dismissDialog();
					deleteImage();
				}
			});
		}
		dialogTip.showDialog();
		return false;
	}
	@Override
	protected int getImageCount() {
		return imgs.length();
	}

	@Override
	protected String getImageSummary(int position) {
		return null;
	}

	@Override
	protected int getDefaultImage() {
		return -1;
	}

	@Override
	protected String getImageTitle(int position) {
		try {
			JSONObject oj = imgs.getJSONObject(position);
			return oj.has("itemName")?oj.getString("itemName"):null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected String getImageUrl(int position) {
		try {
			// Only one entry is appended per call, so files.get(position) below relies on
			// positions being requested in order without gaps.
			if (position >= files.size()) {
				JSONObject oj = imgs.getJSONObject(position);
				String fileId = oj.getString("fileId");
				// A stored record is looked up by CLIENT_ID; if none exists, one is built from
				// filePath with the current user as creator, so the local-file check below is
				// tried for it.
				MpPhysicalFiles file = (MpPhysicalFiles) DAOUtils.queryDataSimple4First(MpPhysicalFiles.class, "CLIENT_ID", fileId);
				if (file == null) {
					file = new MpPhysicalFiles();
					file.clientId = fileId;
					file.localPath = oj.getString("filePath");
					file.filePath = oj.getString("filePath");
					file.webPath = oj.getString("filePath");
					file.createdBy = VPClient.getUserId();
				}
				files.add(file);
			}
			MpPhysicalFiles file = files.get(position);
			// A local file URL is returned only for records created by the current user whose file
			// still exists; everything else uses webPath.
			if (file.createdBy == VPClient.getUserId()) {
				File imgFile = new File(file.filePath);
				if (imgFile.exists()) {
					return "file://" + file.filePath;
				}
			}
			return file.webPath;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected String getImageTag(int position) {
		if (position < files.size()) {
			return null;
		}
		return null;
	}
	
	@Override
	protected void registerRequestHandler() {

	}

	@Override
	protected void initContentData() {
		// allowDelete defaults to false when the intent does not set it.
		allowDelete = getIntent().getBooleanExtra("allowDelete", false);
		String images = getIntent().getStringExtra("images");
		files = new ArrayList<MpPhysicalFiles>();
		try {
			imgs = new JSONArray(images);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected boolean imageExists(String id) {
		if (id != null && files != null) {
			for (MpPhysicalFiles item : files) {
				// Ids are matched case-insensitively against the clientId of records loaded so
				// far.
				if (id.equalsIgnoreCase(item.clientId)) {
					return true;
				}
			}
		}
		return false;
	}
	private void deleteImage() {
		int position = pager.getCurrentItem();
		// The same index is removed from files and imgs to keep them aligned.
		files.remove(position);
		try {
			// JSONArray.remove is only available from API 19
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				imgs.remove(position);
			} else {
				imgs = removeArrayElement(imgs, position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshPager();
		deleteItems.add(position);
		// When the last image is deleted, the page closes and the result is returned.
		if (files.size() == 0) {
			closeCurrentPage();
		}
	}
	@Override
	protected void closeCurrentPage() {
		// RESULT_OK with the deleted positions is set only if something was deleted; otherwise the
		// result is left as it was.
		if(deleteItems != null && deleteItems.size() > 0){
			Intent data = new Intent();
			data.putIntegerArrayListExtra("deleteItems", deleteItems);
			setResult(RESULT_OK, data);
		}
		super.closeCurrentPage();
	}
	
	/**
	 * Copies every element except index into a new array; an index outside the array yields a full
	 * copy.
	 */
	public static JSONArray removeArrayElement(JSONArray a, int index) {
		JSONArray de = new JSONArray();  
	    try{
	      for (int i = 0; i < a.length(); i++) {  
	        if (i != index) {  
	        	de.put(a.get(i));  
	        }  
	      }
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    return de;

	}
}
