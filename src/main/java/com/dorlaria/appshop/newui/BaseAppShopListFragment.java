/*
 * Fragment that builds the app grid, connects the adapter's callbacks back to itself, and drives
 * edit mode and its saving. initAppGrid sets the cell size, the 8-span layout and item touch
 * handling, then loads data through a new BaseAppMgr. Long-pressing an icon enters edit mode and
 * shows the title bar's cancel button; cancelEdit leaves edit mode and saves the new order. Bus
 * events either reinstall an app whose file could not be found or pass synced cover data on.
 */
package com.dorlaria.appshop.newui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.appshop.BaseSetupAppListFragment;
import com.dorlaria.appshop.SetupAppMgr;
import com.dorlaria.appshop.SimpleItemTouchHelperCallback;
import com.dorlaria.beans.H5ErrorBean;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.widget.h5.WrapContentGridLayoutManager;

import java.util.HashMap;

public class BaseAppShopListFragment extends BaseSetupAppListFragment implements BaseAppShopAdapter.OnAppAddClickListner {
    private static final String ERROR_CODE = "net::ERR_FILE_NOT_FOUND";

    @Override
    protected void initAppGrid(View contentView, LayoutInflater inflater) {
        int width = 0;
        int height = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Cells are one quarter of the display width, matching four 2-span cells per 8-span row.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        contentView.findViewById(R.id.txt_more).setVisibility(View.GONE);
        recycler_view = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);
        adapter = new BaseAppShopAdapter();//应用 RecyclerView 的Adapter，定义应用ui界面
        ((BaseAppShopAdapter) adapter).setAppHeight(width / 4);//设置应用宽高
        adapter.setDelHandler(this);
        adapter.setExecutorHandler(this);
        adapter.setAppChangedListener(this);
        adapter.setStateHandler(this);
        adapter.setmInflater(inflater);

        callback = new SimpleItemTouchHelperCallback();
        callback.setMoveAndSwipeListener(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recycler_view);
        // The adapter is attached before the layout manager is set, so the span rule comes from
        // the explicit SetupAppColSpanLookup below.
        recycler_view.setAdapter(adapter);

        final int divider = getResources().getDimensionPixelOffset(R.dimen.divider_dp);
        recycler_view.addItemDecoration(new GridDecoration(divider));

        manager = new WrapContentGridLayoutManager(getContext(), 8, GridLayoutManager.VERTICAL, false);

        manager.setSpanSizeLookup(new BaseAppShopAdapter.SetupAppColSpanLookup(adapter, manager));

        recycler_view.setLayoutManager(manager);
        ((BaseAppShopAdapter) adapter).setAddClickListner(this);//设置应用添加监听事件
        addSwipeRefresh(contentView);//下拉刷新

        if (callback != null) {
            // Drag on long press is turned off so that a long press goes to the icon's listener
            // and enters edit mode.
            callback.setLongPressDragEnabled(false);
        }

        initSetupAppMgr();//初始化应用管理类,在这里面加载应用数据
    }

    @Override
    protected SetupAppMgr initSetupAppMgr() {
        //BaseAppMgr 应用管理类
        SetupAppMgr appMgr = new BaseAppMgr(adapter);
        appMgr.setUseAppMessage(useAppMessage);
        appMgr.setModuleType(moduleType);
        // Loads app data into the manager, which was built with the adapter so it can refresh the
        // grid.
        appMgr.loadApps();
        return appMgr;

    }

    @Override
    public void onAdd() {
        toShop();//跳转到应用商店
    }

    @Override
    public void toggleEditState() {
        ((BaseAppShopAdapter) adapter).setEditing(true);
        adapter.notifyDataSetChanged();
        Activity activity = getActivity();
        BaseActivity baseActivity = ((BaseActivity) activity);
        baseActivity.setCancelTvVisible(true);//展示取消按钮,会在标题栏展示

    }

    /**
     * 完成编辑
     */
    @Override
    public boolean cancelEdit() {
        // Returns true only when it actually left edit mode, so the caller can tell whether the
        // action was handled. The order is saved after the rebind.
        if (adapter != null && ((BaseAppShopAdapter) adapter).isEditing()) {//当前为编辑状态
            Activity activity = getActivity();
            BaseActivity baseActivity = ((BaseActivity) activity);
            baseActivity.setCancelTvVisible(false);//隐藏标题栏的取消按钮
            ((BaseAppShopAdapter) adapter).setEditing(false);
            adapter.notifyDataSetChanged();
            appMgr.saveIndexChanges();//保存排序变化
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen drops edit mode without calling saveIndexChanges, unlike
        // cancelEdit.
        if (adapter != null && ((BaseAppShopAdapter) adapter).isEditing()) {
            ((BaseAppShopAdapter) adapter).setEditing(false);
            adapter.notifyDataSetChanged();
            ((BaseActivity) getActivity()).setCancelTvVisible(false);//隐藏标题栏的取消按钮
        }

    }

    @Override
    public void onEventMainThread(Object obj) {

        if (obj != null && obj instanceof H5ErrorBean) {

            // 获取应用id
            final H5ErrorBean errorBean = (H5ErrorBean) obj;
            long appId = errorBean.appHisId;
            // The case-insensitive match on the load error starts a new install of that app,
            // looked up by its history id; nothing is done if no app matches.
            if (errorBean.description.equalsIgnoreCase(ERROR_CODE)) {

                Toast.makeText(getContext(), R.string.app_file_not_exits, Toast.LENGTH_SHORT).show();
                // 重新下载应用
                MpAppHisV app = appMgr.getAppByHisId(appId);
                if (app != null) {
                    appMgr.installApp(app);
                }
            }

        } else if (obj != null && obj instanceof RequestCompleteEvent) {
            RequestCompleteEvent requestEvent = (RequestCompleteEvent) obj;
            switch (requestEvent.what) {
                // Hands on the response map, or null when the response is null.
                case 26: {
                    HashMap<String, Object> responseMap = (HashMap<String, Object>) requestEvent.response;
                    if (responseMap != null) {
                        afterSyncCovers(responseMap);
                    } else {
                        afterSyncCovers(null);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }
}
