package com.dorlaria.appshop.newui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlaria.R;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.BaseSetupAppListFragment;
import com.dorlaria.appshop.ISetupAppObserver;
import com.dorlaria.appshop.SetupAppHolder;
import com.dorlaria.appshop.SetupAppMgr;
import com.dorlaria.appshop.SimpleItemTouchHelperCallback;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.contact.interfaces.IPortal;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.VAppConfigManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * app安装和编辑状态管理
 */

public class MineSetupAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener, ISetupAppObserver, View.OnLongClickListener, SimpleItemTouchHelperCallback.onMoveAndSwipedListener {
    /**
     * Receives the appHisId read from the delete icon's tag.
     */
    public static interface IDeleteHandler{
        public void doDelete(long appHisId);
    }

    /**
     * Called on every long press of a row or its icon; the receiver owns the new edit flag.
     */
    public static interface IStateChangeListener{
        public void toggleEditState();
    }

    /**
     * Receives the appHisId read from the tapped title or icon tag.
     */
    public static interface IExecutorHandler {
        public void onExecuteApp(long appHisId);
    }

    public static interface IAppChangedListener {
        void onAppChanged();
    }

    protected IDeleteHandler delHandler;
    protected LayoutInflater mInflater;
    protected SetupAppMgr appMgr;
    /**
     * Read only while binding, so changing it redraws nothing until stateToggleRefresh or another
     * notify call rebinds the rows.
     */
    protected boolean isEditing;
    protected IStateChangeListener stateHandler;
    protected IExecutorHandler executorHandler;
    protected IAppChangedListener appChangedListener;
    protected static int VIEW_TYPE_GALLERY = 1;
    protected static int VIEW_TYPE_ITEM = 2;
    /**
     * Set together with fragment by setMIPortal and used only when a load finishes, to push the
     * tab count.
     */
    private IPortal mIPortal;
    private BaseSetupAppListFragment fragment;
    /**
     * Needed by onBindItem to resolve the filtered app names, so it must be set before binding
     * starts.
     */
    private Context context;

    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public IAppChangedListener getAppChangedListener() {
        return appChangedListener;
    }

    public void setAppChangedListener(IAppChangedListener appChangedListener) {
        this.appChangedListener = appChangedListener;
    }



    public IExecutorHandler getExecutorHandler() {
        return executorHandler;
    }

    public void setExecutorHandler(IExecutorHandler executorHandler) {
        this.executorHandler = executorHandler;
    }

    public IStateChangeListener getStateHandler() {
        return stateHandler;
    }

    public void setStateHandler(IStateChangeListener stateHandler) {
        this.stateHandler = stateHandler;
    }

    public LayoutInflater getmInflater() {
        return mInflater;
    }

    public void setmInflater(LayoutInflater mInflater) {
        this.mInflater = mInflater;
    }

    public IDeleteHandler getDelHandler() {
        return delHandler;
    }

    public void setDelHandler(IDeleteHandler delHandler) {
        this.delHandler = delHandler;
    }

    public SetupAppMgr getAppMgr() {
        return appMgr;
    }

    public void setAppMgr(SetupAppMgr appMgr) {
        this.appMgr = appMgr;
    }

