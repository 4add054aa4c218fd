/*
 * Drives a handheld's built-in receipt printer through one of two printer SDKs and exposes text,
 * barcode, QR and image printing plus paper settings to the Cordova layer. Init asks the newer SDK
 * for a support code: 1 selects its mostly static API, while any other value, or a failure, leaves
 * the older SDK's instance in use. Each setting and print method checks m_supportPrintCode to pick
 * its branch, reads its options from the first JSON object of the given array and fills in
 * defaults for missing keys. A print job ends either by moving to the next black mark or by
 * starting the print, depending on m_EnableMark. Printer state arrives later through the
 * registered listener, and handPrintState reports it to whichever callback context GetInstance
 * stored last.
 */
package com.dorlaria.PdaSelfPrint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Base64;

import com.example.lc_print_sdk.PrintUtil;
import com.example.print_sdk.enums.ALIGN_MODE;
import com.example.print_sdk.enums.BARCODE_1D_TYPE;
import com.example.print_sdk.enums.MODE_ENLARGE;
import com.example.print_sdk.interfaces.OnPrintEventListener;
import com.google.zxing.BarcodeFormat;
import com.dorlaria.R;

import java.io.ByteArrayInputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared by every plugin call through GetInstance, so the SDK choice, the mark setting and the
 * callback target carry over from one call to the next.
 */
public class PdaSelfPrintHelper {

    /**
     * Created on the first GetInstance call and returned unchanged on every later one.
     */
    private static PdaSelfPrintHelper _Helper;
    private Context mContext;
    /**
     * Older SDK instance, set only on the branch of Init taken when the support code is not 1.
     */
    private com.example.print_sdk.PrintUtil m_printUtil;
    /**
     * Newer SDK instance, set only when the support code is 1; most calls go through PrintUtil's
     * static methods, and this instance is used only for printGoToNextMark.
     */
    private PrintUtil m_newPrintUtil;
    /**
     * Target for both immediate errors and the asynchronous printer state; it is replaced on every
     * GetInstance call, so a late state is reported to the most recent call.
     */
    private CallbackContext m_callbackContext;
    /**
     * Passed to printStartNumber at the start of each older-SDK job and never changed in this
     * class.
     */
    private int m_number = 1000000001;
    /**
     * 1 selects the newer SDK and 0 the older one; it stays 0 if Init throws before it is
     * assigned.
     */
    private int m_supportPrintCode = 0;
    /**
     * Last value given to printEnableMark; every print method reads it to decide how the job ends.
     */
    private boolean m_EnableMark = false;

    /**
     * Only the first call uses the context and runs Init; later calls ignore the context and only
     * rebind the callback.
     */
    public static PdaSelfPrintHelper GetInstance(Context context, CallbackContext callbackContext) {

        if (_Helper == null) {
            _Helper = new PdaSelfPrintHelper();
            _Helper.Init(context, callbackContext);
        } else {
            // 结果回调到当前调用
            _Helper.m_callbackContext = callbackContext;
        }

        return _Helper;
    }

    /**
     * Called once from GetInstance; it registers the state listener, so printer results only reach
     * the callback after it has run.
     */
    public void Init(Context appContext, CallbackContext callbackContext) {

        mContext = appContext;
        m_callbackContext = callbackContext;
        try {

            // The returned code decides which SDK every later call uses, and it is stored before
            // any other setup so the setter methods can check it.
            m_supportPrintCode = PrintUtil.getSupportPrint();
            if ( m_supportPrintCode == 1 ) {

                m_newPrintUtil = PrintUtil.getInstance(mContext);

                // Sets a startup unwind length of 60 on the newer SDK; setUnwindPaperLen can
                // change it later.
                PrintUtil.setUnwindPaperLen(60);

                // Records the chosen code under "getsupportprint" in the app's stored settings.
                SPUtils.put(mContext, "getsupportprint", m_supportPrintCode);

                // Every print state the newer SDK reports is passed to handPrintState.
                PrintUtil.setPrintEventListener(new PrintUtil.PrinterBinderListener() {

                    @Override
                    public void onPrintCallback(int printstate) {
                        handPrintState(printstate);
                    }

                    @Override
                    public void onVersion(String version) {

                    }
                });
            } else {

                // Older-SDK path: fetches its shared instance and applies the fixed defaults below
                // before any job runs.
                m_printUtil = com.example.print_sdk.PrintUtil.getInstance();

                m_printUtil.printEnableCertificate(true);
                // 打印黑标
                m_printUtil.printEnableMark(true);
                // 自动打印黑标
                m_printUtil.printAutoEnableMark(false);
                // 设置语言
                m_printUtil.printLanguage(15);
                // 设置编码
                m_printUtil.printEncode(3);
                // 默认行距
                m_printUtil.setPrintDefLineSpacing();

                // Records 0 so the stored setting shows the older SDK was chosen.
                SPUtils.put(mContext, "getsupportprint", 0);

                // The older SDK reports print status through onPrintStatus, which is routed to the
                // same handPrintState as the newer SDK.
                m_printUtil.setPrintEventListener(new OnPrintEventListener() {
                    @Override
                    public void onVersion(String s) {

                    }

                    @Override
                    public void onPrintStatus(int pstate) {
                        handPrintState(pstate);
                    }

                    @Override
                    public void onTemperature(String s) {

                    }
                });
            }
        } catch (Exception e) {
            // Any failure here goes to the first caller's callback, while GetInstance still keeps
            // the partly initialised helper.
            m_callbackContext.error("初始化打印机失败："+e.getMessage());
        }
    }

