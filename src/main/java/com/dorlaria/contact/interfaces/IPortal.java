package com.dorlaria.contact.interfaces;

import android.view.MenuItem;

import com.dorlaria.contact.fragment.BaseMainFragment;

import java.util.List;

/**
 * The screen that hosts the main portlets (tabs). Each portlet registers its menu items under its
 * portlet id, and only the items of the current portlet are shown in the shared toolbar.
 */
public interface IPortal {

    void registerPortletMenus(String portletId, List<PortalMenuItem> menuList, boolean isReplace);

    MenuItem getPortletMenuItem(String portletId, int menuId);

    void setMenuItemVisible(String portletId, int menuId, boolean visible);

    void setMenuItemEnable(String portletId, int menuId, boolean enable);

    void setMenuItemTitle(String portletId, int menuId, String title);

    void setMenuItemChecked(String portletId, int menuId, boolean checked);

    void setMenuItemCheckable(String portletId, int menuId, boolean checkable);

    void setMenuItemIconRes(String portletId, int menuId, int resId);

    void setCurrentPortletMenu(String portletId);

    /**
     * Shows the unread badge on the tab of the given fragment; 0 hides it.
     */
    void showUnreadMsgCount(BaseMainFragment fragment, int unReadCount);

    /** Shows or hides the network status bar. */
    void isShowNetWorkAppMsg(boolean isShow);

    void showTitle(String title);
}
