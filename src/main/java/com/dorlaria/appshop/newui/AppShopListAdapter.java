/*
 * Feeds a vertical list of shop apps from a list of MpAppHisV records and decides per row which
 * buttons to show by asking the injected SetupAppMgr whether the app is already present and which
 * module type is active. Click listeners read an identifier back from the tapped view's tag and
 * dispatch to install, upgrade, launch, subscribe or unsubscribe actions, some of which also send
 * requests through VPClient. As an ISetupAppObserver it redraws every row whenever the manager
 * reports an add, removal, change or finished load. setupMgr and context must be set before rows
 * are drawn, because getView dereferences both.
 */
package com.dorlaria.appshop.newui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.AppShopListFragment;
import com.dorlaria.appshop.ISetupAppObserver;
import com.dorlaria.appshop.SetupAppMgr;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.widget.WaveProgressView;

import java.util.List;

/**
 *  纵向应用列表
 */
public class AppShopListAdapter extends BaseAdapter implements ISetupAppObserver {
    /**
     * Set through either setSetupMgr or injectAppMgr; both write this same field, so the last call
     * wins.
     */
    private SetupAppMgr setupMgr;
    /**
     * Held by reference, not copied; onDownloadClick edits this list in place.
     */
    private List<MpAppHisV> apps;
    private BaseActivity context;
    private AppShopListFragment.AppChangeListener appChangeListener;

    public void setAppChangeListener(AppShopListFragment.AppChangeListener appChangeListener) {
        this.appChangeListener = appChangeListener;
    }

    public SetupAppMgr getSetupMgr() {
        return setupMgr;
    }

    public void setSetupMgr(SetupAppMgr setupMgr) {
        this.setupMgr = setupMgr;
    }

    public List<MpAppHisV> getApps() {
        return apps;
    }

    public void setApps(List<MpAppHisV> apps) {
        this.apps = apps;
    }

    public BaseActivity getContext() {
        return context;
    }

    public void setContext(BaseActivity context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the adapter can be attached before setApps is called.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getItem(int index) {
        return apps.get(index);
    }

    /**
     * Linear scan that returns the first record whose appHisId matches, or null when there is no
     * match or no list.
     */
    private MpAppHisV getAppHisByHisId(long id) {
        if (apps != null) {
            int len = apps.size();
            for (int i = 0; i < len; ++i) {
                MpAppHisV ret = apps.get(i);
                if (ret.appHisId == id) {
                    return ret;
                }
            }
        }
        return null;
    }
    /**
     * Returns 0 both for a match in the first row and for no match or a null list, so callers
     * should only use the index after confirming the record exists.
     */
    private int getAppHisIndexByHisId(long id) {
        if (apps != null) {
            int len = apps.size();
            for (int i = 0; i < len; ++i) {
                MpAppHisV ret = apps.get(i);
                if (ret.appHisId == id) {
                    return i;
                }
            }
        }
        return 0;
    }
    /**
     * Same scan keyed on appId, used by the unsubscribe button, which is tagged with appId rather
     * than appHisId.
     */
    private MpAppHisV getAppHisByAppId(long id) {
        if (apps != null) {
            int len = apps.size();
            for (int i = 0; i < len; ++i) {
                MpAppHisV ret = apps.get(i);
                if (ret.appId == id) {
                    return ret;
                }
            }
        }
        return null;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View-holder pattern: child views are looked up once at inflation and reused from the tag
        // when the list recycles a row.
        AppItemHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.shop_item_app_list, null);
            holder = new AppItemHolder();
            convertView.setTag(holder);

            //面板
            holder.btn_operator2 = (TextView) convertView.findViewById(R.id.btn_operator2);
            holder.img_app_icon = (ImageView) convertView.findViewById(R.id.img_app_icon);
            holder.img_app_tip = (ImageView) convertView.findViewById(R.id.img_app_tip);
            holder.txt_app_desc = (TextView) convertView.findViewById(R.id.txt_app_desc);
            holder.txt_app_name = (TextView) convertView.findViewById(R.id.txt_app_name);
            holder.five_star = (RatingBar)convertView.findViewById(R.id.five_star);
            holder.txt_app_size = (TextView)convertView.findViewById(R.id.txt_app_size);
            holder.prg_download = (WaveProgressView)convertView.findViewById(R.id.prg_download);
            holder.subscribe_public_no_tv = (TextView)convertView.findViewById(R.id.subscribe_public_no_tv);
            holder.un_subscribe_public_no_tv = (TextView)convertView.findViewById(R.id.un_subscribe_public_no_tv);

            // Hidden only at inflation; nothing later makes it visible, so recycled rows keep it
            // hidden.
            holder.five_star.setVisibility(View.GONE);
        } else {
            holder = (AppItemHolder) convertView.getTag();
        }

        MpAppHisV item = apps.get(position);
        // A null, blank or literal "null" logo string falls back to the default drawable, and so
        // does a logo that fails to decode into a bitmap.
        if (item.appLogo==null || item.appLogo.trim().length()==0 || item.appLogo.compareToIgnoreCase("null")==0) {
            holder.img_app_icon.setImageResource(R.drawable.logo_dlg_smom);
        } else {
            Bitmap img = ImageLoaderUtils.getImageFromBytes(item.appLogo);
            if (img!=null) {
                holder.img_app_icon.setImageBitmap(img);
            } else {
                holder.img_app_icon.setImageResource(R.drawable.logo_dlg_smom);
            }
        }

