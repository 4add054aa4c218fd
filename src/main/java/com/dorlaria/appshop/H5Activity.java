/*
 * Hosts a Cordova web app inside an activity that wraps the web view with a toolbar, an optional
 * top or bottom tab bar and a progress bar. All of these are driven by one H5AppConfig, built in
 * order from the app's database record, an optional webParams JSON extra and then individual
 * intent extras, each step overriding the one before. Startup runs initializeOptions, may send a
 * 403 environment request whose completion event loads the page with extra headers and cookies,
 * and then runs applyConfig. Page code calls back through the H5ActionContext methods and public
 * helpers such as menus, tabs, dialogs, pickers and list-of-values widgets, and results return
 * through sendJavascript calls. NFC tag payloads, EventBus download and upload events, and
 * OPEN/LAUNCH behaviour records are handled here as well.
 */
package com.dorlaria.appshop;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcBarcode;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.H5ErrorBean;
import com.dorlaria.beans.gen.MpAppConfig;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.beans.gen.MpUserBehavior;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.DownloadEvent;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.UploadNotifyEvent;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.AppLockUtils;
import com.dorlaria.utils.DbOperationUtils;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.PadUtil;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VAppConfigManager;
import com.dorlaria.widget.AbstractLovWidget;
import com.dorlaria.widget.ActionSheet;
import com.dorlaria.widget.DownloadDialog;
import com.dorlaria.widget.LovWidgets;
import com.dorlaria.widget.MultiLovWidgets;
import com.dorlaria.widget.PublicDialog;
import com.dorlaria.widget.datetimepicker.datetimepicker.DateTimePicker;

import java.io.File;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.VPlusWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.x5engine.X5WebView;

/**
 * Implements Toolbar.OnMenuItemClickListener so that one onMenuItemClick routes both the built-in
 * items and the page-defined items, and H5ActionContext so that plugins can change the menu, tabs
 * and title of this page.
 */
public class H5Activity extends CordovaActivity implements Toolbar.OnMenuItemClickListener,H5ActionContext{

    /**tabs*/
    protected LinearLayout h5_footers;
    /**tab的位置为top*/
    protected TabLayout h5_tabs;
    /**标题*/
    protected Toolbar headerToolbar;
    /**
     * Read from the appHisId extra. A value of 0 means no app record is loaded from the database,
     * and behaviour records then use srcHisId instead.
     */
    protected long appHisId;
    /**源应用发布ID*/
    protected long srcHisId;
    /**当前应用*/
    protected MpAppHisV app;
    /**
     * The single source of UI and web settings. The bind and apply methods read it, and the menu
     * and tab helpers change its menus and tabs lists in place, so the toolbar model and the
     * rendered menu stay tied to this object.
     */
    protected H5AppConfig cfg;

    /**
     * Shown only while page load progress is strictly between 0 and 100; see onMessage.
     */
    protected ProgressBar progressBar;

    /**
     * One reusable loading dialog. showMask creates it on first use and later calls only change
     * its texts.
     */
    protected Dialog dlgLoadingMask;

    /**
     * Center title view. It is null until createCenterTitle inflates it, so callers check it
     * before setting text or colour.
     */
    protected TextView headerToolbarTitle;
    /**
     * Page to load. It comes from the config, the url extra or the local index fallback in
     * onCreate, and loadUrl replaces it with the debug URL in debug mode.
     */
    protected String url;
    /**
     * Content view of dlgLoadingMask, kept so that showMask can update its title and message
     * views.
     */
    protected View maskView;
    /**
     * Cache of list-of-values widgets keyed by lovId, so a second request with the same id shows
     * the existing widget again instead of building a new one.
     */
    protected List<H5LovCfg> lovs = new ArrayList<H5LovCfg>();
    /**
     * File ids whose DownloadEvent progress is forwarded to the page. It is created in onCreate
     * and cleared and nulled in onDestroy.
     */
    private List<Long> downloadTask;
    /**
     * Name of a page function that receives download progress. There is one name for all tasks,
     * and each addDownloadTask call replaces it.
     */
    private String downloadProgressCallback;
    /**
     * Set once syncCookie has pushed cookies into the cookie manager; destroyCookie returns early
     * while it is false.
     */
    private boolean hasCookies;
    private MpUserBehavior userBehavior;
    /**
     * Gate for loadUrl. While it is false and webEvnCfg is set, loading waits for the 403
     * environment response handled in onEventMainThread.
     */
    private boolean webEvnInited;
    private PublicDialog dlg;
    private PublicDialog inputDlg;
    /**
     * The dialog that the shared left and right button listeners dismiss and read input text from;
     * whichever show method ran last sets it.
     */
    private PublicDialog currentDlg;
    /**
     * Callback shared by the tip and input dialogs. It is cleared after one button press, so each
     * dialog answers its callback at most once.
     */
    private DialogCallback dlgCallback;
    private DialogCallback inputDlgCallback;
    /**
     * Last URL actually passed to super.loadUrl. Null means nothing has loaded yet, and onCreate
     * uses that to stop before applying config.
     */
    private String currentUrl;
    /**
     * LAUNCH record created in saveOpenBehavior and given its end date and saved in
     * saveCloseBehavior.
     */
    private MpUserBehavior launcherBehavior;
    /**
     * Cached value of the saveOpenBehavior activity meta-data, read once by needSaveOpenBehavior.
     */
    private String saveOpenBehavior;
    private String saveCloseBehavior;
    private CallbackContext callbackContext;
    private DownloadDialog downloadDlg;

    /**
     * Script run by the snackbar action. It is null after one click, and onSnakClick then falls
     * back to onSnakbarClick().
     */
    private String currentSnakbarCallback;

    /**
     * Makes cfg.injectScript run only after the first onPageFinished, not after later navigations.
     */
    private boolean isFirstLoadPage = true;


    /**
     * Sets which NDEF record (first) and how many leading payload bytes to skip (second) when
     * onNewIntent extracts tag text.
     */
    public void ResetNFCParams(int first,int second)
    {
        // An index past the end of the records array is not rejected here; onNewIntent falls back
        // to record 0 in that case.
        mNfcRecordIndex = first;
        mNfcDataIndex = second;
    }

    /**
     * Null when the device has no NFC or it is switched off; the lifecycle methods then skip
     * foreground dispatch.
     */
    NfcAdapter mNfcAdapter;
    int mNfcRecordIndex = 0;
    /**
     * Payload bytes before this offset are dropped only when the payload is longer than it. With
     * the value 3, a 10-byte payload yields bytes 3 to 9.
     */
    int mNfcDataIndex = 3;
    /**
     * Empty when NFC is usable. Otherwise it holds a readable reason set by initNfc, either no NFC
     * hardware or NFC switched off.
     */
    public String NFC_ERROR_Message = "";
    /**
     * Created only when the adapter exists and is enabled, and onResume needs it to register
     * foreground dispatch.
     */
    PendingIntent pIntent ;

    /**
     * Prepares foreground dispatch. The adapter check comes before the enabled check, so a device
     * without NFC never calls isEnabled on null.
     */
    private void initNfc()
    {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null){
            NFC_ERROR_Message = "设备无NFC功能";
            return;
        }
        if (!mNfcAdapter.isEnabled()){
            NFC_ERROR_Message = "设备未开启NFC功能";
            return;
        }
        NFC_ERROR_Message = "";

