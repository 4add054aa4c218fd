package com.dorlaria.appshop;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlaria.R;
import com.dorlaria.appshop.newui.MineSetupAppAdapter;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.PadUtil;
import com.dorlaria.utils.VAppConfigManager;

/**
 * The shop's grid of installed apps: MineSetupAppAdapter's edit state, handlers and tab badge, with an optional cover
 * carousel as first row, the shop's cells and the logo decoded from the app's bytes.
 */
public class SetupAppAdapter extends MineSetupAppAdapter {

    /**
     * Null means no cover row; setCoverMgr redraws the whole grid because every position shifts.
     */
    protected ShopCoverMgr coverMgr;

    public void setCoverMgr(ShopCoverMgr coverMgr) {
        this.coverMgr = coverMgr;
        notifyDataSetChanged();
    }

    public boolean hasCover() {
        return coverMgr != null && coverMgr.hasCover();
    }

    @Override
    public int getItemCount() {
        // The cover adds a row only once appMgr exists; for example, 8 counted apps plus a cover
        // give 9 items.
        return super.getItemCount() + (appMgr != null && hasCover() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the cover row.
        return position == 0 && hasCover() ? VIEW_TYPE_GALLERY : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_GALLERY) {
            return new ShopCoverHolder(mInflater.inflate(R.layout.holder_item_shop_cover, parent, false));
        }
        // Tablets get the landscape cell layout.
        return new SetupAppHolder(mInflater.inflate(PadUtil.isPad ? R.layout.item_setup_app_land : R.layout.item_setup_app, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_GALLERY) {
            onBindGallery((ShopCoverHolder) holder);
        } else {
            // With a cover, position 5 shows app index 4.
            onBindItem((SetupAppHolder) holder, appMgr.getAppByIndex(position - (hasCover() ? 1 : 0)));
        }
    }

    /** The cover row is the carousel of the cover manager. */
    public void onBindGallery(ShopCoverHolder holder) {
        if (coverMgr != null) {
            // The cover manager is given the row's view to show its carousel in.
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
        // Listener and tag are cleared first because the holder may be reused from a cell that
        // showed the delete button.
        holder.img_tip.setTag(null);
        // An app with allowDelete N gets no delete button while editing, and no badge either.
        if (isEditing && !"N".equalsIgnoreCase(app.allowDelete)) {
            holder.img_tip.setImageResource(R.drawable.ic_delete_app);
            holder.img_tip.setVisibility(View.VISIBLE);
            holder.img_tip.setOnClickListener(this);
            // The appHisId tag tells the click handler which app the button belongs to.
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
        // Both 0 and 100 hide the bar, so a task not yet started or already finished shows
        // nothing.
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
        // Title and icon both carry appHisId, so onAppClick can tell which app was tapped.
        holder.txt_app_title.setTag(app.appHisId);
        holder.img_app_icon.setOnClickListener(onAppClick);
        holder.img_app_icon.setTag(app.appHisId);
        Bitmap bmp = null;
        // A blank logo or the literal text null is skipped, and a null bitmap falls back to the
        // default logo.
        if (app.appLogo != null && app.appLogo.trim().length() != 0 && app.appLogo.compareToIgnoreCase("null") != 0) {
            bmp = ImageLoaderUtils.getImageFromBytes(app.appLogo);
        }
        if (bmp != null) {
            holder.img_app_icon.setImageBitmap(bmp);
        } else {
            holder.img_app_icon.setImageResource(R.drawable.logo_dlg_smom);
        }
    }

    /** Rebinds every cell (the cover row shifts the positions) so that delete icons and badges follow isEditing. */
    @Override
    public void stateToggleRefresh() {
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves that touch the cover row are refused; with a cover, dragging 3 to 5 swaps app
        // indexes 2 and 4.
        int offset = hasCover() ? 1 : 0;
        if (fromPosition < offset || toPosition < offset) {
            return false;
        }
        appMgr.swapItem(fromPosition - offset, toPosition - offset);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onAppChanged(long appId, long appHisId, int index) {
        // The manager reports an app index, which the cover shifts to an adapter position, so
        // index 0 becomes position 1.
        super.onAppChanged(appId, appHisId, index + (hasCover() ? 1 : 0));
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
            // The cover spans every column, for example 4 of a 4-column grid, while an app cell
            // takes one.
            return adapter.getItemViewType(position) == VIEW_TYPE_GALLERY ? layoutManager.getSpanCount() : 1;
        }
    }
}