    /**
     * Missing "param" turns marks off; an empty array makes getJSONObject throw, and the exception
     * goes to the error callback.
     */
    public void printEnableMark(JSONArray data) {

        boolean enable = false;
        try {
            JSONObject obj = data.getJSONObject(0);
            if ( obj.has("param") ) {
                enable = obj.getBoolean("param");
            }

            // Stored before the SDK call, so later print jobs follow the new setting even if the
            // SDK call throws.
            m_EnableMark = enable;

            if ( m_supportPrintCode == 0 ) {
                m_printUtil.printEnableMark(enable);
            } else {
                PrintUtil.printEnableMark(enable);
            }
        } catch(Exception e) {
            m_callbackContext.error("设置打印模式失败："+e.getMessage());
        }
    }

    /**
     * Acts only on the newer SDK and uses a feed space of 100 when "param" is missing; with the
     * older SDK the call changes nothing.
     */
    public void setFeedPaperSpace(JSONArray data) {

        try {

            JSONObject obj = data.getJSONObject(0);
            if ( m_supportPrintCode != 0 ) {
                if (obj.has("param")) {
                    PrintUtil.setFeedPaperSpace(obj.getInt("param"));
                } else {
                    PrintUtil.setFeedPaperSpace(100);
                }
            }
        } catch(Exception e) {
            m_callbackContext.error("设置走纸距离失败："+e.getMessage());
        }
    }

    /**
     * On the older SDK this maps to printBackPaper; on both paths the length is 10 when "param" is
     * missing.
     */
    public void setUnwindPaperLen(JSONArray data) {

        try {
            JSONObject obj = data.getJSONObject(0);

            if ( m_supportPrintCode == 0 ) {
                if ( obj.has("param") ) {
                    m_printUtil.printBackPaper(obj.getInt("param"));
                } else {
                    m_printUtil.printBackPaper(10);
                }
            } else {
                if ( obj.has("param") ) {
                    PrintUtil.setUnwindPaperLen(obj.getInt("param"));
                } else {
                    PrintUtil.setUnwindPaperLen(10);
                }
            }
        } catch(Exception e) {
            m_callbackContext.error("设置回纸距离失败："+e.getMessage());
        }
    }

