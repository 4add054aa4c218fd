/*
 * Runs a ViewPager whose adapter asks the abstract getters for the count, url and placeholder, and
 * loads each page into a zoomable PhotoView through ImageLoaderUtils. Each page view is tagged
 * with its position and, once loaded, with its bitmap under R.id.pager_pic_show. showPageInfo
 * finds the current page by that tag to update the counter, the centred title and loadedImage.
 * onCreate calls initContentData before the adapter is set, so subclasses must have their data
 * ready there.
 */
package com.dorlaria.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorlaria.R;
import com.evvivan.photoview.PhotoView;
import com.dorlaria.utils.ImageLoaderUtils;

/**
 * Base of the image viewers: a ViewPager of zoomable images with an "n/m" counter. Subclasses say
 * how many images there are and where each comes from; with allowDelete the toolbar shows a
 * delete item that goes to onMenuItemClick.
 */
public abstract class PicShowItemActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    protected ViewPager pager;
    protected TextView text_imgsum;
    /** Bitmap of the image on the current page, once it has loaded. */
    protected Bitmap loadedImage;
    /**
     * Must be set before the options menu is built, for example in initContentData, because only
     * then is the delete item added.
     */
    protected boolean allowDelete;
    /**
     * Menu id of the delete item, checked again in onOptionsItemSelected.
     */
    private static final int MENU_DELETE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_show_item);
        initContentData();
        pager = (ViewPager) findViewById(R.id.pager_pic_show);
        text_imgsum = (TextView) findViewById(R.id.text_imgsum);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageInfo(position);
            }
        });
        // The first page is described here because onPageSelected fires only on later page
        // changes.
        showPageInfo(pager.getCurrentItem());
    }

    /** Reads the intent before the pager is built. */
    protected void initContentData() {
    }

    protected abstract int getImageCount();

    protected abstract String getImageUrl(int index);

    protected abstract String getImageTitle(int index);

    protected abstract String getImageSummary(int index);

    /** Resource shown while an image loads or when it fails; -1 for none. */
    protected abstract int getDefaultImage();

    protected String getImageTag(int index) {
        return null;
    }

    protected boolean imageExists(String id) {
        return false;
    }

    /** Rebuilds the pages after the image list changed. */
    protected void refreshPager() {
        // A new adapter drops every page, so each page is rebuilt and reloaded from the current
        // list.
        pager.setAdapter(new ImagePagerAdapter());
        // Skipped on an empty list, so getImageTitle is never called with position 0 when there is
        // no image.
        if (getImageCount() > 0) {
            showPageInfo(pager.getCurrentItem());
        }
    }

    private void showPageInfo(int position) {
        // Positions are 0-based, so the third of five pages shows 3/5.
        text_imgsum.setText((position + 1) + "/" + getImageCount());
        String title = getImageTitle(position);
        // An empty title falls back to the activity's own title.
        createCenterTitle(TextUtils.isEmpty(title) ? getTitle() : title);
        // Cleared first so that a page not loaded yet never keeps the previous page's bitmap.
        loadedImage = null;
        // findViewWithTag matches the Integer position stored on each page in instantiateItem.
        View page = pager.findViewWithTag(position);
        if (page != null) {
            loadedImage = (Bitmap) page.getTag(R.id.pager_pic_show);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (allowDelete) {
            menu.add(0, MENU_DELETE, 0, R.string.pic_show_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (allowDelete && item.getItemId() == MENU_DELETE) {
            return onMenuItemClick(item);
        }
        return super.onOptionsItemSelected(item);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getImageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on a data change, so a
            // removed image leaves no stale view.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final PhotoView imageView = new PhotoView(PicShowItemActivity.this, null);
            imageView.setTag(position);
            // Only positive resource ids are used as placeholders; 0 or -1 leaves the view empty
            // until loading ends.
            if (getDefaultImage() > 0) {
                imageView.setImageResource(getDefaultImage());
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoaderUtils.loadChatImageWithSimpleTarget(PicShowItemActivity.this, imageView, getImageUrl(position), new ImageLoaderUtils.ImageLoderListener() {
                @Override
                public void onLoadingBegin(View view) {
                }

                @Override
                public void onLoadingFail(View view, Exception exception) {
                }

                @Override
                public void onLoadingComplete(View view, Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    // The bitmap is kept on the view so that showPageInfo can read it when this
                    // page becomes current later.
                    imageView.setTag(R.id.pager_pic_show, bitmap);
                    // Neighbouring pages load too, so loadedImage is set only when the loaded page
                    // is the current one.
                    if (pager.getCurrentItem() == position) {
                        loadedImage = bitmap;
                    }
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages leave the container when they fall outside the range the pager keeps.
            container.removeView((View) object);
        }
    }
}
