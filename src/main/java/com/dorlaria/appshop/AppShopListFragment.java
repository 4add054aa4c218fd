/*
 * Fragment that shows a paged list of shop apps for one app type and keeps each entry's
 * subscription flag current. onCreateView reads the arguments and any saved state, wires an
 * AppShopListAdapter to a BaseAppMgr, and calls refreshApp, which resets paging and sends request
 * 4 tagged with a fresh stamp. afterQueryApp accepts only replies whose stamp this fragment
 * recorded. It then replaces or extends the shared apps list and marks the page finished when a
 * reply comes back short. The subscribe and unsubscribe callbacks flip isSubscribed on the entry
 * whose id the adapter last reported through AppChangeListener.
 */
package com.dorlaria.appshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.newui.AppShopListAdapter;
import com.dorlaria.appshop.newui.BaseAppMgr;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.contact.fragment.BaseFragment;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.smom.MainControl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AppShopListFragment extends BaseFragment {
    private ListView lv_listview;
    private AppShopListAdapter adapter;
    private SetupAppMgr setupMgr;
    private List<MpAppHisV> apps;
    private String moduleType;
    private Page page;
    /**
     * Stamps of requests sent and not yet answered; a reply is matched by its stamp and then
     * removed, so a second reply with the same stamp is ignored.
     */
    private ArrayList<String> listStamp = new ArrayList<>();
    private SwipeRefreshLayout refresh_layout;

    /**
     * Set through the adapter's change listener; the subscribe and unsubscribe handlers only
     * update an entry when this is above zero.
     */
    private long appId;
    private String tagName;
    private String searchToken;
    private String appTypeId;

    private HashMap<Long, Integer> downloadTasks;

    WrapContentHeightViewPager viewPager ;
    int index ;
    public AppShopListFragment() {
    }
    /**
     * The pager and index are kept so that onCreateView can hand the list view to the pager under
     * this position.
     */
    public AppShopListFragment(WrapContentHeightViewPager viewPager , int index ) {
        this.viewPager = viewPager  ;
        this.index = index ;
    }


    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getTagName()
    {
        return tagName;
    }

    public void setTagName(String tagName)
    {
        this.tagName = tagName;
    }

    public String getSearchToken()
    {
        return searchToken;
    }

    public void setSearchToken(String searchToken)
    {
        this.searchToken = searchToken;
    }

    @Override
    protected void registerRequestHandler() {
        // Request code 4 is bound to handlers by method name, so these strings must match
        // afterQueryApp and onQueryAppError below.
        requestCompleteListener.put(4, "afterQueryApp");
        requestErrorListener.put(4, "onQueryAppError");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Arguments are applied first; appTypeId comes only from here, and a missing typeId makes
        // Bundle.getLong return 0, giving "0".
        Bundle data = getArguments();
        if(data != null){
            moduleType = data.getString("moduleType");
            tagName = data.getString("tagName");
            searchToken = data.getString("searchToken");
            appTypeId = Long.toString(data.getLong("typeId"));
        }
        // Restored values win, falling back to the argument values when a key is absent.
        if(savedInstanceState != null){
            moduleType = savedInstanceState.getString("moduleType", moduleType);
            tagName = savedInstanceState.getString("tagName", tagName);
            searchToken = savedInstanceState.getString("searchToken", searchToken);
        }

        View view = inflater.inflate(R.layout.fragment_app_list, container, false);

        lv_listview = view.findViewById(R.id.lv_listview);
        adapter = new AppShopListAdapter();
        adapter.setAppChangeListener(new AppChangeListener() {
            @Override
            public void onChange(long appId) {
                setAppId(appId);
            }
        });
        adapter.setContext((BaseActivity) getActivity());
        setupMgr = new BaseAppMgr(adapter);
        setupMgr.setUseAppMessage(false);
        setupMgr.setModuleType(moduleType);
        setupMgr.loadApps();
        // On a fresh view apps is still null here, so the adapter gets null until the first reply
        // arrives.
        if(adapter != null){
            adapter.setApps(apps);
        }
        lv_listview.setAdapter(adapter);

        // Sends the first page query.
        refreshApp();
        if (viewPager!= null){
            viewPager.setObjectForPosition(lv_listview, index);
        }
        return view;
    }

    private void resetPage()
    {
        // The Page object is reused across refreshes and rewound to begin 0, length 50, with count
        // off.
        if (page == null)
            page = new Page();
        page.setEof(false);
        page.setBegin(0);
        page.setLength(50);
        page.setCount(false);
    }

    private void queryApp() {
        Log.d("GetAPP", "AppShopListFragment.queryApp");
        // The stamp is stored before the request goes out so that afterQueryApp can recognise the
        // reply.
        String stamp = MainControl.GenStamp();
        listStamp.add(stamp);
        VPClient.sendRequest(4, new Object[] {"appTypeId" , appTypeId , "userId" , VPClient.getUserId(), "stamp" , stamp, "context" , getActivity() });
    }

    private void nextPageApp() {
        // Moves the window forward by one page length, for example from begin 0 to 50, then 100.
        page.setBegin(page.getBegin() + page.getLength());
        queryApp();
    }

    private void refreshApp() {
        resetPage();
        queryApp();
    }

    public void afterQueryApp(HashMap<String, Object> results){
        // Stops the refresh indicator before any check, so it also ends for replies that are
        // dropped.
        if (refresh_layout != null) {
            refresh_layout.setRefreshing(false);
        }
        // A reply without an "apps" key is dropped before its stamp is looked at, so that stamp
        // stays in listStamp.
        if (results == null || !results.containsKey("apps")) {

            return ; }
        String stamp = (String)results.get("stamp");
        // only accept responses to requests sent by this fragment
        if (!listStamp.contains(stamp)) { return; }
        listStamp.remove(stamp);

        List<MpAppHisV> appList = (List<MpAppHisV>) results.get("apps");
        if(appList != null && appList.size() > 0){
            for(MpAppHisV v : appList){
                Log.d("GetAPP" , v.appName + ":  " + v.appLogo);
                // Every returned entry is tagged with this fragment's tagName.
                v.itemTags = tagName;
            }
        }
        // A first page (begin 0) replaces the list, which covers a refresh; later pages are
        // appended to it.
        if (apps == null || page.getBegin() == 0) { apps = appList; }
        else { apps.addAll(appList); }
        if(adapter != null){
            adapter.setApps(apps);
        }
        // The adapter is notified 50 ms later through a Handler posted from this thread, not at
        // once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 50);
        // A short page ends paging; for example, 32 entries against a length of 50 sets eof.
        if (appList == null || appList.size() < page.getLength()) {
            page.setEof(true);
        }
    }

    public void onQueryAppError(RequestErrorEvent errorEvent) {
        if (refresh_layout != null) {
            refresh_layout.setRefreshing(false); }
    }

    public void afterSubscribeApp(HashMap<String, Object> results){
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null){
            activity.hideMask();
        }
        // A reply lacking "contact", or an activity that is gone, counts as failure; the toast is
        // shown only when an activity exists.
        if (results == null || !results.containsKey("contact") || activity == null) {
            if (activity != null) {
                activity.toast(activity.getString(R.string.request_error));
            }
            return;
        }
        // Only the first entry whose appId matches is marked subscribed.
        if(appId > 0 && apps != null && apps.size() > 0){
            for(MpAppHisV v : apps){
                if(v != null && v.appId == appId){
                    v.isSubscribed = "Y";
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onSubscribeError(RequestErrorEvent errorEvent) {
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null){
            activity.hideMask();
            activity.toast(activity.getString(R.string.request_error));
        }
    }

    /**
     * The reply is not inspected; reaching this handler alone clears the flag on the matching
     * entry.
     */
    public void afterUnSubsribeApp(HashMap<String, Object> results){
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null){
            activity.hideMask();
        }
        if(appId > 0 && apps != null && apps.size() > 0){
            for(MpAppHisV v : apps){
                if(v != null && v.appId == appId){
                    v.isSubscribed = "N";
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onUnSubsribeAppError(RequestErrorEvent errorEvent) {
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null){
            activity.hideMask();
            activity.toast(activity.getString(R.string.toast_service_info_unfollow_fail));
        }
    }

    /**
     * Opens the detail screen through APP_DETAIL_ACTION with the app ids, the touch point and the
     * module type. It animates the given view as the shared element "app_icon_translate" and uses
     * request code 1000.
     */
    private void showAppDetail(MpAppHisV app, float px , float py, View view){
        Intent intent = new Intent();
        intent.putExtra("appHisId", app.appHisId).putExtra("appId", app.appId);
        intent.putExtra("px" , px );
        intent.putExtra("py" , py );
        intent.putExtra("moduleType", moduleType);
        intent.setAction(BaseAppDetailActivity.APP_DETAIL_ACTION);

        ActivityOptionsCompat transitionActivityOptions =
                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        view, "app_icon_translate");
        ActivityCompat.startActivityForResult(getActivity() , intent , 1000 ,
                transitionActivityOptions.toBundle());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the manager created in onCreateView; it is null if the view was never built.
        if(setupMgr != null){
            setupMgr.destroy();
        }
    }

    public void setTitle(String title){ }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> messages) {
        return false;
    }

    @Override
    public boolean handlePushMsg(String type, List params) {
        return false;
    }

    public interface AppChangeListener{
        void onChange(long appId);
    }

    public void setAppId(long appId){
        this.appId = appId;
    }

    /**
     * Orders entries by ascending seqNo using the sign of the difference; seqNo 3 against 7 gives
     * -4, so 3 sorts first.
     */
    class SortComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            MpAppHisV a1 = (MpAppHisV)o1;
            MpAppHisV a2 = (MpAppHisV)o2;
            return (int)(a1.seqNo-a2.seqNo);
        }
    }

}
