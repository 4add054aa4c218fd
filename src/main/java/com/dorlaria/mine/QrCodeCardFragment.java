/*
 * Shows an organisation's name, logo and a QR code whose text is a vCard with an X-APPLYJOINORG
 * entry carrying the organisation id and the current user id. onCreate reads the MpOrgs from the
 * arguments, and onCreateView inflates the layout and calls init, which fills the views and then
 * triggers initQRBitmap. initQRBitmap builds the text, and qrCodeImgFactory encodes it with ZXing,
 * turns the matrix into pixels and stamps a 50-pixel logo in the centre. headBitmap is shared
 * between the logo load callback and generation, so generation must follow the load.
 */
package com.dorlaria.mine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.contact.fragment.BaseFragment;
import com.dorlaria.utils.ImageLoaderUtils;

import java.io.UnsupportedEncodingException;

public class QrCodeCardFragment extends BaseFragment {

    private ImageView imgAvatar;

    private ImageView imgQrCodeResult;

    private TextView tvName;

    private TextView tvScanTip;

    private MpOrgs mpOrgs;

    /**
     * The most recently generated code; each qrCodeImgFactory call replaces it with a new bitmap.
     */
    private Bitmap qrBitmap;

    /**
     * The logo stamped in the QR centre: set by onResourceReady, or decoded from default_group at
     * generation time if it is still null.
     */
    private Bitmap headBitmap;

    public QrCodeCardFragment() {
        // Required empty public constructor
    }

    /**
     * The MpOrgs travels in the fragment arguments under "mpOrgs", the same key onCreate reads
     * back, so it is restored when the framework recreates the fragment.
     */
    public static QrCodeCardFragment getInstance(MpOrgs mpOrgs) {
        QrCodeCardFragment fragment = new QrCodeCardFragment();
        Bundle args = new Bundle();
        args.putSerializable("mpOrgs", mpOrgs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void registerRequestHandler() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments mpOrgs stays null, and init then leaves the views as inflated and
            // generates no code.
            mpOrgs = (MpOrgs) bundle.getSerializable("mpOrgs");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_qr_code_card, container, false);
        init(contentView);
        return contentView;
    }