        holder.txt_app_name.setText(item.appName + "   " + item.versionName);
        if (item.downloadCount>0) {
            holder.txt_app_size.setVisibility(View.VISIBLE);
            // The count is prefixed to a localized suffix, so 12 downloads shows as "12" followed
            // by that string; zero or less hides the field.
            holder.txt_app_size.setText(item.downloadCount + VPClient.getInstance().getApplicationContext().getString(R.string.app_list_download_count_str));
        } else {
            holder.txt_app_size.setVisibility(View.GONE);
        }
        // Visibility follows appDesc, but the text prefers the slogan; INVISIBLE keeps the row
        // height stable when there is no description.
        if (item.appDesc==null) {
            holder.txt_app_desc.setVisibility(View.INVISIBLE);
        } else {
            holder.txt_app_desc.setVisibility(View.VISIBLE);
            if (item.appSlogan != null) {
                holder.txt_app_desc.setText(item.appSlogan);
            } else {
                holder.txt_app_desc.setText(item.appDesc);
            }
        }//end for desc

        // Presence is decided by the manager's records, not by this list, so the row reflects what
        // is actually installed or subscribed.
        MpAppHisV existApp = setupMgr.getAppByAppId(item.appId);
        if ("PUBLICNO".equalsIgnoreCase(setupMgr.getModuleType())) {//应用商店-订阅号
            holder.un_subscribe_public_no_tv.setVisibility(View.GONE);
            holder.subscribe_public_no_tv.setVisibility(View.GONE);
            if (existApp == null) {
                //未关注,显示运行和关注按钮
                holder.btn_operator2.setTag(item.appHisId);
                holder.btn_operator2.setVisibility(View.VISIBLE);
                // This second setTag replaces the appHisId just set with an Integer position, and
                // onStartupClickForNotInstall casts the tag to Integer, so the order of these two
                // calls matters.
                holder.btn_operator2.setTag(position);//按位置取应用
                holder.btn_operator2.setText(context.getString(R.string.shop_list_operation_run));
                holder.btn_operator2.setOnClickListener(onStartupClickForNotInstall);
                //关注
                holder.subscribe_public_no_tv.setTag(item.appHisId);
                holder.subscribe_public_no_tv.setText(context.getString(R.string.shop_list_operation_subscribe));
                holder.subscribe_public_no_tv.setVisibility(View.VISIBLE);
                holder.subscribe_public_no_tv.setOnClickListener(onDownloadClick);
            } else {
                //已关注，显示聊天按钮
                holder.btn_operator2.setTag(item.appHisId);
                holder.btn_operator2.setVisibility(View.VISIBLE);
                //聊天
                holder.btn_operator2.setText(context.getString(R.string.shop_list_operation_run));
                holder.btn_operator2.setOnClickListener(onStartupClick);
                //取消关注
                if ("Y".equalsIgnoreCase(existApp.allowDelete)) {
                    // Tagged with appId, which onUnsubscribeClick maps back to a record through
                    // getAppHisByAppId.
                    holder.un_subscribe_public_no_tv.setTag(item.appId);
                    holder.un_subscribe_public_no_tv.setVisibility(View.VISIBLE);
                    holder.un_subscribe_public_no_tv.setText(context.getString(R.string.shop_list_operation_unsubscribe));
                    holder.un_subscribe_public_no_tv.setOnClickListener(onUnsubscribeClick);
                } else {
                    holder.un_subscribe_public_no_tv.setVisibility(View.GONE);
                }
            }
        } else {//应用商店-应用
            if (existApp == null) {//未安装
                //未安装,显示安装按钮
                holder.btn_operator2.setTag(item.appHisId);
                holder.btn_operator2.setVisibility(View.VISIBLE);
                holder.btn_operator2.setText(context.getString(R.string.shop_list_operation_setup));
                holder.btn_operator2.setOnClickListener(onDownloadClick);
            } else {
                holder.btn_operator2.setTag(item.appHisId);
                // An upgrade is offered when the newest known history id is above the installed
                // one; installed 10 with latest 12 shows upgrade, while 12 with 12 shows run.
                if (existApp.lastHisId>existApp.appHisId) {
                    holder.btn_operator2.setText(context.getString(R.string.shop_list_operation_upgrade));
                    holder.btn_operator2.setOnClickListener(onUpgradClick);
                } else {
                    holder.btn_operator2.setText(context.getString(R.string.shop_list_operation_run));
                    holder.btn_operator2.setOnClickListener(onStartupClick);
                }              
            }
        }
        //有下载任务, 显示进度
        AppLauncher.AppInstallTask task = AppLauncher.getInstance().findInstallTask(item.appId);
        if (task!=null) {
            int prg = task.progress;
            holder.prg_download.setVisibility(View.VISIBLE);
            holder.prg_download.setCurrent(prg, prg + "%");
        } else {
            holder.prg_download.setVisibility(View.GONE);
        }
        return convertView;
    }

    //下载
    private View.OnClickListener onDownloadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                // Every view wired to this listener is tagged with a Long appHisId, which makes
                // this cast hold.
                long id = (Long) v.getTag();
                MpAppHisV app = getAppHisByHisId(id);
                setupMgr.installApp(app);
                // In app mode the local download count is bumped by one and the row is redrawn at
                // once; in subscription mode no local redraw happens here.
                if (!"PUBLICNO".equalsIgnoreCase(setupMgr.getModuleType())) {//应用商店-应用显示安装
                    int index = getAppHisIndexByHisId(id);
                    if (app!=null) { // 更新下载次数
                        app.downloadCount += 1;
                        // Removing and re-adding at the same index keeps the row in place while
                        // storing the updated record.
                        apps.remove(index);
                        apps.add(index, app);
                    }
                    AppShopListAdapter.this.notifyDataSetChanged();
                }

            }
        }
    };

    //升级
    private View.OnClickListener onUpgradClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                long id = (Long) v.getTag();
                // Looks the record up in the shop list and hands it to AppLauncher for the
                // upgrade.
                MpAppHisV app = getAppHisByHisId(id);
                AppLauncher.getInstance().upgradeApp(app);
            }
        }
    };
    
    //关注
    private View.OnClickListener onSubscribeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows a blocking mask, informs the listener of the changed id, then sends the
            // subscribe request carrying the user id, the tagged id and the OS name.
            if (context!=null) {
                context.showMask(context.getString(R.string.app_name), context.getString(R.string.subscribe_app_tip));
            }
            long appHisId = (Long) v.getTag();
            if (appChangeListener!=null) {
                appChangeListener.onChange(appHisId);
            }
            VPClient.sendRequest(27, new Object[] { "userId", VPClient.getUserId(), "appId", appHisId, "osName", "ANDROID" });
        }
    };
    
    //取消关注
    private View.OnClickListener onUnsubscribeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In subscription mode the tagged appId is mapped to its list record, and the manager
            // uninstalls it by appHisId; otherwise a mask is shown, the listener is informed, and
            // an unsubscribe request with the appId is sent to the server.
            if ("PUBLICNO".equalsIgnoreCase(setupMgr.getModuleType())) {//应用商店-订阅号
                long appId = (Long) v.getTag();
                MpAppHisV appHisV = getAppHisByAppId(appId);
                setupMgr.uninstallApp(appHisV.appHisId);
            } else {
                if (context!=null) {
                    context.showMask(context.getString(R.string.app_name), context.getString(R.string.unsubscribe_app_tip));
                }
                long appId = (Long) v.getTag();
                if (appChangeListener!=null) {
                    appChangeListener.onChange(appId);
                }
                VPClient.sendRequest(76, new Object[] {"userId", VPClient.getUserId(), "appId", appId });
            }
        }
    };

    //未安装-启动
    private View.OnClickListener onStartupClickForNotInstall = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position set in getView, so the record is read straight from the
            // list; the app is started first and then installed through the manager.
            int pos = (Integer) v.getTag();
            //按位置取应用
            MpAppHisV appHisV = apps.get(pos);
            if (appHisV != null) {
                AppLauncher.getInstance().callApp(context, appHisV);
                setupMgr.installApp(appHisV);
            }
        }
    };
    
    //启动
    private View.OnClickListener onStartupClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            long appHisId = (Long) v.getTag();
            // Resolved through the manager rather than the shop list, so launching uses the
            // installed record for that history id.
            MpAppHisV appHisV = setupMgr.getAppByHisId(appHisId);
            if (appHisV != null) {
                setupMgr.launchAppByHisId(context,appHisV.appHisId);
            }
        }
    };

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they are not stable across changes to the list.
        return position;
    }

    /**
     * Caches one row's child views so getView need not search the layout again for recycled rows.
     */
    private class AppItemHolder {
        TextView btn_operator2; //操作按钮：运行、安装或升级
        TextView txt_app_desc;
        TextView txt_app_name;
        TextView subscribe_public_no_tv; //关注
        TextView un_subscribe_public_no_tv; //取消关注
        
        ImageView img_app_icon;
        ImageView img_app_tip;
        RatingBar five_star;
        TextView txt_app_size;
        WaveProgressView prg_download;
    }

    /**
     * Same effect as setSetupMgr; lets the manager hand itself to its observer.
     */
    @Override
    public void injectAppMgr(SetupAppMgr mgr) {
        this.setupMgr = mgr;
    }

    @Override
    public void onAppAdd(long object, long parentId, int type) {
        // Parameters are ignored; a full redraw is enough because getView queries the manager and
        // launcher state for each row again.
        this.notifyDataSetChanged();
    }

    @Override
    public void onAppRemove(long object, long parentId, int type) {
        this.notifyDataSetChanged();
    }

    @Override
    public void onAppChanged(long object, long parentId, int type) {
        this.notifyDataSetChanged();
    }

    @Override
    public void onAppLoaded() {
        this.notifyDataSetChanged();
    }
}
