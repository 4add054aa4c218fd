package com.dorlaria.appshop;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.contact.interfaces.IPortal;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.PadUtil;
import com.dorlaria.utils.VAppConfigManager;

import java.util.List;

/**
 * Grid of installed apps with an optional cover carousel as first row. Tracks the edit state
 * (delete icons on the cells) and forwards taps, long presses and drags to its handlers.
 */
public class SetupAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener, ISetupAppObserver, View.OnLongClickListener, SimpleItemTouchHelperCallback.onMoveAndSwipedListener {

    /** Called with the appHisId tagged on the delete icon. */
    public static interface IDeleteHandler {
        public void doDelete(long appHisId);
    }

    /** Fired on a long press; the receiver decides the new edit state. */
    public static interface IStateChangeListener {
        public void toggleEditState();
    }

    /** Receives the appHisId of the tapped app. */
    public static interface IExecutorHandler {
        public void onExecuteApp(long appHisId);
    }

    public static interface IAppChangedListener {
        void onAppChanged();
    }

    protected static int VIEW_TYPE_GALLERY = 1;
    protected static int VIEW_TYPE_ITEM = 0;

    protected IDeleteHandler delHandler;
    protected LayoutInflater mInflater;
    protected SetupAppMgr appMgr;
    protected boolean isEditing;
    protected IStateChangeListener stateHandler;
    protected IExecutorHandler executorHandler;
    protected IAppChangedListener appChangedListener;
    protected ShopCoverMgr coverMgr;
    private IPortal mIPortal;
    private BaseSetupAppListFragment fragment;

    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public void setAppChangedListener(IAppChangedListener appChangedListener) {
        this.appChangedListener = appChangedListener;
    }

    public void setExecutorHandler(IExecutorHandler executorHandler) {
        this.executorHandler = executorHandler;
    }

    public void setStateHandler(IStateChangeListener stateHandler) {
        this.stateHandler = stateHandler;
    }

    public void setmInflater(LayoutInflater mInflater) {
        this.mInflater = mInflater;
    }

    public void setDelHandler(IDeleteHandler delHandler) {
        this.delHandler = delHandler;
    }

    public void setCoverMgr(ShopCoverMgr coverMgr) {
        this.coverMgr = coverMgr;
        notifyDataSetChanged();
    }

    public boolean hasCover() {
        return coverMgr != null && coverMgr.hasCover();
    }

