package com.dorlaria.contact.interfaces;

/**
 * One toolbar menu item of a portlet, as registered with {@link IPortal#registerPortletMenus}.
 * menuId is the portlet's own id; _menuId is the toolbar item id the portal assigns.
 */
public class PortalMenuItem {
    public int _menuId;
    public int menuId;
    public String title;
    public int iconRes;
    public int showAsAction;
    public boolean visible = true;
    public boolean enabled = true;
    public boolean checkable;
    public boolean checked;
    /** stays visible when another portlet becomes current */
    public boolean alwaysShow;
    /** is stored as hidden when its portlet stops being current */
    public boolean autoHide;
}
