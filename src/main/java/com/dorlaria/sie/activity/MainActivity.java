/*
 * The main screen hosts a two-page ViewPager (an app shop list and a user-center list), driven by
 * a custom bottom tab strip. It relays page changes, back presses, toolbar menu clicks and unread
 * counts to the fragments held in listRes. On creation it builds the tabs, wires the pager,
 * registers a connectivity receiver, replays a sticky request event, may offer gesture-password
 * setup and may request a long token. It then starts an app-list load: request 3 fans out into one
 * request 4 per app type, replies are matched by stamps in listStamp and counted in queryCount,
 * and a refresh event is posted once every type has answered. A single-thread scheduler clears the
 * image cache every 90 minutes until onDestroy shuts it down.
 */
package com.dorlaria.sie.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.NoConnectionError;
import com.igexin.sdk.PushManager;
import com.dorlaria.R;
import com.dorlaria.activity.PortalActivity;
import com.dorlaria.activity.QRCodeCardActivity;
import com.dorlaria.activity.ScanQrCodeActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.newui.BaseAppShopListFragment;
import com.dorlaria.appshop.newui.BaseMineListFragment;
import com.dorlaria.appshop.newui.NormalEvent;
import com.dorlaria.beans.ContactEvent;
import com.dorlaria.beans.LogoutEvent;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpAppTypes;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.fragment.BaseFragment;
import com.dorlaria.contact.fragment.BaseMainFragment;
import com.dorlaria.contact.interfaces.IMainFragmentPage;
import com.dorlaria.contact.interfaces.IPortal;
import com.dorlaria.contact.interfaces.PortalMenuItem;
import com.dorlaria.contact.utils.QrCodeResultManger;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.FileUtils;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.mine.settings.GestureLockEditActivity2;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.smom.MainControl;
import com.dorlaria.sie.adapter.MainFragmentPagerAdapter;
import com.dorlaria.sie.bean.MainTabBean;
import com.dorlaria.utils.DimensionUtils;
import com.dorlaria.utils.LockUtil;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.ScreenUtil;
import com.dorlaria.widget.PublicDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends PortalActivity implements IPortal, View.OnClickListener
{
	private static final String TAG = "MainActivity";

	private ImageView setting_img;

	/**
	 * Holds one child view per listRes entry, in the same order, so child i is always the tab for
	 * listRes.get(i).
	 */
	private LinearLayout llayoutTab;
	private ViewPager viewpager;

	private MainFragmentPagerAdapter pagerAdapter;
	/**
	 * Index of the last selected tab; TabClickListener compares against it to tell a tap on a new
	 * tab from a repeat tap.
	 */
	private int posBefore;
	/**
	 * Currently selected page index; setSelStatus writes this together with posBefore.
	 */
	private int position = 0;

	/**
	 * Tab descriptors in display order; initResData appends to this same list and returns it, so
	 * bindView's assignment keeps the one instance.
	 */
	private List<MainTabBean> listRes = new ArrayList<>();
	/**
	 * Built on first use by showContactOperationPopWin and reused afterwards.
	 */
	private PopupWindow contactPw;
	/**
	 * Request codes passed to toActivity; onActivityResult reacts to the scan and gesture-password
	 * codes.
	 */
	private final int SCAN_REQUEST_CODE = 0X123;
	private final int CREATE_GROUP_CODE = 0X124;
	private final int SET_GESTURE_PWD_CODE = 0X125;

	private QrCodeResultManger qrCodeResultManger;

	//判断用户点击是否是两次相隔太近
	private long mBackPressedTime = 0;

	/**
	 * Stamps of app-list requests still awaiting a reply; a reply whose stamp is absent is
	 * dropped, and a matched stamp is removed so each reply counts once.
	 */
	private ArrayList<String> listStamp = new ArrayList<>();

	/**
	 * App types from the last accepted request 3 reply; its size is the number of request 4
	 * replies awaited before the refresh fires.
	 */
	private List<MpAppTypes> listAllAppType = new ArrayList<>();
	private List<MpAppHisV> listAppCanRun = new ArrayList<>();

	/**
	 * Request 4 replies (successes and errors) counted since the last refresh; reset to 0 once it
	 * reaches listAllAppType.size().
	 */
	private int queryCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setActvityAttribute("showNetworkChangeNotify", true);
		// bindView must run before initViewPage, which reads viewpager and listRes, and
		// setSelStatus needs both the tab children and the pager in place.
		bindView();
		initViewPage();
		setSelStatus(position);
		//注册网络监听广播
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mNetworkStateReceiver, intentFilter);
		// Must exist before onActivityResult hands it a scan result; its EventBus registration is
		// released in onDestroy.
		qrCodeResultManger = new QrCodeResultManger(this);
		checkStickyEvent();
		showTips();
		doUpdateLongToken();

		// Starts the request 3 → request 4 chain that fills the runnable app list.
		GetAppCanRun();
		//定时清空图片缓存
		m_executor = Executors.newSingleThreadScheduledExecutor();
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("定时器", "定时清空缓存");
				//清除本地图片缓存并重新初始化文件路径
				FileUtils.deleteFile(new File(FilePathConstants.APP_IMAGE_CACHE_PATH));
				VPClient.getInstance().initFilePath(null);
			}
		};
		// Zero initial delay, so the first clear runs at once, then every 90 minutes on the
		// executor's single background thread.
		m_executor.scheduleAtFixedRate(task, 0, 90, TimeUnit.MINUTES);

	}

	/**
	 * Shows the gesture-lock prompt only when the user has no gesture password and has not turned
	 * tips off. The left button turns tips off through LockUtil; the right button opens the
	 * gesture editor with SET_GESTURE_PWD_CODE, and the result is handled in onActivityResult.
	 */
	private void showTips()
	{
		MpUsers user = VPClient.getInstance().getCurrentUser();
		if (!TextUtils.isEmpty(user.gesturePwd))
		{
			return;
		}
		boolean isDisable = user.disableTips;
		if (!isDisable)
		{
			PublicDialog dialog = new PublicDialog(this);
			dialog.setTitle(getString(com.renlero.vchatplus.smom.R.string.res33));
			dialog.setContent(getString(com.renlero.vchatplus.smom.R.string.res34));
			dialog.setLeftButton(getString(com.lanrilor.sso.tcl.R.string.dialog_cancel));
			dialog.setLeftButtonClick(new PublicDialog.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					LockUtil.setDisableGestureTips(true);
				}
			});
			dialog.setRightButton(getString(com.renlero.vchatplus.smom.R.string.res35));
			dialog.setRightButtonClick(new PublicDialog.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					toActivity(GestureLockEditActivity2.class, SET_GESTURE_PWD_CODE, "isFirstSetting", true);
				}
			});
			dialog.showDialog();
		}
	}

	/**
	 * Requests a long token only when the launch intent carries "pwdLogin" true, and either
	 * remember-password is on or gesture lock is on with a non-empty decrypted gesture password.
	 * Example: remember off, gesture on with a password, pwdLogin true → request sent; "pwdLogin"
	 * missing defaults to false → nothing sent.
	 */
	private void doUpdateLongToken()
	{
		if (LockUtil.getEnableRememberPwd())
		{
			if (getIntent().getBooleanExtra("pwdLogin", false))
			{
				getLongToken();
			}
		}
		else
		{
			MpUsers user = VPClient.getInstance().getCurrentUser();
			if (user.enableGesture && !TextUtils.isEmpty(user.getDecryptGesturePwd()))
			{
				if (getIntent().getBooleanExtra("pwdLogin", false))
				{
					getLongToken();
				}
			}
		}
	}

	/**
	 * Sends request 14; registerRequestHandler routes its outcome to getLongTokenSuccess or
	 * getLongTokenFail.
	 */
	private void getLongToken()
	{
		VPClient.sendRequest(14, "context", this);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		Log.e("tag", "onRestoreInstanceState");
	}

	/**
	 * Inflates one tab per listRes entry with width 0 and weight 1, so the tabs split the strip
	 * equally. Each tab starts with its index-0 (normal) icon and the unread badge hidden;
	 * setSelStatus later repaints every tab.
	 */
	private void bindView()
	{
		if (null != headerToolbar)
		{
			headerToolbar.setNavigationIcon(null);
		}
		setting_img = findViewById(com.lanrilor.sso.tcl.R.id.setting_img);
		cancelTv = findViewById(com.lanrilor.sso.tcl.R.id.tv_left_cancel);
		llayoutTab = (LinearLayout) findViewById(com.renlero.vchatplus.smom.R.id.ll_main_tab);
		viewpager = (ViewPager) findViewById(com.renlero.vchatplus.smom.R.id.viewpager_main_tab);
		listRes = initResData();
		// Clearing first keeps child indexes aligned with listRes indexes.
		llayoutTab.removeAllViews();

		for (int i = 0; i < listRes.size(); i++)
		{
			MainTabBean bean = listRes.get(i);
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(com.renlero.vchatplus.smom.R.layout.item_main_tab, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			view.setLayoutParams(params);

			ImageView imageView = (ImageView) view.findViewById(com.renlero.vchatplus.smom.R.id.iv_tab_bottom);
			imageView.setImageDrawable(getResources().getDrawable(bean.getImgRes()[0]));
			TextView textView = (TextView) view.findViewById(com.renlero.vchatplus.smom.R.id.tv_tab_bottom);
			textView.setText(bean.getTxtRes());
			textView.setTextColor(bean.getTxtResColor()[0]);

			TextView numberTxt = (TextView) view.findViewById(com.lanrilor.sso.tcl.R.id.tv_tab_bottom_unread);
			numberTxt.setVisibility(View.GONE);
			// Each listener captures its tab index i.
			TabClickListener listener = new TabClickListener(i);
			view.setOnClickListener(listener);
			llayoutTab.addView(view);
		}
		// The settings button is made visible only on the last page, in onPageSelected.
		setting_img.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				//start a new activity
				Intent settingActivity = new Intent(MainActivity.this, SIESettingActivity.class);
				MainActivity.this.startActivity(settingActivity);

			}
		});
		// Routes the cancel text to this activity's onClick, which ends edit mode in the shop
		// fragment.
		cancelTv.setOnClickListener(this);
	}

	/**
	 * Builds the two tabs, each bean holding [normal, selected] icon and colour ids and its
	 * fragment. The loop then gives every fragment this activity as its portal listener, and its
	 * class name as its flag, which showUnreadMsgCount uses to find the fragment's tab.
	 */
	protected List<MainTabBean> initResData()
	{
		BaseAppShopListFragment mAppShopBaseFragment2 = new BaseAppShopListFragment();

		Bundle bundle = new Bundle();
		bundle.putString("moduleType", "SHOP");
		bundle.putString("coverType", "SETUPAPPS");
		bundle.putString("shopCover", "APPLIST");
		bundle.putString("shopAction", ActionConstans.ACTION_APPLIST);
		mAppShopBaseFragment2.setArguments(bundle);

		MainTabBean shopBean = new MainTabBean(R.drawable.main_tab_app_nor, R.drawable.main_tab_app_sel_red, R.string.application, R.color.tab_text_nor, R.color.tab_text_sel, mAppShopBaseFragment2);
		listRes.add(shopBean);

		BaseMineListFragment currentUserInfoBaseFragment = new BaseMineListFragment();
		Bundle bundleMine = new Bundle();
		bundleMine.putString("moduleType", "USER CENTER");
		bundleMine.putString("coverType", "SETUPAPPS");
		bundleMine.putString("shopCover", "APPLIST");
		bundleMine.putString("shopAction", ActionConstans.ACTION_APPLIST);
		currentUserInfoBaseFragment.setArguments(bundleMine);
		MainTabBean meBean = new MainTabBean(R.drawable.main_tab_my_nor, R.drawable.main_tab_my_sel, R.string.my, R.color.tab_text_nor, R.color.tab_text_sel, currentUserInfoBaseFragment);
		listRes.add(meBean);

		for (MainTabBean bean : listRes)
		{
			bean.getFragment().setPortalListener(this);
			bean.getFragment().setFragmentFlag(bean.getFragment().getClass().getName());
		}

		return listRes;
	}

	private void initViewPage()
	{

		pagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), listRes);
		viewpager.setAdapter(pagerAdapter);
		// With two tabs the limit is 1, so both pages stay alive and keep their state while
		// swiping.
		viewpager.setOffscreenPageLimit(listRes.size() - 1);

		// Every callback is forwarded to each fragment implementing IMainFragmentPage. On
		// selection the tabs are repainted and the selected fragment's portlet menu is registered.
		// Menu items 1 and 2 are then hidden, item 1 is re-shown on any page except the last, and
		// setting_img appears only on the last. With two pages: page 0 → add item shown, settings
		// hidden; page 1 → no items, settings shown.
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				setSelStatus(position);
				for (MainTabBean bean : listRes)
				{
					BaseMainFragment fragment = bean.getFragment();
					if (null != fragment)
					{
						if (fragment instanceof IMainFragmentPage)
						{
							((IMainFragmentPage) fragment).onPageSelected(position);
						}
					}
				}
				BaseMainFragment fragment = listRes.get(position).getFragment();
				if (null != fragment)
				{
					fragment.onRegisterPortletMenu();
					setCurrentPortletMenu(fragment.getPortletId());
					setMenuItemVisible(MainActivity.this.getClass().getName(), 1, false);
					setMenuItemVisible(MainActivity.this.getClass().getName(), 2, false);
					setting_img.setVisibility(View.GONE);
					if (!isLastPosition(position))
					{
						setMenuItemVisible(MainActivity.this.getClass().getName(), 1, true);
						setting_img.setVisibility(View.GONE);
					}
					else
					{
						//设置按钮
						setting_img.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				for (MainTabBean bean : listRes)
				{
					BaseMainFragment fragment = bean.getFragment();
					if (null != fragment)
					{
						if (fragment instanceof IMainFragmentPage)
						{
							((IMainFragmentPage) fragment).onPageScrolled(position, positionOffset, positionOffsetPixels);
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				for (MainTabBean bean : listRes)
				{
					BaseMainFragment fragment = bean.getFragment();
					if (null != fragment)
					{
						if (fragment instanceof IMainFragmentPage)
						{
							((IMainFragmentPage) fragment).onPageScrollStateChanged(state);
						}
					}
				}
			}

			// With two tabs, true only for position 1.
			private boolean isLastPosition(int position)
			{
				return position == listRes.size() - 1;
			}
		});

	}

	/**
	 * Records the selection and repaints every tab: the selected one uses the index-1 colour and
	 * icon and sets the centre title, the others use index 0. Each fragment gets
	 * onPortalPageChange(true) only when it is the selected one, then the pager is moved to the
	 * same page.
	 */
	private void setSelStatus(int position)
	{
		this.position = position;
		this.posBefore = position;
		if (null == listRes)
			return;
		for (int i = 0; i < listRes.size(); i++)
		{
			// Relies on bindView having created exactly one child per listRes entry.
			RelativeLayout relativeLayout = (RelativeLayout) llayoutTab.getChildAt(i);
			TextView tv = (TextView) relativeLayout.findViewById(com.renlero.vchatplus.smom.R.id.tv_tab_bottom);
			ImageView iv = (ImageView) relativeLayout.findViewById(com.renlero.vchatplus.smom.R.id.iv_tab_bottom);

			if (position == i)
			{
				createCenterTitle(getString(listRes.get(i).getTxtRes()));
				tv.setTextColor(getResources().getColor(listRes.get(i).getTxtResColor()[1]));
				iv.setImageDrawable(getResources().getDrawable(listRes.get(i).getImgRes()[1]));
			}
			else
			{
				tv.setTextColor(getResources().getColor(listRes.get(i).getTxtResColor()[0]));
				iv.setImageDrawable(getResources().getDrawable(listRes.get(i).getImgRes()[0]));
			}

			BaseMainFragment fragment = listRes.get(i).getFragment();
			if (null != fragment)
			{
				fragment.onPortalPageChange(i == position);
			}
		}
		if (null != viewpager)
		{
			viewpager.setCurrentItem(position);
		}

	}

	/**
	 * Updates the badge on every tab whose fragment flag equals the caller's flag, ignoring case.
	 * It does nothing before the tab strip has children. A count of 0 hides the badge, counts up
	 * to 99 show the number, and larger counts show "..."; for example 5 → "5", 120 → "...".
	 */
	@Override
	public void showUnreadMsgCount(BaseMainFragment fragment, int unReadCount)
	{
		if (null != llayoutTab && llayoutTab.getChildCount() > 0)
		{
			for (int i = 0; i < listRes.size(); i++)
			{
				if (listRes.get(i).getFragment().getFragmentFlag().equalsIgnoreCase(fragment.getFragmentFlag()))
				{
					RelativeLayout relativeLayout = (RelativeLayout) llayoutTab.getChildAt(i);
					TextView tv = (TextView) relativeLayout.findViewById(com.lanrilor.sso.tcl.R.id.tv_tab_bottom_unread);
					if (unReadCount == 0)
					{
						tv.setVisibility(View.GONE);
					}
					else
					{
						tv.setVisibility(View.VISIBLE);
						if (unReadCount > 99)
						{
							tv.setText(String.valueOf("..."));
						}
						else
						{
							tv.setText(String.valueOf(unReadCount));
						}
					}
				}
			}
		}
	}

	/**
	 * On page 0, asks the shop fragment to add an app; the cast holds because initResData puts
	 * BaseAppShopListFragment at index 0. On any other page it opens the action popup anchored to
	 * v.
	 */
	private void specailDealWith(View v)
	{
		if (0 == viewpager.getCurrentItem())
		{
			//应用中心-定制应用
			if (listRes != null && listRes.size() > 0)
			{
				MainTabBean appShop = listRes.get(0);
				if (null != appShop && null != appShop.getFragment())
				{
					((BaseAppShopListFragment) appShop.getFragment()).onAdd();
				}
			}
		}
		else
		{
			showContactOperationPopWin(v);
		}
	}

	/**
	 * The popup is built once and cached in contactPw, and each item closes it first. Measuring
	 * with UNSPECIFIED gives a width before the first show, used for the x offset: screen width −
	 * popup width − 10dp. Example: 1080px screen, 400px popup, 10dp = 30px → offset 650.
	 */
	private void showContactOperationPopWin(View v)
	{
		if (null == contactPw)
		{
			View contentView = LayoutInflater.from(this).inflate(com.renlero.vchatplus.smom.R.layout.layout_main_popup, null);
			contentView.findViewById(com.renlero.vchatplus.smom.R.id.ll_start_group_chat).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					closeContactOperationPopWin();
					getResources().getStringArray(com.renlero.vchatplus.smom.R.array.create_group_chat);
				}
			});
			//扫一扫
			contentView.findViewById(com.renlero.vchatplus.smom.R.id.ll_scan).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					closeContactOperationPopWin();
					toActivity(ScanQrCodeActivity.class, SCAN_REQUEST_CODE);
				}
			});
			//添加好友
			contentView.findViewById(com.renlero.vchatplus.smom.R.id.ll_add_friend).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					closeContactOperationPopWin();
				}
			});
			contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			contactPw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Focusable and outside-touchable with a transparent background, so a tap outside
			// dismisses it; the dismiss listener undoes the 0.7 dimming applied below.
			contactPw.setFocusable(true);
			contactPw.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(0x00000000);
			contactPw.setBackgroundDrawable(dw);
			contactPw.setAnimationStyle(R.style.popwin_anim_style);
			contactPw.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					setBackgroundAlpha(1.0f);
				}
			});
		}
		setBackgroundAlpha(0.7f);
		int w = contactPw.getContentView().getMeasuredWidth();
		int popWidth = ScreenUtil.getWindowsWidth(this) - w - DimensionUtils.dip2Pixel(this, 10);

		contactPw.showAsDropDown(v, popWidth, 0);
	}

	/**
	 * Sets the alpha of the whole decor view, fading all of the activity's content at once.
	 */
	public void setBackgroundAlpha(float bgAlpha)
	{
		this.getWindow().getDecorView().setAlpha(bgAlpha);
	}

	private void closeContactOperationPopWin()
	{
		if (null != contactPw && contactPw.isShowing())
		{
			contactPw.dismiss();
		}
	}

	@Override
	protected void registerRequestHandler()
	{
		// Maps request codes to the names of the public handler methods below, one map for
		// completion and one for errors; keep these strings in step with the method names. Request
		// 10 shares onGetAllAppType, which drops any reply lacking "tags" or a pending stamp.
		requestCompleteListener.put(542, "loginSuccess");
		requestErrorListener.put(542, "loginFail");
		requestCompleteListener.put(14, "getLongTokenSuccess");
		requestErrorListener.put(14, "getLongTokenFail");

		requestCompleteListener.put(3, "onGetAllAppType");
		requestErrorListener.put(3, "onGetAllAppTypeError");

		requestCompleteListener.put(4, "onGetAppByType");
		requestErrorListener.put(4, "onGetAppByTypeError");

		requestCompleteListener.put(10, "onGetAllAppType");
	}

	/**
	 * 登录成功
	 */
	public void loginSuccess(HashMap<String, Object> msg)
	{
		// When the login manager rejects the reply, shows the reply's "errMsg", or the auto-login
		// failure text if it is absent or empty, then returns to the login screen and closes this
		// activity. Example: {"errMsg": null} → "" → fallback text.
		if (!VPClient.getInstance().getLoginManager().loginSuccess(msg))
		{
			if (null != msg && msg.size() > 0)
			{
				Object err = msg.get("errMsg");
				String errMsg = null == err ? "" : String.valueOf(err);
				if (!TextUtils.isEmpty(errMsg))
				{
					Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(this, getString(com.renlero.vchatplus.smom.R.string.login_fail_auto), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(this, getString(com.renlero.vchatplus.smom.R.string.login_fail_auto), Toast.LENGTH_SHORT).show();
			}
			VPClient.getInstance().getLoginManager().logoutToLogin(this, "");
			this.finish();
		}
	}

	/**
	 * 登录失败
	 */
	public void loginFail(RequestErrorEvent msg)
	{
		// A no-connection failure only rewrites errMsg and returns without a toast. A null event
		// gets a fresh one with the login-failure text, and a whitespace-only message is replaced
		// with that text as well.
		if (null != msg && msg.exception instanceof NoConnectionError)
		{
			msg.errMsg = getString(com.lanrilor.sso.tcl.R.string.request_nonetwork);
			return;
		}
		else
		{
			if (msg == null)
			{
				msg = new RequestErrorEvent();
				msg.errMsg = getString(com.renlero.vchatplus.smom.R.string.login_fail);
			}
			if (null != msg.errMsg && msg.errMsg.trim().equals(""))
			{
				msg.errMsg = getString(com.renlero.vchatplus.smom.R.string.login_fail);
			}
		}

		Toast.makeText(this, msg.errMsg, Toast.LENGTH_SHORT).show();
	}

	public void getLongTokenSuccess(HashMap<String, Object> msg)
	{
		// Stores whatever "longToken" holds; a reply without the key stores null.
		String longToken = (String) msg.get("longToken");
		VPClient.getInstance().setLongToken(longToken);
	}

	public void getLongTokenFail(RequestErrorEvent msg)
	{
		// Only no-connection failures are acted on, by logging them; other failures are ignored.
		if (null != msg && msg.exception instanceof NoConnectionError)
		{
			msg.errMsg = getString(com.lanrilor.sso.tcl.R.string.request_nonetwork);
			LogUtils.error((NoConnectionError) msg.exception);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Every fragment is offered the press, even after one has consumed it; if any returns
		// true, nothing else happens.
		boolean bHasDealBackEvent = false;
		if (listRes != null)
		{
			for (int i = 0, len = listRes.size(); i < len; i++)
			{
				BaseFragment baseFragment = listRes.get(i).getFragment();
				if (baseFragment != null)
				{
					if (baseFragment.onBackPressed())
					{
						bHasDealBackEvent = true;
					}
				}
			}
		}

		if (bHasDealBackEvent)
		{
			return;
		}

		long currentTime = System.currentTimeMillis();
		// A second press within 2000 ms posts LogoutEvent, turns off and stops push, and cancels
		// all notifications; onLogoutEvent then finishes this activity. Example: presses at 0 and
		// 1500 ms → exit path; at 0 and 2500 ms → the second press only toasts again and restarts
		// the window.
		if (currentTime - mBackPressedTime < 2000)
		{
			LogoutEvent logoutEvent = new LogoutEvent();
			EventBus.getDefault().post(logoutEvent);
			PushManager.getInstance().turnOffPush(VPClient.getInstance().getApplicationContext());
			PushManager.getInstance().stopService(VPClient.getInstance().getApplicationContext());
			NotificationManager manager = (NotificationManager) VPClient.getInstance().getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
			manager.cancelAll();
			return;
		}
		mBackPressedTime = currentTime;
		Toast.makeText(this, getString(R.string.main_exit_back), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy()
	{
		// Stops further cache clears and releases the receiver and QR manager registered in
		// onCreate; super runs last.
		m_executor.shutdown();
		unregisterReceiver(mNetworkStateReceiver);

		if (null != qrCodeResultManger)
		{
			qrCodeResultManger.unregisterEventBus();
		}
		super.onDestroy();
	}

	@Override
	protected void onappMsgClick(int what)
	{
		// 1000 is the id TabClickListener passes to showAppMsg for the network error message, so
		// tapping that message opens Wi-Fi settings.
		if (what == 1000)
		{
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == SCAN_REQUEST_CODE && null != data && data.hasExtra("result"))
			{
				String result = data.getStringExtra("result");
				qrCodeResultManger.doReuslt(result, 1);
			}
			//手势密码设置成功
			if (requestCode == SET_GESTURE_PWD_CODE)
			{
				// Only when enabling the lock succeeds are tips turned off and a long token
				// requested, matching the gesture branch of doUpdateLongToken.
				if (LockUtil.setEnableGestureLock(true))
				{
					toast(getString(com.renlero.vchatplus.smom.R.string.res36));
					LockUtil.setDisableGestureTips(true);
					getLongToken();
				}
				else
				{
					toast(getString(com.renlero.vchatplus.smom.R.string.res37));
				}
			}
		}
	}

	@Override
	public void isShowNetWorkAppMsg(boolean isShow)
	{
		if (null == super.appMsg)
		{
			return;
		}
		// Acts only when the current message view's tag reads as 1000, the network message id, and
		// toggles its visibility.
		if (Integer.valueOf(super.appMsg.getView().getTag().toString()).intValue() == 1000)
		{
			if (isShow)
			{
				super.appMsg.getView().setVisibility(View.VISIBLE);
			}
			else
			{
				super.appMsg.getView().setVisibility(View.GONE);
			}
		}
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLogoutEvent(LogoutEvent event)
	{
		this.finish();
	}

	@Override
	public boolean handlePushMsg(List<MpMsgHis> list)
	{
		return false;
	}

	@Override
	public void showTitle(String title)
	{

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNewFriendRemind(ContactEvent event)
	{

	}

	private void createPortalMenu()
	{
		List<PortalMenuItem> items = new ArrayList<>();
		PortalMenuItem item1 = new PortalMenuItem();
		item1.title = null;
		item1.menuId = 1;
		item1.alwaysShow = true;
		item1.autoHide = false;
		item1.checkable = false;
		item1.checked = false;
		item1.iconRes = com.lanrilor.sso.tcl.R.drawable.public_add;
		item1.showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
		item1.visible = true;
		PortalMenuItem item2 = new PortalMenuItem();
		item2.title = null;
		item2.menuId = 2;
		item2.alwaysShow = true;
		item2.autoHide = false;
		item2.checkable = false;
		item2.checked = false;
		item2.iconRes = R.drawable.mine_title_code_bg;
		item2.showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
		item2.visible = false;
		items.add(item1);
		items.add(item2);
		registerPortletMenus(MainActivity.this.getClass().getName(), items, false);
		setCurrentPortletMenu(MainActivity.this.getClass().getName());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Runs only while the base menuItems list is empty. The XML menu is inflated and cleared
		// at once, leaving the item set to createPortalMenu, and returning true keeps the menu
		// shown.
		if (null == menuItems || menuItems.size() <= 0)
		{
			getMenuInflater().inflate(com.lanrilor.sso.tcl.R.menu.main_menu, menu);
			menu.clear();

			createPortalMenu();
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPortletMenuItemClick(MenuItem item, String portlet, PortalMenuItem portalMenuItem)
	{
		// Items registered under this activity are handled here: menuId 1 opens the page-specific
		// action anchored to the toolbar, and any other id opens the current user's QR card. Items
		// from other portlets go to each fragment whose portlet id matches, ignoring case.
		if (MainActivity.this.getClass().getName().equalsIgnoreCase(portlet))
		{
			if (null != headerToolbar && null != portalMenuItem)
			{
				if (portalMenuItem.menuId == 1)
				{
					specailDealWith(headerToolbar);
				}
				else
				{
					toActivity(QRCodeCardActivity.class, 0, "isMine", true, "targetUserId", VPClient.getInstance().getUserId());
				}
			}
		}
		else
		{
			for (MainTabBean bean : listRes)
			{
				BaseMainFragment fragment = bean.getFragment();
				if (null != fragment && portlet.equalsIgnoreCase(fragment.getPortletId()))
				{
					fragment.onPortletMenuItemClick(item, portalMenuItem);
				}
			}
		}
	}

	//处理保留的粘性提醒事件，打开其中的网址
	private void checkStickyEvent()
	{
		// Only an event with what == 11 is handled; it is removed before handling so a later
		// onCreate does not replay it.
		RequestCompleteEvent event = EventBus.getDefault().getStickyEvent(RequestCompleteEvent.class);
		if (null != event && event.what == 11)
		{
			Log.i(TAG, "received checkStickyEvent");
			EventBus.getDefault().removeStickyEvent(event);
			mesReceived((HashMap<String, Object>) event.response);
		}
	}

	/**
	 * Expects both "url" and "appId" in the map, with appId parsed as a long, and opens the URL in
	 * an H5 activity for that app.
	 */
	private void mesReceived(HashMap<String, Object> msg)
	{
		Log.i(TAG, "handleStickyevent");
		if (null != msg)
		{
			String url = msg.get("url").toString();
			long appId = Long.parseLong(msg.get("appId").toString());
			AppLauncher.getInstance().openUrlWithH5ActivityFromActivity(MainActivity.this, url, appId);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Handles the cancel text: ends edit mode in the shop fragment at index 0.
		if (listRes != null && listRes.size() > 0)
		{
			MainTabBean appShop = listRes.get(0);
			if (null != appShop && null != appShop.getFragment())
			{
				((BaseAppShopListFragment) appShop.getFragment()).cancelEdit();
			}
		}
	}

	/**
	 * Per-tab click handler; posCurrent is fixed at construction, and mPressedTime belongs to this
	 * tab alone.
	 */
	class TabClickListener implements View.OnClickListener
	{
		private int posCurrent = 0;
		private long mPressedTime = 0;

		public TabClickListener(int position)
		{
			posCurrent = position;
		}

		@Override
		public void onClick(View v)
		{
			if (null == listRes)
				return;
			// The network warning is only shown; the click is still processed.
			if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext()) || NetworkUtils.IsOffLineLogined)
			{
				showAppMsg(1, getResources().getString(com.lanrilor.sso.tcl.R.string.net_error_tip), 1000);
			}
			if (posCurrent != posBefore)
			{
				setSelStatus(posCurrent);
			}
			else
			{
				long mNowTime = System.currentTimeMillis();
				// The time is recorded only on single taps, so a double tap does not restart the
				// window. Example: taps at 0 (single), 1200 (double), 1800 (double), 2500
				// (single).
				if (mNowTime - mPressedTime < 2000)
				{
					listRes.get(posCurrent).getFragment().doubleTabClick();
				}
				else
				{
					mPressedTime = mNowTime;
					listRes.get(posCurrent).getFragment().singleTabClick();
				}
			}
			posBefore = posCurrent;
		}
	}

	/**
	 * Created in onCreate and shut down in onDestroy.
	 */
	ScheduledExecutorService m_executor;

	/**
	 * Runs only when online and not in offline login. It shows the mask, clears the runnable apps
	 * held by VPClient and the local lists, records a new stamp and sends request 3. Otherwise it
	 * just hides the mask, and the reply handlers hide it after a load.
	 */
	public void GetAppCanRun()
	{
		if (NetworkUtils.checkNet(this) && !NetworkUtils.IsOffLineLogined)
		{
			showMask();
			VPClient.getInstance().ClearCanRunApp();
			listAllAppType.clear();
			listAppCanRun.clear();

			String stamp = MainControl.GenStamp();
			listStamp.add(stamp);
			VPClient.sendRequest(3, "context", this, "stamp", stamp, "userId", VPClient.getUserId());
		}
		else
		{
			hideMask();
		}
	}

	public void onGetAllAppType(HashMap<String, Object> msg)
	{
		if (null == msg)
			return;
		if (!msg.containsKey("tags"))
			return;
		String stamp = (String) msg.get("stamp");
		if (!listStamp.contains(stamp))
		{
			return;
		}
		// Removing the stamp means a repeated reply is ignored.
		listStamp.remove(stamp);

		// Replaces the type list, whose size becomes the target for queryCount.
		listAllAppType = (List<MpAppTypes>) msg.get("tags");
		// One request 4 is sent per app type, each with its own stamp. With an empty tag list none
		// is sent, so the completion steps of the reply handlers run here instead.
		for (int i = 0; i < listAllAppType.size(); i++)
		{
			String stamp1 = MainControl.GenStamp();
			listStamp.add(stamp1);
			VPClient.sendRequest(4, "appTypeId", listAllAppType.get(i).appTypeId, "userId", VPClient.getUserId(), "stamp", stamp1, "context", this);
		}
		if (listAllAppType.isEmpty())
		{
			NormalEvent event = new NormalEvent();
			event.what = NormalEvent.BASE_APP_MGR_REFRESH_ADAPTER;
			EventBus.getDefault().post(event);
			hideMask();
		}
	}

	public void onGetAllAppTypeError(RequestErrorEvent msg)
	{
		// No request 4 follows a failed request 3, so the mask must be hidden here.
		hideMask();
		// A failed request carries no message, and a toast without text throws.
		Toast.makeText(this, msg.errMsg == null ? getString(R.string.request_error) : msg.errMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Ignores replies with an unknown stamp. Each accepted reply advances queryCount and adds its
	 * apps to VPClient, and the last one resets the count, posts the refresh event and hides the
	 * mask. Example: 3 types → the third accepted reply triggers the refresh.
	 */
	public void onGetAppByType(HashMap<String, Object> msg)
	{
		if (null == msg)
			return;
		String stamp = (String) msg.get("stamp");
		if (!listStamp.contains(stamp))
		{
			return;
		}
		listStamp.remove(stamp);
		queryCount++;
		if (msg.containsKey("apps"))
		{
			List<MpAppHisV> list = (List<MpAppHisV>) msg.get("apps");
			VPClient.getInstance().AddCanRunApp(list);
		}

		if (queryCount >= listAllAppType.size())
		{
			queryCount = 0;

			NormalEvent event = new NormalEvent();
			event.what = NormalEvent.BASE_APP_MGR_REFRESH_ADAPTER;
			EventBus.getDefault().post(event);
			hideMask();
		}
	}

	public void onGetAppByTypeError(RequestErrorEvent msg)
	{
		// Errors carry no stamp check but count toward the same total, so 2 successes and 1 error
		// with 3 types still end the load.
		queryCount++;
		Toast.makeText(this, msg.errMsg == null ? getString(R.string.request_error) : msg.errMsg, Toast.LENGTH_SHORT).show();

		if (queryCount >= listAllAppType.size())
		{
			queryCount = 0;

			NormalEvent event = new NormalEvent();
			event.what = NormalEvent.BASE_APP_MGR_REFRESH_ADAPTER;
			EventBus.getDefault().post(event);
			hideMask();
		}
	}

	@Override
	public int getPortalOptionMenuResId()
	{
		// The same menu resource that onCreateOptionsMenu inflates.
		return com.lanrilor.sso.tcl.R.menu.main_menu;
	}
}