    /** Title and icon carry the appHisId as a Long tag. */
    protected View.OnClickListener onAppClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (executorHandler != null)
                executorHandler.onExecuteApp((Long) view.getTag());
        }
    };

    @Override
    public boolean onLongClick(View v) {
        if (stateHandler != null)
            stateHandler.toggleEditState();
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_tip && v.getTag() != null) {
            if (delHandler != null) {
                delHandler.doDelete((Long) v.getTag());
            }
        }
    }

    @Override
    public void injectAppMgr(SetupAppMgr setupAppMgr) {
        this.appMgr = setupAppMgr;
    }

    @Override
    public int getItemCount() {
        if (appMgr == null) {
            return 0;
        }
        return appMgr.getCount() + (hasCover() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && hasCover() ? VIEW_TYPE_GALLERY : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_GALLERY) {
            return new ShopCoverHolder(mInflater.inflate(R.layout.holder_item_shop_cover, parent, false));
        }
        return new SetupAppHolder(mInflater.inflate(PadUtil.isPad ? R.layout.item_setup_app_land : R.layout.item_setup_app, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_GALLERY) {
            onBindGallery((ShopCoverHolder) holder);
        } else {
            onBindItem((SetupAppHolder) holder, appMgr.getAppByIndex(position - (hasCover() ? 1 : 0)));
        }
    }

    /** The cover row is the carousel of the cover manager. */
    public void onBindGallery(ShopCoverHolder holder) {
        if (coverMgr != null) {
            coverMgr.setRootView(holder.itemView);
        }
    }

    protected void onBindItem(SetupAppHolder holder, MpAppHisV app) {
        // Blocked apps show the blocked mask, apps with a newer version the upgrade mask.
        if ("N".equalsIgnoreCase(app.allowExecute)) {
            holder.img_app_mask.setVisibility(View.VISIBLE);
            holder.img_app_mask.setImageResource(R.drawable.ic_app_mask);
        } else if (app.appHisId < app.lastHisId) {
            holder.img_app_mask.setVisibility(View.VISIBLE);
            holder.img_app_mask.setImageResource(R.drawable.ic_app_mask_upgrade);
        } else {
            holder.img_app_mask.setVisibility(View.GONE);
        }
        // img_tip is the delete button while editing and the unread badge otherwise.
        holder.img_tip.setOnClickListener(null);
        holder.img_tip.setTag(null);
        if (isEditing && !"N".equalsIgnoreCase(app.allowDelete)) {
            holder.img_tip.setImageResource(R.drawable.ic_delete_app);
            holder.img_tip.setVisibility(View.VISIBLE);
            holder.img_tip.setOnClickListener(this);
            holder.img_tip.setTag(app.appHisId);
        } else if (!isEditing && appMgr.getAppUnreadMsgCount(app.appId) > 0) {
            holder.img_tip.setImageResource(R.drawable.contact_new_red_count);
            holder.img_tip.setVisibility(View.VISIBLE);
        } else {
            holder.img_tip.setVisibility(View.GONE);
        }
        if (VAppConfigManager.getInstance().isAppUserRedPoint() && app.todoNum > 0) {
            holder.img_tip_redPoint.setVisibility(View.VISIBLE);
            holder.img_tip_redPoint.setText("" + app.todoNum);
        } else {
            holder.img_tip_redPoint.setVisibility(View.GONE);
        }
        // The progress shows only while a download runs (1..99).
        AppLauncher.AppInstallTask task = AppLauncher.getInstance().findInstallTask(app.appId);
        if (task != null && task.progress > 0 && task.progress < 100) {
            holder.pgr_download.setVisibility(View.VISIBLE);
            holder.pgr_download.setCurrent(task.progress, task.progress + "%");
        } else {
            holder.pgr_download.setVisibility(View.GONE);
        }
        holder.itemView.setOnLongClickListener(this);
        holder.img_app_icon.setOnLongClickListener(this);
        holder.txt_app_title.setOnClickListener(onAppClick);
        holder.txt_app_title.setText(app.appName);
        holder.txt_app_title.setTag(app.appHisId);
        holder.img_app_icon.setOnClickListener(onAppClick);
        holder.img_app_icon.setTag(app.appHisId);
        Bitmap bmp = null;
        if (app.appLogo != null && app.appLogo.trim().length() != 0 && app.appLogo.compareToIgnoreCase("null") != 0) {
            bmp = ImageLoaderUtils.getImageFromBytes(app.appLogo);
        }
        if (bmp != null) {
            holder.img_app_icon.setImageBitmap(bmp);
        } else {
            holder.img_app_icon.setImageResource(R.drawable.logo_dlg_smom);
        }
    }

    /** Rebinds every cell so that delete icons and badges follow isEditing. */
    public void stateToggleRefresh() {
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        int offset = hasCover() ? 1 : 0;
        if (fromPosition < offset || toPosition < offset) {
            return false;
        }
        appMgr.swapItem(fromPosition - offset, toPosition - offset);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public void onAppAdd(long appId, long appHisId, int index) {
        notifyItemInserted(index + (hasCover() ? 1 : 0));
        if (appChangedListener != null)
            appChangedListener.onAppChanged();
    }

    @Override
    public void onAppRemove(long appId, long appHisId, int index) {
        notifyItemRemoved(index + (hasCover() ? 1 : 0));
        if (appChangedListener != null)
            appChangedListener.onAppChanged();
    }

    @Override
    public void onAppChanged(long appId, long appHisId, int index) {
        notifyItemChanged(index + (hasCover() ? 1 : 0));
    }

    @Override
    public void onAppLoaded() {
        notifyDataSetChanged();
        if (VAppConfigManager.getInstance().isAppUserRedPoint() && mIPortal != null) {
            showUnreadCount4Tab(mIPortal);
        }
    }

    /** Shows the sum of the apps' to-do counts on the portal tab of the shop grid. */
    public void showUnreadCount4Tab(IPortal mIPortal) {
        if (appMgr == null || mIPortal == null) {
            return;
        }
        long unreadcount = 0;
        List<MpAppHisV> apps = appMgr.getApps();
        if (apps != null) {
            for (MpAppHisV app : apps) {
                unreadcount += app.todoNum;
            }
        }
        if ("SHOP".equalsIgnoreCase(appMgr.getModuleType())) {
            mIPortal.showUnreadMsgCount(fragment, (int) unreadcount);
        }
    }

    public void setMIPortal(IPortal mIPortal, BaseSetupAppListFragment fragment) {
        this.mIPortal = mIPortal;
        this.fragment = fragment;
    }

    /** The cover row spans the whole grid, app cells one column. */
    public static class SetupAppColSpanLookup extends GridLayoutManager.SpanSizeLookup {
        protected SetupAppAdapter adapter;
        protected GridLayoutManager layoutManager;

        public SetupAppColSpanLookup(SetupAppAdapter adapter, GridLayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
        }

        @Override
        public int getSpanSize(int position) {
            return adapter.getItemViewType(position) == VIEW_TYPE_GALLERY ? layoutManager.getSpanCount() : 1;
        }
    }
}
