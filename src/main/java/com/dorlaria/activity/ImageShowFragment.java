/*
 * Shows one chat image message in a zoomable view. The factory packs a position and a serialized
 * message record into the arguments, and onCreate unpacks them and works out a size cap from the
 * display. onCreateView asks initMsgBean for a local file path or a web path and passes the chosen
 * one to loadImage. loadImage switches the loading and tap-to-retry views, shrinks results that
 * are larger than the cap and adds zoom support. The loaded bitmap is kept for getImageBitmap and
 * also handed to an optional listener, which must be set before loading finishes to be called.
 */
package com.dorlaria.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.evvivan.photoview.PhotoView;
import com.evvivan.photoview.PhotoViewAttacher;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.utils.DbOperationUtils;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;

import java.io.File;

import org.json.JSONObject;

public class ImageShowFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String POSITION = "position";

    private static final String HIS = "his";

    protected int position;

    /**
     * Both caps are three times the display's pixel size and limit the longer side of a loaded
     * image.
     */
    protected int screenHeight;

    protected int screenWidth;

    /**
     * Holds the last loaded bitmap at its original size, not the shrunk copy shown on screen.
     */
    protected Bitmap imageBitmap;

    protected AbstractMsgHis his;
    protected ImageLoadFinishListener imageLoadFinishListener;

    /**
     * Values go into the arguments bundle rather than fields, so they are still there when the
     * fragment is recreated.
     */
    public static ImageShowFragment newInstance(int position, AbstractMsgHis his) {
        ImageShowFragment f = new ImageShowFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        args.putSerializable(HIS, his);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            // A missing key gives position 0 and a null record. A null bundle leaves both fields
            // at those same defaults.
            position = data.containsKey(POSITION) ? data.getInt(POSITION) : 0;
            his = data.containsKey(HIS) ? (AbstractMsgHis) data.getSerializable(HIS) : null;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080x1920 display gives a width cap of 3240 and a height cap of 5760.
        screenHeight = dm.heightPixels * 3;
        screenWidth = dm.widthPixels * 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_multipleimage_show, null);
        final PhotoView imageView = (PhotoView) rootView.findViewById(R.id.picture);

        String url = null;
        ImageBean ima = initMsgBean(his);
        if (ima != null) {
            String localPath = ima.getLocalPath();
            // The local path is used only when it is non-empty and the file exists. Otherwise the
            // web path is used, and it may be null.
            if (StringUtils.isNullOrEmpty(localPath) || !(new File(localPath)).exists()) {
                url = ima.getWebPath();
            } else {
                url = localPath;
            }
        }

        loadImage(url, imageView, his);

        // The retry click reuses the same url that the first attempt used.
        final String fUrl = url;
        rootView.findViewById(R.id.click_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage(fUrl, imageView, his);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null only for a null record. A JSON error is caught, and the bean is returned with
     * whatever was set before the error. Because localPath is set before webPath is read, a
     * missing webPath still leaves any local path in place.
     */
    public ImageBean initMsgBean(AbstractMsgHis his) {
        ImageBean ima = new ImageBean();
        if (his == null
                )
            return null;

        try {
            JSONObject jsonObj = new JSONObject(his.messageContent);
            String clientId = jsonObj.has("clientId") ? jsonObj.getString("clientId") : null;

            MpPhysicalFiles img = TextUtils.isEmpty(clientId) ? null : DbOperationUtils.getMpPhysicalFilesByClientId(clientId); // 获取本地图片路径

            if (img != null) {  // 图片是自己发的才使用本地图片，否则就算本地有，也从服务器下载显示
                // Only messages sent as USER by the current user id may use the local file.
                if (!StringUtils.isNullOrEmpty(his.fromType) && "USER".equalsIgnoreCase(his.fromType) && his.fromId == VPClient.getUserId()) {
                    if (!TextUtils.isEmpty(img.localPath) && new File(img.localPath).exists()) {    // 确认本地图片存在
                        ima.setLocalPath(img.localPath);    // 本地图片路径
                    }
                }
            }

            String webPath = jsonObj.getString("webPath");
            ima.setWebPath(webPath);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return ima;
    }

    /**
     * 加载图片，放在一个方法里
     *
     * @param url
     * @param imageView
     * @param his
     */
    protected void loadImage(String url, final PhotoView imageView, AbstractMsgHis his) {
        // With no url, the loading and retry views are left as they are.
        if (StringUtils.isNullOrEmpty(url)) {
            return;
        }

        ((View) imageView.getParent()).findViewById(R.id.loading).setVisibility(View.VISIBLE);
        ((View) imageView.getParent()).findViewById(R.id.click_load).setVisibility(View.GONE);
        ImageLoaderUtils.loadChatImageWithSimpleTarget(getActivity(), imageView, url, new ImageLoaderUtils.ImageLoderListener() {

            @Override
            public void onLoadingBegin(View view) {
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }

            @Override
            public void onLoadingComplete(View view, Bitmap loadedImage) {

                // Wide images are limited by the width cap; square and tall images are limited by
                // the height cap. For example, with a cap of 3240, a 6480x2000 image becomes
                // 3240x1000. Integer division truncates the other side.
                if (loadedImage.getHeight() < loadedImage.getWidth()) {
                    if (loadedImage.getWidth() <= screenWidth) {
                        imageView.setImageBitmap(loadedImage);
                    } else {
                        Bitmap bm = Bitmap.createScaledBitmap(loadedImage, screenWidth, screenWidth * loadedImage.getHeight() / loadedImage.getWidth(), true);
                        imageView.setImageBitmap(bm);
                    }
                } else {
                    if (loadedImage.getHeight() <= screenHeight) {
                        imageView.setImageBitmap(loadedImage);
                    } else {
                        Bitmap bm = Bitmap.createScaledBitmap(loadedImage, loadedImage.getWidth() * screenHeight / loadedImage.getHeight(), screenHeight,
                                true);
                        imageView.setImageBitmap(bm);
                    }
                }

                // 图片下载完成时更新图片绑定信息
                PhotoViewAttacher imageAttacher = new PhotoViewAttacher(imageView);
                // The attacher is created after the bitmap is in place, and the maximum zoom is
                // set to 6x.
                imageAttacher.setMaximumScale(6f);
                imageAttacher.update();

                // The listener and imageBitmap get the original bitmap, not the scaled copy.
                if (imageLoadFinishListener != null) {
                    imageLoadFinishListener.onImageLoadFinish(loadedImage);
                }

                imageBitmap = loadedImage;

                ((View) imageView.getParent()).findViewById(R.id.loading).setVisibility(View.GONE);
                ((View) imageView.getParent()).findViewById(R.id.click_load).setVisibility(View.GONE);
            }


            // On failure the spinner is hidden and click_load is shown, and its handler retries
            // the same url.
            @Override
            public void onLoadingFail(View view, Exception e) {
                ((View) imageView.getParent()).findViewById(R.id.loading).setVisibility(View.GONE);
                ((View) imageView.getParent()).findViewById(R.id.click_load).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns null until the first load succeeds.
     */
    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageLoadFinishListener(ImageLoadFinishListener imageLoadFinishListener) {
        this.imageLoadFinishListener = imageLoadFinishListener;
    }

    /**
     * A non-static inner class that holds the two candidate sources for the image.
     */
    public class ImageBean {
        String localPath;
        String webPath;

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public String getWebPath() {
            return webPath;
        }

        public void setWebPath(String webPath) {
            this.webPath = webPath;
        }
    }

    public interface ImageLoadFinishListener {

        /**
         * Receives the loaded bitmap at its original size.
         */
        void onImageLoadFinish(Bitmap statelessBitmap);
    }

}