        // Relaunches this activity with SINGLE_TOP, so tag intents arrive in onNewIntent instead
        // of creating a new instance. FLAG_MUTABLE is used from API 31 because the system has to
        // add the tag extras to this intent.
        pIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
    }

    /**
     * Receives NFC tags through foreground dispatch. It reads the cached NDEF message, picks one
     * record, decodes part of its payload as UTF-8 and calls window.onNfcPluginReceivedData on the
     * page. Any exception, such as an intent without a tag, is only printed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try
        {
            // Replaces the stored intent so that the getIntent call below reads the tag of this
            // delivery and not the original launch intent.
            setIntent(intent);

            Log.i("FlashTestNFC","onNewIntent");
            Tag tagFromIntent = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);


            byte[] myNFCID = tagFromIntent.getId();
            String[] techList = tagFromIntent.getTechList();

            // Tags without NDEF support make Ndef.get return null and are ignored.
            Ndef ndef = Ndef.get(tagFromIntent);
            if (ndef == null){
                return;
            } else if (ndef != null){

                NdefMessage ndefMsgCached = ndef.getCachedNdefMessage();
                if (ndefMsgCached == null){
                    return ;
                }

                NdefRecord[] records = ndefMsgCached.getRecords();
                if (records.length <= 0)
                    return;

                // Falls back to the first record when mNfcRecordIndex is out of range. For
                // example, with 2 records and index 5, record 0 is used.
                int nIndex = records.length > mNfcRecordIndex?mNfcRecordIndex:0;
                NdefRecord record = records[nIndex];
                byte [] recordBytes = record.getPayload();
                String DataResult = "";
                // Short payloads that are no longer than the offset are decoded whole instead of
                // becoming empty.
                if (recordBytes.length > mNfcDataIndex) {
                    byte[] byteOk = Arrays.copyOfRange(recordBytes, mNfcDataIndex, recordBytes.length);
                    DataResult = new String(byteOk, StandardCharsets.UTF_8);
                }
                else
                    DataResult = new String(recordBytes, StandardCharsets.UTF_8);
                // tag data is quoted as a JS string literal so it cannot break out of the call
                DataResult = "window.onNfcPluginReceivedData(" + JSONObject.quote(DataResult) + ");";
                appView.loadUrl("javascript:"+DataResult.toString());

            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


    }

    /**
     * Registers foreground dispatch for NDEF, tech and generic tag intents every time the activity
     * comes to the front. onPause undoes this, so it has to be registered again on each resume.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i("FlashTestNFC","onResume");
        try
        {
            if (mNfcAdapter != null && pIntent != null)
            {
                IntentFilter[] filters = new IntentFilter[]{
                        new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
                        new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
                        new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
                };// 过滤器

                String[][] techList = new String[][]{
                        new String[]{
                                Ndef.class.getName(),
                                NfcA.class.getName(),
                                NfcB.class.getName(),
                                NfcF.class.getName(),
                                NfcV.class.getName(),
                                NdefFormatable.class.getName(),
                                MifareClassic.class.getName(),
                                MifareUltralight.class.getName(),
                                NfcBarcode.class.getName()
                        }
                };// 允许扫描的标签类型


                mNfcAdapter.enableForegroundDispatch(this, pIntent, filters, techList);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Foreground dispatch must be disabled before the activity leaves the foreground, which is why
     * this sits in onPause and pairs with the enable in onResume.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i("FlashTestNFC","onPause");
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
    }


    /**
     * Gives plugins the live config object, so changes they make through it are seen by later bind
     * and apply calls.
     */
    public H5AppConfig getCfg() {
        return cfg;
    }

    public void setCfg(H5AppConfig cfg) {
        this.cfg = cfg;
    }

    /**
     * Builds cfg and url from the launch intent. With a non-zero appHisId it loads the app record
     * and its stored config first; initFromIntent then lays extras on top.
     */
    protected void initializeOptions(){
        Intent intent = this.getIntent();
        appHisId = intent.getLongExtra("appHisId",0);

        if (intent.hasExtra("srcHisId"))
        {
            // srcHisId defaults to appHisId when the extra is missing, so behaviour records always
            // have a release id when either is set.
            srcHisId = intent.getLongExtra("srcHisId", appHisId);
        }
        else
        {
            srcHisId = appHisId;
        }

        if(appHisId!=0){//H5类型相关
            // The app record may be missing. initParamByAppHis is then skipped, but initConfigUrl
            // still runs and returns early when cfg is null.
            app = (MpAppHisV)DAOUtils.getEntity(MpAppHisV.class, appHisId);
            if (app != null)
                initParamByAppHis();
            initConfigUrl();
        }

        // Ensures cfg is non-null before initFromIntent writes single fields into it.
        if(cfg==null)
            cfg = new H5AppConfig();

        initFromIntent();
    }

    /**
     * Loads the first MpAppConfig row whose APP_ID matches the app and parses its JSON into cfg.
     * If no row exists or the JSON does not parse, cfg stays as it was.
     */
    private void initParamByAppHis(){

        MpAppConfig appConfig = (MpAppConfig) DAOUtils.queryDataSimple4First(MpAppConfig.class, "APP_ID", app.appId);
        if (appConfig != null) {
            String appConfigContext = appConfig.appConfig;

            Gson gson = new GsonBuilder().create();
            try {
                this.cfg = gson.fromJson(appConfigContext, H5AppConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

        }
    }

    protected void initConfigUrl(){
        if(this.cfg==null || this.cfg.indexPage == null)
            return ;

        url = this.cfg.indexPage;

        if("HYBRID".equalsIgnoreCase(this.app.appType))
            url = "file://" + FilePathConstants.HYBRIDROOTPATH + appHisId + File.separator +url;

    }

    /**
     * Turns a config colour string into an int by stripping "0x"/"#" and adding an opaque alpha to
     * 6-digit values. For example, "0x336699" becomes "#FF336699", while "#80FFFFFF" keeps its
     * alpha. A null or malformed value throws, from toUpperCase or Color.parseColor.
     */
    private int getColorValue(String color){

        color = color.toUpperCase();
        color = color.replace("0X", "");
        color = color.replace("#", "");
        if(color.length()==6){
            color = "FF" + color;//添加alpha
        }
        color = "#" + color;
        return Color.parseColor(color);

    }

    /**
     * Reads url from the JSON when present, then parses the whole JSON object into a new
     * H5AppConfig that replaces cfg, including any config loaded from the database.
     */
    private void initFromJSON(JSONObject obj) throws JSONException {

        if(obj.has("url")){
            url = obj.getString("url");
        }

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        cfg = gson.fromJson(obj.toString(), H5AppConfig.class);
    }

    /**
     * Applies launch extras in a fixed order. webParams first replaces cfg as a whole, then each
     * individual extra overrides one field. Blank colour strings are ignored, so an empty extra
     * keeps the configured colour.
     */
    protected void initFromIntent(){
        Intent intent = this.getIntent();
        if(intent.hasExtra("webParams")){
            String webParams = intent.getStringExtra("webParams");
            try {
                JSONObject json = new JSONObject(webParams);
                initFromJSON(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // A url extra overrides the config URL, but an indexPage extra processed later re-derives
        // url through initConfigUrl and takes precedence.
        if(intent.hasExtra("url")){
            url = intent.getStringExtra("url");
        }
        if(intent.hasExtra("theme")){
            cfg.theme = intent.getIntExtra("theme",0);
        }
        if(intent.hasExtra("statusBarColor")){
            String statusBarColor = intent.getStringExtra("statusBarColor");
            if(statusBarColor!=null && statusBarColor.trim().length()>0)
                cfg.statusBarColor = statusBarColor.trim();
        }
        if(intent.hasExtra("injectScript")){
            String injectScript = intent.getStringExtra("injectScript");
            if(injectScript!=null && injectScript.trim().length()>0)
                cfg.injectScript = injectScript;
        }

        if(intent.hasExtra("tabBarColor")){
            String tabBarColor = intent.getStringExtra("tabBarColor");
            if(tabBarColor!=null && tabBarColor.trim().length()>0)
                cfg.tabBarColor = tabBarColor.trim();
        }
        if(intent.hasExtra("toolbarColor")){
            String toolbarColor = intent.getStringExtra("toolbarColor");
            if(toolbarColor!=null && toolbarColor.trim().length()>0)
                cfg.toolbarColor = toolbarColor.trim();
        }

        if(intent.hasExtra("menuTextColor")){
            String menuTextColor = intent.getStringExtra("menuTextColor");
            if(menuTextColor!=null && menuTextColor.trim().length()>0)
                cfg.menuTextColor = menuTextColor.trim();
        }
        if(intent.hasExtra("tabTextColor")){
            String tabTextColor = intent.getStringExtra("tabTextColor");
            if(tabTextColor!=null && tabTextColor.trim().length()>0)
                cfg.tabTextColor = tabTextColor.trim();
        }
        if(intent.hasExtra("tabSelectedColor")){
            String tabSelectedColor = intent.getStringExtra("tabSelectedColor");
            if(tabSelectedColor!=null && tabSelectedColor.trim().length()>0)
                cfg.tabSelectedColor = tabSelectedColor.trim();
        }

        // The defaults passed to the boolean getters never apply here, because each one is read
        // only when hasExtra is true.
        if(intent.hasExtra("showToolbar")){
            boolean showToolbar = intent.getBooleanExtra("showToolbar",true);
            cfg.showToolbar = showToolbar;
        }
        if(intent.hasExtra("centerTitle")){
            boolean centerTitle = intent.getBooleanExtra("centerTitle",true);
            cfg.centerTitle =centerTitle;
        }
        if(intent.hasExtra("showMenu")){
            boolean showMenu = intent.getBooleanExtra("showMenu",true);
            cfg.showMenu = showMenu;
        }

        if(intent.hasExtra("progressBarColor")){
            String progressBarColor = intent.getStringExtra("progressBarColor");
            if(progressBarColor!=null && progressBarColor.trim().length()>0)
                cfg.progressBarColor = progressBarColor.trim();
        }

        if(intent.hasExtra("titleColor")){
            String titleColor = intent.getStringExtra("titleColor");
            if(titleColor!=null && titleColor.trim().length()>0)
                cfg.titleColor = titleColor.trim();
        }

        if(intent.hasExtra("menuTextSize")){
            int menuTextSize = intent.getIntExtra("menuTextSize",0);
            cfg.menuTextSize = menuTextSize;
        }

        if(intent.hasExtra("menuTextFont")){
            String menuTextFont = intent.getStringExtra("menuTextFont");
            cfg.menuTextFont = menuTextFont;
        }

        if(intent.hasExtra("showRefreshMenu")){
            boolean showRefreshMenu = intent.getBooleanExtra("showRefreshMenu",true);
            cfg.showRefreshMenu = showRefreshMenu;
        }
        if(intent.hasExtra("showShareMenu")){
            boolean showShareMenu = intent.getBooleanExtra("showShareMenu",true);
            cfg.showShareMenu = showShareMenu;
        }
        if(intent.hasExtra("showCopyLink")){
            boolean showCopyLink = intent.getBooleanExtra("showCopyLink",true);
            cfg.showCopyLink = showCopyLink;
        }
        if(intent.hasExtra("showOpenWith")){
            boolean showOpenWith = intent.getBooleanExtra("showOpenWith",true);
            cfg.showOpenWith = showOpenWith;
        }


        if(intent.hasExtra("animationCloseEnter")){
            String animationCloseEnter = intent.getStringExtra("animationCloseEnter");
            cfg.animationCloseEnter = animationCloseEnter;
        }

        if(intent.hasExtra("animationCloseExit")){
            String animationCloseExit = intent.getStringExtra("animationCloseExit");
            cfg.animationCloseExit = animationCloseExit;
        }


        if(intent.hasExtra("title")){
            cfg.title = intent.getStringExtra("title");
        }

        if(intent.hasExtra("indexPage")){
            cfg.indexPage = intent.getStringExtra("indexPage");
            // Only a non-empty indexPage recomputes url, so an empty one leaves the earlier url in
            // place.
            if(!StringUtils.isNullOrEmpty(cfg.indexPage))
                initConfigUrl();
        }
        if(intent.hasExtra("onClosePage")){
            cfg.onClosePage = intent.getStringExtra("onClosePage");
        }
        if(intent.hasExtra("webEvnCfg")){
            cfg.webEvnCfg = intent.getStringExtra("webEvnCfg");
        }
        if(intent.hasExtra("webViewSupportZoom")){
            boolean webViewSupportZoom = intent.getBooleanExtra("webViewSupportZoom",true);
            cfg.webViewSupportZoom = webViewSupportZoom;
        }

        // Turns the appParams map into key/value H5AppParameter entries appended to cfg.params,
        // which getWebParams exposes. Existing entries are kept and duplicate keys are not merged.
        if(intent.hasExtra("appParams")){
            HashMap<String,String> paramsMap = (HashMap<String,String>)intent.getSerializableExtra("appParams");
            if(paramsMap!=null && !paramsMap.isEmpty()){

                List<H5AppParameter> appParams = new ArrayList<H5AppParameter>();
                Set<Map.Entry<String, String>> es = paramsMap.entrySet();
                for(Map.Entry<String, String> ne:es){
                    H5AppParameter para = new H5AppParameter();
                    para.key = ne.getKey();
                    para.value = ne.getValue();
                    appParams.add(para);
                }

                if(cfg.params==null){
                    cfg.params = new ArrayList<H5AppParameter>();
                }
                cfg.params.addAll(appParams);
            }
        }
    }

    /**
     * Wraps the Cordova web view in activity_h5_layout, inserting it at child index 0 of the
     * webLayout frame so that the layout's other children are drawn above it, and captures the top
     * tab layout.
     */
    protected View createWebLayout(View webLayout){

        View layoutHead = View.inflate(this, R.layout.activity_h5_layout, null);
        FrameLayout frWebLayout = (FrameLayout) layoutHead.findViewById(R.id.webLayout);

        // Looked up on the activity, not on the inflated layout, so it only finds a view that is
        // already part of the current content.
        ImageView mSetting = findViewById(R.id.setting_img);
        if (mSetting != null )
            mSetting.setVisibility(View.VISIBLE);


        frWebLayout.addView(webLayout,0);
        h5_tabs = (TabLayout) layoutHead.findViewById(R.id.h5_tabs);
        return layoutHead;
    }



    /**
     * Captures the toolbar, footer tab bar and progress bar from the wrapped layout. The toolbar
     * title is set to a space before initToolbar configures it.
     */
    protected void initExtraLayout(View layout){

        if(layout.findViewById(R.id.toolbar_actionbar)!=null) {
            headerToolbar = (Toolbar) layout.findViewById(R.id.toolbar_actionbar);
            headerToolbar.setTitle(" ");

            initToolbar();
        }
        h5_footers = (LinearLayout) layout.findViewById(R.id.h5_footers);

        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

    }

    /**
     * Cordova calls this with its bare web view. The override swaps in the wrapped layout and then
     * binds the extra views, so every other view field is valid only after this has run.
     */
    @Override
    public void setContentView(View webLayout) {


        View headLayout = createWebLayout(webLayout);
        super.setContentView(headLayout);

        initExtraLayout(headLayout);
    }

    /**
     * Startup order matters. NFC and EventBus come first so events are not lost, then options;
     * then either the environment request, whose reply later loads the page and applies config, or
     * a direct load followed by applyConfig. The LAUNCH record is created last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets orientation from the screen size before any layout work.
        PadUtil.setOrientationByScreen(this);

        initNfc();

        // The guard avoids registering twice, which EventBus would reject, if onCreate runs again
        // on the same instance.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // Must exist before any addDownloadTask or DownloadEvent uses it.
        downloadTask = new ArrayList<Long>();

        initializeOptions();

		// In debug mode the local-file fallback is skipped, because loadUrl replaces the URL with
		// the DEBUG_H5_URL setting anyway.
		boolean isDebug = VPClient.getInstance().getUserSetting("IS_DEBUG_H5").equals("true");
        if(!isDebug)
		{
			// Without an explicit URL, a local file under HYBRIDROOTPATH/appHisId is used: the
			// configured indexPage if there is one, otherwise index.html. A missing file shows a
			// toast and finishes the activity.
			if(url==null)
			{
				if(appHisId!=0  && cfg!=null && cfg.indexPage!=null){
					String localUrl = FilePathConstants.HYBRIDROOTPATH + appHisId + File.separator +cfg.indexPage;
					File localFile = new File(localUrl);
					if(localFile.exists()){
						url = "file://" + localUrl;
					}else{
						Toast.makeText(this, getResources().getString(R.string.h5_config_error_no_main_page), Toast.LENGTH_LONG).show();
						this.finish();
					}

				}else{

					String localUrl = FilePathConstants.HYBRIDROOTPATH + appHisId + File.separator +"index.html";
					File localFile = new File(localUrl);
					if(localFile.exists()){
						url = "file://" + localUrl;
					}else{
						Toast.makeText(this, getResources().getString(R.string.h5_config_error_no_main_page), Toast.LENGTH_LONG).show();
						this.finish();
						return ;
					}

				}
			}
		}


        // A non-blank webEvnCfg defers everything to the 403 response handler, which calls loadUrl
        // and applyConfig itself.
        if(cfg!=null && cfg.webEvnCfg!=null && cfg.webEvnCfg.trim().length()>0){
            loadWebEvn();
        }else{
            // Cookies are pushed only when an environment config is already present at this point.
            if(cfg.evn!=null && appView!=null)
                syncCookie();

            loadUrl(url);

            // loadUrl sets currentUrl only when it really loads a page, so an empty URL stops here
            // before applyConfig and the crash-reporter setup.
            if (currentUrl == null || TextUtils.isEmpty(currentUrl)){
                Toast.makeText(this, "url is null or empty", Toast.LENGTH_LONG).show();
                return;
            }

            // The crash reporter's JavaScript monitor is attached only to the system WebView, not
            // to the X5 view.
            if (!VPlusWebViewEngine.gIsNeedX5Core) {
                WebView systemWeb = (WebView) appView.getView();
                CrashReport.setJavascriptMonitor(systemWeb, false);
            }

            applyConfig();
        }

        // Creates the LAUNCH record unconditionally; it is saved later by saveCloseBehavior when
        // finish runs.
        saveOpenBehavior();
    }

    /**
     * Pushes cfg onto the window, toolbar, menu, tabs, progress bar and web settings. It runs
     * after the page load has started, either from onCreate or from the 403 response handler, so
     * the views and appView already exist.
     */
    public void applyConfig(){
        setTheme(cfg.theme);

        if(cfg.statusBarColor!=null)
            setStatusColor(getColorValue(cfg.statusBarColor));

        if(cfg.toolbarColor!=null && cfg.toolbarColor.trim().length()>0)
            setToolbarColor(getColorValue(cfg.toolbarColor));

        // The toolbar is hidden or shown here, after initToolbar has already set it up, so hiding
        // it keeps its title and menu intact.
        headerToolbar.setVisibility(cfg.showToolbar ? View.VISIBLE : View.GONE);
        if (cfg != null && cfg.title != null) {
            setToolbarTitle(cfg.title);
        }

        // With no center title view yet, createCenterTitle builds one that already uses
        // titleColor.
        if(cfg.titleColor!=null && cfg.titleColor.trim().length() > 0){
            if(headerToolbarTitle!=null)
                headerToolbarTitle.setTextColor(getColorValue(cfg.titleColor));
            else
                createCenterTitle();
        }



        bindToolbarMenu(cfg.menus);
        bindTabs(cfg.tabs);
        initProgressBar();


        // The same settings are applied through whichever engine is active: the X5 settings class
        // or the platform one. The user agent is written back unchanged, with null replaced by an
        // empty string, and mixed content uses compatibility mode.
        if (VPlusWebViewEngine.gIsNeedX5Core) {
            WebSettings webSettings = ((com.tencent.smtt.sdk.WebView) appView.getView()).getSettings();
            String ua = webSettings.getUserAgentString();
            webSettings.setUserAgentString(ua!=null? ua : "");
            webSettings.setSupportZoom(cfg.webViewSupportZoom);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } else {
            android.webkit.WebSettings webSettings = ((WebView) appView.getView()).getSettings();
            String ua = webSettings.getUserAgentString();
            webSettings.setUserAgentString(ua!=null? ua : "");
            webSettings.setSupportZoom(cfg.webViewSupportZoom);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
    /**
     * The tint API is available only from Lollipop; older versions recolour the progress drawable
     * with a SRC_IN filter instead.
     */
    protected void initProgressBar(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            progressBar.setProgressTintList(ColorStateList.valueOf(getColorValue(cfg.progressBarColor)));
        }else{

            progressBar.getProgressDrawable().setColorFilter(getColorValue(cfg.progressBarColor),  PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Does nothing when there is no center title view; a toolbar-native title is set through
     * setTitle instead.
     */
    public void setToolbarTitle(String title){
        if(headerToolbarTitle!=null){
            headerToolbarTitle.setText(title);
        }
    }

    public void setToolbarColor(int color){
        headerToolbar.setBackgroundColor(color);

    }
    public void setToolbarColorRes(int color){
        headerToolbar.setBackgroundColor(getResources().getColor(color));

    }

    /**
     * Status bar colouring needs Lollipop or later. The translucent flag is cleared and the
     * system-bar-background flag added because setStatusBarColor has no effect otherwise.
     */
    public void setStatusColor(int colorValue){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorValue);
        }
    }

    public void setStatusColorRes(int color){
        setStatusColor(getResources().getColor(color));
    }

    /**
     * Sets the back icon, whose drawable depends on the red-point app setting, routes back presses
     * to closeCurrentPage and picks between a centered custom title and the toolbar's own title.
     */
    protected void initToolbar(){
        if(headerToolbar==null)
            return ;

        if(VAppConfigManager.getInstance().isAppUserRedPoint()){
            headerToolbar.setNavigationIcon(R.drawable.ic_back_vplus);
        }else{
            headerToolbar.setNavigationIcon(R.drawable.ic_back_button);
        }

        headerToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeCurrentPage();
            }
        });

        if(cfg!=null && cfg.title !=null){
            setTitle(cfg.title);
        }


        // With centerTitle on, the toolbar's own title is blanked so the text is not shown twice.
        if(cfg.centerTitle){
            createCenterTitle();
            headerToolbar.setTitle("");
            if(headerToolbarTitle!=null)
                headerToolbarTitle.setTextColor(getColorValue(cfg.titleColor));
            else
                createCenterTitle();
        }else{

            headerToolbar.setTitle(cfg.title);
            headerToolbar.setTitleTextColor(getColorValue(cfg.titleColor));
        }

        headerToolbar.setOnMenuItemClickListener(this);
    }

    /**
     * When onClosePage is set, the back button runs that script and leaves closing to the page;
     * otherwise the activity finishes directly.
     */
    protected void closeCurrentPage(){

        if(cfg!=null && cfg.onClosePage!=null && cfg.onClosePage.trim().length()>0){
            appView.loadUrl("javascript:" + cfg.onClosePage);
        }else{
            finish();
        }
    }

    /**
     * Inflates a title TextView into the toolbar's center container with the current activity
     * title. Each call adds another view, and headerToolbarTitle then points to the newest one.
     */
    protected void createCenterTitle(){

        headerToolbarTitle =  (TextView) View.inflate(this, R.layout.activity_center_title,null);
        headerToolbarTitle.setTextColor(getColorValue(cfg.titleColor));

        LinearLayout centerContainer = (LinearLayout) findViewById(R.id.toolbae_center_container);
        LinearLayout.LayoutParams lpTitile = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerToolbarTitle.setLayoutParams(lpTitile);
        centerContainer.addView(headerToolbarTitle);
        headerToolbarTitle.setText(this.getTitle());
    }

    /**
     * Rebuilds the toolbar menu from actionList. A null or empty list leaves the menu empty,
     * built-ins included. Otherwise the enabled built-ins, ids 1000 to 1003, come first, followed
     * by page actions in list order.
     */
    public void bindToolbarMenu(List<H5Action> actionList){

        cfg.menus = actionList;
        if(actionList==null)
            return ;
        Menu menu = headerToolbar.getMenu();
        if(menu==null){
            headerToolbar.inflateMenu(R.menu.h5_menu);
            headerToolbar.setOnMenuItemClickListener(this);
            menu = headerToolbar.getMenu();

        }
        // The menu is cleared first so repeated calls replace the items instead of adding more.
        menu.clear();

        if(actionList==null || actionList.size()==0){
            return ;
        }

        // Order values start at 1 and increase for every item added. For example, with refresh and
        // copy-link enabled, the first page action gets order 3.
        int idx = 1;
        if(cfg.showRefreshMenu){
            menu.add(1,1000,idx++,getResources().getString(R.string.refresh));
        }

        if(cfg.showCopyLink){
            menu.add(1,1001,idx++,getResources().getString(R.string.copy_link));
        }

        if(cfg.showShareMenu){
            menu.add(1,1002,idx++,getResources().getString(R.string.share_via));
        }

        if(cfg.showOpenWith){
            menu.add(1,1003,idx++,getResources().getString(R.string.open_with));
        }
        int len = actionList.size();
        for(int i=0;i<len;i++){
            H5Action action = actionList.get(i);
            MenuItem item = menu.add(1,action.id,idx++,action.title);
            // Only SHOW_AS_ACTION_ALWAYS is kept as requested; every other value is rendered as
            // SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW.
            if(action.showAsAction!=MenuItem.SHOW_AS_ACTION_ALWAYS){
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            }else{
                item.setShowAsAction(action.showAsAction);
            }
            if(action.icon!=null && action.icon.indexOf("http:")<0 && action.icon.indexOf("https:")<0 && action.icon.indexOf("file://")<0){

                int imgResId = getResources().getIdentifier(action.icon, "drawable", getPackageName());

                if(imgResId!=0)
                    item.setIcon(imgResId);
            }

        }

        changeOverflowIcon();
    }

    /**
     * Copies the URL the web view currently shows, not the configured url field.
     */
    private void copyLink(){
        String copy = appView.getUrl();

        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(copy);

        Toast.makeText(this, this.getResources().getString(R.string.copy_link_ok), Toast.LENGTH_LONG).show();
    }

    public void share() {

    }

    public void refreshPage() {

    }

    /**
     * Hands the current page URL to any activity that handles ACTION_VIEW.
     */
    public void openWithBrowse(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(appView.getUrl()));
         startActivity(i);
    }

    /**
     * Ids 1000 to 1003 are reserved for the built-in items, so a page action using one of those
     * ids triggers the built-in instead. Other ids run the action's callback script, or
     * onMenuClick(id) when it has none. Returning false leaves the click unconsumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == 1000) {
            refreshPage();
        } else if (itemId == 1001) {
            copyLink();
        } else if (itemId == 1002) {
            share();
        } else if (itemId == 1003) {
            openWithBrowse();
        } else {
            if(cfg.menus!=null){
                int len = cfg.menus.size();
                for(int i=0;i<len;i++){
                    H5Action action = cfg.menus.get(i);
                    int actionId = action.id;
                    if(actionId==itemId){
                        if(action.callback!=null){

                            if(appView!=null){
                                appView.sendJavascript(action.callback);
                            }
                        }else{
                            if(appView!=null)
                                appView.sendJavascript("onMenuClick("+action.id+")");
                        }
                    }
                }

            }
        }
        return false;
    }

    /**
     * Changes only the model flag on matching actions; the rendered menu item is not touched.
     * setActionEnable updates both.
     */
    public void enableMenu(int actionId , boolean enable){

        int len = cfg.menus==null ? 0 : cfg.menus.size();
        for(int i=0;i<len;i++){
            H5Action action = cfg.menus.get(i);
            if(actionId==action.id){
                action.enabled = enable;
            }
        }

    }
    public void enableMenu(int[] actionIds , boolean enable){

        if(cfg==null || cfg.menus==null)
            return ;

        for(int j=0;j<actionIds.length;j++){

            int len = cfg.menus==null ? 0 : cfg.menus.size();
            for(int i=0;i<len;i++){
                H5Action action = cfg.menus.get(i);
                if(actionIds[j]==action.id){
                    action.enabled = enable;
                }
            }
        }

    }

    /**
     * Changes only the model flag; setActionVisible also updates the rendered menu item.
     */
    public void setMenuVisible(int actionId , boolean visible){

        int len = cfg.menus==null ? 0 : cfg.menus.size();
        for(int i=0;i<len;i++){
            H5Action action = cfg.menus.get(i);
            if(actionId==action.id){
                action.visible = visible;
            }
        }

    }
    public void setMenuVisible(int[] actionIds , boolean visible){

        if(cfg==null || cfg.menus==null)
            return ;

        for(int j=0;j<actionIds.length;j++){

            int len = cfg.menus==null ? 0 : cfg.menus.size();
            for(int i=0;i<len;i++){
                H5Action action = cfg.menus.get(i);
                if(actionIds[j]==action.id){
                    action.visible = visible;
                }
            }
        }

    }

    /**
     * For callers off the UI thread: the list is stored right away and the views are built on the
     * UI thread.
     */
    public void bindTabs4Thread(final List<H5AppTabConfig> tabsList){
        cfg.tabs = tabsList;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindTabs(cfg.tabs);
            }
        });
    }

    /**
     * Renders tabs at the bottom in h5_footers when tabPosition is 0, otherwise as a top
     * TabLayout. A null list hides the footer. If no tab is marked selected, the first one is
     * selected, so exactly one tab starts highlighted in the common case.
     */
    public void bindTabs(List<H5AppTabConfig> tabsList){
        cfg.tabs = tabsList;

        if(tabsList==null){
            if(h5_footers!=null){
                h5_footers.setVisibility(View.GONE);
            }
            return ;
        }

        int len = tabsList==null?0:cfg.tabs.size();
        boolean hasSeleted = false;
        for(int i=0;i<len;i++){
            if(tabsList.get(i).selected){
                hasSeleted = true;
                break;
            }
        }
        if(!hasSeleted && len>0){
            tabsList.get(0).selected = true;
        }

        if(cfg.tabPosition == 0){

            h5_tabs.setVisibility(View.GONE);
            
            if(h5_footers!=null) h5_footers.removeAllViews();

            if(cfg.tabs==null || cfg.tabs.size()==0){
                if(h5_footers!=null) h5_footers.setVisibility(View.GONE);
                return ;
            }

            if(cfg.tabBarColor!=null && cfg.tabBarColor.trim().length()>0){
                if(h5_footers!=null) h5_footers.setBackgroundColor(getColorValue(cfg.tabBarColor));
            }

            if(h5_footers!=null){
	            // Each tab view gets weight 1 out of a total of len, so 4 tabs take a quarter of
	            // the width each.
	            h5_footers.setWeightSum(len);
	
	            for(int i=0;i<len;i++){
	                H5AppTabConfig tab = cfg.tabs.get(i);
	
	                View v = View.inflate(this, R.layout.item_h5_tabs, null);
	                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1);
	                v.setLayoutParams(lp);
	
	                h5_footers.addView(v);
	
	                bindTabView(tab, v);
	                
	                // The tab id stored as the view tag is what onTabClick and findTabViewById
	                // read back.
	                v.setTag(tab.id);
	                v.setOnClickListener(onTabClick);
	            }
	            h5_footers.setVisibility(View.VISIBLE);
            }
        }else{
            // Top mode hides the footer and rebuilds the TabLayout from scratch.
            h5_footers.setVisibility(View.GONE);
            h5_tabs.removeAllTabs();

            if(cfg.tabs==null || cfg.tabs.size()==0){
                h5_tabs.setVisibility(View.GONE);
                return ;
            }


            for(int i=0;i<len;i++){
                H5AppTabConfig tab = cfg.tabs.get(i);

                TabLayout.Tab item = h5_tabs.newTab();
                item.setTag(tab.id);
                // addTab with the selected flag sets the initial selection. The listener is
                // attached inside the loop, after the first tab is added, so that first selection
                // does not call back into setCurrentTab.
                h5_tabs.addTab(item.setText(tab.title),tab.selected);

                h5_tabs.setOnTabSelectedListener(onTabSelected);
            }
            h5_tabs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bottom tab click: reads the tab id from the view tag and selects it with notification.
     */
    private  View.OnClickListener onTabClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int tabId = (Integer) v.getTag();
            setCurrentTab(tabId,true);

        }
    };

    /**
     * Top tab selection goes through the same setCurrentTab path as bottom clicks; reselecting or
     * unselecting does nothing.
     */
    private TabLayout.OnTabSelectedListener onTabSelected = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            int tabId = (Integer) tab.getTag();

            setCurrentTab(tabId,true);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Draws one bottom tab from its model: selected icon and colour when selected, and an unread
     * badge. Icons containing "http" or "file" go through the image loader, other values are
     * looked up as drawable names.
     */
    private void bindTabView(H5AppTabConfig tab,View v ){

        ImageView imgIcon = (ImageView) v.findViewById(R.id.img_tabs_icon);
        String imgKey = tab.icon;
        if(tab.selected && tab.selectIcon!=null){
            imgKey = tab.selectIcon;
        }

        if(imgKey!=null){
            if(imgKey.indexOf("http")>=0||imgKey.indexOf("file")>=0){

                ImageLoaderUtils.loadImage(this,imgIcon,imgKey);
            }else{
                int imgResId = getResources().getIdentifier(imgKey, "drawable", getPackageName());
                if(imgResId!=0)
                    imgIcon.setImageResource(imgResId);
            }
        }

        TextView tvTitle = (TextView) v.findViewById(R.id.txt_tabs_title);
        tvTitle.setText(tab.title);

        if(tab.selected){
            tvTitle.setTextColor(getColorValue(cfg.tabSelectedColor));
        }else{
            tvTitle.setTextColor(getColorValue(cfg.tabTextColor));
        }

        TextView tvUnread = (TextView) v.findViewById(R.id.tv_tab_bottom_unread);
        // A badge is shown for any non-zero count. Positive counts above 99 show "99+" (150 shows
        // "99+", 7 shows "7"), and negative counts show a blank badge as a plain marker.
        if(tab.remindCount!=0){
            tvUnread.setVisibility(View.VISIBLE);
            if(tab.remindCount > 0){
                String num = tab.remindCount > 99?"99+":""+tab.remindCount;
                tvUnread.setText(num);
            }else{
                tvUnread.setText(" ");
            }
        }else{
            tvUnread.setVisibility(View.GONE);
        }




    }

    @Override
    protected CordovaWebView makeWebView() {
        return super.makeWebView();
    }

    /**
     * Matches bottom tab views by the Integer id tag set in bindTabs; it returns null when no view
     * has that id.
     */
    private View findTabViewById(int tabId){
        int len = h5_footers.getChildCount();

        for(int i=0;i<len;i++){
            View v = h5_footers.getChildAt(i);
            int curTabId = (Integer) v.getTag();
            if(curTabId==tabId)
                return v;
        }
        return null;
    }

    /**
     * Linear search of cfg.tabs by id; it returns null for an unknown id or an empty list.
     */
    private H5AppTabConfig getTabById(int tabId){

        if(cfg.tabs!=null && cfg.tabs.size()>0){
            int len = cfg.tabs.size();
            for(int i=0;i<len;i++){
                H5AppTabConfig tab = cfg.tabs.get(i);
                if(tab.id==tabId)
                    return tab;
            }
        }
        return null;
    }

    @Override
    public Object onMessage(String id, Object data) {

        if("onPageFinished".equalsIgnoreCase(id)){
            if(cfg.title==null || cfg.title.trim().length()==0){

                if (VPlusWebViewEngine.gIsNeedX5Core) {
                    X5WebView webv = (X5WebView) appView.getView();

                    // A page title that is itself a URL is replaced by the default title string,
                    // so the toolbar does not show a bare address.
                    if(isHttpUrl(webv.getTitle())){
                        cfg.title = getString(R.string.hyber_default_title);
                    }else{
                        cfg.title = webv.getTitle();
                    }
                } else {
                    WebView webv = (WebView) appView.getView();

                    if(isHttpUrl(webv.getTitle())){
                        cfg.title = getString(R.string.hyber_default_title);
                    }else{
                        cfg.title = webv.getTitle();
                    }
                }

                if(cfg.title!=null && cfg.title.trim().length()>0){

                    // In center-title mode the toolbar's own title is set to a space so that only
                    // the center view shows text.
                    if(cfg.centerTitle){
                        headerToolbarTitle.setText(cfg.title);
                        setTitle(" ");
                    }else{
                        setTitle(cfg.title);
                    }

                }
            }//设置H5默认标题

            // The script is posted to the UI thread, and the flag is cleared right away, so later
            // page loads never run it again.
            if(isFirstLoadPage && cfg.injectScript!=null){
                runOnUiThread(new Runnable() {
                    public void run() {
                        appView.loadUrl("javascript:" + cfg.injectScript);
                    }
                });

                isFirstLoadPage = false;
            }

        }else if("onProgressChanged".equalsIgnoreCase(id)){
            if(progressBar!=null){

                int progressValue =(Integer)data;

                // Both 0 and 100 hide the bar, so it is visible only while a load is in progress.
                if(progressValue>0 && progressValue<100){
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progressValue);
                }else{
                    progressBar.setVisibility(View.GONE);
                }
            }

        }else if("onPageStarted".equalsIgnoreCase(id)){
            String url = (String)data;
            if(url!=null){
                // Returning true here skips super.onMessage and the behaviour record for these pay
                // links.
                if(url.startsWith("weixin://wap/pay?")){
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                }
                // Each page start closes the previous OPEN record and starts a new one.
                addUrlChangeUrl(url);
            }
        }

        return super.onMessage(id, data);
    }

    @Override
    public List<H5Action> getActions() {
        return cfg==null?null:cfg.menus;
    }

    /**
     * Linear search by id; it returns null when cfg or its menus are null or no action has that
     * id.
     */
    @Override
    public H5Action getActionById(int id) {

        int len = cfg==null || cfg.menus==null?0:cfg.menus.size();
        for(int i=0;i<len;i++){
            H5Action action = cfg.menus.get(i);
            if(action.id == id)
                return action;
        }
        return null;
    }

    @Override
    public void resetActions(List<H5Action> actions) {
        cfg.menus = actions;
        bindToolbarMenu(actions);
    }

    @Override
    public void setActionVisible(List<H5Action> actions) {
        if(actions==null)
            return ;

        int len = actions.size();
        for(int i=0;i<len;i++){
            H5Action action = actions.get(i);
            setActionVisible(action.id, action.visible);
        }

    }

    /**
     * Updates the model first and then the rendered item. An empty menu means it has not been
     * built, so only the model changes.
     */
    @Override
    public void setActionVisible(int id, boolean visible) {
        H5Action action = getActionById(id);
        if(action==null)
            return ;

        action.visible = visible;

        Menu menu = headerToolbar.getMenu();
        if (menu == null || menu.size() == 0)
            return;
        MenuItem item = menu.findItem(id);
        if(item!=null){
            item.setVisible(visible);
        }

    }

    @Override
    public void removeActions(List<H5Action> actions) {
        if(actions==null)
            return ;

        int len = actions.size();
        for(int i=0;i<len;i++){
            H5Action action = actions.get(i);
            removeActions(action.id);

        }

    }

    /**
     * Removes the action from cfg.menus, then the rendered item if the menu has any; unknown ids
     * are ignored.
     */
    @Override
    public void removeActions(int id) {
        H5Action action = getActionById(id);
        if(action==null)
            return ;

        cfg.menus.remove(action);

        Menu menu = headerToolbar.getMenu();
        if (menu == null || menu.size() == 0)
            return;
        menu.removeItem(id);

    }

    @Override
    public void appendAction(List<H5Action> actions) {
        if(actions==null)
            return ;

        int len = actions.size();
        for(int i=0;i<len;i++){
            H5Action action = actions.get(i);
            appendAction(action);
        }
    }

    /**
     * An action whose id already exists is ignored, so appending cannot create two items with the
     * same id.
     */
    @Override
    public void appendAction(H5Action action) {
        H5Action oldAction = getActionById(action.id);
        if (oldAction != null)
            return;

        if (cfg.menus == null)
            cfg.menus = new ArrayList<H5Action>();

        cfg.menus.add(action);

        Menu menu = headerToolbar.getMenu();

        if (menu == null) {
            headerToolbar.inflateMenu(R.menu.h5_menu);
            headerToolbar.setOnMenuItemClickListener(this);
            menu.clear();
        }

        if (menu == null)
            return;

        // The new item's order is the current menu size, which places it after every existing
        // item.
        menu.add(1, action.id, menu.size(), action.title);

    }

    @Override
    public void setActionEnable(List<H5Action> actionList) {
        if(actionList==null)
            return ;

        int len = actionList.size();
        for(int i=0;i<len;i++){
            H5Action action = actionList.get(i);
            setActionEnable(action.id, action.enabled);
        }
    }

    /**
     * Unlike enableMenu, this also enables or disables the rendered menu item.
     */
    @Override
    public void setActionEnable(int actionId, boolean enable) {

        H5Action action = getActionById(actionId);
        if(action==null)
            return ;

        action.enabled = enable;

        Menu menu = headerToolbar.getMenu();
        if (menu == null || menu.size() == 0)
            return;
        MenuItem item = menu.findItem(actionId);
        if(item!=null){
            item.setEnabled(enable);
        }
    }

    @Override
    public void updateAction(List<H5Action> actions) {

    }

    @Override
    public void anchorActions(List<H5Action> actionList) {
        if(actionList==null)
            return ;

        int len = actionList.size();
        for(int i=0;i<len;i++){
            H5Action action = actionList.get(i);
            anchorActions(action.id, action.showAsAction == MenuItem.SHOW_AS_ACTION_ALWAYS?true:false);
        }

    }

    @Override
    public void anchorActions(int actionId, boolean anchors) {
        H5Action action = getActionById(actionId);
        if(action==null)
            return ;

        // true pins the item with SHOW_AS_ACTION_ALWAYS; false uses SHOW_AS_ACTION_IF_ROOM.
        action.showAsAction = anchors?MenuItem.SHOW_AS_ACTION_ALWAYS:MenuItem.SHOW_AS_ACTION_IF_ROOM;

        Menu menu = headerToolbar.getMenu();
        if (menu == null || menu.size() == 0)
            return;
        MenuItem item = menu.findItem(actionId);

        if(item!=null){
            item.setShowAsAction(action.showAsAction);
        }
    }

    @Override
    public void updateTitle(List<H5Action> actions) {
        if(actions==null)
            return ;

        int len = actions.size();
        for(int i=0;i<len;i++){
            H5Action action = actions.get(i);
            updateTitle(action.id,action.title);
        }

    }

    @Override
    public void updateTitle(int id, String title) {

        H5Action action = getActionById(id);
        if(action==null)
            return ;

        action.title = title;

        Menu menu = headerToolbar.getMenu();
        if (menu == null || menu.size() == 0)
            return;
        MenuItem item = menu.findItem(id);

        if(item!=null){
            item.setTitle(title);
        }

    }

    @Override
    public void updateCallback(List<H5Action> actions) {

        if(actions==null)
            return ;

        int len = actions.size();
        for(int i=0;i<len;i++){
            H5Action action = actions.get(i);
            updateCallback(action.id, action.callback);
        }

    }

    @Override
    public void updateCallback(int actionId, String callback) {
        H5Action action = getActionById(actionId);
        if(action==null)
            return ;

        action.callback = callback;
    }

    /**
     * Copies every field of the given action onto the stored one with the same id. The rendered
     * menu item is not refreshed; bindToolbarMenu or the per-field setters do that.
     */
    @Override
    public void updateAction(H5Action action) {

        H5Action oldAction = getActionById(action.id);
        if(oldAction==null)
            return ;

        oldAction.callback = action.callback;
        oldAction.icon = action.icon;
        oldAction.checkable = action.checkable;
        oldAction.checked = action.checked;
        oldAction.title = action.title;
        oldAction.disableIcon = action.disableIcon;
        oldAction.enabled = action.enabled;
        oldAction.showAsAction = action.showAsAction;

    }

    /**
     * Creates the center title view on first use so that the text always has somewhere to show.
     */
    @Override
    public void setActionBarTitle(String title) {
        if(headerToolbarTitle==null)
            createCenterTitle();
        headerToolbarTitle.setText(title);
    }

    @Override
    public void setActionBarVisible(boolean visible) {
        headerToolbar.setVisibility(visible? View.VISIBLE:View.GONE);
    }

    /**
     * Makes the rendered item checkable when needed before checking it, so the state can be set on
     * items that were not created as checkable.
     */
    @Override
    public void setActionChecked(int id, boolean checked) {

        H5Action action = getActionById(id);
        if(action==null)
            return ;

        action.checked = checked;

        Menu menu = headerToolbar.getMenu();
        if (menu == null || menu.size() == 0)
            return;
        MenuItem item = menu.findItem(id);
        if(item!=null){

            if(!item.isCheckable())
                item.setCheckable(true);

            item.setChecked(checked);
        }

    }

    @Override
    public void setActionChecked(List<H5Action> actions) {

        if(actions==null)
            return ;

        int len = actions.size();
        for(int i=0;i<len;i++){
            H5Action action = actions.get(i);
            setActionChecked(action.id, action.checked);
        }
    }

    /**
     * A null icon clears the rendered icon. Remote or file URLs are skipped, and only drawable
     * resource names are applied.
     */
    @Override
    public void setActionIcon(int id, String icon) {
        H5Action action = getActionById(id);
        if(action==null)
            return ;

        action.icon = icon;

        Menu menu = headerToolbar.getMenu();
        if (menu == null || menu.size() == 0)
            return;
        MenuItem item = menu.findItem(id);
        if(item!=null){
            if(icon==null)
                item.setIcon(null);
            else if(icon!=null  && icon.indexOf("http:")<0 && icon.indexOf("https:")<0 && icon.indexOf("file://")<0){

                int imgResId = getResources().getIdentifier(icon, "drawable", getPackageName());
                if(imgResId!=0)
                    item.setIcon(imgResId);
            }
        }

    }

    @Override
    public void setActionIcon(List<H5Action> actions) {
        if(actions==null)
            return ;

        int len = actions.size();
        for(int i=0;i<len;i++){
            H5Action action = actions.get(i);
            setActionIcon(action.id, action.icon);
        }
    }

    /**
     * Receives which button was pressed, 0 for left and 1 for right, and the dialog's input text.
     */
    public interface DialogCallback{
        void onDialogButtonClick(int which,String result);
    }

    /**
     * Same as the tip dialog, but it enables the content field for text input, reads as the second
     * argument to the callback. The title argument is not used; the app name is always shown.
     */
    public void showInputDialog(String title,String msg,String leftButton,String rightButton , DialogCallback callback){
        this.dlgCallback = callback;

        if(inputDlg==null){
            inputDlg = new PublicDialog(this);
        }

        inputDlg.setTitle(R.string.app_name);
        inputDlg.setContent(msg);


        inputDlg.setLeftButton(leftButton);
        inputDlg.setLeftButtonClick(onLeftButtonClick);

        if (rightButton != null) {

            inputDlg.setRightButton(rightButton);
            inputDlg.setRightButtonClick(onRightButtClick);
        } else {
            inputDlg.setRightButtonVisible(false);
        }


        inputDlg.showDialog();
        currentDlg = inputDlg;
        currentDlg.setContentEnabled(true);
    }


    /**普通对话框*/
    public void showTipDialog(String title,String msg,String leftButton,String rightButton , DialogCallback callback){
        // Plugins call this from Cordova's JavaBridge thread: the dialog is built on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Posts the whole call, with the same arguments, to the UI thread and returns, so the
            // rest of the method only runs on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTipDialog(title, msg, leftButton, rightButton, callback);
                }
            });
            return;
        }
        // Replaces any pending callback: with two dialogs open, only the latest callback is
        // answered.
        this.dlgCallback = callback;

        if(dlg==null){
            dlg = new PublicDialog(this);
        }

        // The title argument is not used; the dialog always shows the app name.
        dlg.setTitle(R.string.app_name);
        dlg.setContent(msg);


        dlg.setLeftButton(leftButton);
        dlg.setLeftButtonClick(onLeftButtonClick);

        if (rightButton != null) {

            dlg.setRightButton(rightButton);
            dlg.setRightButtonClick(onRightButtClick);
        } else {
            dlg.setRightButtonVisible(false);
        }


        dlg.showDialog();
        currentDlg = dlg;
    }

    /**
     * Left button: dismisses the current dialog, reports 0 with its input text, and clears the
     * callback so it fires only once.
     */
    private  PublicDialog.OnClickListener onLeftButtonClick = new PublicDialog.OnClickListener() {

        @Override
        public void onClick(View view) {
            currentDlg.dismissDialog();

            if(dlgCallback!=null){
                dlgCallback.onDialogButtonClick(0,currentDlg.getInputText());
                dlgCallback = null;
            }
        }
    };


    /**
     * Right button: reports 1 with the input text and clears the callback.
     */
    private PublicDialog.OnClickListener onRightButtClick = new PublicDialog.OnClickListener() {

        @Override
        public void onClick(View view) {
            currentDlg.dismissDialog();

            dlgCallback.onDialogButtonClick(1,currentDlg.getInputText());
            dlgCallback = null;
        }
    };

    /**
     * Format that pickupDateTime expects for its default value, for example "yyyy-MM-dd HH:mm:ss"
     * with 24-hour time.
     */
    private SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Shows a bottom action sheet with the given items; a null cancel title falls back to a fixed
     * Chinese "cancel" label.
     */
    public void showActions(String cancelTitle,String [] items , ActionSheet.ActionSheetListener actionSheetListener){
        ActionSheet.createBuilder(this, this.getSupportFragmentManager())
                .setCancelButtonTitle(cancelTitle==null?"取消":cancelTitle)
                .setOtherButtonTitles(items)
                .setCancelableOnTouchOutside(true)
                .setListener(actionSheetListener).show();

    }

    /**
     * Opens a date picker preset to defValue, or to today when it is null. Passing 0 for either
     * year bound uses a fixed default bound.
     */
    public void pickupDate(Date defValue ,int minYear,int maxYear , DatePickerDialog.OnDateSetListener dateListener){
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog;
        if(defValue==null)
        {
            datePickerDialog = DatePickerDialog.newInstance(dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),true);
        }
        else
        {
            calendar.setTime(defValue);
            datePickerDialog = DatePickerDialog.newInstance(dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),true);
        }

        if(minYear == 0){
            minYear = 1910;
        }

        if(maxYear == 0){
            maxYear = 2028;
        }

        datePickerDialog.setYearRange(minYear, maxYear);
        datePickerDialog.setOnDateSetListener(dateListener);
        datePickerDialog.show(getSupportFragmentManager(), "H5ActivityDatePicker");
    }

    /**
     * An initHour of 0 counts as unset, so the picker opens at the current hour and minute even
     * when initMinute is non-zero.
     */
    public void pickupTime(int initHour,int initMinute, TimePickerDialog.OnTimeSetListener timeListener){
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog timePickerDialog;

        if(initHour==0){
            timePickerDialog = TimePickerDialog.newInstance(timeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),true,true);
        }else{
            timePickerDialog = TimePickerDialog.newInstance(timeListener,initHour,initMinute,true,true);
        }

        timePickerDialog.show(this.getSupportFragmentManager(), "H5ActivityTimePicker");
    }

    /**
     * Shows the single loading dialog unless it is already visible. The cancelable flag is applied
     * only when the dialog is first created, so later calls cannot change it. A null title hides
     * the title line.
     */
    public void showMask(String title,String msg,boolean cancable){
        if(dlgLoadingMask!=null && dlgLoadingMask.isShowing()){
            return ;
        }

        if(dlgLoadingMask==null){
            dlgLoadingMask = new Dialog(this);
            dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);
            maskView = View.inflate(this, R.layout.dialog_progress_wheel, null);
            dlgLoadingMask.setContentView(maskView);
            dlgLoadingMask.setCancelable(cancable);
        }

        TextView mTxtTitle = (TextView) maskView.findViewById(R.id.txt_title);
        mTxtTitle.setText(title);

        mTxtTitle.setVisibility(title==null?View.GONE:View.VISIBLE);

        TextView mTxtMsg = (TextView) maskView.findViewById(R.id.txt_content);
        mTxtMsg.setText(msg);

        dlgLoadingMask.show();

        // Called after show() so the dialog's parent views exist; clearing their backgrounds
        // leaves only the custom progress layout visible.
        clearParentsBackgrounds(maskView);
    }

    public void hideMask(){
        if(dlgLoadingMask!=null)
            dlgLoadingMask.dismiss();
    }
    public void showMask(boolean cancable){
        showMask(getString(R.string.app_name),getString(R.string.loading), cancable);
    }


    /**
     * Finds the overflow button, an ImageView inside the toolbar's LinearLayoutCompat children,
     * and sets it to the ic_menu_overflow drawable.
     */
    protected void changeOverflowIcon(){

        int len = headerToolbar.getChildCount();
        for(int i=0;i<len;i++){
            View v = headerToolbar.getChildAt(i);
            if(v instanceof LinearLayoutCompat){
                LinearLayoutCompat layoutCompat = (LinearLayoutCompat) v;
                int len2 = layoutCompat.getChildCount();
                for(int j=0;j<len2;j++){
                    View v2 = layoutCompat.getChildAt(j);

                    if(v2 instanceof ImageView){
                        ((ImageView) v2).setImageDrawable(null);
                        if(cfg.overflowIcon!=null){
                            int imgResId = getResources().getIdentifier(cfg.overflowIcon, "drawable", getPackageName());
                            if(imgResId==0){
                                imgResId = R.drawable.ic_menu_overflow;
                            }
                            ((ImageView) v2).setImageResource(R.drawable.ic_menu_overflow);
                        }else{
                            ((ImageView) v2).setImageResource(R.drawable.ic_menu_overflow);
                        }
                    }
                }
            }
        }

    }
    /**
     * Walks up from root and makes every ancestor View transparent, stopping at the first parent
     * that is not a View.
     */
    public static void clearParentsBackgrounds(View root){
        View parent = root;
        while (parent != null) {
            ViewParent _parent = parent.getParent();
            if (_parent instanceof View) {
                parent = (View) _parent;
                parent.setBackgroundResource(android.R.color.transparent);
            } else {
                break;
            }
        }
    }

    /**
     * Sets a bottom tab's badge count and redraws only that tab. It has no effect in top-tab mode
     * or for unknown ids.
     */
    public void updateTabBudget(int tabId,int budget){
        if(cfg.tabPosition != 0)
            return ;

        H5AppTabConfig tab = getTabById(tabId);
        if(tab==null)
            return ;

        tab.remindCount = budget;

        View v = findTabViewById(tabId);

        if(v==null)
            return ;
        bindTabView(tab, v);
    }

    /**
     * Anchors the snackbar to the footer view. The callback script replaces any earlier one and
     * runs only on action click.
     */
    public void showSnakbar(String msg,String label,int duration,String callback){
        currentSnakbarCallback = callback;
        Snackbar snackbar = Snackbar.make(h5_footers, msg, duration).setAction(label,onSnakClick);
        snackbar.show();


    }

    /**
     * Runs the stored callback, or onSnakbarClick() when none is set, then clears it so a stale
     * script never runs for a later snackbar.
     */
    private View.OnClickListener onSnakClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(appView!=null){
                if(currentSnakbarCallback!=null)
                    appView.sendJavascript(currentSnakbarCallback);
                else
                    appView.sendJavascript("onSnakbarClick()");
            }
            currentSnakbarCallback = null;
        }
    };

    /**
     * Both lookups are linear over lovs and return null when nothing matches; the widget lookup
     * compares by reference.
     */
    protected H5LovCfg getLovById(int lovId){
        int len = lovs==null?0:lovs.size();
        for(int i=0;i<len;i++){
            if(lovs.get(i).lovId==lovId)
                return lovs.get(i);
        }
        return null;
    }

    protected H5LovCfg getLovByWidget(AbstractLovWidget widget){
        int len = lovs==null?0:lovs.size();
        for(int i=0;i<len;i++){
            if(lovs.get(i).widget==widget)
                return lovs.get(i);
        }
        return null;
    }

    /**
     * Relays widget choices to the page by lovId. A single pick calls onLovItemSelected(id,index).
     * A multi pick builds a JS array, so lovId 5 with indexes 0 and 2 calls
     * onMultiLovItemSelected(5,[0,2]).
     */
    private AbstractLovWidget.OnLovSelected onLovSelected = new AbstractLovWidget.OnLovSelected() {
        @Override
        public void onItemSelected(AbstractLovWidget widget, int index) {
            H5LovCfg lov = getLovByWidget(widget);
            if(lov!=null){
                appView.sendJavascript("onLovItemSelected("+lov.lovId+","+index+")");
            }
        }

        @Override
        public void onMultiItemSelected(AbstractLovWidget widget, String values, Integer[] selectedIndexs) {
            H5LovCfg lov = getLovByWidget(widget);
            if(lov!=null){
                StringBuffer buff = new StringBuffer();
                buff.append("onMultiLovItemSelected(");
                buff.append(lov.lovId);
                buff.append(",[");
                for(int i=0;i<selectedIndexs.length;i++){
                    buff.append(i > 0 ? "," : "").append(selectedIndexs[i]);
                }
                buff.append("])");
                appView.sendJavascript(buff.toString());
            }
        }
    };

    /**
     * Reshows a cached widget for a known lovId and ignores the new titles. Otherwise it needs
     * non-empty titles, caches a new multi-select widget and shows it. It returns false only when
     * a new widget cannot be built.
     */
    public boolean showMultiLov(int lovId,String[] titles){
        H5LovCfg lov = getLovById(lovId);
        if(lov!=null){
            lov.widget.show();
        }else{

            if(titles==null || titles.length==0)
                return false;

            lov = new H5LovCfg();
            lov.lovId = lovId;
            lov.texts = titles;

            MultiLovWidgets lovWidgets = new MultiLovWidgets();

            lov.widget = lovWidgets;
            lovs.add(lov);
            lovWidgets.setActivity(this);
            lovWidgets.setTexts(titles);
            lovWidgets.setOnLovSelectedListener(onLovSelected);
            lovWidgets.show();
        }
        return true;
    }

    /**
     * Single-select twin of showMultiLov with the same caching rules; one lovId keeps whichever
     * widget type was created first.
     */
    public boolean showSingleLov(int lovId,String[] titles){
        H5LovCfg lov = getLovById(lovId);
        if(lov!=null){
            lov.widget.show();
        }else{

            if(titles==null || titles.length==0)
                return false;

            lov = new H5LovCfg();
            lov.lovId = lovId;
            lov.texts = titles;

            LovWidgets lovWidgets = new LovWidgets();

            lov.widget = lovWidgets;
            lovs.add(lov);
            lovWidgets.setActivity(this);
            lovWidgets.setTexts(titles);
            lovWidgets.setOnLovSelectedListener(onLovSelected);
            lovWidgets.show();
        }
        return true;
    }

    /**
     * Unregisters from EventBus, drops the cached widgets and download state, then hides the web
     * view and destroys it on a timer thread after the zoom-controls timeout plus one second.
     * Exceptions from that delayed teardown are ignored.
     */
    @Override
    public void onDestroy() {


        super.onDestroy();

        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

        destroyCookie();
        if(lovs!=null){
            int len = lovs.size();
            for(int i=0;i<len;i++){
                lovs.get(i).widget = null;
            }
            lovs.clear();
        }

        downloadProgressCallback=null;
        if (downloadTask!=null)
            downloadTask.clear();
        downloadTask=null;

        if(appView!=null && appView.getView()!=null){
            View vv=appView.getView();
            vv.setVisibility(View.GONE);
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try{
                        appView.handleDestroy();
                        if (VPlusWebViewEngine.gIsNeedX5Core)
                        {
                            ((com.tencent.smtt.sdk.WebView)appView.getView()).destroy();
                        }
                        else
                        {
                            ((WebView)appView.getView()).destroy();
                        }
                    }catch (Exception e2){
                    }
                }
            }, timeout+1000);
        }
    }

    private DateTimePicker mDateTimePicker;
    /**
     * Creates the date-time picker once and reuses it, replacing only its listener. defValue is
     * parsed with timeFmt, and a parse failure or null uses the current time.
     */
    public void pickupDateTime(String defValue,DateTimePicker.OnDateTimeSetListener dateTimeListener){

        if(mDateTimePicker==null){

            mDateTimePicker = DateTimePicker.newInstance(this,dateTimeListener,h5_footers);
        }

        mDateTimePicker.setOnDateTiemSetListener(dateTimeListener);

        Date defDate = null;
        if(defValue!=null){
            try {
                defDate = timeFmt.parse(defValue);
            } catch (ParseException e) {
                e.printStackTrace();
                defDate = new Date();
            }
        }else{
            defDate = new Date();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(defDate);

        // Calendar.MONTH is zero-based, so 1 is added: March (2) is passed as 3.
        mDateTimePicker.setDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
        mDateTimePicker.setTime(defDate.getHours(),defDate.getMinutes());
        mDateTimePicker.show();
    }

    /**
     * Sends request 403 with the app id (0 without an app), the user id and the webEvnCfg target.
     * The reply arrives as a RequestCompleteEvent or RequestErrorEvent in onEventMainThread.
     */
    private void loadWebEvn(){

        VPClient.sendRequest(403,"appId",app!=null?app.appId : 0L, "userId",VPClient.getUserId(), "targetUrl", cfg.webEvnCfg);
    }

    /**
     * Every page load passes through here. While the environment is not ready and webEvnCfg is
     * set, it only sends the request and returns. Once ready it checks the URL, applies the debug
     * override, loads the page and records currentUrl.
     */
    @Override
    public void loadUrl(String url2) {

        // With no webEvnCfg the gate opens on the first call, so later calls load directly.
        if(!webEvnInited)
        {
            if(cfg!=null && cfg.webEvnCfg!=null && cfg.webEvnCfg.trim().length()>0)
            {
                loadWebEvn();
                return;
            }
            else
            {
                webEvnInited = true;
            }
        }

        if(webEvnInited)
        {

            boolean isDebug = VPClient.getInstance().getUserSetting("IS_DEBUG_H5").equals("true");
            if(!isDebug)
            {
                // Outside debug mode, a null or empty URL only shows a toast and loads nothing,
                // leaving currentUrl unchanged.
                if(url2==null || url2.length()==0)
                {
                    Toast.makeText(H5Activity.this, getString(R.string.H5_url_error_null), Toast.LENGTH_SHORT).show();
                    return ;
                }
            }

            // Debug mode enables remote web debugging, clears web storage and loads the
            // DEBUG_H5_URL user setting instead of url2.
            if(isDebug)
            {
                if(VPlusWebViewEngine.gIsNeedX5Core)
                {
                    com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(true); // 启用调试
                    WebStorage.getInstance().deleteAllData();
                }
                else
                {
                    WebView.setWebContentsDebuggingEnabled(true); // 启用调试
                    android.webkit.WebStorage.getInstance().deleteAllData();
                }
                url2 = VPClient.getInstance().getUserSetting("DEBUG_H5_URL");
                if (TextUtils.isEmpty(url2)){
                    Toast.makeText(H5Activity.this, "在H5调试模式下没有设置要调试的url", Toast.LENGTH_SHORT).show();
                }
                if (!url2.startsWith("http://") && !url2.startsWith("https://") && !url2.startsWith("www."))
                {
                    url2 = "http://" + url2;
                }
                this.url = url2;
            }

            super.loadUrl(url2);

            currentUrl = url2;
        }
    }

    /**
     * Closes the current OPEN record by setting its end date and saving it, then starts a new OPEN
     * record for url with the current network type. The new record is saved by the next URL change
     * or by saveCloseBehavior.
     */
    public void addUrlChangeUrl(String url){
        if(userBehavior!=null){

            userBehavior.endDate = new Date();
            VPClient.getInstance().getBehaviorMgr().saveUserBehavior(userBehavior);
        }
        userBehavior = new MpUserBehavior();
        userBehavior.clientId = ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());
        // The release id falls back to srcHisId when appHisId is 0.
        userBehavior.appHisId = appHisId==0L ? srcHisId: appHisId;
        userBehavior.userId = VPClient.getUserId();
        userBehavior.behaviorType = "OPEN";
        userBehavior.behaviorUrl = url;
        userBehavior.networkMode = NetworkUtils.getNetTypeName(this);
        userBehavior.recordDate = new Date();
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    @Override
    public void setTabVisible(boolean visible) {
        if(h5_footers!=null)
            h5_footers.setVisibility(visible?View.VISIBLE:View.GONE);
        if(h5_tabs!=null)
            h5_tabs.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * Marks one tab selected and all others unselected. In bottom mode it redraws only the tabs
     * whose state changed. Unknown or already-selected tabs return early, so the page is never
     * notified twice for the same tab.
     */
    public void setCurrentTab(int tabId, boolean notify) {

        H5AppTabConfig curTab = getTabById(tabId);
        if(curTab==null)
            return ;

        if(curTab.selected){
            return ;
        }

        int len = cfg.tabs.size();
        for(int i=0;i<len;i++){
            H5AppTabConfig tab = cfg.tabs.get(i);
            if(tab.id==tabId){
                if(tab.selected){
                    return ;
                }
                tab.selected = true;
                if(cfg.tabPosition==0){
                    View v = findTabViewById(tab.id);
                    bindTabView(tab, v);
                }

            }else{

                boolean oldValue = tab.selected;
                tab.selected = false;

                if(oldValue && cfg.tabPosition==0){
                    View v = findTabViewById(tab.id);
                    bindTabView(tab, v);
                }
            }
        }

        // With notify on, the tab's callback script runs; with no callback, onTabSelected(id) is
        // called instead.
        if(notify){
            if(!StringUtils.isNullOrEmpty(curTab.callback)){
                if(appView!=null){
                    appView.sendJavascript(curTab.callback);
                }
            }else{
                if(appView!=null)
                    appView.sendJavascript("onTabSelected("+curTab.id+")");
            }
        }

    }

    /**
     * Adds a file id to the watched list and makes callback the single progress receiver for all
     * watched tasks.
     */
    public void addDownloadTask(long fileId,String callback){

        downloadTask.add(fileId);
        this.downloadProgressCallback = callback;
    }

    /**
     * Main-thread EventBus handler. It forwards H5APP download progress, completes the deferred
     * page load on the 403 reply, and reports upload results to the stored Cordova callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object obj){

        if(obj instanceof DownloadEvent){
            if(downloadProgressCallback != null){
                DownloadEvent event = (DownloadEvent)obj;
                // Only tasks whose sourceCode is H5APP and whose sourceId was registered through
                // addDownloadTask reach the page.
                if(!"H5APP".equalsIgnoreCase(event.task.sourceCode))
                    return ;

                long taskSourceId = event.task.sourceId;

                int len = downloadTask.size();

                for(int i=0;i<len;i++){
                    if(taskSourceId==downloadTask.get(i)){

                        // Values below 100 are taken as fractions and scaled: 0.42 becomes 42,
                        // while 100 stays 100.
                        int progress =(int)(event.progress < 100 ? event.progress * 100 : event.progress);
                        appView.sendJavascript(downloadProgressCallback+"("+progress+ ")");
                    }
                }
            }
        }else if(obj instanceof RequestCompleteEvent){
            RequestCompleteEvent event = (RequestCompleteEvent)obj;

            // Handled only while the gate is closed, so a repeated 403 reply does not load the
            // page twice. The "cfg" entry of the response map becomes cfg.evn before the load.
            if(event.what==403 && !webEvnInited)
            {
                webEvnInited = true;
                if(event.response!=null)
                {
                    HashMap<String, Object> params = (HashMap<String, Object>)event.response;
                    if (cfg != null)
                        cfg.evn = (AppWebEnvCfg)params.get("cfg");
                }

                loadUrl(url);

                applyConfig();
            }
        }else if(obj instanceof RequestErrorEvent){
            RequestErrorEvent event = (RequestErrorEvent)obj;

            // On failure the gate still opens and the page loads without environment settings.
            if(event.what==403 && !webEvnInited){
                webEvnInited = true;

                cfg.evn = null;

                loadUrl(url);
            }
        }
        else if (obj instanceof UploadNotifyEvent)
        {
            UploadNotifyEvent event = (UploadNotifyEvent) obj;
            String topic = event.eventType;

            if ("com.lanrilor.mp.file.upload.complete".equalsIgnoreCase(topic) && obj != null)
            {
                if (event != null
                        && !TextUtils.isEmpty(event.sourceCode)
                        && "com.lanrilor.mp.file.upload.complete".equalsIgnoreCase(event.eventType))
                {
                    MpPhysicalFiles file = DbOperationUtils.getMpPhysicalFilesByClientId(event.clientId);
                    if (file != null)
                    {
                        // The list is cleared before each result, so the callback always receives
                        // a one-element JSON array.
                        uploaded.clear();

                        UploadResult result = new UploadResult();
                        result.fileId = "" + file.fileId;
                        result.fileName = file.fileName;
                        result.filePath = file.filePath;
                        result.serverPath = file.webPath;
                        uploaded.add(result);

                        if (callbackContext != null)
                        {
                            try {
                                Gson gson = new Gson();
                                String jsonString = gson.toJson(uploaded);
                                JSONArray jsonO = new JSONArray(jsonString);
                                final PluginResult result2 = new PluginResult(PluginResult.Status.OK, jsonO);
                                callbackContext.sendPluginResult(result2);
                                callbackContext.success(jsonO);
                                // The context is dropped after the first result, so later
                                // completions only show the toast if a new context is set through
                                // setCallbackContext.
                                callbackContext = null;
                            } catch (Exception e) {

                            }
                            Toast.makeText(this, this.getString(R.string.jssd_k_file_upload_str), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            } else if ("com.lanrilor.mp.file.upload.exception".equalsIgnoreCase(topic) || "ERROR".equalsIgnoreCase(topic))
            {
                // Upload failures report an error result once and drop the context.
                if (callbackContext != null)
                {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"upload error"));
                    callbackContext = null;
                }
            }

        }
    }

    /**
     * Gson serialises these fields by name, giving objects like
     * {"fileName":…,"fileId":…,"filePath":…,"serverPath":…} with the id as a string.
     */
    private class UploadResult
    {
        String fileName;
        String fileId;
        String filePath;
        String serverPath;
    }

    private ArrayList<UploadResult> uploaded = new ArrayList<>();


    /**
     * Returns the live params list, including entries added from the appParams extra, or null when
     * there are none.
     */
    public List<H5AppParameter> getWebParams(){
        if(cfg!=null && cfg.params!=null){
            return cfg.params;
        }
        return null;
    }

    /**
     * Hiding clears the rendered menu but keeps cfg.menus, so showing it again rebuilds the same
     * items through bindToolbarMenu.
     */
    @Override
    public void setMenuVisible(boolean visible) {

        if(headerToolbar!=null){
            Menu menu = headerToolbar.getMenu();
            if (!visible) {
               menu.clear();
            } else {
                bindToolbarMenu(cfg.menus);
            }
        }
    }

    /**
     * Lets Cordova build its engine and, for the VPlus engine, passes the non-blank header
     * key/value pairs from cfg.evn as extra request headers. Any exception, for example cfg being
     * null at this point, makes it return null.
     */
    @Override
    protected CordovaWebViewEngine makeWebViewEngine() {

        try{
            CordovaWebViewEngine engine = super.makeWebViewEngine();

            if(engine instanceof VPlusWebViewEngine){
                VPlusWebViewEngine vpEngine = (VPlusWebViewEngine) engine;

                AppWebEnvCfg envCfg = cfg.evn;
                if(envCfg!=null && envCfg.headers!=null && envCfg.headers.size()>0){

                    HashMap<String, String> extraHeaders = new HashMap<String, String>();

                    List<AppWebEvnItem> headers = envCfg.headers;

                    int len = headers.size();
                    for(int i=0;i<len;i++){

                        AppWebEvnItem item = headers.get(i);
                        String key = item.key;
                        String value = item.value;

                        if(key!=null && key.trim().length()>0 && value!=null && value.trim().length()>0){
                            extraHeaders.put(key, value);
                        }
                    }

                    vpEngine.setExtraHeaders(extraHeaders);
                }
            }

            return engine;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pushes each non-blank cookie from cfg.evn to the protocol and host of url, in the X5 or
     * system cookie manager, after removing session cookies. An unparsable url finishes the
     * activity.
     */
    private void syncCookie(){
        if(cfg.evn==null || cfg.evn.cookies==null || cfg.evn.cookies.size()<=0)
            return ;

        StringBuffer buff = new StringBuffer();
        for(AppWebEvnItem item :cfg.evn.cookies){
            if(item.key!=null && item.key.trim().length()>0 && item.value!=null && item.value.trim().length()>0){

                buff.append(item.key);
                buff.append("=");
                buff.append(item.value);
                buff.append(";");
            }
        }


        if(VPlusWebViewEngine.gIsNeedX5Core){
            com.tencent.smtt.sdk.CookieManager cookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
            cookieManager.removeSessionCookie();

            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.setAcceptThirdPartyCookies((com.tencent.smtt.sdk.WebView)appView.getView(), true);
            } else {
                cookieManager.setAcceptCookie(true);
            }
            String protocol="http";
            try {
                final URL url = new URL(this.url);
                protocol=url.getProtocol();
                final String host = url.getHost();

                for(AppWebEvnItem item :cfg.evn.cookies){

                    if(item.key!=null && item.key.trim().length()>0 && item.value!=null && item.value.trim().length()>0){
                        try {
                            HttpCookie currentCookie=new HttpCookie(item.key, item.value);
                            // 86400 × 1825 = 157,680,000 seconds, a lifetime of 1825 days.
                            currentCookie.setMaxAge(86400 * 1825);
                            // Quotes that HttpCookie adds to its string form are removed before
                            // the string is passed to the cookie manager.
                            String cookieString = currentCookie.toString().replace("\"", "");
                            cookieManager.setCookie(protocol + "://" + host, cookieString);
                        }  catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                //手动提交Cookie
                if (Build.VERSION.SDK_INT >= 21)
                    cookieManager.flush();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                finish();
            }
        }else{

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();

            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.setAcceptThirdPartyCookies((WebView)appView.getView(), true);
            } else {
                cookieManager.setAcceptCookie(true);
            }
            String protocol="http";
            try {
                final URL url = new URL(this.url);
                protocol=url.getProtocol();
                final String host = url.getHost();

                for(AppWebEvnItem item :cfg.evn.cookies){

                    if(item.key!=null && item.key.trim().length()>0 && item.value!=null && item.value.trim().length()>0){
                        try {
                            HttpCookie currentCookie=new HttpCookie(item.key, item.value);
                            currentCookie.setMaxAge(86400 * 1825);
                            String cookieString = currentCookie.toString().replace("\"", "");
                            cookieManager.setCookie(protocol + "://" + host, cookieString);
                        }  catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                //手动提交Cookie
                if (Build.VERSION.SDK_INT >= 21)
                    cookieManager.flush();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                finish();
            }
        }
        hasCookies  =true;
    }

    private void  destroyCookie(){
        if(!hasCookies)
            return ;

    }

    /**
     * Runs the base Cordova initialisation first, so the web view exists when cookies are applied
     * to it.
     */
    protected void init() {

        super.init();
        syncCookie();
    }

    /**
     * A RuntimeException whose message is the Crosswalk not-ready text is swallowed after a 100 ms
     * pause and the event is reported as unhandled; every other RuntimeException is rethrown.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (RuntimeException e) {
            if (e.getMessage().compareTo("Crosswalk's APIs are not ready yet") == 0) {
                //XWalkView exception - does nothing
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            } else  throw e;
        }

        return false;
    }



    /**
     * Decides whether a string looks like a web address, with or without http(s):// or www,
     * ignoring surrounding spaces. Empty or null input returns false. onMessage uses it to spot
     * page titles that are just URLs.
     */
    public static boolean isHttpUrl(String urls)
    {// 设置正则表达式
        String regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";//设置正则表达式

        Pattern pat = Pattern.compile(regex.trim());//比对
        return !TextUtils.isEmpty(urls)?pat.matcher(urls.trim()).matches():false;
    }

    /**
     * These helpers only post messages, so callers on any thread get the dialog created or closed
     * on the handler's thread.
     */
    public void showDownloadDlg(){
        handler.sendEmptyMessage(MSG_UPLOAD_SHOW_DOWNLOAD_DIALOG);
    }

    public void dissmisDownloadDlg(){
        handler.sendEmptyMessage(MSG_UPLOAD_DISMISS_DOWNLOAD_DIALOG);
    }
    /**
     * Created with the default constructor, so it runs on the thread that builds the activity. It
     * shows a new download dialog, updates its progress from arg1, or completes and drops it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == MSG_UPLOAD_PROGRESS) {
                if (downloadDlg != null){
                    downloadDlg.updateProgress(msg.arg1);
                }
            }else if (msg.what == MSG_UPLOAD_SHOW_DOWNLOAD_DIALOG){
                downloadDlg = new DownloadDialog(H5Activity.this);
                downloadDlg.initView();
                downloadDlg.show();
            }
            else if (msg.what == MSG_UPLOAD_DISMISS_DOWNLOAD_DIALOG){
                if (downloadDlg != null){
                    downloadDlg.complete();
                    downloadDlg = null;
                }
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Message codes for the handler; they only have to differ from each other.
     */
    private int MSG_UPLOAD_PROGRESS = 1000;
    private int MSG_UPLOAD_SHOW_DOWNLOAD_DIALOG = 1001;
    private int MSG_UPLOAD_DISMISS_DOWNLOAD_DIALOG = 1002;
    /**
     * Sends progress only while a download dialog is showing, so updates sent before show or after
     * dismiss are dropped.
     */
    public void refreshDownloadProgress(int progress){
        if (downloadDlg != null && downloadDlg.isShowing()){
            Message msg = new Message();
            msg.what = MSG_UPLOAD_PROGRESS;
            msg.arg1 = progress;
            handler.sendMessage(msg);
        }
    }

    protected long stamp = System.currentTimeMillis();

    private Bundle getActivityMetaDataBundle(PackageManager packageManager, ComponentName componentName) {
        Bundle meta = null;
        try {
            meta = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return meta;
    }

    /**
     * Reads a string from this activity's manifest meta-data; when the bundle or key is missing it
     * returns defaultValue.
     */
    private String getMetaDataStringFromActivity(String data_name, String defaultValue) {

        Bundle meta = getActivityMetaDataBundle(getPackageManager(), getComponentName());

        return (meta != null && meta.containsKey(data_name)) ? meta.getString(data_name) : defaultValue;
    }

    /**
     * Creates the LAUNCH record only when an app release id is known; it is saved in
     * saveCloseBehavior.
     */
    protected void saveOpenBehavior(){
        if(appHisId != 0 || srcHisId != 0)
        {
            launcherBehavior = new MpUserBehavior();
            launcherBehavior.clientId = ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());
            launcherBehavior.appHisId = appHisId == 0L ? srcHisId : appHisId;
            launcherBehavior.userId = VPClient.getUserId();
            launcherBehavior.behaviorType = "LAUNCH";
            launcherBehavior.behaviorUrl = url;
            launcherBehavior.networkMode = NetworkUtils.getNetTypeName(this);
            launcherBehavior.recordDate = new Date();
        }
    }

    /**
     * Saves the open OPEN record and the LAUNCH record, each with the current time as end date.
     */
    protected void saveCloseBehavior(){

        if(userBehavior!=null){

            userBehavior.endDate = new Date();
            VPClient.getInstance().getBehaviorMgr().saveUserBehavior(userBehavior);
        }

        if(launcherBehavior!=null){
            launcherBehavior.endDate = new Date();
            VPClient.getInstance().getBehaviorMgr().saveUserBehavior(launcherBehavior);
        }
    }

    /**
     * Both flags default to "Y" and are compared without case, so only another meta-data value
     * turns recording off.
     */
    protected boolean needSaveOpenBehavior(){
        if(saveOpenBehavior==null){
            saveOpenBehavior = getMetaDataStringFromActivity("saveOpenBehavior","Y");
        }
        return "Y".equalsIgnoreCase(saveOpenBehavior);
    }

    protected boolean needSaveCloseBehavior(){

        if(saveCloseBehavior==null){
            saveCloseBehavior = getMetaDataStringFromActivity("saveCloseBehavior","Y");
        }
        return "Y".equalsIgnoreCase(saveCloseBehavior);
    }



    /**
     * Behaviour is saved before super.finish, so every finish path records it, including
     * closeCurrentPage and the error handling.
     */
    @Override
    public void finish() {

        if(needSaveCloseBehavior())
            saveCloseBehavior();
        super.finish();

    }

    public long getSrcHisId() {
        return srcHisId;
    }

    public void setSrcHisId(long srcHisId) {
        this.srcHisId = srcHisId;
    }

    public void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    /**
     * Runs the app-lock foreground check before the activity becomes visible again.
     */
    @Override
    protected void onRestart() {

        AppLockUtils.isRunningForegroun4OnRestart(this);
        super.onRestart();
    }

    /**
     * The app-lock check runs before super.onStop, and the client is told about the stop after it.
     */
    @Override
    protected void onStop() {


        AppLockUtils.isRunningForegroun4OnStop(this);

        super.onStop();

        VPClient.getInstance().onBaseActivtiyStop(this);
    }

    /**
     * Shows a configured errorUrl page when one exists and is not the failing page. Otherwise,
     * with an app loaded, most errors finish the activity and post an H5ErrorBean. A host lookup
     * error shows the connect dialog, and so does an error without an app other than
     * ERROR_CONNECT. ERROR_CONNECT without an app shows the generic dialog.
     */
    @Override
    public void onReceivedError(final int errorCode, final String description, final String failingUrl) {

        String errorUrl = this.preferences.getString("errorUrl", null);

        // Comparing with failingUrl stops a broken error page from reloading itself again and
        // again.
        if (errorUrl != null && !(failingUrl.equals(errorUrl)) && (appView != null)) {
            // Load URL on UI thread
            runOnUiThread(new Runnable() {
                public void run() {
                    appView.showWebPage(errorUrl, false, true, null);
                }
            });
        }
        // If not, then display error dialog
        else {
            // Worked cases: ERROR_HOST_LOOKUP gives exit=false and connectError=true, so the
            // connect dialog is shown. ERROR_CONNECT with appHisId 0 gives exit=true and
            // connectError=false, which reaches the "Application Error" branch.
            final boolean exit = !(errorCode == WebViewClient.ERROR_HOST_LOOKUP);

            final boolean connectError = !(errorCode == WebViewClient.ERROR_CONNECT);

            final H5Activity me = this;

            if(exit && appHisId!=0){
                H5ErrorBean bean = new H5ErrorBean();
                bean.appHisId = appHisId;
                bean.description  = description;

                finish();
                EventBus.getDefault().post(bean);
            }else if(connectError){
                // The web view is hidden before the dialog so the broken page is not visible
                // behind it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(connectError){
                            appView.getView().setVisibility(View.GONE);
                            me.displayError(me.getString(R.string.h5_connect_info), me.getString(R.string.h5_connect_error), "OK", connectError);
                        }
                    }
                });
            }
            else{
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(exit) {
                            appView.getView().setVisibility(View.GONE);
                            me.displayError("Application Error", description + " (" + failingUrl + ")", "OK", exit);
                        }
                    }
                });
            }
        }
    }

}