    /**
     * Defaults are left alignment (1), font size 3, no bold, no underline and concentration 0,
     * which leaves the darkness unchanged; nothing is printed unless "param" is present.
     */
    public void printText(JSONArray data) {

        try {

            int align = 1;
            int fontSize = 3;
            boolean bold = false;
            boolean underline = false;
            int concentration = 0;

            JSONObject obj = data.getJSONObject(0);

            if ( obj.has("align") ) {
                align = obj.getInt("align");
            }

            if ( obj.has("fontSize") ) {
                fontSize = obj.getInt("fontSize");
            }

            if ( obj.has("bold") ) {
                bold = obj.getBoolean("bold");
            }

            if ( obj.has("underline") ) {
                underline = obj.getBoolean("underline");
            }

            if ( obj.has("concentration") ) {
                concentration = obj.getInt("concentration");
            }

            // Without "param" the method returns without printing or calling back.
            if ( obj.has("param") ) {

                if ( m_supportPrintCode == 0 ) {

                    // The older SDK needs the state query and the start number before any
                    // formatting command in the job.
                    m_printUtil.printState();
                    m_printUtil.printStartNumber(m_number);

                    if ( concentration > 0 ) {
                        m_printUtil.printConcentration(concentration);
                    }

                    // 1 is left, 2 is centre and every other value, for example 0 or 3, is right.
                    if (align == 1) {

                        m_printUtil.printAlignment(ALIGN_MODE.ALIGN_LEFT);
                    } else if (align == 2) {

                        m_printUtil.printAlignment(ALIGN_MODE.ALIGN_CENTER);
                    } else {

                        m_printUtil.printAlignment(ALIGN_MODE.ALIGN_RIGHT);
                    }

                    // Sizes come in pairs: the default 3 or 4 gives double height and 7 or 8 gives
                    // double height and width, while values outside 1 to 8 send no size command,
                    // so the previous size stays.
                    if (fontSize == 1 || fontSize == 2) {

                        m_printUtil.printFontSize(MODE_ENLARGE.NORMAL);
                    } else if (fontSize == 3 || fontSize == 4) {

                        m_printUtil.printFontSize(MODE_ENLARGE.HEIGHT_DOUBLE);
                    } else if (fontSize == 5 || fontSize == 6) {

                        m_printUtil.printFontSize(MODE_ENLARGE.WIDTH_DOUBLE);
                    } else if (fontSize == 7 || fontSize == 8) {

                        m_printUtil.printFontSize(MODE_ENLARGE.HEIGHT_WIDTH_DOUBLE);
                    }

                    // 当参数为50时，表示打印下划线；当参数为48时，表示取消下划线。
                    if (underline) {
                        m_printUtil.printUnderscore(50);
                    } else {
                        m_printUtil.printUnderscore(48);
                    }

                    m_printUtil.printTextBold(bold);
                    m_printUtil.printText(obj.getString("param"));

                    // Both branches close the job with printEndNumber; with marks on, the paper
                    // first moves to the next black mark.
                    if ( m_EnableMark ) {
                        m_printUtil.printGoToNextMark();
                        m_printUtil.printEndNumber();
                    } else {
                        m_printUtil.printEndNumber();
                    }

                } else {

                    // The newer SDK takes the raw align and fontSize numbers, so the mapping above
                    // applies only to the older SDK.
                    PrintUtil.printText(align, fontSize, bold, underline, obj.getString("param"));

                    // The newer SDK prints only after one of these calls: printGoToNextMark when
                    // marks are on, otherwise start().
                    if ( m_EnableMark ) {
                        m_newPrintUtil.printGoToNextMark();
                    } else {
                        PrintUtil.start();
                    }
                }
            }
        } catch(Exception e) {
            m_callbackContext.error("打印一行："+e.getMessage());
        }
    }

    /**
     * The default barCodeType 73 is CODE128 and the default height is 100; textPosition (default
     * 3) is passed only on the newer-SDK path.
     */
    public void printBarcode(JSONArray data) {

        try {

            int align = 1;
            int height = 100;
            int barCodeType = 73;
            int textPosition = 3;
            int concentration = 0;
            JSONObject obj = data.getJSONObject(0);
            if (obj.has("align")) {
                align = obj.getInt("align");
            }

            if (obj.has("height")) {
                height = obj.getInt("height");
            }

            if (obj.has("barCodeType")) {
                barCodeType = obj.getInt("barCodeType");
            }

            if (obj.has("textPosition")) {
                textPosition = obj.getInt("textPosition");
            }

            if ( obj.has("concentration") ) {
                concentration = obj.getInt("concentration");
            }

            // getString throws if "param" is missing, so the failure is reported through the error
            // callback instead of printing.
            String param = obj.getString("param");

            if ( m_supportPrintCode == 0 ) {

                m_printUtil.printStartNumber(m_number);

                m_printUtil.printState();

                if ( concentration > 0 ) {
                    m_printUtil.printConcentration(concentration);
                }

                if (align == 1) {

                    m_printUtil.printAlignment(ALIGN_MODE.ALIGN_LEFT);
                } else if (align == 2) {

                    m_printUtil.printAlignment(ALIGN_MODE.ALIGN_CENTER);
                } else {

                    m_printUtil.printAlignment(ALIGN_MODE.ALIGN_RIGHT);
                }

                // Codes 65, 67, 68, 69, 70 and 73 select UPC-A, EAN-13, EAN-8, CODE39, ITF and
                // CODE128; any other code, for example 66, keeps CODE128.
                BarcodeFormat mBcoreType = BarcodeFormat.CODE_128;
                BARCODE_1D_TYPE barcode1DType = BARCODE_1D_TYPE.CODE128;
                switch (barCodeType) {

                    case 65: {
                        mBcoreType = BarcodeFormat.UPC_A;
                        barcode1DType = BARCODE_1D_TYPE.UPCA;
                    }
                    break;
                    case 67: {
                        mBcoreType = BarcodeFormat.EAN_13;
                        barcode1DType = BARCODE_1D_TYPE.EAN13;
                    }
                    break;
                    case 68: {
                        mBcoreType = BarcodeFormat.EAN_8;
                        barcode1DType = BARCODE_1D_TYPE.EAN8;
                    }
                    break;
                    case 69: {
                        mBcoreType = BarcodeFormat.CODE_39;
                        barcode1DType = BARCODE_1D_TYPE.CODE39;
                    }
                    break;
                    case 70: {
                        mBcoreType = BarcodeFormat.ITF;
                        barcode1DType = BARCODE_1D_TYPE.ITF25;
                    }
                    break;
                    case 73: {
                        mBcoreType = BarcodeFormat.CODE_128;
                        barcode1DType = BARCODE_1D_TYPE.CODE128;
                    }
                    break;

                }

                // The last argument depends only on length: a 13-digit EAN-13 value gets 1, and an
                // 8-digit EAN-8 value gets 2.
                if ( param.length() > 12 ) {
                    m_printUtil.printBarcode(param,  barcode1DType, height, 1 );
                } else {
                    m_printUtil.printBarcode(param,  barcode1DType, height, 2 );
                }

                if ( m_EnableMark ) {
                    m_printUtil.printGoToNextMark();
                    m_printUtil.printEndNumber();
                } else {
                    m_printUtil.printEndNumber();
                }

            } else {

                // The newer SDK receives barCodeType as the raw number, with no mapping.
                PrintUtil.printBarcode(align, height, obj.getString("param"), barCodeType, textPosition);

                if ( m_EnableMark ) {
                    m_newPrintUtil.printGoToNextMark();
                } else {
                    PrintUtil.start();
                }
            }
        } catch(Exception e) {
            m_callbackContext.error("打印条码："+e.getMessage());
        }
    }

