/*
 * Shows the image URLs decoded from the JSON string extra "images" as swipeable full-screen pages
 * on a black background. readImages fills urls, and GalleryAdapter reads that same list for the
 * page count and for each page's image. Tapping any page finishes the activity.
 */
package com.dorlaria.appshop;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.R;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the images of an H5 page. Extra "images": JSON list of WebImageBean.
 * A tap on an image closes the gallery.
 */
public class WebGalleryActivity extends AppCompatActivity {

    protected List<String> urls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setAdapter, so the pager's first count already includes every URL.
        // Without the extra the list stays empty and no page shows.
        readImages(getIntent().getStringExtra("images"));
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new GalleryAdapter());
        setContentView(pager);
    }

    protected void readImages(String json) {
        if (json == null) {
            return;
        }
        // The TypeToken keeps the generic element type, so Gson builds WebImageBean objects rather
        // than maps. Only each url is kept, in list order.
        List<WebImageBean> images = new Gson().fromJson(json, new TypeToken<List<WebImageBean>>() {}.getType());
        for (WebImageBean image : images) {
            urls.add(image.url);
        }
    }

    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoaderUtils.loadImage(container.getContext(), image, urls.get(position), R.drawable.public_no_pic_horizontal);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // PagerAdapter leaves adding the page to the adapter; destroyItem removes this same
            // view when the page leaves the cache.
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
