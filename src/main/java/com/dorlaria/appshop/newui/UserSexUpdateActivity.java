/*
 * Shows a gender picker with one row and one check image for each choice, marking the current
 * gender of the MpUsers passed in the intent. onCreate calls initView before initIntent because
 * initIntent toggles the image views that initView looks up. The done menu item calls
 * saveUpdateInfo, which runs the network check. registerRequestHandler registers no request
 * handlers.
 */
package com.dorlaria.appshop.newui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.utils.NetworkUtils;

public class UserSexUpdateActivity extends BaseActivity {
	protected MpUsers user;
	protected RelativeLayout boyLl,girlLl;
	protected ImageView boyImg,girlImg;
	/**
	 * Set to "M" only when the user's gender is "M"; in every other case it stays empty.
	 */
	private String gender = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_sex_update_layout);
		createCenterTitle(getString(R.string.gender));
		// Must come before initIntent, which uses the image views found here.
		initView();
		initIntent();
	}
	
	private void initView(){
		boyLl = (RelativeLayout) findViewById(R.id.man_ll);
		girlLl = (RelativeLayout) findViewById(R.id.girl_ll);
		boyImg = (ImageView) findViewById(R.id.man_img);
		girlImg = (ImageView) findViewById(R.id.girl_img);
	}

	protected void initIntent() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("user")) {
			user = (MpUsers) intent.getSerializableExtra("user");
			if(user != null){
				// A missing or empty gender leaves both check images as the layout defines them.
				if(!TextUtils.isEmpty(user.gender)){
					if("M".equalsIgnoreCase(user.gender)){
						boyImg.setVisibility(View.VISIBLE);
						girlImg.setVisibility(View.GONE);
						gender = "M";
					}
					else{
						boyImg.setVisibility(View.GONE);
						girlImg.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_more, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The shared menu_more item is relabelled as the done button.
		MenuItem moreItem = menu.findItem(R.id.item_more);
		if (moreItem != null) {
			moreItem.setTitle(R.string.done);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.item_more) {
			saveUpdateInfo();
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveUpdateInfo() {
		NetworkUtils.checkNetAndTip(this,null);
	}

	@Override
	protected void registerRequestHandler() {
		
	}

}