    public void printQR(JSONArray data) {

        try {

            int align = 1;
            // 280 is both the width and the height of the generated QR bitmap unless "height" is
            // given.
            int height = 280;
            int concentration = 0;
            JSONObject obj = data.getJSONObject(0);
            if (obj.has("align")) {
                align = obj.getInt("align");
            }

            if (obj.has("height")) {
                height = obj.getInt("height");
            }

            if ( obj.has("concentration") ) {
                concentration = obj.getInt("concentration");
            }

            String param = obj.getString("param");

            if ( m_supportPrintCode == 0 ) {

                m_printUtil.printStartNumber(m_number);

                m_printUtil.printState();

                if ( concentration > 0 ) {
                    m_printUtil.printConcentration(concentration);
                }

                if (align == 1) {

                    m_printUtil.printAlignment(ALIGN_MODE.ALIGN_LEFT);
                } else if (align == 2) {

                    m_printUtil.printAlignment(ALIGN_MODE.ALIGN_CENTER);
                } else {

                    m_printUtil.printAlignment(ALIGN_MODE.ALIGN_RIGHT);
                }

                BarcodeFormat mBcoreType = BarcodeFormat.QR_CODE;
                // Builds the text to encode from param's bytes in the platform charset, read back
                // as UTF-8.
                String strs = new String(param.getBytes(), "utf-8");
                // Produces a square bitmap height by height, which is 280 by 280 with the
                // defaults.
                Bitmap mBit = BitmapUtils.encode2dAsBitmap(strs, mBcoreType, height, height);

                // If no bitmap is produced nothing is drawn, but the job is still closed below.
                if (null != mBit) {

                    m_printUtil.printBitmap2(mBit);
                }

                if ( m_EnableMark ) {
                    m_printUtil.printGoToNextMark();
                    m_printUtil.printEndNumber();
                } else {
                    m_printUtil.printEndNumber();
                }

            } else {

                // The newer SDK builds the QR code itself from align, height and the raw text.
                PrintUtil.printQR(align, height, param);

                if ( m_EnableMark ) {
                    m_newPrintUtil.printGoToNextMark();
                } else {
                    PrintUtil.start();
                }
            }
        } catch(Exception e) {
            m_callbackContext.error("打印二维码："+e.getMessage());
        }
    }

