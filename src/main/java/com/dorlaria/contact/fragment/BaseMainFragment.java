package com.dorlaria.contact.fragment;

import android.view.MenuItem;

import com.dorlaria.contact.interfaces.IPortal;
import com.dorlaria.contact.interfaces.PortalMenuItem;

/**
 * Base of the fragments shown as tabs of the main portal. The portal is set through
 * setPortalListener; the portlet id, under which menu items are registered, is the class name.
 */
public abstract class BaseMainFragment extends BaseFragment {

    protected IPortal portal;
    protected String portletId = getClass().getName();
    protected String fragmentFlag;

    public void setPortalListener(IPortal portal) {
        this.portal = portal;
    }

    public String getPortletId() {
        return portletId;
    }

    public void setFragmentFlag(String fragmentFlag) {
        this.fragmentFlag = fragmentFlag;
    }

    public String getFragmentFlag() {
        return fragmentFlag;
    }

    @Override
    protected void registerRequestHandler() {
    }

    /**
     * Called when this fragment's page becomes the current one, before the portal shows its
     * menu items.
     */
    public void onRegisterPortletMenu() {
    }

    public void onPortalPageChange(boolean toVisible) {
    }

    public void onPortletMenuItemClick(MenuItem item, PortalMenuItem menuItem) {
    }

    public void singleTabClick() {
    }

    public void doubleTabClick() {
    }

    public void titleRightBtnClick() {
    }

    public void doubleTitleClick() {
    }

    public void toggleEditState() {
    }
}
