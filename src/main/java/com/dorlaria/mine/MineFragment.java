/*
 * Builds the "mine" tab: a profile header read from the local database, a horizontal, draggable
 * list of apps that a SetupMineMgr loads into a MineSetupAppAdapter, and wallet, collection and
 * work-circle tiles. onCreateView reads the arguments, then initView wires the views, creates the
 * adapter before the manager that is given it, fills the header, and schedules a reload two
 * seconds later. The delayed load and pull-to-refresh both go through loadRefresh, which swaps in
 * a new manager and re-evaluates the collection tile. Launching an app goes through onExecuteApp,
 * whose grant and upgrade dialogs share currentAppHisId.
 */
package com.dorlaria.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.SetupAppMgr;
import com.dorlaria.appshop.ShopConstants;
import com.dorlaria.appshop.SimpleItemTouchHelperCallback;
import com.dorlaria.appshop.newui.MineSetupAppAdapter;
import com.dorlaria.appshop.newui.SetupMineMgr;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.fragment.BaseMainFragment;
import com.dorlaria.contact.utils.DialogUtil;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.utils.FileHandleUtil;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.widget.PublicDialog;
import com.dorlaria.widget.XCRoundRectImageView;

import java.util.List;

/**
 * Registers itself with the adapter for every callback interface it implements, and is the click
 * listener for the user header, the org "know more" link and the four work-circle entries.
 */
public class MineFragment extends BaseMainFragment implements MineSetupAppAdapter.IDeleteHandler, MineSetupAppAdapter.IStateChangeListener, MineSetupAppAdapter.IExecutorHandler, MineSetupAppAdapter.IAppChangedListener, View.OnClickListener {
	private XCRoundRectImageView img_avatar;
	private TextView tv_name, tv_org, tv_signture;
	private ImageView sexImg;
	private RecyclerView recycler_view;
	protected List<MpAppHisV> apps;
	private MineSetupAppAdapter adapter;
	private SimpleItemTouchHelperCallback callback;
	protected ItemTouchHelper itemTouchHelper;
	private ConstraintLayout ll_user_info;
	private MpUsers u;
	/**
	 * Both codes are matched in onActivityResult; this class only starts an activity with
	 * REQUEST_CODE_MINE_INFO.
	 */
	public final int REQUEST_CODE_MINE_INFO = 1001;
	public final int REQUEST_CODE_ORG_PICKER = 1002;
	protected PublicDialog deleteTip, grantTip, upgradeTip;
	/**
	 * App-history id awaiting a dialog decision: set before the grant or upgrade dialog is shown
	 * and reset to 0 after an upgrade or uninstall. The dialog listeners read it when clicked, not
	 * when built, so a reused dialog acts on the latest app.
	 */
	protected long currentAppHisId;
	protected SetupAppMgr appMgr;
	private String moduleType;
	protected boolean useAppMessage;
	protected String shopAction, shopCover, coverType;
	private View collect_view, wallet_view, work_circle_view;
	private TextView collectTitleTv, walletTitleTv, workCircleTitleTv;
	private ImageView collectImg, walletImg, workCircleImg;
	private TextView company_activice_tv, remind_mine_tv, like_for_me_tv, main_lucky_wallet_tv;
	protected SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Created in addSwipeRefresh, set to null in onStop, and created again lazily by the next
	 * swipe.
	 */
	protected Handler refreshHandler = null;
	/**
	 * Posts the two-second initial reload; its queue is cleared in onDestroyView.
	 */
	private final Handler delayedLoadHandler = new Handler();
	/**
	 * Milliseconds after a swipe before the spinner is forced off, e.g. 5000 keeps it at most five
	 * seconds.
	 */
	protected long autoRefreshFinish = 5000;

	/**
	 * Requires fragment arguments to be set, since getArguments() is dereferenced without a check;
	 * each missing string falls back to a fixed default.
	 */
	protected void initArguments() {
		coverType = getArguments().getString("coverType");
		if (coverType == null) {
			coverType = "SETUPAPPS";
		}

		moduleType = getArguments().getString("moduleType");
		if (moduleType == null) {
			moduleType = "SHOP";
		}
		// useAppMessage is only overwritten when the key is present, so otherwise it keeps its
		// current value (false unless set earlier).
		if (getArguments().containsKey("useAppMessage")) {
			useAppMessage = getArguments().getBoolean("useAppMessage");
		}
		shopAction = getArguments().getString("shopAction");
		if (shopAction == null) {
			shopAction = ShopConstants.SHOP_ACTION_CODE;
		}

		shopCover = getArguments().getString("shopCover");
		if (shopCover == null) {
			shopCover = "APPLIST";
		}
	}