    /**
     * Makes a grey copy using the weights 0.3, 0.59 and 0.11; pure red (255,0,0) becomes 76 (76.5
     * cut down to an integer), so every pixel gets the same value in all three channels.
     */
    private Bitmap convertToBlackWhite(Bitmap bmp) {
        int width = bmp.getWidth(); // 获取位图的宽
        int height = bmp.getHeight(); // 获取位图的高
        int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        // A fully opaque alpha is added back to each grey pixel, because the channel math below
        // drops the original alpha.
        int alpha = 0xFF << 24; // 不透明
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];
                // Shifting after the mask gives each channel as 0 to 255, and the weights sum to
                // 1.0, so grey stays within 0 to 255.
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        // RGB_565 stores no alpha and fewer bits per channel, so the grey levels are stored with
        // less precision.
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        // extractThumbnail scales and centre-crops the result to exactly 460 by 460, whatever the
        // input's aspect ratio.
        return ThumbnailUtils.extractThumbnail(newBmp, 460, 460);
    }

    /**
     * "param" must be a Base64-encoded image; it is decoded and compressed before the SDK branch,
     * so both SDKs receive the same bitmap.
     */
    public void printBitmap(JSONArray data) {

        try {

            int align = 1;
            int height = 100;
            int concentration = 0;
            JSONObject obj = data.getJSONObject(0);
            if (obj.has("align")) {
                align = obj.getInt("align");
            }

            if (obj.has("height")) {
                height = obj.getInt("height");
            }

            if ( obj.has("concentration") ) {
                concentration = obj.getInt("concentration");
            }

            String param = obj.getString("param");
            byte[] bitmapArray;
            // Base64 input that is not valid throws, and the exception ends in the error callback
            // below.
            bitmapArray = Base64.decode(param, Base64.DEFAULT);

            // decodeStream returns null when the bytes are not a supported image format.
            Bitmap mBit = BitmapFactory.decodeStream(new ByteArrayInputStream(bitmapArray));
            // Recompresses the decoded image through BitmapUtils with 380, 625 and 80 before
            // printing.
            mBit = BitmapUtils.compressPic(mBit, 380, 625, 80);

            if ( m_supportPrintCode == 0 ) {

                m_printUtil.printStartNumber(m_number);

                m_printUtil.printState();

                if ( concentration > 0 ) {
                    m_printUtil.printConcentration(concentration);
                }

                if (align == 1) {

                    m_printUtil.printAlignment(ALIGN_MODE.ALIGN_LEFT);
                } else if (align == 2) {

                    m_printUtil.printAlignment(ALIGN_MODE.ALIGN_CENTER);
                } else {

                    m_printUtil.printAlignment(ALIGN_MODE.ALIGN_RIGHT);
                }

                // When there is no bitmap the job is still numbered and closed, but nothing is
                // drawn.
                if (null != mBit) {

                    m_printUtil.printBitmap2(mBit);
                }

                if ( m_EnableMark ) {
                    m_printUtil.printGoToNextMark();
                    m_printUtil.printEndNumber();
                } else {
                    m_printUtil.printEndNumber();
                }

            } else {
                // This branch sends only the bitmap, so align and concentration affect only the
                // older SDK.
                if (null != mBit) {

                    PrintUtil.printBitmap(mBit);
                }

                if ( m_EnableMark ) {
                    m_newPrintUtil.printGoToNextMark();
                } else {
                    PrintUtil.start();
                }
            }
        } catch(Exception e) {
            m_callbackContext.error("打印二维码："+e.getMessage());
        }
    }

    /**
     * Only state 0 counts as success; each listed code maps to a localised message, and any other
     * value goes to the generic error below.
     */
    public void handPrintState(int state) {

        if ( state == 0 ) {

            // Sends an OK result to the stored callback and then calls success on it.
            PluginResult result = new PluginResult(PluginResult.Status.OK);

            m_callbackContext.sendPluginResult(result);

            m_callbackContext.success();
        } else if(3 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_no_paper));
        } else if(165 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_input_parameter_error));
        } else if(19 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_Instruction_error));
        } else if(18 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_data_is_invalid));
        } else if(7 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_abnormal_black_mark_detection));
        } else if(5 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_moving_paper));
        } else if(1 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_device_busy));
        } else if(16 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_device_is_not_turned_on));
        } else if(4 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_low_electricity));
        } else if(6 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_print_now));
        } else if(20 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_illegal_concentrationr));
        } else if(17 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_no_data));
        } else if(162 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_error_printing_barcode));
        } else if(161 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_error_printing_bitmap));
        } else if(164 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_print_bitmap_width_overflow));
        } else if(167 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_mac_check_error));
        } else if(2 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_high_temperature));
        } else if(166 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_parameter_error));
        } else if(163 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_error_printing_qrcode));
        } else if(160 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_print_text_error));
        } else if(255 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_unknown_error));
        } else if(168 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_result_already_exists));
        } else if(169 == state) {

            m_callbackContext.error(mContext.getString(R.string.toast_overtime));
        } else {

            // Codes not listed above are reported with their number, for example state 8 gives
            // "打印失败：state=8".
            m_callbackContext.error("打印失败：state=" + state);
        }
    }
}
