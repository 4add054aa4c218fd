package com.dorlaria.appshop;

/**
 * Observer of a SetupAppMgr: told when its list of installed apps changes.
 */
public interface ISetupAppObserver {
    void injectAppMgr(SetupAppMgr setupAppMgr);

    void onAppAdd(long appId, long appHisId, int index);

    void onAppRemove(long appId, long appHisId, int index);

    void onAppChanged(long appId, long appHisId, int index);

    void onAppLoaded();
}
