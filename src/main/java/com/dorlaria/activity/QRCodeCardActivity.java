/*
 * Builds a vCard text for the target user and renders it with ZXing as a 500x500 QR bitmap. With
 * isMine, the current user from VPClient supplies the name and avatar. Otherwise the name stays
 * empty and only the user id identifies the person. If encoding fails, the QR image view is left
 * as it is.
 */
package com.dorlaria.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.utils.ImageLoaderUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * A user's QR card: name, avatar and a QR code (vCard with an X-ADDFRIEND entry, as
 * QrCodeResultManger reads it) for the extra "targetUserId". With "isMine" the current user's
 * name and avatar are shown.
 */
public class QRCodeCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_card);
        String userId = getIntent().getStringExtra("targetUserId");
        String name = "";
        if (getIntent().getBooleanExtra("isMine", false)) {
            MpUsers user = VPClient.getInstance().getCurrentUser();
            // A null user name becomes empty, so the vCard never contains the text null.
            name = user.userName == null ? "" : user.userName;
            ImageLoaderUtils.loadAvatar(this, (ImageView) findViewById(R.id.img_avatar), user.avatar);
        }
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        ((TextView) findViewById(R.id.tv_scan_tip)).setText(R.string.qr_code_card_tip);
        // For example, name Ann and user id 42 give four lines: BEGIN:VCARD, FN:Ann,
        // X-ADDFRIEND:{"userId":"42"}, END:VCARD.
        String content = "BEGIN:VCARD\nFN:" + name
                + "\nX-ADDFRIEND:{\"userId\":\"" + userId + "\"}\nEND:VCARD";
        Bitmap bitmap = createQrCode(content, 500);
        if (bitmap != null) {
            ((ImageView) findViewById(R.id.img_qr_code_result)).setImageBitmap(bitmap);
        }
    }

    @Override
    protected void registerRequestHandler() {
    }

    private Bitmap createQrCode(String content, int size) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Pixels are laid out row by row, black where a module is set and white elsewhere.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            // Any failure, encoding included, is printed and gives null, which onCreate treats as
            // no image.
            e.printStackTrace();
            return null;
        }
    }
}