    /**
     * Shared by the title and icon; onBindItem sets both tags to appHisId, and filtered rows drop
     * this listener together with the tags, so the unboxing cast only runs on bound rows.
     */
    protected View.OnClickListener onAppClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(executorHandler !=null)
                executorHandler.onExecuteApp((long)view.getTag());
        }
    };

    /**
     * Returning true consumes the long press, so Android does not deliver a normal click when
     * the finger is lifted.
     */
    @Override
    public boolean onLongClick(View v) {
        if(stateHandler !=null)
            stateHandler.toggleEditState();
        return true;
    }

    @Override
    public void injectAppMgr(SetupAppMgr setupAppMgr) {
        // Same effect as setAppMgr, reached through the observer interface.
        this.appMgr = setupAppMgr ;
    }

    @Override
    public void onClick(View v) {
        // The tag here is set only while the icon shows as a delete button in edit mode.
        if(v.getId() == R.id.img_tip){
            long appHisId = (long)v.getTag();
            if(delHandler!=null){
                delHandler.doDelete(appHisId);
            }
        }
    }

    @Override
    public int getItemCount() {
        // With no manager yet the list is simply empty.
        if(appMgr == null){
           return 0;
        }
        return appMgr.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
        // Every holder comes from onCreateViewHolder, which builds only SetupAppHolder, so the
        // cast holds for any view type.
        onBindItem((SetupAppHolder)holder,position);
    }

    protected void onBindItem(SetupAppHolder holder, int position){


        // Rows named as the settings app, the input app collection or the public code have their
        // title, tags and listeners cleared and return before the rest of the holder is set.
        MpAppHisV app =appMgr.getAppByIndex(position);
        //过滤掉应用设置
        if(app.appName.equalsIgnoreCase(context.getString(R.string.setting))){
            clearFilteredHolder(holder);
            return;
        }
        //过滤掉录入应用集
        if(app.appName.equalsIgnoreCase(context.getString(R.string.input_app_collection))){
            clearFilteredHolder(holder);
            return;
        }
        //过滤掉分公共二维码
        if(app.appName.equalsIgnoreCase(context.getString(R.string.base_mine_code_str))){
            clearFilteredHolder(holder);
            return;
        }
        // A row that may not run gets the plain mask even if an upgrade exists; otherwise a lower
        // installed id than the latest id, e.g. 5 against 7, shows the upgrade mask.
        if("N".equalsIgnoreCase(app.allowExecute)){
            holder.img_app_mask.setVisibility(View.VISIBLE);
            holder.img_app_mask.setImageResource(R.drawable.ic_app_mask);
        }
        else if(app.appHisId < app.lastHisId){
            holder.img_app_mask.setVisibility(View.VISIBLE);
            holder.img_app_mask.setImageResource(R.drawable.ic_app_mask_upgrade);
        }
        else{
            holder.img_app_mask.setVisibility(View.GONE);
        }
        // img_tip serves as the delete button in edit mode, the unread dot in normal mode, or is
        // hidden; listener and tag are reset on every path because a recycled holder may still
        // carry the delete listener.
        if("N".equalsIgnoreCase(app.allowDelete)){
            holder.img_tip.setVisibility(View.GONE);
            holder.img_tip.setOnClickListener(null);
            holder.img_tip.setTag(null);
        }
        else{
            if(isEditing){
                if("N".equalsIgnoreCase(app.allowDelete)){
                    holder.img_tip.setVisibility(View.GONE);
                    holder.img_tip.setOnClickListener(null);
                    holder.img_tip.setTag(null);
                }
                else{
                    holder.img_tip.setImageResource(R.drawable.ic_delete_app);
                    holder.img_tip.setVisibility(View.VISIBLE);
                    holder.img_tip.setOnClickListener(this);
                    holder.img_tip.setTag(app.appHisId);
                }
            }
            else{
                if(appMgr!=null) {
                    // Unread count is looked up in the manager by appId, not appHisId.
                    if (appMgr.getAppUnreadMsgCount(app.appId) > 0) {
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
                else{
                    holder.img_tip.setVisibility(View.GONE);
                    holder.img_tip.setOnClickListener(null);
                    holder.img_tip.setTag(null);
                }
            }
        }

        //绑定应用右上角红点提示
        if(VAppConfigManager.getInstance().isAppUserRedPoint()){
            if(app.todoNum>0){
                holder.img_tip_redPoint.setVisibility(View.VISIBLE);
                holder.img_tip_redPoint.setText(""+app.todoNum);
            }else {
                holder.img_tip_redPoint.setVisibility(View.GONE);
            }

        }
        //商城和公共号背景色
        if(VAppConfigManager.getInstance().isAppUserRedPoint()) {
            // Shares the red-point config flag with the badge above.
            if (app.moduleType.equalsIgnoreCase("SHOP") || app.moduleType.equalsIgnoreCase("PUBLICNO")) {
                holder.lyt_app_info.setBackgroundColor(Color.parseColor("#e6e6e6"));
            }
        }


        // The bar shows only strictly between 0 and 100, so 42 shows "42%" while 0 or 100 hides
        // it.
        AppLauncher.AppInstallTask installTask = AppLauncher.getInstance().findInstallTask(app.appId);
        if(installTask !=null){
            int progress =installTask.progress;
            if(progress > 0 && progress < 100){
                holder.pgr_download.setVisibility(View.VISIBLE);
                holder.pgr_download.setCurrent(progress,progress+"%");
            }
            else{
                holder.pgr_download.setVisibility(View.GONE);
            }
        }
        else{
            holder.pgr_download.setVisibility(View.GONE);
        }

        // The icon has its own click listener and so receives its own touches, which is why it
        // also gets the long-press listener.
        holder.itemView.setOnLongClickListener(this);
        holder.img_app_icon.setOnLongClickListener(this);
        holder.txt_app_title.setOnClickListener(onAppClick);
        holder.txt_app_title.setText(app.appName);
        holder.txt_app_title.setTag(app.appHisId);
        holder.img_app_icon.setOnClickListener(onAppClick);
        // The previous tag tells whether this holder already shows this app; 0 stands for no tag,
        // and a matching id skips reloading the logo on rebinds such as stateToggleRefresh.
        long tempAppHisId =0;
        if(holder.img_app_icon.getTag()!=null){
            tempAppHisId =(long)holder.img_app_icon.getTag();
        }
        holder.img_app_icon.setTag(app.appHisId);
        if(tempAppHisId != app.appHisId){
            // A null, empty or blank logo falls back to the default drawable.
            if(app.appLogo == null || app.appLogo.trim().length()==0){
                holder.img_app_icon.setImageResource(R.drawable.shop_default_bg);
            }
            else {
                ImageLoaderUtils.loadImage(holder.img_app_icon.getContext(), holder.img_app_icon, app.appLogo, R.drawable.shop_default_bg);
            }
         }
    }

    /**
     * Blanks the title and removes the tags and click listeners so a reused row keeps no stale app
     * and taps do nothing; the null icon tag also forces a logo load when the row is later reused.
     */
    private void clearFilteredHolder(SetupAppHolder holder){
        holder.txt_app_title.setText("");
        holder.txt_app_title.setTag(null);
        holder.txt_app_title.setOnClickListener(null);
        holder.img_app_icon.setTag(null);
        holder.img_app_icon.setOnClickListener(null);
        holder.img_tip.setVisibility(View.GONE);
        holder.img_tip.setOnClickListener(null);
        holder.img_tip.setTag(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new SetupAppHolder(mInflater.inflate(R.layout.mine_item_setup_app, parent, false));
    }



    /**
     * Notifies each index up to appCount() one by one so every row rebinds with the current edit
     * flag.
     */
    public void stateToggleRefresh(){
        if(appMgr!=null){
            int size =appMgr.appCount();
            for(int i=0;i<size;i++){
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The manager is swapped first so rows rebound after the move read the new order; each
        // drag step swaps one neighbouring pair.
        appMgr.swapItem(fromPosition,toPosition);
        notifyItemMoved(fromPosition,toPosition);
        return  true;
    }

    @Override
    public void onItemDismiss(int i) {

    }



    @Override
    public long getItemId(int i) {
        // Ids follow positions, so they change when rows move.
        return i;
    }

    @Override
    public void onAppAdd(long appId,long appHisId, int index){
        // With service ordering on, the manager's list is sorted in place by seqNo before the full
        // refresh, e.g. seqNo 3 ahead of 7.
        if(VAppConfigManager.getInstance().isAppUseServiceOrder()){
            Comparator comparator = new SortComparator();
            Collections.sort(appMgr.getApps(), comparator);
        }
        notifyItemInserted(index);
        notifyDataSetChanged();
        stateToggleRefresh();
    }

    @Override
    public void onAppRemove(long appId,long appHisId,int index) {
        notifyItemRemoved(index);
        notifyDataSetChanged();
    }

    @Override
    public void onAppChanged(long appId,long appHisId,int index) {
        notifyItemChanged(index);
    }

    @Override
    public void onAppLoaded() {
        // Full refresh, then the tab count if red points are on and a portal was given.
        notifyDataSetChanged();
        stateToggleRefresh();
        if(VAppConfigManager.getInstance().isAppUserRedPoint()){
            if(mIPortal!=null){
                showUnreadCount4Tab(mIPortal);
            }
        }

    }
    /**
     * 展示tab未读数量
     */
    public void showUnreadCount4Tab(IPortal mIPortal){
        if(appMgr == null){
            return;
        }
        if( mIPortal != null){
            long unreadcount = 0 ;
            List<MpAppHisV> appHisVList =appMgr.getApps() ;
            if(appHisVList != null && appMgr.getApps().size() != 0){
                for ( MpAppHisV mpAppHisV :appMgr.getApps()){
                    unreadcount += mpAppHisV.todoNum;
                }
            }
            if(appMgr.getModuleType().equalsIgnoreCase("SHOP")){  // 应用分类是商城情况下显示
                mIPortal.showUnreadMsgCount(fragment , (int)unreadcount);
            }

        }
    }

    public void setMIPortal(IPortal mIPotal , BaseSetupAppListFragment fragment){
        this.mIPortal = mIPotal ;
        this.fragment = fragment ;
    }

    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * Orders apps by ascending seqNo through the difference of the two values cast to int.
     */
    class SortComparator implements Comparator{
        @Override
        public int compare(Object object1, Object object2) {
            MpAppHisV p1 =(MpAppHisV)object1;
            MpAppHisV p2 =(MpAppHisV)object2;
            return (int)(p1.seqNo-p2.seqNo);

        }
    }
}
