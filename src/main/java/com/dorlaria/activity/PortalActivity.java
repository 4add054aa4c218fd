/*
 * Base for a portal screen that hosts several portlets, each registering its own toolbar menu
 * items under a portlet id. Registration stores each portlet's PortalMenuItem list in menuItems
 * and gives every item a fresh toolbar id from baseMenuId. Lookups go from a portlet's own menuId
 * to that toolbar id, and every setter updates both the live MenuItem and the stored config, so
 * changes survive switching portlets. setCurrentPortletMenu hides the previous portlet's items and
 * shows the new one's, and toolbar clicks are routed back to the owning portlet through
 * onPortletMenuItemClick. Startup reads lock and login flags from the intent, listens for screen
 * on/off and may check for an app upgrade after a delay.
 */
package com.dorlaria.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.interfaces.IPortal;
import com.dorlaria.contact.interfaces.PortalMenuItem;
import com.dorlaria.manager.AppLockManager;
import com.dorlaria.utils.AppUpgradeUtils;
import com.dorlaria.utils.GestureLockUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PortalActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener,IPortal {
    /**
     * Portlet id to that portlet's menu config list; set to null in onDestroy.
     */
    protected HashMap<String,List<PortalMenuItem>> menuItems = new HashMap<>();
    /**
     * Next toolbar item id to hand out. It only grows and is never reset, so ids from replaced
     * menus are not reused. For example, two items registered first get 1000 and 1001, and the
     * next registration starts at 1002.
     */
    protected int baseMenuId = 1000;
    /**
     * Portlet whose menu items are currently shown; null until the first setCurrentPortletMenu
     * call.
     */
    protected String currentPortletId;
    protected boolean isLoginEnter = false;
    protected boolean isUnlockGesture = false;
    protected boolean isCheckUpdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    protected void init(){
        // Registers the screen receiver for both screen off and on; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mActionScreenReceive, filter);

        isUnlockGesture = getIntent().getBooleanExtra("isUnlockGesture", false);
        isLoginEnter = getIntent().getBooleanExtra("isLoginEnter", false);
        // Upgrade checking defaults to on when the extra is absent, unlike the two lock flags,
        // which default to false.
        isCheckUpdate =getIntent().getBooleanExtra("isCheckUpdate",true);
        if(isCheckUpdate){
            checkNewVersion();
        }
    }

    /**
     * Does nothing without a signed-in user. After the first-time gesture setup check, the lock
     * screen is only checked when the activity was not entered from login.
     */
    protected void checkFirstSetGestureLock(){
        if(VPClient.getInstance().getCurrentUser()!=null){
            GestureLockUtil.getInstance().checkFirstSetGestureLock(PortalActivity.this, VPClient.getInstance().getCurrentUser().userCode);
            if(!isLoginEnter){
                GestureLockUtil.getInstance().checkLock2Activity(PortalActivity.this, VPClient.getInstance().getCurrentUser().userCode);
            }
        }
    }
    @Override
    public void registerPortletMenus(String portletId, List<PortalMenuItem> menuList, boolean isReplace) {
        Menu menu = headerToolbar.getMenu();
        if(menuItems==null){
            menuItems = new HashMap<>();
            menu = headerToolbar.getMenu();
        }
        headerToolbar.setOnMenuItemClickListener(this);
        boolean needAdd = false;
        List<PortalMenuItem> items = menuItems.get(portletId);
        // An existing registration is only replaced when isReplace is true. In that case the old
        // toolbar items are removed by their assigned ids before the new list is stored.
        if(items != null && isReplace){
            for(PortalMenuItem item : items){
                menu.removeItem(item._menuId);
            }
            menuItems.put(portletId,menuList);
            needAdd = true;
        }else if(items == null){
            menuItems.put(portletId, menuList);
            needAdd = true;
        }
        if(needAdd) {
            for(PortalMenuItem item : menuList){
                // Overwrites _menuId on each passed item, so the same PortalMenuItem objects now
                // carry the toolbar ids that clicks and lookups match against.
                item._menuId = baseMenuId;
                ++baseMenuId;
                MenuItem mi = menu.add(Menu.FIRST,item._menuId,Menu.FIRST,item.title);
                mi.setIcon(item.iconRes);
                mi.setVisible(item.visible);
                mi.setEnabled(item.enabled);
                mi.setChecked(item.checked);
                mi.setCheckable(item.checkable);
                mi.setShowAsAction(item.showAsAction);
            }
        }
    }
    public abstract  int getPortalOptionMenuResId() ;

    @Override
    public MenuItem getPortletMenuItem(String portletId, int menuId) {
        Menu menu = headerToolbar.getMenu();
        if(menu == null ) return null;
        List<PortalMenuItem> items = menuItems.get(portletId);
        if(items==null || items.size()<=0)
            return null;
        for (PortalMenuItem item:items){
            if(item.menuId == menuId){
                return menu.findItem(item._menuId);
            }
        }
        return null;
    }
    @Override
    public void setMenuItemVisible(String portletId, int menuId, boolean visible) {
        MenuItem item = getPortletMenuItem(portletId,menuId);
        if(item!=null){
            item.setVisible(visible);
        }
        PortalMenuItem mi = getPortalMenuItemCfg(portletId, menuId);
        if(mi!=null){
            mi.visible = visible;
        }
    }

    /**
     * Same search as getPortletMenuItem, but it returns the stored config entry rather than the
     * toolbar item, so setters can persist their change.
     */
    private PortalMenuItem getPortalMenuItemCfg(String portletId, int menuId) {
        List<PortalMenuItem> items = menuItems.get(portletId);
        if(items==null || items.size()<=0)
            return null;
        for (PortalMenuItem item:items){
            if(item.menuId == menuId){
                return item;
            }
        }
        return null;
    }

    @Override
    public void setMenuItemEnable(String portletId, int menuId, boolean enable) {
        MenuItem item = getPortletMenuItem(portletId,menuId);
        if(item!=null){
            item.setEnabled(enable);
        }
        PortalMenuItem mi = getPortalMenuItemCfg(portletId, menuId);
        if(mi!=null){
            mi.enabled = enable;
        }
    }

    @Override
    public void setMenuItemTitle(String portletId, int menuId, String title) {
        MenuItem item = getPortletMenuItem(portletId,menuId);
        if(item!=null){
            item.setTitle(title);
        }
        PortalMenuItem mi = getPortalMenuItemCfg(portletId, menuId);
        if(mi!=null){
            mi.title = title;
        }
    }

    @Override
    public void setMenuItemChecked(String portletId, int menuId, boolean checked) {
        MenuItem item = getPortletMenuItem(portletId,menuId);
        if(item!=null){
            // Checking an item also makes it checkable, in both the toolbar and the config.
            // Unchecking leaves checkability as it was.
            if(checked){
                item.setCheckable(true);
            }
            item.setChecked(checked);
        }
        PortalMenuItem mi = getPortalMenuItemCfg(portletId, menuId);
        if(mi!=null){
            if(checked){
                mi.checkable = true;
            }
            mi.checked = checked;
        }
    }

    @Override
    public void setMenuItemCheckable(String portletId, int menuId, boolean checkable) {
        MenuItem item = getPortletMenuItem(portletId,menuId);
        if(item!=null){
            item.setCheckable(checkable);
        }
        PortalMenuItem mi = getPortalMenuItemCfg(portletId, menuId);
        if(mi!=null){
            mi.checkable = checkable;
        }
    }

    @Override
    public void setMenuItemIconRes(String portletId, int menuId, int resId) {
        MenuItem item = getPortletMenuItem(portletId,menuId);
        if(item!=null){
            item.setIcon(resId);
        }
        PortalMenuItem mi = getPortalMenuItemCfg(portletId, menuId);
        if(mi!=null){
            mi.iconRes = resId;
        }
    }

    @Override
    public void setCurrentPortletMenu(String portalletId) {
        // Selecting the already current portlet (compared ignoring case) does nothing, including
        // skipping the long-press reset below.
        if(portalletId.equalsIgnoreCase(currentPortletId)) return;
        if(currentPortletId != null){
            List<PortalMenuItem> items = menuItems.get(currentPortletId);
            if(items!=null && items.size()>0){
                for (PortalMenuItem item:items){
                    MenuItem mi = getPortletMenuItem(currentPortletId,item.menuId);
                    // Items marked alwaysShow stay visible across portlet switches. Other items
                    // are hidden, and autoHide items also record visible false, so they stay
                    // hidden when their portlet becomes current again.
                    if(mi!=null && !item.alwaysShow){
                        mi.setVisible(false);
                        if(item.autoHide)
                            item.visible = false;

                    }
                }
            }
        }
        this.currentPortletId = portalletId;
        // Shows the new portlet's items according to each stored visible flag, so items hidden
        // through setMenuItemVisible stay hidden.
        if(this.currentPortletId != null && menuItems!=null){
            List<PortalMenuItem> items = menuItems.get(currentPortletId);
            if(items!=null && items.size()>0){
                for (PortalMenuItem item:items){
                    MenuItem mi = getPortletMenuItem(currentPortletId,item.menuId);
                    if(mi!=null){
                        mi.setVisible(item.visible);
                    }
                }
            }
        }
        // Menu items may have been rebuilt by the visibility changes, so long-click listeners are
        // cleared again after each switch.
        cancelToast(headerToolbar);
    }

    protected void cancelToast(final Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        // Posted so it runs after the toolbar has laid out its action views. It clears the
        // long-click listener of every item view in the first ActionMenuView only.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                int childCount = toolbar.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = toolbar.getChildAt(i);
                    if (childView instanceof ActionMenuView) {
                        ActionMenuView actionMenuView = (ActionMenuView) childView;
                        for (int j = 0; j < actionMenuView.getChildCount(); j++) {
                            View innerView = actionMenuView.getChildAt(j);
                            innerView.setOnLongClickListener(null);
                        }
                        break;
                    }
                }
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Searches every portlet for the item whose assigned _menuId equals the clicked id and
        // passes it to the owner with that portlet's id. Returning false lets the click continue
        // through normal handling.
        for(Map.Entry<String,List<PortalMenuItem>> entry : menuItems.entrySet()) {
            String portletId = entry.getKey().toString();
            List<PortalMenuItem> items = entry.getValue();
            for (PortalMenuItem pItem : items) {
                if (pItem._menuId == item.getItemId()) {
                    onPortletMenuItemClick(item, portletId, pItem);
                    break;
                }
            }
        }
        return false;
    }

    protected abstract void onPortletMenuItemClick(MenuItem item, String portletId, PortalMenuItem menuItem) ;

    @Override
    protected void onDestroy() {
        // The map is cleared and set to null so this activity no longer holds the portlet configs.
        // The unregister call is wrapped so a receiver that is not registered does not stop
        // super.onDestroy from running.
        if(menuItems!=null) {
            menuItems.clear();
            menuItems = null;
        }
        try {
            if(mActionScreenReceive!=null)
                unregisterReceiver(mActionScreenReceive);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void checkNewVersion(){
        Handler handler = new Handler();
        Runnable r=new Runnable() {
            public void run() {
                new AppUpgradeUtils(PortalActivity.this).setShowToast(false).checkUpgradeApp();
            }
        };
        // Runs the upgrade check one second after startup with its toast turned off.
        handler.postDelayed(r, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Read into a local variable, so the isUnlockGesture field keeps the value from init. An
        // unlock intent clears the user's lock; otherwise the lock screen is checked, unless the
        // activity was entered from login.
        boolean isUnlockGesture = intent.getBooleanExtra("isUnlockGesture", false);
        MpUsers curUser =  VPClient.getInstance().getCurrentUser();
        if(curUser != null) {
            if(isUnlockGesture) {
                AppLockManager.getInstance().clearLock(curUser.userCode);
            }else if(!isLoginEnter){
                AppLockManager.getInstance().checkLock2Activity(this,curUser.userCode);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isLoginEnter", isLoginEnter);
        outState.putBoolean("isUnlockGesture", isUnlockGesture);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            // Both flags are re-read from the launching intent's extras rather than from
            // savedInstanceState.
            isUnlockGesture = getIntent().getBooleanExtra("isUnlockGesture", false);
            isLoginEnter = getIntent().getBooleanExtra("isLoginEnter", false);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void notifyNetworkChanged(boolean isConnected) {
        super.notifyNetworkChanged(isConnected);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the activity was opened to unlock a gesture, it finishes as soon as it leaves the
        // screen.
        if(isUnlockGesture){
            finish();
        }
    }
}
