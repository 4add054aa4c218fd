/*
 * Shows a swipeable banner of shop covers for one cover type, with a row of dot indicators,
 * automatic paging and a click action on each page. setRootView binds the pager and indicator
 * layout and should be called before covers arrive, because createIndicator does nothing until the
 * indicator layout is known. loadCovers first shows the cover rows cached in the local ORMLite
 * database, then sends a sync request when the network is up and at least 30 seconds have passed
 * for this cover type. afterSyncCovers takes the returned list, refreshes the pager and replaces
 * the cached rows. The covers list and the adViews image cache are shared by the adapter and the
 * click listener, and are kept aligned by index.
 */
package com.dorlaria.appshop;

import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.newui.HKImageView;
import com.dorlaria.beans.gen.MpShopCover;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopCoverMgr {
    /**
     * Filters the database rows, forms the per-type key of the sync timestamp, and must match the
     * cover type of incoming sync data.
     */
    private String coverType;
    private View rootView;
    public LinearLayout lyt_indicator;
    /**
     * Time of the last page selection; the slideshow holds off advancing for 2 seconds after it.
     */
    private long lastPageChangeStamp = 0;
    private ViewPager pager;
    private PagerAdapter adapter;
    private List<MpShopCover> covers;
    /**
     * Cached page views indexed like covers; it is reset to null whenever covers is replaced so
     * the adapter rebuilds views for the new list.
     */
    private List<ImageView> adViews;

    public String getCoverType() {
        return coverType;
    }
    public void setCoverType(String coverType) {
        this.coverType = coverType;
    }
    /**
     * A non-null value means a slideshow loop is scheduled, and startSlide uses it to avoid
     * posting a second loop.
     */
    private Runnable slideShow;

    public ShopCoverMgr() {
        super();
        // One adapter is created here and attached to whatever pager setRootView later finds.
        adapter = new CoverAdapter();
    }

    public View getRootView() {
        return rootView;
    }
    @SuppressWarnings("deprecation")
    public void setRootView(View rootView) {
        // Binding the same root view again would only re-attach the listener and rebuild the
        // indicators, so it returns early.
        if(this.rootView == rootView)
            return;
        this.rootView = rootView;
        this.lyt_indicator = (LinearLayout) rootView.findViewById(R.id.lyt_indicator);
        this.pager = (ViewPager) this.rootView.findViewById(R.id.pager_shop);
        this.pager.setAdapter(adapter);
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentIndicator(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Covers loaded before the root view was bound get their indicators here.
        if(covers != null && covers.size() > 0) {
            createIndicator(covers.size());
        }
    }

    /**
     * Clears the dots, adds none when there are 0 or 1 pages, and otherwise adds one square dot
     * per page and starts the slideshow. For example, count 3 gives three dots with the first one
     * selected. With 0 or 1 pages it returns before startSlide.
     */
    private void createIndicator(int count) {
        if(lyt_indicator == null)
            return;
        lyt_indicator.removeAllViews();

        if(count <= 1)
            return;
        int left = pager.getContext().getResources().getDimensionPixelSize(R.dimen.app_pager_indicator_margin);
        // The dot size and its left margin both come from the same dimension resource.
        int wh = pager.getContext().getResources().getDimensionPixelSize(R.dimen.app_pager_indicator_margin);
        for (int i = 0; i < count; i++) {
            View v = new View(this.pager.getContext());
            v.setBackgroundResource(R.drawable.shape_indicator_selector);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
            v.setLayoutParams(params);
            params.setMargins(left, 0, 0, 0);
            // The first dot starts out selected; later selections come from setCurrentIndicator.
            v.setSelected(i == 0);
            lyt_indicator.addView(v);
        }
        startSlide();
    }
    public void setCurrentPage(int position) {
        pager.setCurrentItem(position);
    }
    /**
     * Called from onPageSelected, which fires for both user swipes and automatic advances. It
     * flips only the dots whose state is wrong, then records the time so the slideshow waits.
     */
    private void setCurrentIndicator(int position) {

        int count = lyt_indicator.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = lyt_indicator.getChildAt(i);
            if (i == position && !v.isSelected()) {
                v.setSelected(true);
            } else if (i != position && v.isSelected()) {
                v.setSelected(false);
            }
        }
        lastPageChangeStamp = System.currentTimeMillis();
    }

    public int getCoverCount() {
        return covers == null ? 0 : covers.size();
    }
    public void loadCovers() {
        try {
            Dao<MpShopCover , ?> dao = VPClient.getDao(MpShopCover.class);
            QueryBuilder<MpShopCover , ?> qb = dao.queryBuilder();
            qb.where().eq("COVER_TYPE", coverType);
            qb.orderBy("SEQ_NO", true);
            covers = dao.query(qb.prepare());
            // Drops the views built for the previous list so that no page shows a stale image.
            adViews = null;
            // When the cache is empty, the adapter is not notified and the existing indicators are
            // left as they are.
            if(covers != null && covers.size() > 0) {
                createIndicator(covers.size());
                adapter.notifyDataSetChanged();
            }

            // The timestamp is stored per cover type. Example: a previous sync at time t and a
            // call at t+20s gives 20000, which is not over 30000, so no sync; a call at t+31s
            // syncs.
            long prevTime = SharedPreferencesUtils.getLong("LAST_COVER_LOADER" + coverType, 0);
            long now = System.currentTimeMillis();
            if( now - prevTime > 30*1000 && NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
                // The time is saved before the request is sent, so the 30-second wait counts from
                // the send whatever its outcome.
                SharedPreferencesUtils.setLong("LAST_COVER_LOADER" + coverType, now);
                syncCovers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void syncCovers() {
        // Sends request 26 with the cover type and user id; the reply is not handled here.
        VPClient.sendRequest(26, new Object[]{
                "coverType", coverType,
                "userId", VPClient.getUserId()
        });
    }
    /**
     * Ignores data without a "covers" entry, or data for a different cover type (compared
     * case-insensitively). this.coverType must already be set.
     */
    public void afterSyncCovers(HashMap<String, Object> data) {
        if(data == null || !data.containsKey("covers"))
            return;
        String coverType = (String) data.get("coverType");
        if(!this.coverType.equalsIgnoreCase(coverType))
            return;
        covers = (List<MpShopCover>) data.get("covers");
        adViews = null;
        // POSITION_NONE in the adapter makes this notify rebuild every page from the new list.
        adapter.notifyDataSetChanged();
        if(covers != null && covers.size() > 0) {
            createIndicator(covers.size());
        } else {
            // An empty or null list clears all dots.
            createIndicator(0);
        }
        //update db
        try {
            Dao<MpShopCover , ?> dao = VPClient.getDao(MpShopCover.class);
            DeleteBuilder<MpShopCover , ?> builder = dao.deleteBuilder();
            // All cached rows of this cover type are deleted and then each returned cover is
            // written, so the table mirrors the latest list.
            builder.where().eq("COVER_TYPE", this.coverType);
            dao.delete(builder.prepare());

            int size = covers.size();
            Dao<MpShopCover, ?> coverDao = VPClient.getDao(MpShopCover.class);
            for (int i = 0; i < size; i++) {
                coverDao.createOrUpdate(covers.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The slide flag must be true for TimeCount ticks to turn pages; time and pageIndex belong to
     * that countdown paging.
     */
    private boolean slide;
    private TimeCount time;
    private int pageIndex;
    /**启动轮播**/
    public void startSlide(){
        // Starts a loop only when the pager has an adapter with pages and no loop is already
        // scheduled.
        if(pager != null && pager.getAdapter() != null && pager.getAdapter().getCount()>0 && slideShow == null){
            slideShow = new Runnable() {
                @Override
                public void run() {


                    if (pager != null){
                        long current = System.currentTimeMillis();
                        // A page change within the last 2 seconds skips this advance but keeps the
                        // loop going. Example: a swipe at t and a run at t+1.5s give the next run
                        // at t+11.5s.
                        if(current - lastPageChangeStamp < 2000) {
                            pager.postDelayed(slideShow, 10000);
                            return;
                        }
                        if (pager.getAdapter() != null && pager.getAdapter().getCount()>0) {
                            try {
                                int count = pager.getAdapter().getCount();
                                // Wraps to the first page; with 3 pages and the current page at 2,
                                // (2+1)%3 = 0.
                                int next = (pager.getCurrentItem() + 1) % count;
                                pager.setCurrentItem(next);
                            } catch (Exception ex) {

                            }
                        }
                        pager.postDelayed(slideShow, 10000);
                    }
                }
            };
            // The first automatic advance comes 10 seconds after starting.
            pager.postDelayed(slideShow, 10000);

        }
    }
    /**停止轮播 **/
    public void stopSlide(){
        // This cancels the countdown timer and removes the posted slideShow runnable.
        if(time!=null){
            time.cancel();
            slide=false;
        }
        if(pager != null && slideShow != null)
            pager.removeCallbacks(slideShow);
        // Clearing the runnable lets a later startSlide schedule a fresh loop.
        slideShow = null;
    }

    /**
     * Once the pager is null, a pending slideshow run does nothing and does not reschedule itself.
     */
    public void destroy() {
        pager = null;
        slide = false;
        if(time != null)
            time.cancel();
        covers = null;
    }

    private class CoverAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return (covers == null ? 0 : covers.size());
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed so the pager destroys and re-instantiates all pages on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if(adViews == null)
                adViews = new ArrayList<ImageView>();
            // Builds views lazily up to the requested position. Example: with an empty cache and
            // position 2, views 0, 1 and 2 are created and their images requested.
            if(adViews.size() <= position) {
                for (int i = adViews.size(); i <= position; i++) {
                    HKImageView adView = new HKImageView(pager.getContext());
                    adView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                    adView.setScaleType(ImageView.ScaleType.FIT_XY);
                    adViews.add(adView);

                    MpShopCover cover = covers.get(i);
                    ImageLoaderUtils.loadImage(pager.getContext(),adView, cover.coverImage, R.drawable.public_no_pic_horizontal);
                    // The tag holds the cover index that the click listener reads.
                    adView.setTag(i);
                    adView.setOnClickListener(onAdClick);
                }
            }
            // Cached views are reused; destroyItem detached this one from the container, so it can
            // be added again.
            View view = adViews.get(position);
            container.addView(view);
            return  view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    private View.OnClickListener onAdClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag indexes covers, which stays valid because adViews is rebuilt whenever covers
            // is replaced.
            int position = (Integer) v.getTag();
            MpShopCover cover = covers.get(position);

            String linkType = cover.linkType;
            // WEB opens a non-empty link address with the cover title, and APP needs a positive
            // app id; any other link type does nothing.
            if("WEB".equalsIgnoreCase(linkType)) {

                String linkAddress = cover.linkAddress;
                if (!StringUtils.isNullOrEmpty(linkAddress)) {
                    AppLauncher.getInstance().openUrl(pager.getContext(), linkAddress, cover.coverTitle );
                }
            } else if("APP".equalsIgnoreCase(linkType)) {
                if(cover.linkAppId > 0)
                    AppLauncher.getInstance().showAppDetailByAppId(pager.getContext(), cover.linkAppId);
            }
        }
    };

    /**
     * While slide is true, each tick advances one page and onFinish restarts the countdown, so
     * paging repeats.
     */
    private class TimeCount extends CountDownTimer {
        //需要传入的两个参数是总时间和时间间隔  其中时间间隔如果是1000说明是每1000毫秒回调一次 也就是说倒计时过程中会自动调用onTick方法
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //倒计时结束时自动调用的方法
        @Override
        public void onFinish() {
            if(slide){
                time.start();
            }
        }
        //倒计时执行期间会自动调用的方法
        @Override
        public void onTick(long millisUntilFinished) {
            if(slide && getCoverCount() != 0) {
                // Example: with 4 covers and the current item at 3, the next page is (3+1)%4 = 0.
                pageIndex = (pager.getCurrentItem()+1)%getCoverCount();
                pager.setCurrentItem(pageIndex);//翻页
            }
        }
    }

    public boolean hasCover() {
        return covers != null && covers.size() > 0;
    }
}
