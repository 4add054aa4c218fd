/*
 * Wraps Glide requests that load Bitmaps into ImageViews or custom targets from URLs, local paths,
 * Files, Uris and resource ids, plus two string helpers. Most loaders return at once when the
 * context or view is null. Loaders given a default drawable id show it both while loading and on
 * error. String-based loaders cache both source and transformed images on disk (ALL), while the
 * File, Uri and resource loaders cache only the transformed result (RESULT). Thumbnail variants
 * first rewrite the URL with getThumbnailUrl, and listener variants forward Glide's success and
 * failure callbacks to an ImageLoderListener.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import org.apache.commons.codec.binary.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.dorlaria.R;

import java.io.File;

public class ImageLoaderUtils {

    /**
     * Same as loadAvatar, but falls back to the contact_group drawable.
     */
    public static void loadTagAvatar(Context context, ImageView imageView, String avatar) {
        loadAvatar(context, imageView, avatar, R.drawable.contact_group);
    }

    public static void loadAvatar(Context context, ImageView imageView, String avatar) {
        loadAvatar(context, imageView, avatar, R.drawable.default_avatar);
    }


    /**
     * Context and view go straight to Glide here with no null check, unlike
     * loadImageWithThumbnail. The same drawable serves as both placeholder and error image.
     */
    public static void loadAvatar(Context context, ImageView imageView, String avatar, int defReId) {
        Glide.with(context)
                .load(avatar)
                .asBitmap()
                //如果加载失败，设置loading和error图是同一个,空着或者其他表现
                .placeholder(defReId)
                .error(defReId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Rewrites url through getThumbnailUrl before loading. With width and height both 0 a usable
     * url passes through unchanged, while an empty url or the text "null" becomes null.
     */
    public static void loadImageWithThumbnail(Context context, ImageView imageView, String url, int defReId, int width, int height) {
        if (context == null || imageView == null) return;
        url = getThumbnailUrl(url, width, height);
        Glide.with(context)
                .load(url)
                .asBitmap()
                .placeholder(defReId)
                .error(defReId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * The width and height parameters are not read, and the path is loaded as given.
     */
    public static void loadLocalImage(Context context, ImageView imageView, String file, int defReId, int width, int height) {
        if (context == null || imageView == null) return;
        Glide.with(context)
                .load(file)
                .asBitmap()
                .placeholder(defReId)
                .error(defReId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Goes through the thumbnail path with 0x0, so the url gets no size suffix and is only turned
     * to null when empty or "null".
     */
    public static void loadImage(Context context, ImageView imageView, String file, int defReId) {
        loadImageWithThumbnail(context, imageView, file, defReId, 0, 0);
    }

    /**
     * Same as the overload above, with pictures_no as the default drawable.
     */
    public static void loadImage(Context context, ImageView imageView, String file) {
        loadImageWithThumbnail(context, imageView, file, R.drawable.pictures_no, 0, 0);
    }

    /**
     * Caches only the transformed result on disk, unlike the String-based loaders that use ALL.
     */
    public static void loadImage(Context context, ImageView imageView, File file, int defReId) {
        if (context == null || imageView == null) return;
        Glide.with(context)
                .load(file)
                .asBitmap()
                //如果加载失败，设置loading和error图是同一个,空着或者其他表现
                .placeholder(defReId)
                .error(defReId)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
    }
    /**
     * Sets no placeholder or error drawable, so on failure the view keeps whatever Glide leaves
     * there.
     */
    public static void loadImage(Context context, ImageView imageView, File file) {
        if (context == null || imageView == null) return;
        Glide.with(context)
                .load(file)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, Uri uri) {
        if (context == null || imageView == null) return;
        Glide.with(context)
                .load(uri)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
    }

    /**
     * Loads a drawable resource id as a Bitmap with result-only disk caching.
     */
    public static void loadImage(Context context, ImageView imageView, int resId) {
        if (context == null || imageView == null) return;
        Glide.with(context)
                .load(resId)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
    }

    public static void loadLocalImage(Context context, ImageView imageView, String file, int defReId) {
        loadLocalImage(context, imageView, file, defReId, 0, 0);
    }

    /**
     * Uses asGif so an animated resource plays instead of being decoded to a single Bitmap frame.
     */
    public static void loadImageAsGif(Context context, ImageView imageView, int resid) {
        if (context == null || imageView == null) return;
        Glide.with(context)
                .load(resid)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
    }

    public static String getThumbnailUrl(String url, int width, int height) {
        if (StringUtils.isNullOrEmpty(url) || url.equalsIgnoreCase("null")) {
            return null;
        }
        // Both sides non-positive means no resize is wanted, so the url is returned unchanged.
        if (width <= 0 && height <= 0) {
            return url;
        }
        String widthStr = String.valueOf(width);
        String heightStr = String.valueOf(height);
        if (width <= 0) {
            widthStr = "-";
        }
        if (height <= 0) {
            heightStr = "-";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("!");
        sb.append(widthStr);
        sb.append("x");
        sb.append(heightStr);
        int index = url.lastIndexOf(".");
        if (index <= url.lastIndexOf("/")) {
            return url;
        }
        url = url.substring(0, index) + sb.toString() + url.substring(url.lastIndexOf("."), url.length());
        return url;
    }

    /**
     * Both callbacks return false, so Glide still puts the bitmap or error drawable on the view
     * itself. This overload never calls onLoadingBegin.
     */
    public static void loadImageWithListener(Context context, ImageView img, String url, int defaultImg, final ImageLoderListener listener) {
        if (context == null || img == null) return;

        if (listener == null) {
            Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultImg).error(defaultImg).into(img);
        } else {//监听结果显示原图的加载
            Glide.with(context).load(url).asBitmap().placeholder(defaultImg).error(defaultImg).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    listener.onLoadingFail(img, e);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    listener.onLoadingComplete(img, resource);
                    return false;
                }
            }).into(img);
        }
    }

    public static void loadImageWithListener(Context context, ImageView img, String url, final ImageLoderListener listener) {
        if (context == null || img == null) return;

        if (listener == null) {
            Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(img);
        } else {//监听结果显示原图的加载
            // Begin is reported before the request is built, and fail or complete follows later
            // from Glide's callbacks.
            listener.onLoadingBegin(img);
            Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    listener.onLoadingFail(img, e);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    listener.onLoadingComplete(img, resource);
                    return false;
                }
            }).into(img);
        }
    }

    /**
     * Each callback receives the view the load was for. Only some loaders raise onLoadingBegin.
     */
    public interface ImageLoderListener {
        void onLoadingBegin(View view);

        void onLoadingFail(View view, Exception exception);

        void onLoadingComplete(View view, Bitmap bitmap);
    }

    /**
     * Loads into a caller-supplied target, and does nothing when the target is null.
     */
    public static void loadImageWithSimpleTarget(Context context, String imageUrl,SimpleTarget simpleTarget) {
        if (context == null) return;
        if (simpleTarget != null) {
            Glide.with(context).load(imageUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(simpleTarget);
        }
    }
    /**
     * Same as the overload above, but the target also receives placeholder as its loading and
     * error drawable.
     */
    public static void loadImageWithSimpleTarget(Context context, String imageUrl, int placeholder,SimpleTarget simpleTarget) {
        if (context == null) return;
        if (simpleTarget != null) {
            Glide.with(context).load(imageUrl)
                    .asBitmap()
                    .placeholder(placeholder)
                    .error(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(simpleTarget);
        }
    }


    /**
     * 加载缩略图（本地路径，无缩略图,指定宽高）
     *
     * @param context
     * @param imageView
     * @param file
     * @param defReId
     * @param width
     * @param height
     */
    public static void loadChatLocalImage(Context context, ImageView imageView, String file, int defReId, int width, int height) {
        // Only when both sizes are positive does override set the size Glide decodes to. Otherwise
        // the local-path loader is used, and it ignores the sizes.
        if (context == null || imageView == null) return;
        if (width > 0 && height > 0) {
            Glide.with(context)
                    .load(file)
                    .asBitmap()
                    .override(width, height)
                    .placeholder(defReId)
                    .error(defReId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            loadLocalImage(context, imageView, file, defReId, width, height);
        }
        return;
    }

    /**
     * 加载缩略图（网络路径，有缩略图,指定宽高,默认采用有限压缩原则）
     *
     * @param context
     * @param imageView
     * @param url
     * @param defReId
     * @param width
     * @param height
     */
    public static void loadChatImageWithThumbnail(Context context, ImageView imageView, String url, int defReId, int width, int height) {
        if (context == null || imageView == null) return;
        // The url gets its size suffix first. Example: 100x0 yields a "!100x-" url but takes the
        // else branch, which reloads it with 0x0 so no second suffix is added. Only 100x50-style
        // positive pairs also get override.
        url = getThumbnailUrl(url, width, height);
        if (width > 0 && height > 0) {
            Glide.with(context).load(url)
                    .asBitmap()
                    .override(width, height)
                    .placeholder(defReId)
                    .error(defReId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            loadImageWithThumbnail(context, imageView, url, defReId, 0, 0);
        }
    }

    /**
     * 加载缩略图
     *
     * @param context
     * @param imageUrl
     * @param listener
     */
    public static void loadChatImageWithSimpleTarget(final Context context, final ImageView imageView, final String imageUrl, final ImageLoderListener listener) {
        // Nothing is loaded without a listener, since the bitmap is only ever delivered through
        // it. thumbnail(0.1f) also requests a tenth-size copy, so onLoadingComplete may fire first
        // with that smaller bitmap.
        if (context == null) return;
        if (listener != null) {
            Glide.with(context).load(imageUrl)
                    .asBitmap()
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (listener != null) {
                                listener.onLoadingComplete(imageView, bitmap);
                            }
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            if (listener != null) {
                                listener.onLoadingBegin(imageView);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            if (listener != null) {
                                listener.onLoadingFail(imageView, e);
                            }
                        }
                    });
        }

    }

    public static String unicodeToString(String str){
        StringBuffer sb = new StringBuffer();
        String[] codeStrArr = str.split("\\\\u");
        for(int i = 1;i<codeStrArr.length;i++){

            sb.append((char)Integer.parseInt(codeStrArr[i], 16));
        }

        return sb.toString();
    }

    /**
     * The input is Base64-decoded twice. The first decode gives text, and if it has the form
     * prefix,payload only the part after the comma is decoded again into image bytes. Any
     * exception leaves the result null, and BitmapFactory also returns null for bytes it cannot
     * decode.
     */
    public static Bitmap getImageFromBytes(String base64str){
        Bitmap bitmap = null;
        try{
            byte[] base64Byte = Base64.decodeBase64(base64str);
            String base64 = new String(base64Byte);
            Log.d("getImageFromBytes",base64);
            String[] base64Array = base64.split(",");
            if(base64Array.length==2){
                bitmap = BitmapFactory.decodeByteArray(android.util.Base64.decode(base64Array[1],android.util.Base64.DEFAULT),0,android.util.Base64.decode(base64Array[1],android.util.Base64.DEFAULT).length);
            }else{
                bitmap = BitmapFactory.decodeByteArray(android.util.Base64.decode(base64,android.util.Base64.DEFAULT),0,android.util.Base64.decode(base64,android.util.Base64.DEFAULT).length);
            }
        }catch (Exception e){
            e.getMessage();
        }
        return bitmap;
    }

}
