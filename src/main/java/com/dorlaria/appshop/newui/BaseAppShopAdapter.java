/*
 * Adapter for a grid of apps grouped under titles, with an optional cover row at position 0. Each
 * position is mapped to a list index by subtracting one when a cover exists; that item's type
 * field then picks a title row or an app cell (type 3). The grid has 8 spans: app cells take 2
 * (four per row) and every other row takes all 8. App cells are sized from the static appHeight,
 * and long-press, add and remove events go back to the handlers and managers set on the adapter.
 */
package com.dorlaria.appshop.newui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlaria.R;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.SetupAppAdapter;
import com.dorlaria.appshop.SetupAppHolder;
import com.dorlaria.appshop.ShopCoverHolder;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpTagAppHisV;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.PadUtil;
import com.dorlaria.utils.VAppConfigManager;

public class BaseAppShopAdapter extends SetupAppAdapter {


    /**
     * 应用高度.
     */
    public static int appHeight;
    /**
     * Tag values set on the cell layouts so that other code can tell app cells from title rows.
     */
    public static final String APPTAG = "1001";//item应用标识
    public static final String TITLETAG = "1002";//item标题标识


    @Override
    public int getItemViewType(int position) {

        return noGallery(position);

    }

    /**
     * Worked example: with a cover, position 3 reads list index 2; without one it reads index 3.
     */
    private int noGallery(int position) {

        // Position 0 is the cover when there is one. Otherwise the view type is the item's own
        // type field, read at the list index.
        if (hasCover() && position == 0) {
            return VIEW_TYPE_GALLERY;
        }
        // The stored type must be TITLEITEM or 3, or onCreateViewHolder returns null for it.
        return appMgr.getTagAppHisVs().get(position - (hasCover() ? 1 : 0)).type;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 3 is the app cell; on a pad it uses the landscape layout. Any other type returns
        // null.
        if (viewType == VIEW_TYPE_GALLERY) {
            return new ShopCoverHolder(mInflater.inflate(R.layout.holder_item_shop_cover, parent, false));
        } else if (viewType == RecycleViewModelType.TITLEITEM) {//标题
            return new TitleViewHolder(mInflater.inflate(R.layout.activity_app_shop_title, parent, false));
        } else if (viewType == 3) {
            if (PadUtil.isPad) {
                return new SetupAppHolder(mInflater.inflate(R.layout.item_setup_app_land, parent, false));
            } else {
                return new SetupAppHolder(mInflater.inflate(R.layout.item_setup_app, parent, false));
            }
        }

        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        int itemViewType = getItemViewType(position);

        if (itemViewType == VIEW_TYPE_GALLERY) {
            onBindGallery((ShopCoverHolder) holder);
        } else if (itemViewType == RecycleViewModelType.TITLEITEM) {
            // The same cover offset as in noGallery, so positions map to list indexes the same way
            // in both.
            int tagIndex = position - (hasCover() ? 1 : 0);
            MpTagAppHisV tag = appMgr.getAppTagByIndex(tagIndex);
            TitleViewHolder titleviewholder = (TitleViewHolder) holder;
            titleviewholder.titleTv.setText(tag.title);
            // The first title (index 0) hides its separator line, and every later title shows it.
            if (tagIndex == 0) {
                titleviewholder.line_view.setVisibility(View.GONE);
            } else {
                titleviewholder.line_view.setVisibility(View.VISIBLE);
            }
            ((TitleViewHolder) holder).title_ll_info.setTag(TITLETAG);//item标识
        } else if (itemViewType == 3) {//应用icon
            int index = position - (hasCover() ? 1 : 0);
            MpTagAppHisV app = appMgr.getAppTagByIndex(index);

            // An add entry gets the "collect more" cell; any other entry binds its MpAppHisV.
            if (app.isAdd) {//添加按钮
                ((SetupAppHolder) holder).img_tip.setVisibility(View.GONE);
                onBindAddItem((SetupAppHolder) holder, app);
            } else {
                ((SetupAppHolder) holder).img_tip.setVisibility(View.GONE);
                onBindItem((SetupAppHolder) holder, index, app.mpAppHisV);
            }

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Matches SetupAppColSpanLookup, but it only applies if the RecyclerView
                    // already has a grid layout manager when the adapter is attached.
                    return getItemViewType(position) != 3 ? 8 : 2;
                }
            });
        }
    }

    private void onBindAddItem(SetupAppHolder holder, MpTagAppHisV tagApp) {

        // The add cell has no progress, mask or badge, and its icon opens whatever
        // OnAppAddClickListner was set, if any.
        ImageLoaderUtils.loadImage(holder.img_app_icon.getContext(), holder.img_app_icon, R.drawable.new_ui_add_more);
        holder.pgr_download.setVisibility(View.GONE);
        holder.img_app_mask.setVisibility(View.GONE);
        holder.img_tip.setVisibility(View.GONE);
        holder.txt_app_title.setText(R.string.collect_more);//添加应用标题,收藏更多
        holder.img_app_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addClickListner != null) {
                    addClickListner.onAdd();
                }

            }
        });
        // The cell is made square, appHeight by appHeight, like the app cells bound in onBindItem.
        ViewGroup.LayoutParams params = holder.lyt_app_info.getLayoutParams();
        params.height = appHeight;//设置应用高度
        params.width = appHeight;//设置应用宽度
        holder.lyt_app_info.setLayoutParams(params);
        holder.lyt_app_info.setTag(APPTAG);//item标识
        holder.lyt_app_info.setMinimumWidth(appHeight);
        // The add cell ends with its icon and title shown. onBindItem also makes them visible if
        // the holder is later reused for an app.
        holder.img_app_icon.setVisibility(View.VISIBLE);
        holder.txt_app_title.setVisibility(View.VISIBLE);
    }

    /**
     * Holders are recycled, so each branch below sets visibility, listeners and tags explicitly,
     * leaving nothing from an earlier binding. A null app returns early and leaves the holder as
     * it was.
     */
    protected void onBindItem(SetupAppHolder holder, int appIndex, MpAppHisV app) {

        if (app == null) {
            return;
        }

        holder.img_app_icon.setVisibility(View.VISIBLE);
        holder.txt_app_title.setVisibility(View.VISIBLE);

        // Mask choice: a non-runnable app gets the plain mask; otherwise an older history id than
        // lastHisId (for example 5 against 7) gets the upgrade mask; otherwise no mask.
        if ("N".equalsIgnoreCase(app.allowExecute)) {//N表示不可执行
            holder.img_app_mask.setVisibility(View.VISIBLE);
            holder.img_app_mask.setImageResource(R.drawable.ic_app_mask);

        } else if (app.appHisId < app.lastHisId) {
            holder.img_app_mask.setVisibility(View.VISIBLE);
            holder.img_app_mask
                    .setImageResource(R.drawable.ic_app_mask_upgrade);
        } else {
            holder.img_app_mask.setVisibility(View.GONE);

        }

        // Non-deletable apps never show the tip icon, even while editing.
        if ("N".equalsIgnoreCase(app.allowDelete)) {// N表示不可删除,默认Y可删除

            holder.img_tip.setVisibility(View.GONE);
            holder.img_tip.setOnClickListener(null);
            holder.img_tip.setTag(null);

        } else if (isEditing) {//编辑状态,内置应用不可以删除
            if ("N".equalsIgnoreCase(app.allowDelete)) {// N表示不可删除,默认Y可删除
                holder.img_tip.setVisibility(View.GONE);
                holder.img_tip.setOnClickListener(null);
                holder.img_tip.setTag(null);
            } else {
                holder.img_tip.setImageResource(R.drawable.ic_delete_app);
                holder.img_tip.setVisibility(View.VISIBLE);

                // In edit mode the tip becomes the delete button; the adapter is its click handler
                // and finds the app through the appHisId stored as the tag.
                holder.img_tip.setOnClickListener(this);
                holder.img_tip.setTag(app.appHisId);
            }
        } else {//展示应用消息数

            // Outside edit mode the tip is only an unread-message marker, with no click action.
            if (appMgr != null && appMgr.getAppUnreadMsgCount(app.appId) > 0) {
                holder.img_tip.setImageResource(R.drawable.contact_new_red_count);
                holder.img_tip.setVisibility(View.VISIBLE);
                holder.img_tip.setOnClickListener(null);
                holder.img_tip.setTag(null);
            } else {
                holder.img_tip.setVisibility(View.GONE);
                holder.img_tip.setOnClickListener(null);
                holder.img_tip.setTag(null);
            }
        }
// 开启待办红点时显示待办数
        if (VAppConfigManager.getInstance().isAppUserRedPoint()) {
            if (app.todoNum > 0) {
                holder.img_tip_redPoint.setVisibility(View.VISIBLE);
                holder.img_tip_redPoint.setText(app.todoNum + "");
            } else {
                holder.img_tip_redPoint.setVisibility(View.GONE);
            }
        }
        if (VAppConfigManager.getInstance().isAppUserRedPoint()) {
            if (app.moduleType.equalsIgnoreCase("SHOP") || app.moduleType.equalsIgnoreCase("PUBLICNO")) {
                holder.lyt_app_info.setBackgroundColor(Color.parseColor("#e6e6e6"));
            }
        }
        // The same square size as the add cell.
        ViewGroup.LayoutParams params = holder.lyt_app_info.getLayoutParams();
        params.height = appHeight;
        params.width = appHeight;
        holder.lyt_app_info.setLayoutParams(params);
        holder.lyt_app_info.setTag(APPTAG);//item标识
        // 显示下载进度
        AppLauncher.AppInstallTask task = AppLauncher.getInstance().findInstallTask(
                app.appId);
        if (task != null) {
            int progress = task.progress;
            // The bar shows only for 1 to 99; for example 45 shows as "45%", while 0 and 100 hide
            // it.
            if (progress > 0 && progress < 100) {
                holder.pgr_download.setVisibility(View.VISIBLE);
                holder.pgr_download.setCurrent(progress, progress
                        + "%");

            } else {
                holder.pgr_download.setVisibility(View.GONE);
            }
        } else {
            holder.pgr_download.setVisibility(View.GONE);
        }


        // A long press on the icon calls onLongClick, which enters edit mode through stateHandler.
        holder.img_app_icon.setOnLongClickListener(this);
        holder.txt_app_title.setOnClickListener(onAppClick);
        holder.txt_app_title.setText(app.appName + "\n" + app.versionName);
        holder.txt_app_title.setTag(app.appHisId);
        holder.img_app_icon.setOnClickListener(onAppClick);
        // The icon's tag keeps the appHisId from its last binding; it is read before being
        // overwritten, so it must hold a Long or nothing.
        long preAppHisId = 0L;
        if (holder.img_app_icon.getTag() != null) {
            preAppHisId = (Long) holder.img_app_icon.getTag();
        }
        holder.img_app_icon.setTag(app.appHisId);
        if (preAppHisId != app.appHisId) {
            // The logo string is decoded into a bitmap. A null, blank or literal "null" value, or
            // one that fails to decode, falls back to the default logo.
            if (app.appLogo != null && app.appLogo.trim().length() != 0
                    && app.appLogo.compareToIgnoreCase("null") != 0) {
                Bitmap bmp = ImageLoaderUtils.getImageFromBytes(app.appLogo);
                if (bmp != null) {
                    holder.img_app_icon.setImageBitmap(bmp);
                } else {
                    holder.img_app_icon
                            .setImageResource(R.drawable.logo_dlg_smom);
                }
            } else {
                holder.img_app_icon.setImageResource(R.drawable.logo_dlg_smom);

            }
        } else {
            if (app.appLogo != null && app.appLogo.trim().length() != 0
                    && app.appLogo.compareToIgnoreCase("null") != 0) {
                Bitmap bmp = ImageLoaderUtils.getImageFromBytes(app.appLogo);
                if (bmp != null) {
                    holder.img_app_icon.setImageBitmap(bmp);
                } else {
                    holder.img_app_icon
                            .setImageResource(R.drawable.logo_dlg_smom);
                }
            } else {
                holder.img_app_icon.setImageResource(R.drawable.logo_dlg_smom);
            }
        }

    }

    @Override
    public void onAppAdd(long appHisId, long sequence, int srcPos) {
        super.onAppAdd(appHisId, sequence, srcPos);
        // A full refresh, because adding can shift both titles and cells.
        notifyDataSetChanged();
    }

    public void setAddClickListner(OnAppAddClickListner addClickListner) {
        this.addClickListner = addClickListner;
    }


    public void setAppHeight(int appHeight) {
        BaseAppShopAdapter.appHeight = appHeight;
    }

    @Override
    public boolean onLongClick(View v) {
        if (stateHandler != null) {
            stateHandler.toggleEditState();
        }
        return true;
    }

    public static class SetupAppColSpanLookup extends GridLayoutManager.SpanSizeLookup {

        protected SetupAppAdapter adapter;
        protected GridLayoutManager layoutManager = null;

        public SetupAppColSpanLookup(SetupAppAdapter adapter, GridLayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
        }

        @Override
        public int getSpanSize(int position) {
            // The same rule as onAttachedToRecyclerView: 2 of 8 spans for app cells and 8 for
            // everything else.
            if(adapter.getItemViewType(position) != 3) return 8;
            else return 2;
        }
    }

    public interface OnAppAddClickListner {
        void onAdd();
    }

    OnAppAddClickListner addClickListner;

    @Override
    public void onAppRemove(long appHisId, long sequence, int srcPos) {
        super.onAppRemove(appHisId, sequence, srcPos);
        // The app is uninstalled by its sequence after the base class handles removal, then the
        // whole grid is rebound.
        appMgr.uninstallApp(sequence);
        notifyDataSetChanged();
    }

    @Override
    public void stateToggleRefresh() {
        if (appMgr != null) {
            int size = appMgr.getTagAppHisVs().size();
            // Rebinds each list item at its adapter position (index + 1 with a cover) so the
            // edit-state badges update; the cover itself is not rebound.
            for (int i = 0; i < size; i++) {
                notifyItemChanged(i + (hasCover() ? 1 : 0));
            }
        }
    }

}
