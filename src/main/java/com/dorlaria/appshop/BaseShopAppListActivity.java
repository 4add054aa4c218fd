/*
 * Shows a store's app categories ("tags") as pages in a swipeable pager, one list fragment per
 * tag, for the shop module or another module type taken from the intent. onCreate reads the
 * moduleType and coverType extras, builds the title, pager and tabs, then sends request 3 for the
 * tag list. The reply reaches afterQueryAppTags through the mapping set in registerRequestHandler;
 * it stores the tags, attaches AppTagsAdapter and shows tabs only when there are two or more
 * pages. The shared tags list is what the adapter reads for its page count, titles and fragment
 * arguments, so it must be set before the adapter is attached or notified.
 */
package com.dorlaria.appshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppTypes;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.request.RequestErrorEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseShopAppListActivity extends BaseActivity {

    /**
     * Cast to WrapContentHeightViewPager in several places, so the layout must declare that view
     * type for this id.
     */
    private ViewPager app_pager;
    private String coverType;
    private String moduleType;
    private List<MpAppTypes> tags;
    private TabLayout tabs;
    private AppTagsAdapter tagAdapter;
    private View lyt_ad_area;
    private ShopCoverMgr coverMgr;
    /**
     * Epoch milliseconds of the last sync that loadAppTags started; it starts at 0, so the first
     * call always syncs.
     */
    private long lastTagLoadStamp;
    /**
     * Set true once a sync reply or error arrives, or when the cached tags are still fresh.
     */
    private boolean tagSynced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduleType = getIntent().getStringExtra("moduleType");
        if (null == moduleType) {
            moduleType = "SHOP";
        }
        coverType = getIntent().getStringExtra("coverType");
        if (null == coverType) {
            coverType = "APPLIST";
        }
        setContentView(R.layout.activity_shop_app_list);
        initLayout();
        syncTags();
    }

    private void loadAppTags(){
        try {
            Dao<MpAppTypes, Long> dao =  VPClient.getDao(MpAppTypes.class);
            QueryBuilder<MpAppTypes, Long> qb = dao.queryBuilder();
            qb.orderBy("SEQ_NO", true);
            tags = dao.query(qb.prepare());
            long ts = System.currentTimeMillis();
            // 2 * 60 * 60 * 1000 = 7,200,000 ms, so the tags are re-synced from the server when
            // the last sync is more than two hours old.
            if(ts - lastTagLoadStamp > 2 * 60 * 60 * 1000) {
                syncTags();
                lastTagLoadStamp = ts;
            }
            else{
                tagSynced = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void syncTags(){
        Log.d("GetAPP", "BaseShopAppListActity.syncTags");
        // The request id 3 must match the key registered in registerRequestHandler; the array
        // holds alternating key and value entries.
        VPClient.sendRequest(3, new Object[]{"context", this, "userId", VPClient.getUserId()});
    }

    private void initLayout(){
        if("SHOP".equalsIgnoreCase(moduleType)){
            createCenterTitle(getString(R.string.shop_list));
        }
        else{
            createCenterTitle(getString(R.string.public_no_list));
        }
        lyt_ad_area = findViewById(R.id.lyt_shop_cover);
        lyt_ad_area.setVisibility(View.GONE);
        app_pager = (ViewPager)findViewById(R.id.app_pager);
        ((WrapContentHeightViewPager)app_pager).resetHeight(0);
        app_pager.setOffscreenPageLimit(2);
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tagAdapter = new AppTagsAdapter(getSupportFragmentManager());
        initPager();

    }
    private void initPager() {
        // Passes each newly selected index to resetHeight, so the pager's height follows the
        // current page.
        app_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                    ((WrapContentHeightViewPager)app_pager).resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    @Override
    protected void registerRequestHandler() {
        // The string names the callback for request 3, so it has to stay in step with the method
        // name below.
        requestCompleteListener.put(3, "afterQueryAppTags");
    }

    /**
     * Linear scan by appTypeId; a null list yields false, and callers scanning a whole list make
     * the check O(n·m).
     */
    private boolean tagExists(long tagId, List<MpAppTypes> tags){
        if(null == tags) return false;
        for(int i = 0, count = tags.size(); i < count; i ++){
            MpAppTypes tag = tags.get(i);
            if(tag.appTypeId == tagId) return true;
        }
        return false;
    }
    /**
     * Keeps the previous tags when the reply lacks the "tags" key; an empty result becomes one
     * blank MpAppTypes so the pager always has a page.
     */
    public void afterQueryAppTags(HashMap<String, Object> params) {
        if (null != params && params.containsKey("tags")) {
            tags = (List<MpAppTypes>) params.get("tags");
        }
        if(null == tags) tags = new ArrayList<>();
        if(tags.size() == 0) {
            tags = new ArrayList<>();
            MpAppTypes internalTag = new MpAppTypes();
            tags.add(internalTag);
        }
        // The adapter is attached only here, after tags are settled, so its first getCount sees
        // the final list.
        app_pager.setAdapter(tagAdapter);
        app_pager.setOffscreenPageLimit(3);
        // A single page needs no tab strip; zero pages cannot reach this point because of the
        // blank tag above.
        if(tags.size() < 2) tabs.setVisibility(View.GONE);
        else {
            tabs.setVisibility(View.VISIBLE);
            // The tab titles come from the adapter's getPageTitle.
            tabs.setupWithViewPager(app_pager);
            for(int i = 0; i < app_pager.getAdapter().getCount(); i ++){
                Log.i("tag", "title:"+app_pager.getAdapter().getPageTitle(i));
            }
        }
        if(null != tabs) {
            tabs.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Merges a fresh tag list into the current one by appTypeId: first it appends updated tags not
     * yet present, walking updated from the end, then it removes current tags missing from
     * updated, walking backwards so removals don't shift unvisited indices. Example: current
     * [A,B], updated [B,C] gives [A,B,C], then [B,C]. Because of the backward walk, new tags are
     * appended in reverse: updated [C,D] with neither present appends D, then C.
     */
    public void afterQueryAppTagsEx(HashMap<String, Object> params) {
        tagSynced = true;
        boolean reloadAdapter = false;
        if (null != params && params.containsKey("tags")) {
            List<MpAppTypes> updated = (List<MpAppTypes>) params.get("tags");
            if(null!= updated) {
                int len = updated.size();
                if(null == tags || tags.size() == 0){
                    tags = updated;
                    reloadAdapter = true;
                }
                else{
                    for(int i = len - 1; i >= 0; i --){
                        MpAppTypes tag = updated.get(i);
                        if(!tagExists(tag.appTypeId, tags)){
                            tags.add(updated.get(i));
                            reloadAdapter = true;
                        }
                    }
                    len = tags.size();
                    for(int i = len - 1; i >= 0; i --){
                        MpAppTypes tag = tags.get(i);
                        if(!tagExists(tag.appTypeId, updated)){
                            tags.remove(i);
                            reloadAdapter = true;
                        }
                    }
                }
            }
            else{
                // A null list in the reply clears the tags, which then fall back to the blank tag
                // below.
                tags = null;
                reloadAdapter = true;
            }
            if(null == tags) tags = new ArrayList<>();
            if(tags.size() == 0) {
                MpAppTypes internalTag = new MpAppTypes();
                tags.add(internalTag);
                reloadAdapter = true;
            }
            // The adapter is notified only when the list actually changed.
            if(reloadAdapter){
                tagAdapter.notifyDataSetChanged();
            }
        }
        else{
            // A reply without the "tags" key resets to the single blank tag without notifying the
            // adapter.
            tags = new ArrayList<>();
            MpAppTypes internalTag = new MpAppTypes();
            tags.add(internalTag);
        }
    }
    /**
     * Marks the sync finished even on failure, so the flag is not left unset.
     */
    public void onQueryAppTagsErro(RequestErrorEvent event){
        tagSynced = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != coverMgr){
            coverMgr.destroy();
            coverMgr = null;
        }
    }

    /**
     * Requires coverMgr to be non-null; the cover area is shown only once at least one cover
     * exists.
     */
    public void afterQueryCoverList(HashMap<String, Object> params){
        coverMgr.afterSyncCovers(params);
        coverMgr.startSlide();
        if(coverMgr.getCoverCount() > 0) lyt_ad_area.setVisibility(View.VISIBLE);
    }
    public void onQueryCoverError(RequestErrorEvent event){
        // On failure, existing covers stay visible; the area is hidden only when none are loaded.
        if(coverMgr.getCoverCount() == 0) lyt_ad_area.setVisibility(View.GONE);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            doSearch();
            return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    private void doSearch(){
        Intent intent = new Intent();
        // Passes the module type, so the search screen searches the same module.
        intent.putExtra("moduleType", moduleType);
        intent.setClass(this, AppSearchActvitiy.class);
        startActivity(intent);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * Uses reflection to reach TabLayout's private mTabStrip and each tab's mTextView, sets the
     * text to 15 and gives every tab width 0 with weight 1, so the tabs split the strip evenly. If
     * either field is missing, the exception is logged and the tabs keep whatever changes were
     * already made.
     */
    public void setIndicator(TabLayout tabs) {
        try {
            Field tabStrip;

            tabStrip = tabs.getClass().getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
            LinearLayout ll_tab = (LinearLayout) tabStrip.get(tabs);
            // dip2px of 0 is 0, so tabs get no side margins.
            int left = dip2px(this, 0);
            int right = dip2px(this, 0);
            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                View child = ll_tab.getChildAt(i);
                Field ff = child.getClass().getDeclaredField("mTextView");
                ff.setAccessible(true);
                TextView textView = (TextView)ff.get(child);
                textView.setTextSize(15);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    params.leftMargin = left;
                params.rightMargin = right;

                child.setLayoutParams(params);
                child.invalidate();
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public int dip2px(Context context, float dipValue){
        DisplayMetrics metrics=context.getResources().getDisplayMetrics();
        // Adding 0.5 rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int)(dipValue*metrics.density+0.5f);
    }
    /**
     * Pager adapter that caches one AppShopListFragment per page index and hides or shows
     * fragments instead of removing them.
     */
    private class AppTagsAdapter extends FragmentStatePagerAdapter {
        private List<AppShopListFragment> appListViews;
        FragmentManager fragmentManager;
        public AppTagsAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
            appListViews = new ArrayList<AppShopListFragment>();
        }

        @Override
        public Fragment getItem(int position) {
            // Creates fragments lazily and fills gaps: asking for position 2 with an empty cache
            // creates fragments 0, 1 and 2. Fragments are cached by index and keep the arguments
            // set when they were created.
            if(appListViews.size() <= position){
                for(int i = appListViews.size(); i <= position; i ++){
                    AppShopListFragment lv = new AppShopListFragment((WrapContentHeightViewPager)app_pager, i);
                    lv.setModuleType(moduleType);
                    Bundle bd = new Bundle();
                    bd.putString("moduleType", moduleType);
                    // The tag name is added only when the index is within the tags list.
                    if(null != tags && tags.size() > i){
                        bd.putString("tagName", tags.get(i).typeName);
                    }
                    bd.putLong("typeId", tags.get(i).appTypeId);
                    lv.setArguments(bd);
                    appListViews.add(lv);
                }
            }
            return appListViews.get(position);
        }

        @Override
        public int getCount() {
            return null == tags ? 0 : tags.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            if(null != tags && tags.size() > 0)return tags.get(position).typeName;
            return super.getPageTitle(position);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Hides rather than removes the fragment, so its view and state survive;
            // instantiateItem shows it again.
            Fragment fragment = (Fragment) object;
            fragmentManager.beginTransaction().hide(fragment).commit();

        }

        /**
         * @return 返回一个和当前页面有关系的对象，作为页面的key来使用。
         * 会在标签和页面之间形成绑定关系。
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns an existing fragment or builds one through getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;

        }
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msgs) {
        // Returns false, so this screen handles no push messages.
        return false;
    }
}
