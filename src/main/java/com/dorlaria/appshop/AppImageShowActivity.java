package com.dorlaria.appshop;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.beans.gen.MpAppImages;

import java.util.List;

/**
 * Screenshots of a shop app. Extra "images": JSON list of MpAppImages (dates as
 * yyyy-MM-dd HH:mm:ss); each filePath is shown.
 */
public class AppImageShowActivity extends WebGalleryActivity {

    @Override
    protected void readImages(String json) {
        if (json == null) {
            return;
        }
        List<MpAppImages> images = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                .fromJson(json, new TypeToken<List<MpAppImages>>() {}.getType());
        for (MpAppImages image : images) {
            urls.add(image.filePath);
        }
    }
}
