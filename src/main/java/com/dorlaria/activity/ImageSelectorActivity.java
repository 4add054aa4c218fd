/*
 * Starts the PictureSelector gallery as soon as it is created, configured from the intent extras,
 * and shows no layout of its own. The result callback turns the picked media into a result intent
 * and finishes. A cancel finishes without setting a result, so the caller gets the default
 * RESULT_CANCELED.
 */
package com.dorlaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlaria.sie.plugin.engine.GlideEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the gallery (PictureSelector). Extras: "MaxSelectNum", "SelectMode" (1 many,
 * 2 one), "ShowCamera", "EnablePreview". Returns the file paths in "images" and whether the
 * originals were asked for in "PicOriginal".
 */
public class ImageSelectorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only 2 means single choice; any other value, or a missing extra, gives multiple choice.
        boolean single = intent.getIntExtra("SelectMode", 1) == 2;
        // MaxSelectNum defaults to 9, and 0 or a negative value becomes 1, so at least one image
        // can always be picked.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .selectionMode(single ? PictureConfig.SINGLE : PictureConfig.MULTIPLE)
                .maxSelectNum(Math.max(1, intent.getIntExtra("MaxSelectNum", 9)))
                .isCamera(intent.getBooleanExtra("ShowCamera", false))
                .isPreviewImage(intent.getBooleanExtra("EnablePreview", true))
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        ArrayList<String> images = new ArrayList<>();
                        boolean original = false;
                        for (LocalMedia media : result) {
                            // The real path is preferred; the plain path is used only when the
                            // real path is empty.
                            images.add(TextUtils.isEmpty(media.getRealPath()) ? media.getPath() : media.getRealPath());
                            // The flag is true if any selected image was marked original, so one
                            // of three is enough.
                            original |= media.isOriginal();
                        }
                        Intent data = new Intent();
                        data.putStringArrayListExtra("images", images);
                        data.putExtra("PicOriginal", original);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
    }
}
