/*
 * Shows the user's installed apps as a grid that can be pulled to refresh, dragged into a new
 * order and edited, and offers delete, upgrade and no-access dialogs. onCreateView reads the
 * arguments, builds the adapter, touch helper and grid, then creates a SetupAppMgr that loads apps
 * into that adapter. Two seconds later it replaces the manager with a fresh one. The adapter
 * reports deletes, launches, edit-state changes and app changes back through the four interfaces
 * implemented here. currentAppHisId carries the chosen app from those callbacks to the dialog
 * buttons. Edit mode is entered through the adapter and left by cancelEdit, which saves the new
 * order and hides portal menu item 1.
 */
package com.dorlaria.appshop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.fragment.BaseMainFragment;
import com.dorlaria.contact.interfaces.PortalMenuItem;
import com.dorlaria.utils.DimensionUtils;
import com.dorlaria.utils.FileHandleUtil;
import com.dorlaria.utils.VAppConfigManager;
import com.dorlaria.widget.DividerGridItemDecoration;
import com.dorlaria.widget.PublicDialog;
import com.dorlaria.widget.RecyclerViewDivider;
import com.dorlaria.widget.h5.WrapContentGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseSetupAppListFragment extends BaseMainFragment implements SetupAppAdapter.IDeleteHandler,SetupAppAdapter.IStateChangeListener,SetupAppAdapter.IExecutorHandler,SetupAppAdapter.IAppChangedListener{

    /**
     * Posts refreshRunnable so a pull-to-refresh ends on its own if loading takes longer than
     * autoRefreshFinish; it is created in addSwipeRefresh.
     */
    protected Handler refreshHandler = null;
    protected long autoRefreshFinish = 5000;//下拉刷新超过该毫秒数后自动结束
    protected boolean isAppOrPublicNo = true;//应用还是公众号的 用户管理
    protected SetupAppAdapter adapter;
    protected RecyclerView recycler_view;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected SimpleItemTouchHelperCallback callback;
    protected ItemTouchHelper itemTouchHelper;
    protected GridLayoutManager manager;
    protected SetupAppMgr appMgr;
    /**
     * coverType, moduleType, shopCover and shopAction are filled by initArguments, which puts a
     * default in place of each missing value.
     */
    protected String coverType;
    protected String moduleType;
    protected String shopCover;
    protected String shopAction;
    /**
     * Set by doDelete and onExecuteApp and read only when a dialog button is pressed; 0 means no
     * app is selected, and most button handlers reset it to 0 after acting.
     */
    protected long currentAppHisId ;//需要升级或需删除的应用 临时记录
    protected boolean useAppMessage;//是否在应用图标上显示 消息
    /**
     * All three dialogs are built on first use and then reused, so their handlers read
     * currentAppHisId at click time rather than keeping the id from when they were built.
     */
    protected PublicDialog grantTip;
    protected PublicDialog upgradeTip;
    protected PublicDialog deleteTip;
    /**
     * Assigned only in initCoverMgr; until then it is null, which is why every cover call checks
     * it first.
     */
    protected ShopCoverMgr coverMgr;
    /**
     * Runs the delayed reload that onCreateView schedules; onDestroy removes its pending
     * callbacks.
     */
    private Handler loadHandler;
    /**
     * Needs a non-null arguments Bundle. useAppMessage is only overwritten when the key is
     * present, so otherwise it keeps false.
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
       if(getArguments().containsKey("useAppMessage")){
           useAppMessage = getArguments().getBoolean("useAppMessage");
       }
       shopAction = getArguments().getString("shopAction");
       if (shopAction == null) {
           shopAction = ShopConstants.SHOP_ACTION_CODE;
       }
       shopCover =getArguments().getString("shopCover");
       if (shopCover == null) {
           shopCover = "APPLIST";
       }
    }

   

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Arguments come first because initView and initSetupAppMgr read moduleType and
        // useAppMessage. The view comes before the manager because the manager is built around the
        // adapter that initAppGrid creates.
        initArguments();
        View view = initView(inflater, container, savedInstanceState);
        appMgr = initSetupAppMgr();
        loadHandler = new Handler();
        // After 2000 ms loadRefresh destroys the manager created just above and loads again with a
        // new one.
        loadHandler.postDelayed(new Runnable(){
            public void run() {
                loadRefresh();
            }
        }, 2000);
        return view;
    }

    /**
     * The manager is bound to the current adapter and starts loading as soon as it is built, so
     * each call to this method triggers a load.
     */
    protected SetupAppMgr initSetupAppMgr() {
        SetupAppMgr appMgr = new SetupAppMgr(adapter);
        appMgr.setUseAppMessage(useAppMessage);
        appMgr.setModuleType( moduleType);
        appMgr.loadApps();
        return appMgr;
    }
 
    /**
     * Opens the shop through an implicit intent with action shopAction and request code 1000.
     * Cover sliding is stopped while the shop is in front.
     */
    protected void toShop(){
        Intent intent = new Intent();
        intent.putExtra("moduleType", moduleType);
        intent.putExtra("coverType", shopCover);
        intent.setAction(shopAction);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(intent, 1000);
        if(coverMgr!=null){
        	coverMgr.stopSlide();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sliding resumes for any request or result code, not only for the shop's 1000.
        if(coverMgr!=null){
        	coverMgr.startSlide();
        }
    }
    protected View initView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_app_list,
                container, false);
        initAppGrid(view,inflater);
        // When service ordering is switched on in the config, dragging to reorder is turned off.
        if(VAppConfigManager.getInstance().isAppUseServiceOrder()&&callback!=null){
            callback.setLongPressDragEnabled(false);
        }
 
        return view;
    }
    
    protected void changeRecycleLine(){
    	// moduleType is never null here because initArguments replaces a missing value with
    	// "SHOP".
    	if(VAppConfigManager.getInstance().isAppUserRedPoint()&&
    			(moduleType.equalsIgnoreCase("SHOP")||
    					moduleType.equalsIgnoreCase("PUBLICNO"))){
        	recycler_view.addItemDecoration(new RecyclerViewDivider(getContext(), LinearLayoutManager.VERTICAL, 1, Color.parseColor("#c39b72")));
    	}
    }
    
    /**
     * Builds the adapter and makes this fragment its delete, executor, app-change and state
     * listener. The adapter also receives drag and swipe events through the touch helper callback.
     */
    protected void initAppGrid(View view,LayoutInflater mInflater){
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);

        adapter = new SetupAppAdapter();
        adapter.setDelHandler(this);
        adapter.setExecutorHandler(this);
        adapter.setAppChangedListener(this);
        adapter.setStateHandler(this);
        adapter.setmInflater(mInflater);

        callback = new SimpleItemTouchHelperCallback();
        callback.setMoveAndSwipeListener(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recycler_view);
    
        recycler_view.setAdapter(adapter);
        recycler_view.addItemDecoration( new DividerGridItemDecoration(getContext()));
        changeRecycleLine();
        manager = new WrapContentGridLayoutManager(getContext(), getGridColumnCount());
        // The span lookup needs both the adapter and the manager, so some items can take a
        // different number of columns from ordinary app cells.
        manager.setSpanSizeLookup(new SetupAppAdapter.SetupAppColSpanLookup(adapter,manager));
        recycler_view.setLayoutManager(manager);

        addSwipeRefresh(view);
        
        // portal comes from the base fragment; adapter unread counts are wired only when the
        // red-point config is on.
        if(VAppConfigManager.getInstance().isAppUserRedPoint()&& portal!=null&&adapter!=null){
        	adapter.setMIPortal(portal,this);
        }
    }
    
    
    /**
     * The old manager is destroyed before a new one is made, so only one manager loads into the
     * adapter at a time.
     */
    protected void loadRefresh() {
    	if(appMgr!=null) appMgr.destroy();
    	appMgr = initSetupAppMgr();
    }

    /**
     * A DeleteBuilder with no where clause prepares a delete of every MpAppHisV row.
     */
    protected void deleteShopData(){
        try {
            Dao dao = VPClient.getDao(MpAppHisV.class);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            PreparedDelete delete = deleteBuilder.prepare();
            dao.delete(delete);

        } catch (Exception e) {
        }
    }

    protected void addSwipeRefresh(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_message_setup);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadRefresh();
                    //如果超过该时间没有加载完成 那么直接结束刷新
                    if(refreshHandler == null){
                        refreshHandler = new Handler();
                    }
                    // Each pull posts one more timeout; refreshRunnable does nothing if refreshing
                    // has already stopped by then.
                    refreshHandler.postDelayed(refreshRunnable,autoRefreshFinish);
                }
            });
        }

        // Assigned even when the layout has no SwipeRefreshLayout, and this replaces any handler
        // the listener may have created.
        refreshHandler = new Handler();
    }

    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Only acts when the spinner is still showing after the timeout. It then stops the
            // spinner and leaves edit mode.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                if(adapter != null) {
                	cancelEdit();
                }
            }
        }
    };

    @Override
    public void doDelete(long id) {
        // The id is stored in a field because the dialog is created once and its buttons read the
        // field whenever they are clicked.
        currentAppHisId = id;
        if (deleteTip == null) {
            deleteTip = new PublicDialog(getActivity());
            deleteTip.setTitle(R.string.app_name);
            deleteTip.setContent(R.string.shop_confirm_delete);
            deleteTip.setLeftButtonVisible(true);
            deleteTip.setRightButtonVisible(true);
            deleteTip.setLeftButton(R.string.shop_delete_tip);
            deleteTip.setRightButton(R.string.shop_cancel_tip);
            deleteTip.setLeftButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uninstalls the app, then refreshes the tab's unread count (red-point config
                    // only) and redraws the list.
                    appMgr.uninstallApp(currentAppHisId);
                    currentAppHisId = 0;
                    if(VAppConfigManager.getInstance().isAppUserRedPoint()&&portal!=null&&adapter!=null){
                    	adapter.showUnreadCount4Tab(portal);
                    }
                    if (adapter != null) {
                    	adapter.notifyDataSetChanged();
                    }
                }
                
            });
            deleteTip.setRightButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteTip.dismissDialog();
                   // Clearing the id stops a later button press from acting on this app.
                   currentAppHisId = 0;
                }
            });
        }
        deleteTip.showDialog();
    }

  
    /**
     * An app whose forceUpdate is "Y" (any case) is upgraded at once with no dialog. Otherwise
     * confirming upgrades the app, and cancelling launches the version already installed.
     */
    public void tipAppUpgrade() {
        MpAppHisV app = appMgr.getAppByHisId(currentAppHisId);
        if (app != null && "Y".equalsIgnoreCase(app.forceUpdate)) {
            appMgr.upgradeApp(currentAppHisId);
            currentAppHisId = 0;
            return;
        }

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
                    currentAppHisId = 0;
                }
                
            });
            upgradeTip.setRightButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    upgradeTip.dismissDialog();
                    // The app is looked up again at click time; this branch does not reset
                    // currentAppHisId.
                    MpAppHisV app = appMgr.getAppByHisId(currentAppHisId);
                    if(app!=null){
                        AppLauncher.getInstance().callApp(getActivity(), app);
                    }
                    
                }
            });
        }
        upgradeTip.showDialog();
    }

    /**
     * Shown when an app may not be executed. The left button uninstalls the app and deletes its
     * history through VPIMClient; the right one only closes the dialog.
     */
    protected void tipNoAccessGrant() {
        if (grantTip == null) {
            grantTip = new PublicDialog(getActivity());
            grantTip.setTitle(R.string.app_name);
            grantTip.setContent(R.string.shop_no_grant_tip);
            grantTip.setLeftButtonVisible(true);
            grantTip.setRightButtonVisible(true);
            grantTip.setLeftButton(R.string.shop_delete_tip);
            grantTip.setRightButton(R.string.shop_cancel_tip);

            grantTip.setLeftButtonClick(
                    new PublicDialog.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            appMgr.uninstallApp(currentAppHisId);
                            VPIMClient.getInstance().deleteAppHis(currentAppHisId);
                            currentAppHisId = 0;
                        }
                    
                    }
            );
            grantTip.setRightButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    grantTip.dismissDialog();
                }
                
            });
        }
        grantTip.showDialog();
    }

    /**
     * Completion handler for request 26. Without a coverMgr the synced covers are ignored and the
     * list is not redrawn.
     */
    public void afterSyncCovers(HashMap<String, Object> context) {
    	if(coverMgr!=null){
    		coverMgr.afterSyncCovers(context);
    		if (adapter != null) {
    			adapter.notifyDataSetChanged();
    		}
    	}
    }
    public void onQueryShopCoverListError(){
    }
    @Override
    public void onRegisterPortletMenu() {
    	addRefresh();
        super.onRegisterPortletMenu();
    }
    /**
     * Registers, only once per portlet, a hidden "取消" (cancel) item with menu id 1.
     * toggleEditState shows it and cancelEdit hides it.
     */
    protected void addRefresh(){
        if(portal.getPortletMenuItem(getPortletId(),1) == null) {
            PortalMenuItem cancel = new PortalMenuItem();
            cancel.alwaysShow = false;
            cancel.autoHide = true;
            cancel.checkable = false;
            cancel.checked = true;
            cancel.enabled = true;
            cancel.iconRes = 0;
            cancel.menuId = 1;
            cancel.showAsAction = 2;
            cancel.title = "取消";
            cancel.visible = false;
            List<PortalMenuItem> menuItems = new ArrayList<PortalMenuItem>();
            menuItems.add(cancel);

            portal.registerPortletMenus(getPortletId(), menuItems, false);
        }
    }

    @Override
    public void doubleTitleClick() {
    }

    @Override
    public void titleRightBtnClick() {
    }

    /**
     * Integer division of screen width by 80 dp, capped at 4. Example: 1080 px wide at density 3
     * gives 1080 / 240 = 4 columns; 600 px at density 2 gives 600 / 160 = 3 columns.
     */
    protected int getGridColumnCount() {
    	 if (DimensionUtils.getScreenWidth(getContext()) / DimensionUtils.dip2Pixel(getContext(), 80) >= 4) {
             return 4;
         }
         return 3;
    }

  

    /**
     * Needs the adapter, so it must be called after initView has run.
     */
    protected void initCoverMgr() {
    	coverMgr= new ShopCoverMgr();
    	coverMgr.setCoverType(coverType);
    	coverMgr.loadCovers();
    	adapter.setCoverMgr(coverMgr);
    }
    
    
  
    @Override
    protected void registerRequestHandler() {
        // The strings name afterSyncCovers and onQueryShopCoverListError as the success and error
        // handlers for request code 26.
        requestCompleteListener.put(26, "afterSyncCovers");
        requestErrorListener.put(26, "onQueryShopCoverListError");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(loadHandler!=null){
            // Stops the delayed loadRefresh from running after the fragment is destroyed.
            loadHandler.removeCallbacksAndMessages(null);
        }
        if(appMgr!=null){
        	 appMgr.destroy();
        }
        if(coverMgr!=null){
           coverMgr.destroy();
        }
        
    }
    @Override
    public void singleTabClick() {
    }
    @Override
    public void doubleTabClick() {
    }

	@Override
	public void onAppChanged() {
		 
	}

	/**
	 * Always turns editing on instead of flipping it, and shows the cancel menu item.
	 */
	@Override
	public void toggleEditState() {
		  adapter.setEditing(true);
		  adapter.stateToggleRefresh();
		  if(portal!=null){
			  portal.setMenuItemVisible(getPortletId(),1,true);
		  }
	}

	@Override
	public void onExecuteApp(long id) {
		// Checks run in order: no access grant first, then a pending upgrade, otherwise launch.
		// Example: appHisId 12 with lastHisId 15 shows the upgrade tip; with lastHisId 0 the app
		// launches.
		MpAppHisV app = appMgr.getAppByHisId(id);
		if (app == null) {
			return;
		}
		
		if("N".equalsIgnoreCase(app.allowExecute)){
			currentAppHisId = app.appHisId;
			tipNoAccessGrant();
		}else if(app.appHisId != app.lastHisId&&app.lastHisId!=0){//lastHisId 为0时不提示升级
			currentAppHisId = app.appHisId;
	        tipAppUpgrade();
		}else{
			AppLauncher.getInstance().callApp(getActivity(), app);
		}
		// Runs for every app that was found, whichever of the three branches was taken.
		FileHandleUtil.deleteZie(app);
		
	}
	@Override
	public void onPortalPageChange(boolean toVisible) {
		// Covers slide only while the page is visible; editing is cancelled on every page change.
		if(coverMgr!=null){
			if(toVisible){
				coverMgr.startSlide();
			}else{
				coverMgr.stopSlide();
			}
		}
		cancelEdit();
		super.onPortalPageChange(toVisible);
	}
	
    @Override
	public boolean onBackPressed() {
		// Back first leaves edit mode and is consumed; only when not editing does the base
		// fragment handle it.
		if(cancelEdit()){
			return true;
		}
		return super.onBackPressed();
	}
	/**
	 * Returns true only when it actually left edit mode, saving any order changes made by
	 * dragging.
	 */
	public boolean cancelEdit(){
		if(adapter!=null&&adapter.isEditing()){
			adapter.setEditing(false);
			adapter.stateToggleRefresh();
			appMgr.saveIndexChanges();
			if(portal!=null){
			     portal.setMenuItemVisible(this.portletId,1,false);
		    }
		    return true;
		}
		return false;
	}
    
    @Override
    public void onPortletMenuItemClick(MenuItem item, PortalMenuItem customerItem) {
        // Menu id 1 is the cancel item registered in addRefresh.
        if(customerItem != null && customerItem.menuId == 1) {
            cancelEdit();
            portal.setMenuItemVisible(getPortletId(), 1, false);
        }
        super.onPortletMenuItemClick(item, customerItem);
    
    }
	 //离开页面时取消编辑状态
	@Override
    public void onPause() {
		cancelEdit();
		super.onPause();
	} 
}