	@Override
	public void singleTabClick() {
	}

	@Override
	public void doubleTabClick() {
	}

	@Override
	public void titleRightBtnClick() {
	}

	@Override
	public void doubleTitleClick() {
	}

	@Override
	public void toggleEditState() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must be read first: initSetupAppMgr, called from initView, passes
		// useAppMessage and moduleType to the manager.
		initArguments();
		return initView(inflater, container, savedInstanceState);
	}

	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mine_layout_newui, container, false);
		recycler_view = (RecyclerView) v.findViewById(R.id.recycler_view);
		recycler_view.setHasFixedSize(true);

		tv_name = (TextView) v.findViewById(R.id.tv_name);
		sexImg = (ImageView) v.findViewById(R.id.sex_img);
		tv_signture = (TextView) v.findViewById(R.id.tv_signture);
		tv_org = (TextView) v.findViewById(R.id.tv_org);
		img_avatar = (XCRoundRectImageView) v.findViewById(R.id.img_avatar);

		ll_user_info = (ConstraintLayout) v.findViewById(R.id.ll_user_info);

		wallet_view = v.findViewById(R.id.wallet_view);
		collect_view = v.findViewById(R.id.collect_view);
		work_circle_view = v.findViewById(R.id.work_circle_view);
		// The three tiles share one layout, so the same ids (type_title_tv, img_bg) resolve
		// separately inside each tile view.
		walletTitleTv = (TextView) wallet_view.findViewById(R.id.type_title_tv);
		collectTitleTv = (TextView) collect_view.findViewById(R.id.type_title_tv);
		workCircleTitleTv = (TextView) work_circle_view.findViewById(R.id.type_title_tv);

		// These entries route to onClick, which matches their ids and does nothing, so they never
		// open the profile screen.
		company_activice_tv = (TextView) work_circle_view.findViewById(R.id.company_activice_tv);
		remind_mine_tv = (TextView) work_circle_view.findViewById(R.id.remind_mine_tv);
		like_for_me_tv = (TextView) work_circle_view.findViewById(R.id.like_for_me_tv);
		main_lucky_wallet_tv = (TextView) work_circle_view.findViewById(R.id.main_lucky_wallet_tv);
		company_activice_tv.setOnClickListener(this);
		remind_mine_tv.setOnClickListener(this);
		like_for_me_tv.setOnClickListener(this);
		main_lucky_wallet_tv.setOnClickListener(this);

		walletTitleTv.setText(R.string.new_ui_mine_wallet);
		collectTitleTv.setText(R.string.new_ui_mine_collect_str);
		workCircleTitleTv.setText(R.string.mine_work_circle_str);

		// Consumes wallet taps with no action.
		wallet_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		collect_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), CollectionActivity.class);
				startActivity(intent);
			}
		});

		walletImg = (ImageView) wallet_view.findViewById(R.id.img_bg);
		collectImg = (ImageView) collect_view.findViewById(R.id.img_bg);
		workCircleImg = (ImageView) work_circle_view.findViewById(R.id.img_bg);
		walletImg.setBackgroundResource(R.drawable.wallet_bg);
		collectImg.setBackgroundResource(R.drawable.collect_bg);
		workCircleImg.setBackgroundResource(R.drawable.mine_work_circle_bg);

		// The adapter must exist before initSetupAppMgr, because SetupMineMgr is constructed with
		// it.
		setAdapter(inflater);
		appMgr = initSetupAppMgr();
		setBaseInfo();
		ll_user_info.setOnClickListener(this);
		v.findViewById(R.id.ll_know_more).setOnClickListener(this);

		// Only loadRefresh decides the collection tile's visibility, so the tile keeps its layout
		// default until this runs. The callback is removed in onDestroyView so it cannot touch a
		// discarded view.
		delayedLoadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadRefresh();
			}
		}, 2000);

		addSwipeRefresh(v);
		return v;
	}

	/**
	 * Cancels any pending spinner-off callback and stops the spinner directly so it is not left
	 * spinning; a later swipe recreates the handler.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (refreshHandler != null) {
			refreshHandler.removeCallbacks(refreshRunnable);
			refreshHandler = null;
		}
		if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * The layout may lack the swipe view, hence the null check. Each swipe reloads at once, and
	 * the spinner is only stopped by refreshRunnable after autoRefreshFinish.
	 */
	protected void addSwipeRefresh(View v) {
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh_message_setup);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadRefresh();
					if (refreshHandler == null) {
						refreshHandler = new Handler();
					}
					refreshHandler.postDelayed(refreshRunnable, autoRefreshFinish);
				}
			});
		}

		// Created even without a swipe view; onStop later nulls it either way.
		refreshHandler = new Handler();
	}

	/**
	 * Guarded so it is harmless if the spinner was already stopped, e.g. by onStop.
	 */
	protected Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	};

	/**
	 * Each call replaces appMgr with a newly loaded manager; the previous one is destroyed first.
	 */
	protected void loadRefresh() {
		if (appMgr != null) appMgr.destroy();
		appMgr = initSetupAppMgr();
		// Must follow the reassignment, because the collection check reads the newly loaded
		// manager.
		showCollection();
	}

	/**
	 * Casts appMgr to SetupMineMgr, which holds because initSetupAppMgr builds one; an override
	 * returning another SetupAppMgr type would throw here. The tile shows the logo of the
	 * collection's first entry, not necessarily the entry that matched, and stays visible without
	 * a logo update when the list is empty but a match existed.
	 */
	private void showCollection() {
		if (hasCollection()) {
			List<MpAppHisV> collection = ((SetupMineMgr) appMgr).getCollection();
			if (collection.size() > 0) {
				ImageLoaderUtils.loadImage(getContext(), collectImg, collection.get(0).appLogo, R.drawable.shop_default_bg);
			}
			collect_view.setVisibility(View.VISIBLE);
		} else {
			collect_view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Loads the current user by VPClient's user id; if no row exists nothing is updated, including
	 * the org name. Runs at creation and after returning from MineInfoActivity.
	 */
	private void setBaseInfo() {
		u = (MpUsers) DAOUtils.getEntity(MpUsers.class, VPClient.getUserId());
		if (u != null) {
			if (tv_name != null) {
				tv_name.setText(u.userName);
			}

			if (img_avatar != null) {
				if (u.avatar != null) {
					ImageLoaderUtils.loadAvatar(getActivity(), img_avatar, u.avatar);
				} else {
					img_avatar.setImageResource(R.drawable.default_avatar);
				}
			}

			if (tv_signture != null) {
				if (u.signature == null) {
					tv_signture.setText("");
				} else {
					tv_signture.setText(u.signature);
				}
			}

			// "F" in either case shows the woman icon, any other non-empty value the man icon;
			// empty or null hides the icon but keeps its space.
			if (!TextUtils.isEmpty(u.gender)) {
				sexImg.setVisibility(View.VISIBLE);
				if (u.gender.equalsIgnoreCase("F")) {
					sexImg.setBackgroundResource(R.drawable.contact_woman);
				} else {
					sexImg.setBackgroundResource(R.drawable.contact_man_bg);
				}
			} else {
				sexImg.setVisibility(View.INVISIBLE);
			}
			initOrgName(VPClient.getInstance().getCurrentUserOrgId());
		}
	}

	/**
	 * The adapter is both the list's adapter and the ItemTouchHelper callback's move/swipe
	 * listener, so drags and swipes are handled by the adapter.
	 */
	private void setAdapter(LayoutInflater inflater) {
		adapter = new MineSetupAppAdapter();
		adapter.setContext(getContext());
		adapter.setDelHandler(this);
		adapter.setExecutorHandler(this);
		adapter.setAppChangedListener(this);
		adapter.setStateHandler(this);
		adapter.setmInflater(inflater);

		callback = new SimpleItemTouchHelperCallback();
		callback.setMoveAndSwipeListener(adapter);
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recycler_view);
		recycler_view.setAdapter(adapter);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recycler_view.setLayoutManager(mLayoutManager);
	}

	/**
	 * The local variable shadows the field; callers assign the result. useAppMessage and
	 * moduleType are set before loadApps so the load uses them.
	 */
	protected SetupAppMgr initSetupAppMgr() {
		SetupAppMgr appMgr = new SetupMineMgr(adapter);
		appMgr.setUseAppMessage(useAppMessage);
		appMgr.setModuleType(moduleType);
		appMgr.loadApps();
		return appMgr;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the pending initial reload; the app manager is kept until onDestroy.
		delayedLoadHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (appMgr != null) appMgr.destroy();
	}

	@Override
	public void doDelete(long appHisId) {
	}

	/**
	 * 执行应用或打开应用设置环境
	 *
	 * @param appHisId
	 */
	@Override
	public void onExecuteApp(long appHisId) {
		// Routing: allowExecute "N" (any case) leads to the grant dialog; otherwise an older
		// appHisId than lastHisId, e.g. 12 against 15, leads to the upgrade path; otherwise the
		// app is launched. Unknown ids return early.
		MpAppHisV app = appMgr.getAppByHisId(appHisId);
		if (app == null) return;
		if ("N".equalsIgnoreCase(app.allowExecute)) {
			currentAppHisId = app.appHisId;
			tipNoAccessGrant();
		} else {
			if (app.appHisId < app.lastHisId) {
				currentAppHisId = app.appHisId;
				tipAppUpgrade();
			} else {
				AppLauncher.getInstance().callApp(getActivity(), app);
			}
		}
		// Runs after whichever of the three branches was taken.
		FileHandleUtil.deleteZie(app);
	}

	@Override
	public void onAppChanged() {
	}

	/**
	 * 应用可升级
	 */
	public void tipAppUpgrade() {
		// With forceUpdate "Y" the upgrade starts at once with no dialog; otherwise a dialog,
		// built once and reused, lets the user confirm the upgrade or cancel.
		MpAppHisV app = appMgr.getAppByHisId(currentAppHisId);
		if (app != null && "Y".equalsIgnoreCase(app.forceUpdate)) {
			appMgr.upgradeApp(currentAppHisId);
			currentAppHisId = 0L;
		} else {
			if (upgradeTip == null) {
				upgradeTip = new PublicDialog(getActivity());
				upgradeTip.setTitle(R.string.app_name);
				upgradeTip.setContent(R.string.shop_upgrade_tip);
				upgradeTip.setLeftButtonVisible(true);
				upgradeTip.setRightButtonVisible(true);
				upgradeTip.setLeftButton(R.string.shop_confirm_tip);
				upgradeTip.setRightButton(R.string.shop_cancel_tip);
				upgradeTip.setLeftButtonClick(new PublicDialog.OnClickListener() {

					@Override
					public void onClick(View view) {
						appMgr.upgradeApp(currentAppHisId);
						currentAppHisId = 0L;
					}
				});
				upgradeTip.setRightButtonClick(new PublicDialog.OnClickListener() {
					@Override
					public void onClick(View view) {
						upgradeTip.dismissDialog();
						// Cancel looks the app up again by currentAppHisId and launches the
						// installed version instead of upgrading.
						MpAppHisV app = appMgr.getAppByHisId(currentAppHisId);
						if (app == null) return;
						AppLauncher.getInstance().callApp(getActivity(), app);
					}
				});
			}
			upgradeTip.showDialog();
		}
	}

	/**
	 * 提示没有权限
	 */
	protected void tipNoAccessGrant() {
		// Built on first use and reused; confirming uninstalls through the manager, removes the
		// history entry through the IM client, then clears currentAppHisId.
		if (grantTip == null) {
			grantTip = new PublicDialog(getActivity());
			grantTip.setTitle(R.string.app_name);
			grantTip.setContent(R.string.shop_no_grant_tip);
			grantTip.setLeftButtonVisible(true);
			grantTip.setRightButtonVisible(true);
			grantTip.setLeftButton(R.string.shop_delete_tip);
			grantTip.setRightButton(R.string.shop_cancel_tip);
			grantTip.setLeftButtonClick(new PublicDialog.OnClickListener() {
				@Override
				public void onClick(View view) {
					appMgr.uninstallApp(currentAppHisId);
					VPIMClient.getInstance().deleteAppHis(currentAppHisId);
					currentAppHisId = 0L;
				}
			});
			grantTip.setRightButtonClick(new PublicDialog.OnClickListener() {
				@Override
				public void onClick(View view) {
					grantTip.dismissDialog();
				}
			});
		}
		grantTip.showDialog();
	}

	@Override
	public void onClick(View view) {
		// The org link shows the full org name only when tv_org has non-blank text; the
		// work-circle ids are ignored; every other view using this listener, i.e. the user header,
		// opens the profile screen.
		if (view.getId() == R.id.ll_know_more) {
			if (!TextUtils.isEmpty(tv_org.getText().toString().trim())) {
				DialogUtil.showOrgFullNameDialog(getContext(), tv_org.getText().toString().trim());
			}
		} else if (view.getId() == R.id.company_activice_tv || view.getId() == R.id.remind_mine_tv || view.getId() == R.id.like_for_me_tv || view.getId() == R.id.main_lucky_wallet_tv) {
		} else {
			toMineInfoActivity();
		}
	}

	protected void toMineInfoActivity() {
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), MineInfoActivity.class);
			Bundle bundle = new Bundle();
			// u may be null if setBaseInfo found no user row; it is passed as a Serializable under
			// "user".
			bundle.putSerializable("user", u);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_MINE_INFO);
		}
	}

	protected void toOrgListActivity() {
	}

	/**
	 * Shows the mask first; orgId is added to the request only when positive, so 0 or negative
	 * sends the shorter form.
	 */
	protected void getUserDetail(long userId, long orgId) {
		showMask();
		if (orgId > 0) {
			VPClient.sendRequest(67, new Object[]{"targetUserId", userId, "userId", VPClient.getUserId(), "orgId", orgId});
		} else {
			VPClient.sendRequest(67, new Object[]{"targetUserId", userId, "userId", VPClient.getUserId()});
		}
	}

	@Override
	protected void registerRequestHandler() {
		super.registerRequestHandler();
	}


	/**
	 * Scans every entry without stopping early; the result is true if any appName equals the
	 * localized input_app_collection string, ignoring case, so matching depends on the current
	 * locale.
	 */
	private boolean hasCollection() {
		List<MpAppHisV> collection = ((SetupMineMgr) appMgr).getCollection();
		boolean has = false;
		for (int i = 0; i < collection.size(); i++) {
			if (collection.get(i).appName.equalsIgnoreCase(VPClient.getInstance().getApplicationContext().getString(R.string.input_app_collection))) {
				has = true;
			}
		}
		return has;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_MINE_INFO == requestCode) {
			setBaseInfo();
		} else if (REQUEST_CODE_ORG_PICKER == requestCode) {
			initOrgName(VPClient.getInstance().getCurrentUserOrgId());
		}
	}

	/**
	 * Picks the org whose id equals targetOrgId; a 0 target or no match falls back to the first
	 * stored org, whose id is then written back as the current one. E.g. orgs with ids 5 and 9 and
	 * target 7 select 5, set it current, and show the arrow since there are two.
	 */
	protected void initOrgName(long targetOrgId) {
		List<MpOrgs> orgs = DAOUtils.queryForAll(MpOrgs.class);
		if (orgs != null && orgs.size() > 0) {
			MpOrgs tmpOrg = null;
			if (targetOrgId != 0l) {
				for (MpOrgs org : orgs) {
					if (org.orgId == targetOrgId) {
						tmpOrg = org;
						break;
					}
				}
			}

			if (tmpOrg == null) {
				tmpOrg = orgs.get(0);
			}

			VPClient.getInstance().setCurrentUserOrgId(tmpOrg.orgId);
			tv_org.setVisibility(View.VISIBLE);
			tv_org.setText(tmpOrg.orgName);
			// The arrow and the org-switch tap are enabled only when more than one org is stored;
			// with one they are cleared.
			if (orgs.size() > 1) {
				Drawable mine_org_arrow_drawable = getResources().getDrawable(R.drawable.mine_org_arrow);
				mine_org_arrow_drawable.setBounds(0, 0, mine_org_arrow_drawable.getMinimumWidth(), mine_org_arrow_drawable.getMinimumHeight());
				tv_org.setCompoundDrawables(null, null, mine_org_arrow_drawable, null);
				tv_org.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toOrgListActivity();
					}
				});
			} else {
				tv_org.setCompoundDrawables(null, null, null, null);
				tv_org.setOnClickListener(null);
			}
		} else {
			// With no stored orgs the label is hidden and any arrow from an earlier call is
			// cleared.
			tv_org.setVisibility(View.INVISIBLE);
			Drawable mine_org_arrow_drawable = getResources().getDrawable(R.drawable.mine_org_arrow);
			mine_org_arrow_drawable.setBounds(0, 0, mine_org_arrow_drawable.getMinimumWidth(), mine_org_arrow_drawable.getMinimumHeight());
			tv_org.setCompoundDrawables(null, null, null, null);
		}
	}

}
