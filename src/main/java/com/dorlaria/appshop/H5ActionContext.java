/*
 * Declares the calls an H5 host implements so the page can change its toolbar: menu actions, the
 * action bar title and visibility, the tabs and the menu. Most operations come in pairs, one form
 * taking a single id or action and the other a list of H5Action.
 */
package com.dorlaria.appshop;

import java.util.List;

/**
 * What an H5 host offers the page for its toolbar: the menu actions, the title bar, the tabs.
 */
public interface H5ActionContext {
    List<H5Action> getActions();

    H5Action getActionById(int id);

    void resetActions(List<H5Action> actions);

    void setActionVisible(List<H5Action> actions);

    void setActionVisible(int id, boolean visible);

    void removeActions(List<H5Action> actions);

    void removeActions(int id);

    void appendAction(List<H5Action> actions);

    void appendAction(H5Action action);

    void setActionEnable(List<H5Action> actionList);

    void setActionEnable(int actionId, boolean enable);

    void updateAction(List<H5Action> actions);

    void updateAction(H5Action action);

    void anchorActions(List<H5Action> actionList);

    void anchorActions(int actionId, boolean anchors);

    void updateTitle(List<H5Action> actions);

    void updateTitle(int id, String title);

    void updateCallback(List<H5Action> actions);

    void updateCallback(int actionId, String callback);

    void setActionBarTitle(String title);

    void setActionBarVisible(boolean visible);

    void setActionChecked(int id, boolean checked);

    void setActionChecked(List<H5Action> actions);

    void setActionIcon(int id, String icon);

    void setActionIcon(List<H5Action> actions);

    void setTabVisible(boolean visible);

    void setMenuVisible(boolean visible);
}