    private void init(View view) {
        imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvScanTip = (TextView) view.findViewById(R.id.tv_scan_tip);
        imgQrCodeResult = (ImageView) view.findViewById(R.id.img_qr_code_result);
        if (mpOrgs != null) {
            // An empty or null name shows as an empty string.
            tvName.setText(TextUtils.isEmpty(mpOrgs.orgName) ? "" : mpOrgs.orgName);
            tvScanTip.setText(R.string.scan_org_qr_tip);
            if (!TextUtils.isEmpty(mpOrgs.orgLogo)) {
                // The QR code is built only after the logo loads or fails, so the logo can go in
                // its centre. A null resource builds no code at all.
                ImageLoaderUtils.loadImageWithSimpleTarget(getActivity(), mpOrgs.orgLogo, R.drawable.default_group, new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null) {
                            imgAvatar.setImageBitmap(resource);
                            headBitmap = resource;
                            initQRBitmap();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On failure headBitmap stays null, so qrCodeImgFactory falls back to
                        // decoding default_group for the centre.
                        super.onLoadFailed(e, errorDrawable);
                        initQRBitmap();
                    }
                });
            } else {
                // No logo URL: headBitmap is null, so the same default_group image is decoded for
                // the QR centre.
                imgAvatar.setImageResource(R.drawable.default_group);
                initQRBitmap();
            }
        }
    }

    /**
     * 初始化二维码图片
     */
    private void initQRBitmap() {
        // 二维码内容（vCard格式）
        String str = "";
        // 设置群组信息
        if (mpOrgs != null) {
            // Example: orgName "Alpha", orgId 7 and user id 42 give
            // "BEGIN:VCARD\nFN:Alpha\nORG:Alpha\nX-APPLYJOINORG:{"orgId":7,"fromId":42}\nEND:VCARD".
            // Both ids are inserted as-is, without quotes.
            str = "BEGIN:VCARD\n"
                    + "FN:" + (TextUtils.isEmpty(mpOrgs.orgName) ? "" : mpOrgs.orgName);
            // FN is always written, even when empty, while ORG is added only for a non-empty name.
            if (!TextUtils.isEmpty(mpOrgs.orgName)) {
                str += "\nORG:" + mpOrgs.orgName;
            }
            // 存储跳转到申请入群界面信息
            // 入群消息申请
            str += "\nX-APPLYJOINORG:{\"orgId\":" + mpOrgs.orgId + ",\"fromId\":" + VPClient.getUserId() + "}\n"
                    + "END:VCARD";
        }

        // init calls this method only when mpOrgs is set, so str is always the vCard here and
        // never the empty default.
        Bitmap bitmap = qrCodeImgFactory(str);
        // A null bitmap means encoding threw, and the ImageView keeps whatever it showed before.
        if (bitmap != null) {
            imgQrCodeResult.setImageBitmap(bitmap);
        }
    }

    /**
     * zxing生成二维码
     *
     * @param str_content
     */
    private Bitmap qrCodeImgFactory(String str_content) {
        String code = null;
        try {
            // The GBK bytes are reread as ISO-8859-1 characters, one character per byte. ZXing's
            // default QR charset is ISO-8859-1, so it writes those GBK bytes unchanged, and a
            // scanner must read them as GBK to get the Chinese text back.
            code = new String(str_content.getBytes("GBK"), "iso-8859-1");
            MultiFormatWriter writer = new MultiFormatWriter();
            // 500 by 500 is the requested size; matrixToBitmap takes the real width and height
            // from the matrix itself.
            BitMatrix matrix = writer.encode(code, BarcodeFormat.QR_CODE, 500, 500);
            qrBitmap = matrixToBitmap(matrix);
            if (headBitmap == null) {
                headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_group);
            }
            // This draws into qrBitmap in place, which works because createBitmap(w, h, config)
            // returns a mutable bitmap.
            createQRCodeBitmapWithPortrait(qrBitmap, headBitmap);
            return qrBitmap;
        } catch (UnsupportedEncodingException e) {

        } catch (WriterException e) {

        }
        // Both caught exceptions end here with no message, and the caller then skips updating the
        // ImageView.
        return null;
    }

    /**
     * Fills a row-major pixel array (index y * width + x), with set modules opaque black and the
     * rest opaque white, then copies it into a new ARGB_8888 bitmap in one setPixels call.
     */
    private Bitmap matrixToBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK
                        : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 画一个带头像的二维码
     *
     * @param bmp1
     */
    private void createQRCodeBitmapWithPortrait(Bitmap bmp1, Bitmap headBitmap) {
        // The logo size is fixed in pixels: on a 500-pixel code, left = top = (500 - 50) / 2 =
        // 225, so the logo covers 225 to 275 on each axis.
        int logoSize = 50;
        int portrait_W = headBitmap.getWidth();
        int portrait_H = headBitmap.getHeight();
        float scaleWidth = logoSize;
        float scaleHeight = logoSize;
        Matrix matrix = new Matrix();
        // Each axis is scaled separately to 50 pixels, so aspect ratio is not kept: a 200x100 logo
        // scales by 0.25 and 0.5 to reach 50x50.
        matrix.postScale(scaleWidth / portrait_W, scaleHeight / portrait_H);
        Bitmap newb = Bitmap.createBitmap(headBitmap, 0, 0, portrait_W, portrait_H, matrix, true);
        Canvas canvas = new Canvas(bmp1);
        int left = (bmp1.getWidth() - logoSize) / 2;
        int top = (bmp1.getHeight() - logoSize) / 2;
        Rect rect = new Rect(left, top, left + logoSize, top + logoSize);
        // src covers the whole scaled copy; because the two rects match in size, the logo is drawn
        // unscaled onto the centre.
        Rect src = new Rect(0, 0, logoSize, logoSize);
        // No background is drawn first, so any transparent logo pixels let the QR modules show
        // through.
        canvas.drawBitmap(newb, src, rect, null);
    }
}
