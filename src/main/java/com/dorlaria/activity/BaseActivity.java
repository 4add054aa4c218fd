/*
 * Supplies the shared base for the app's screens: a toolbar with a centred title and optional
 * search box, a reusable loading dialog, a network status bar, navigation helpers that build
 * intent extras, and access to a key/value content provider. onCreate loads defaults into
 * activityAttrubites, registers with EventBus, has the subclass fill the request-handler maps, and
 * may join the push dispatcher. setContentView then styles the toolbar from those attributes.
 * Request results arrive as main-thread EventBus events and are routed by request code to subclass
 * methods found by reflection; behaviour records are gated by manifest meta-data and persisted
 * only from finish.
 */
package com.dorlaria.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.LanguageSwitchEvent;
import com.dorlaria.beans.LogoutEvent;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpUserBehavior;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.mine.GestureUnLockActivity;
import com.dorlaria.msg.IPushReceiver;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.ApkInfoUtil;
import com.dorlaria.utils.AppLockUtils;
import com.dorlaria.utils.CheckInUtil;
import com.dorlaria.utils.ClientManager;
import com.dorlaria.utils.GestureLockUtil;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.PadUtil;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.AppMsg;
import com.dorlaria.widget.SystemBarTintManager;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * <code>BaseActivity</code> Activity基类
 */
@SuppressLint("NewApi")
public abstract class BaseActivity extends AppCompatActivity implements IPushReceiver {

    public static final String basicTAG = BaseActivity.class.getSimpleName();

    /**
     * Per-screen settings read through getActivityAttribute; defaults are written by
     * obitainActivityAttributes during onCreate, and the toolbar, status bar and push registration
     * read them later, so a subclass changes them by overriding that method.
     */
    protected HashMap<String, Object> activityAttrubites = new HashMap<String, Object>();
    /**
     * Maps a request code (the event's what field) to the name of a method taking a HashMap,
     * called by reflection when a RequestCompleteEvent with that code arrives.
     */
    protected HashMap<Integer, String> requestCompleteListener = new HashMap<Integer, String>();

    /**
     * Maps a request code to the name of a method taking a RequestErrorEvent, called when a
     * RequestErrorEvent with that code arrives.
     */
    protected HashMap<Integer, String> requestErrorListener = new HashMap<Integer, String>();

    protected HashMap<String, String> uploadListener = new HashMap<String, String>();

    protected boolean showNetworkChangeBar = true;
    protected Toolbar headerToolbar;

    /**
     * False only between onResume and onPause; onDestroy also sets it back to true.
     */
    protected boolean isPaused = true;

    protected TextView txtLeft;
    protected TextView txtTitle;

    protected EditText edtToolbarSearchCond;
    protected View toolbarSearchLayout;
    protected ImageView imgToolbarClearCond;

    protected TextView txtRight;
    /**
     * Created on the first showMask call and kept for reuse, so later calls only change its texts.
     */
    protected Dialog dlgLoadingMask = null;
    protected View maskView;

    public static final int APP_MSG_CLICK_SOURCE_NO_NETWORK = 1000;

    /**
     * Built once by showAppMsg and reused; notifyNetworkChanged cancels it when the connection
     * comes back.
     */
    protected AppMsg appMsg;

    /**
     * Cached "Y"/"N" answers read from the activity's manifest meta-data, filled on first use so
     * the package manager is asked at most once per field.
     */
    private String saveOpenBehavior;
    private String saveCloseBehavior;
    public TextView cancelTv;

    public void toast(String sInfo) {
        Toast.makeText(this, sInfo, Toast.LENGTH_SHORT).show();
    }


    protected void setActvityAttribute(String sKey, Object obj) {
        this.activityAttrubites.put(sKey, obj);
    }

    /**
     * Returns the default only when the key is absent or mapped to null; a stored value of a
     * different type is returned as is and fails at the caller's cast.
     */
    protected Object getActivityAttribute(String sKey, Object objDeftValue) {
        Object obj = this.activityAttrubites.get(sKey);
        if (obj == null) {
            obj = objDeftValue;
        }
        return obj;
    }

    /**
     * Called from onCreate before registerRequestHandler and before the subclass calls
     * setContentView, so overriding it (with or without calling super) is how a screen changes
     * toolbar colours, title placement or push registration.
     */
    protected void obitainActivityAttributes() {
        activityAttrubites.put("showNetworkChangeNotify", true);
        activityAttrubites.put("networkChangeNotifyContainer", R.id.app_msg_container);

        activityAttrubites.put("activityTitleFontColor", R.color.toolbar_text_color);
        activityAttrubites.put("activityTitleFontSize", R.dimen.activity_title_font_size);

        activityAttrubites.put("activityTitleBackgroundType", "color");// 标题背景类型
        activityAttrubites.put("activityTitleBackground", R.color.title_background);
        activityAttrubites.put("statusBarColor", R.color.title_background);
        // color-颜色值，drawable-drawable按钮

        activityAttrubites.put("titleCenterInActivity", true);
        activityAttrubites.put("isPushReceiver", true);


        activityAttrubites.put("autoGetLocation", true); // 页面是否需要获取定位信息

        activityAttrubites.put("isLocNeedGPS", false); // 是否需要GPS

        activityAttrubites.put("isLocNeedAddress", false);// 是否需要当前地址

        activityAttrubites.put("toolbarTextStyle", R.style.ToolbarTextStyle);

        activityAttrubites.put("navigationIcon", R.drawable.ic_back_vplus);

    }


    /**
     * onCreate方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PadUtil.setOrientationByScreen(this);

        // Registered first so events posted while the rest of setup runs are not missed; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        obitainActivityAttributes();
        if (VPClient.getInstance() == null)
            new ClientManager().initDefaultType(this);
        // Subclasses fill requestCompleteListener and requestErrorListener here, through
        // addRequestHandler.
        registerRequestHandler();

        boolean bAutoGetLoc = (Boolean) getActivityAttribute("autoGetLocation", true);

        // The same attribute is read again in onDestroy to unregister, so it must keep its value
        // for the whole life of the activity or the two calls fall out of balance.
        if ((Boolean) getActivityAttribute("isPushReceiver", true) && VPIMClient.getInstance() != null) {
            VPIMClient.getInstance().getPushMessageDispatcher().registerPushReceiver(this);
        }

        // Only builds the open record in userBehavior; nothing is stored until finish calls
        // saveCloseBehavior.
        if (needSaveOpenBehavior()) {
            saveOpenBehavior();

        }


        if (VPClient.getInstance() != null)
            VPClient.getInstance().onBaseActivtiyCreate(this);

        setStatusBarColor();
    }

    /**
     * Applies only on Lollipop and later; earlier devices keep the default status bar colour.
     */
    protected void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.title_background));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Toolbar setup runs only when the inflated layout contains toolbar_actionbar; layouts
        // without it leave headerToolbar null and every toolbar helper returns early or skips its
        // work.
        if (this.findViewById(R.id.toolbar_actionbar) != null) {
            headerToolbar = (Toolbar) this.findViewById(R.id.toolbar_actionbar);
            initToolbar();
        }

    }

    protected void initToolbar() {

        if (headerToolbar == null) {
            return;
        }

        // Attribute values are resource ids stored as Integer, so an override must store Integer
        // or the cast throws.
        headerToolbar.setTitleTextAppearance(this, (Integer) getActivityAttribute("toolbarTextStyle", R.style.ToolbarTextStyle));

        // Any type other than "color" (case-insensitive) is treated as a drawable resource id.
        String sBackgroundType = (String) getActivityAttribute("activityTitleBackgroundType", "color");
        if ("color".equalsIgnoreCase(sBackgroundType)) {
            int backgroundId = (Integer) getActivityAttribute("activityTitleBackground", R.color.shop_tv_color);
            int nColor = this.getResources().getColor(backgroundId);
            headerToolbar.setBackgroundColor(nColor);

        } else {
            int backgroundId = (Integer) getActivityAttribute("activityTitleBackground", R.drawable.default_bg);
            headerToolbar.setBackgroundResource(backgroundId);
        }

        headerToolbar.setNavigationIcon((Integer) getActivityAttribute("navigationIcon", R.drawable.ic_back_button));

        // In centred mode the toolbar's own title is blanked so the title is not drawn twice;
        // otherwise the activity title is shown by the toolbar itself.
        boolean titleCenter = (Boolean) getActivityAttribute("titleCenterInActivity", true);
        if (titleCenter) {

            createCenterTitle();
            headerToolbar.setTitle("");

        } else {
            headerToolbar.setTitle(getTitle());
        }

        // The navigation listener is set after setSupportActionBar, so back-arrow taps go to
        // closeCurrentPage, which subclasses can override.
        setSupportActionBar(headerToolbar);

        // 修改返回事件
        headerToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeCurrentPage();

            }
        });
    }

    /**
     * 切换标题栏中搜索框与标题的显示，首次调用时创建搜索框
     */
    protected void toggleSearchContainer() {
        // On the first call the layout is built and added to the toolbar's centre container, then
        // shown; later calls flip between search box and title.
        boolean bCreated = false;
        if (toolbarSearchLayout == null) {
            bCreated = true;

            toolbarSearchLayout = View.inflate(this, R.layout.common_toolbar_search_layout, null);

            edtToolbarSearchCond = (EditText) toolbarSearchLayout.findViewById(R.id.edt_toolbar_search_cond);
            imgToolbarClearCond = (ImageView) toolbarSearchLayout.findViewById(R.id.img_toolbar_clear);

            imgToolbarClearCond.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing the field also fires afterTextChanged with an empty string; the
                    // explicit call then reports null as well.
                    edtToolbarSearchCond.setText(null);

                    onSearchTextChange(null);
                }
            });

            edtToolbarSearchCond.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit reaches onSearchTextChange with the full current text, not just
                    // the change.
                    onSearchTextChange(s == null ? null : s.toString());
                }
            });

            // The search box shares toolbae_center_container with the centred title, which is why
            // the title is hidden whenever the box is visible.
            LinearLayout centerCont = (LinearLayout) findViewById(R.id.toolbae_center_container);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            centerCont.addView(toolbarSearchLayout);
        }

        // Example: first call creates and shows the box; second call hides it and restores the
        // title; third shows it again.
        if (bCreated || toolbarSearchLayout.getVisibility() == View.GONE) {
            if (txtTitle != null)
                txtTitle.setVisibility(View.GONE);
            toolbarSearchLayout.setVisibility(View.VISIBLE);

        } else {
            toolbarSearchLayout.setVisibility(View.GONE);
            if (txtTitle != null)
                txtTitle.setVisibility(View.VISIBLE);

            // Hiding the box reports a null search so a subclass can drop any filter it applied.
            onSearchTextChange(null);
        }
    }

    @Override
    public void onBackPressed() {
        // With the search box open, Back closes the box instead of leaving the screen.
        if (toolbarSearchLayout != null && toolbarSearchLayout.getVisibility() == View.VISIBLE) {
            toggleSearchContainer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A null title falls back to the activity title; the TextView is inflated once and reused, so
     * later calls only update text and colour.
     */
    protected void createCenterTitle(CharSequence csTitle) {

        if (csTitle == null) {
            csTitle = getTitle();
        }

        if (txtTitle == null) {

            txtTitle = (TextView) View.inflate(this, R.layout.activity_center_title, null);
            LinearLayout centerCont = (LinearLayout) findViewById(R.id.toolbae_center_container);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            centerCont.addView(txtTitle);
        }

        // The colour attribute is a resource id, resolved to an actual colour on the next line.
        int titleColor = (Integer) getActivityAttribute("activityTitleFontColor", R.color.white);

        txtTitle.setTextColor(this.getResources().getColor(titleColor));

        txtTitle.setText(csTitle);

    }

    protected void createCenterTitle() {
        createCenterTitle(null);
    }

    /**
     * 非退出时的关闭行为，需要定义者重载
     */
    protected void closeCurrentPage() {
        // Default for the toolbar back arrow; a subclass overrides it to act differently from a
        // plain finish.
        finish();
    }

    // 沿类继承链查找并调用以 HashMap 为参数的回调方法
    private void executeMethod(Class cls, String sMethodName, HashMap<String, Object> params) {
        // Looks for the handler declared on cls taking a HashMap; when cls does not declare it,
        // NoSuchMethodException sends the search to the superclass. If no class up the chain
        // declares it, the recursion ends in an exception that is only printed, so a misspelled
        // handler name fails silently.
        try {

            Method method = cls.getDeclaredMethod(sMethodName, new Class[]{HashMap.class});
            if (method != null) {
                method.invoke(this, new Object[]{params});
            } else {
                executeMethod(cls.getSuperclass(), sMethodName, params);
            }
        } catch (NoSuchMethodException e) {
            try {
                executeMethod(cls.getSuperclass(), sMethodName, params);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Method onEventMainThread 处理网络请求返回的数据
     *
     * @param eventos
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object eventos) {
        // Runs on the main thread for every posted object, so handler methods may touch views
        // directly.
        if (eventos instanceof RequestCompleteEvent) {
            RequestCompleteEvent event = (RequestCompleteEvent) eventos;
            String sCallMethod = requestCompleteListener.get(event.what);
            if (sCallMethod != null) {
                // The response is cast to HashMap unchecked; a different response type fails
                // inside executeMethod, where it is printed.
                HashMap<String, Object> data = (HashMap<String, Object>) event.response;
                executeMethod(this.getClass(), sCallMethod, data);
            }
            // For request code 8 the activity finishes and restarts itself with its own intent,
            // after any registered handler has run.
            if (event.what ==8) {
                finish();
                Intent intent = getIntent();
                startActivity(intent);

            }
        } else if (eventos instanceof RequestErrorEvent) {
            RequestErrorEvent errorEvent = (RequestErrorEvent) eventos;
            String sMethod = requestErrorListener.get(errorEvent.what);
            if (sMethod != null) {
                try {
                    // Unlike complete handlers, error handlers are looked up only on the runtime
                    // class, not its superclasses, and must take exactly a RequestErrorEvent.
                    Method method = this.getClass().getDeclaredMethod(sMethod, new Class[]{RequestErrorEvent.class});
                    if (method != null) {
                        method.invoke(this, errorEvent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Every event, including the two request types above, is also passed on to CheckInUtil.
        CheckInUtil.handleCheckInMessage(eventos, this);
    }

    /**
     * Shows the warning bar only when disconnected and the showNetworkChangeNotify attribute is
     * true; on reconnect it cancels a bar that already exists.
     */
    protected void notifyNetworkChanged(boolean infoAvailable) {
        if (!infoAvailable) {
            // Read straight from the map, so the key must stay present or unboxing fails.
            Boolean isShowNetChangeNotify = (Boolean) activityAttrubites.get("showNetworkChangeNotify");
            if (isShowNetChangeNotify) {
                showAppMsg(APP_MSG_ICON_TYPE_WARING, this.getResources().getString(R.string.net_error_tip), APP_MSG_CLICK_SOURCE_NO_NETWORK);
            }

        } else if (appMsg != null) {
            appMsg.cancel();
        }
    }

    public static final int APP_MSG_ICON_TYPE_WARING = 1;
    public static final int APP_MSG_ICON_TYPE_INFO = 2;
    public static final int APP_MSG_ICON_TYPE_ERROR = 3;

    protected void showAppMsg(int iconType, String sMsg, final int nClickSource) {
        // The container is looked up only when the bar is first made; if the layout lacks it,
        // AppMsg keeps its own default parent.
        if (appMsg == null) {
            appMsg = AppMsg.makeText(this, sMsg, new AppMsg.Style(-1,
                    R.color.white), R.layout.layout_net_status_bar, 13, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        int nTagId = (Integer) v.getTag();
                        onappMsgClick(nTagId);
                    }
                }
            });

            ViewGroup viewGroup = (ViewGroup) this.findViewById((Integer) getActivityAttribute("networkChangeNotifyContainer", R.id.app_msg_container));
            if (viewGroup != null) {
                appMsg.setParent(viewGroup);
            }

        }

        // The click source travels as the view's tag, and the click listener reads it back to pass
        // to onappMsgClick.
        appMsg.getView().setTag(nClickSource);

        ImageView imgIcon = (ImageView) appMsg.getView().findViewById(R.id.msg_bar_icon);

        // An icon type other than the three constants leaves whatever icon was shown last.
        if (iconType == APP_MSG_ICON_TYPE_ERROR) {
            imgIcon.setImageResource(R.drawable.ic_error);
        } else if (iconType == APP_MSG_ICON_TYPE_WARING) {
            imgIcon.setImageResource(R.drawable.ic_warning);
        } else if (iconType == APP_MSG_ICON_TYPE_INFO) {
            imgIcon.setImageResource(R.drawable.ic_info);
        }

        appMsg.setText(sMsg);
        appMsg.show();
    }

    @Override
    protected void onResume() {

        // Set before the framework callback so code running during onResume already sees the
        // activity as active.
        isPaused = false;

        super.onResume();

        VPClient.getInstance().onBaseActivtiyResume(this);

    }

    @Override
    protected void onPause() {

        isPaused = true;
        super.onPause();
        VPClient.getInstance().onBaseActivtiyPause(this);

    }

    @Override
    protected void onDestroy() {

        // Push unregistration and the EventBus unregister come before super.onDestroy, while the
        // activity is still fully alive.
        isPaused = true;

        EventBus.getDefault().unregister(this);
        if ((Boolean) getActivityAttribute("isPushReceiver", true) && VPIMClient.getInstance() != null) {
            VPIMClient.getInstance().getPushMessageDispatcher().unregisterPushReceiver(this);
        }

        super.onDestroy();
        VPClient.getInstance().onBaseActivtiyDestory(this);

    }

    /**
     * Method onappMsgClick 提示条点击处理
     *
     * @param nClickSource void
     */
    protected void onappMsgClick(int nClickSource) {
        // For the no-network source a tap opens the system Wi-Fi settings; any source also cancels
        // the bar.
        if (nClickSource == APP_MSG_CLICK_SOURCE_NO_NETWORK) {
            // 无网络状态下的点击事件
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }

        appMsg.cancel();
    }

    /**
     * Method toActivity 跳转页面，params 按键、值交替传入
     *
     * @param cls
     * @param requstcode
     * @param params     void
     */
    public void toActivity(Class cls, int requstcode, Object... params) {
        // Opens cls; params alternate key, value. Example: (X.class, 0, "id", 5L, "tags", new
        // String[]{"a"}) puts a long "id" and a String[] "tags" and calls startActivity.
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (params != null && params.length > 0) {
            String sKey = null;
            for (int i = 0; i < params.length; i++) {
                // Keys sit at even indexes and use toString, so a null key throws; a trailing key
                // with no value is ignored.
                if (i % 2 == 0) {
                    sKey = params[i].toString();
                } else {
                    // A null value is skipped, leaving no extra for that key.
                    if (params[i] == null) {
                        continue;
                    }

                    if (params[i] instanceof String) {
                        intent.putExtra(sKey, (String) params[i]);
                    } else if (params[i] instanceof Long) {
                        intent.putExtra(sKey, (Long) params[i]);
                    } else if (params[i] instanceof Integer) {
                        intent.putExtra(sKey, (Integer) params[i]);
                    } else if (params[i] instanceof Float) {
                        intent.putExtra(sKey, (Float) params[i]);
                    } else if (params[i] instanceof Boolean) {
                        intent.putExtra(sKey, (Boolean) params[i]);
                    } else if (params[i] instanceof Double) {
                        intent.putExtra(sKey, (Double) params[i]);
                    } else if (params[i] instanceof Object[]) {
                        // The array's element type is judged from its first element, but the whole
                        // array is cast, so it must really be of that array type; empty arrays and
                        // unlisted types add no extra.
                        Object[] array = (Object[]) params[i];
                        int nLength = array.length;
                        if (nLength > 0) {
                            if (array[0] instanceof String) {
                                intent.putExtra(sKey, (String[]) params[i]);
                            } else if (array[0] instanceof Long) {
                                intent.putExtra(sKey, (Long[]) params[i]);
                            } else if (array[0] instanceof Integer) {
                                intent.putExtra(sKey, (Integer[]) params[i]);
                            } else if (array[0] instanceof Float) {
                                intent.putExtra(sKey, (Float[]) params[i]);
                            } else if (array[0] instanceof Boolean) {
                                intent.putExtra(sKey, (Boolean[]) params[i]);
                            } else if (array[0] instanceof Double) {
                                intent.putExtra(sKey, (Double[]) params[i]);
                            }
                        }

                    }

                }
            }
        }

        // A request code of 0 means no result is expected; any other value starts the activity for
        // a result delivered to onActivityResult.
        if (requstcode != 0) {
            startActivityForResult(intent, requstcode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Same as the Class overload but targets the activity by its fully qualified class name within
     * this package context.
     */
    public void toActivity(String className, int requstcode, Object... params) {
        Intent intent = new Intent();
        intent.setClassName(this, className);
        if (params != null && params.length > 0) {
            String sKey = null;
            for (int i = 0; i < params.length; i++) {
                if (i % 2 == 0) {
                    sKey = params[i].toString();
                } else {
                    if (params[i] == null) {
                        continue;
                    }

                    if (params[i] instanceof String) {
                        intent.putExtra(sKey, (String) params[i]);
                    } else if (params[i] instanceof Long) {
                        intent.putExtra(sKey, (Long) params[i]);
                    } else if (params[i] instanceof Integer) {
                        intent.putExtra(sKey, (Integer) params[i]);
                    } else if (params[i] instanceof Float) {
                        intent.putExtra(sKey, (Float) params[i]);
                    } else if (params[i] instanceof Boolean) {
                        intent.putExtra(sKey, (Boolean) params[i]);
                    } else if (params[i] instanceof Double) {
                        intent.putExtra(sKey, (Double) params[i]);
                    } else if (params[i] instanceof Object[]) {
                        Object[] array = (Object[]) params[i];
                        int nLength = array.length;
                        if (nLength > 0) {
                            if (array[0] instanceof String) {
                                intent.putExtra(sKey, (String[]) params[i]);
                            } else if (array[0] instanceof Long) {
                                intent.putExtra(sKey, (Long[]) params[i]);
                            } else if (array[0] instanceof Integer) {
                                intent.putExtra(sKey, (Integer[]) params[i]);
                            } else if (array[0] instanceof Float) {
                                intent.putExtra(sKey, (Float[]) params[i]);
                            } else if (array[0] instanceof Boolean) {
                                intent.putExtra(sKey, (Boolean[]) params[i]);
                            } else if (array[0] instanceof Double) {
                                intent.putExtra(sKey, (Double[]) params[i]);
                            }
                        }

                    }

                }
            }
        }

        if (requstcode != 0) {
            startActivityForResult(intent, requstcode);
        } else {
            startActivity(intent);
        }
    }


    public void toActivity(Class cls, int requstcode, List<MpGroupMembers> members, Object... params) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // The member list is stored under "contact" by casting to Serializable, so the list passed
        // in must be a serializable implementation.
        intent.putExtra("contact", (Serializable) members);
        if (params != null && params.length > 0) {
            String sKey = null;
            for (int i = 0; i < params.length; i++) {
                if (i % 2 == 0) {
                    sKey = params[i].toString();
                } else {
                    if (params[i] == null) {
                        continue;
                    }

                    if (params[i] instanceof String) {
                        intent.putExtra(sKey, (String) params[i]);
                    } else if (params[i] instanceof Long) {
                        intent.putExtra(sKey, (Long) params[i]);
                    } else if (params[i] instanceof Integer) {
                        intent.putExtra(sKey, (Integer) params[i]);
                    } else if (params[i] instanceof Float) {
                        intent.putExtra(sKey, (Float) params[i]);
                    } else if (params[i] instanceof Boolean) {
                        intent.putExtra(sKey, (Boolean) params[i]);
                    } else if (params[i] instanceof Double) {
                        intent.putExtra(sKey, (Double) params[i]);
                    } else if (params[i] instanceof Object[]) {
                        Object[] array = (Object[]) params[i];
                        int nLength = array.length;
                        if (nLength > 0) {
                            if (array[0] instanceof String) {
                                intent.putExtra(sKey, (String[]) params[i]);
                            } else if (array[0] instanceof Long) {
                                intent.putExtra(sKey, (Long[]) params[i]);
                            } else if (array[0] instanceof Integer) {
                                intent.putExtra(sKey, (Integer[]) params[i]);
                            } else if (array[0] instanceof Float) {
                                intent.putExtra(sKey, (Float[]) params[i]);
                            } else if (array[0] instanceof Boolean) {
                                intent.putExtra(sKey, (Boolean[]) params[i]);
                            } else if (array[0] instanceof Double) {
                                intent.putExtra(sKey, (Double[]) params[i]);
                            }
                        }

                    }

                }
            }
        }

        if (requstcode != 0) {
            startActivityForResult(intent, requstcode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * A later call with the same code and kind replaces the earlier method name.
     */
    protected void addRequestHandler(int nRequestCode, String executeMethod, boolean bError) {
        if (bError) {
            requestErrorListener.put(nRequestCode, executeMethod);
        } else {
            requestCompleteListener.put(nRequestCode, executeMethod);
        }
    }

    protected void removeRequestHandler(int nRequestCode, boolean bError) {
        if (bError) {
            requestErrorListener.remove(nRequestCode);
        } else {
            requestCompleteListener.remove(nRequestCode);
        }
    }

    /**
     * Called once from onCreate; implementations register their handlers here with
     * addRequestHandler.
     */
    protected abstract void registerRequestHandler();

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit, leaving the other window flags
        // unchanged.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    SystemBarTintManager tintManager;

    /**
     * Takes a colour resource id; the tint manager is built on first use and reused.
     */
    protected void setStatusBarColor(int nColor) {
        if (tintManager == null) {
            tintManager = new SystemBarTintManager(this);
        }
        tintManager.setStatusBarTintResource(nColor);
    }

    public void hideMask() {
        if (null != dlgLoadingMask) {
            dlgLoadingMask.dismiss();
        }
    }

    public void showMask() {
        showMask(getString(R.string.app_name), getString(R.string.loading));
    }

    /**
     * A mask already on screen is left untouched, even if new texts are given.
     */
    @SuppressLint("CutPasteId")
    public void showMask(String sTitle, String sContent) {
        if (null != dlgLoadingMask && dlgLoadingMask.isShowing()) {
            return;
        }
        // The dialog and its view are created once and cancelable by Back; later calls only
        // refresh the texts.
        if (null == dlgLoadingMask) {
            dlgLoadingMask = new Dialog(this);
            dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);

            maskView = View.inflate(this, R.layout.dialog_progress_wheel, null);
            dlgLoadingMask.setContentView(maskView);
            dlgLoadingMask.setCancelable(true);
        }

        TextView textViewTitle = (TextView) maskView.findViewById(R.id.txt_title);
        textViewTitle.setText(sTitle);

        // A null title hides the title line; the content text is always shown.
        textViewTitle.setVisibility(sTitle == null ? View.GONE : View.VISIBLE);

        TextView textViewContent = (TextView) maskView.findViewById(R.id.txt_content);
        textViewContent.setText(sContent);

        if (dlgLoadingMask.isShowing()) {
            dlgLoadingMask.cancel();
        }

        dlgLoadingMask.show();

        // Runs after show, when the content view is attached to the dialog window, so its parents
        // exist to be cleared.
        clearParentsBackgrounds(maskView);

    }

    /**
     * Walks up from the view, making each parent view's background transparent, and stops at the
     * first parent that is not a View, such as the window's root.
     */
    public static void clearParentsBackgrounds(View childView) {

        View curView = childView;
        while (curView != null) {
            ViewParent parent = curView.getParent();
            if (parent instanceof View) {
                curView = (View) parent;
                curView.setBackgroundResource(android.R.color.transparent);

            } else {
                curView = null;
            }
        }
    }

    /**
     * Push callback from the dispatcher; the base returns false and subclasses override it to
     * handle messages.
     */
    @Override
    public boolean handlePushMsg(String sType, List mpMessageList) {
        return false;
    }

    public boolean handlePushMsg(List<MpMsgHis> mpMessageList) {
        return false;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 过滤menu键的默认行为
        // The menu key is consumed here, so its default action never runs.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {

        // AppLockUtils is told before the framework callback; its foreground flag is what the
        // screen-on receiver checks.
        AppLockUtils.isRunningForegroun4OnRestart(this);
        super.onRestart();
    }

    @Override
    protected void onStop() {
        AppLockUtils.isRunningForegroun4OnStop(this);
        super.onStop();
        VPClient.getInstance().onBaseActivtiyStop(this);
    }


    protected BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rechecks the connection on every connectivity broadcast and shows or hides the
            // warning bar accordingly.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean isConnect = NetworkUtils.isConnectingToInternet(BaseActivity.this);
                notifyNetworkChanged(isConnect);
            }
        }
    };

    // 亮屏时若当前用户设置了手势锁且应用在前台，跳转到手势解锁页面
    protected BroadcastReceiver mActionScreenReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Throws if VPClient has no instance; when the user, lock state and foreground
                // flag all agree, it opens the unlock screen with "isFinishActivity" set to true.
                MpUsers currentUser = VPClient.getInstance().getCurrentUser();
                if (currentUser != null && GestureLockUtil.getInstance().isLocked(currentUser.userCode)
                        && AppLockUtils.isCurrentRunningForeground) {
                    toActivity(GestureUnLockActivity.class, 0, "isFinishActivity", true);
                }
            }
        }
    };

    /**
     * Returns null when the component is unknown or declares no meta-data, so callers must handle
     * null.
     */
    private Bundle getActivityMetaDataBundle(PackageManager packageManager, ComponentName componentName) {
        Bundle metaData = null;
        try {
            ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            metaData = activityInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return metaData;
    }

    /**
     * Falls back to defString when the activity has no meta-data or lacks the key.
     */
    private String getMetaDataStringFromActivity(String metaDataKey, String defString) {
        PackageManager packageManager = getPackageManager();
        Bundle metaData = getActivityMetaDataBundle(packageManager, getComponentName());
        if (metaData != null && metaData.containsKey(metaDataKey)) {
            return metaData.getString(metaDataKey);
        } else {
            return defString;
        }
    }

    /**
     * Recorded as the behaviour URL; defaults to the runtime class name and can be overridden.
     */
    protected String getBehaviorUrl() {
        return this.getClass().getName();
    }

    /**
     * Requires both a VPClient instance and a signed-in user; otherwise userBehavior stays null
     * and no behaviour is saved on close.
     */
    protected void saveOpenBehavior() {
        if (VPClient.getInstance() != null && VPClient.getInstance().getCurrentUser() != null) {
            userBehavior = new MpUserBehavior();
            userBehavior.clientId = ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());
            userBehavior.behaviorType = "OPEN";
            userBehavior.behaviorUrl = getBehaviorUrl();
            userBehavior.networkMode = NetworkUtils.getNetTypeName(this);
            userBehavior.recordDate = new Date();
            userBehavior.userId = VPClient.getUserId();
            userBehavior.sysVersion = String.valueOf(ApkInfoUtil.getVersionCode(this));
            userBehavior.attribute1 = VPClient.getInstance().getApplicationContext().getPackageName();
            userBehavior.attribute2 = ApkInfoUtil.getVersionName(this);

            // The app history id is looked up by this package's name and set only when a row is
            // found.
            MpAppHisV mpAppHisVEntity = (MpAppHisV) DAOUtils.queryDataSimple4First(MpAppHisV.class, "PACKAGE_NAME", VPClient.getInstance().getApplicationContext().getPackageName());
            if(mpAppHisVEntity != null)
            userBehavior.appHisId = mpAppHisVEntity.appHisId;
        }
    }

    protected void saveCloseBehavior() {
        // Saves only when an open record was built; endDate is stamped at save time, so the record
        // covers open to finish.
        if (userBehavior != null) {
            userBehavior.endDate = new Date();
            VPClient.getInstance().getBehaviorMgr().saveUserBehavior(userBehavior);
        }
    }

    /**
     * Holds the open record between saveOpenBehavior and saveCloseBehavior.
     */
    protected MpUserBehavior userBehavior;

    protected boolean needSaveOpenBehavior() {
        if (saveOpenBehavior == null) {
            saveOpenBehavior = getMetaDataStringFromActivity("saveOpenBehavior", "N");
        }
        // Only "Y" in any case enables it; a missing key gives "N".
        if ("Y".equalsIgnoreCase(saveOpenBehavior)) {
            return true;
        } else
            return false;

    }

    /**
     * Checked by finish, so close records are saved only when this meta-data flag is also "Y".
     */
    protected boolean needSaveCloseBehavior() {
        if (saveCloseBehavior == null) {
            saveCloseBehavior = getMetaDataStringFromActivity("saveCloseBehavior", "N");
        }
        if ("Y".equalsIgnoreCase(saveCloseBehavior)) {
            return true;
        } else
            return false;

    }

    /**
     * Saving happens before super.finish; closing by other paths that skip finish saves nothing.
     */
    @Override
    public void finish() {
        if (needSaveCloseBehavior()) {
            saveCloseBehavior();
        }
        super.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageSwitchEvent(LanguageSwitchEvent event) {
        // A null event or empty language is ignored; unknown values fall back to the device
        // default locale.
        if (event == null || StringUtils.isNullOrEmpty(event.getLanguage())) {
            return;
        }
        String language = event.getLanguage();
        if(language.equalsIgnoreCase("LANGUAGE_ENGLISH")){
            Configuration config = getResources().getConfiguration();
            config.locale= Locale.ENGLISH;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }else  if(language.equalsIgnoreCase("LANGUAGE_CHINESE")){
            Configuration config = getResources().getConfiguration();
            config.locale= Locale.CHINESE;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }else {
            Configuration config = getResources().getConfiguration();
            config.locale= Locale.getDefault();
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        // Recreates the activity so its views are rebuilt with the new locale.
        recreate();
    }

    /**
     * Every live screen registered with EventBus receives this and finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event){
        finish();
    }

    /**
     * cancelTv is not assigned in this class, so a subclass must set it before calling.
     */
    public void setCancelTvVisible(boolean isVisible){
        if(isVisible){
            cancelTv.setVisibility(View.VISIBLE);
        }else {
            cancelTv.setVisibility(View.GONE);
        }
    }

    /**
     * Called with the current search text, or null when the search is cleared or closed; the base
     * does nothing.
     */
    protected void onSearchTextChange(String sSearchText) {

    }

    protected final Uri contentUri= Uri.parse("content://com.renlero.vplus.context.SMOMContentProvider/context");
    /**
     * Reads every row of the provider into a key-to-value map; on any failure the error is logged
     * and whatever was read so far is returned, often an empty map, never null.
     */
    protected Map<String,String> getPlatformContext(){
        Map<String,String> params = null;
        try {
            params = new HashMap<>();
            Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
            LogUtils.i("length", "" + cursor.getCount());
            // Duplicate keys keep the value from the last row read.
            while (cursor.moveToNext()) {
                params.put(cursor.getString(cursor.getColumnIndex("key")),cursor.getString(cursor.getColumnIndex("value")));
            }
            cursor.close();
        } catch (Exception e) {
            String errorMsg = e.getMessage() == null ? e.toString() : e.getMessage();
            LogUtils.i(basicTAG, errorMsg);
        }
        return params;
    }

    /**
     * Errors from the provider are logged and swallowed, so the caller cannot tell whether the
     * insert happened.
     */
    protected void insertPlatformContext(String key,String value){
        try {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            resolver.insert(contentUri, values);
        } catch (Exception e) {
            String errorMsg = e.getMessage() == null ? e.toString() : e.getMessage();
            LogUtils.i(basicTAG, errorMsg);
        }
    }

    protected void updatePlatformContext(String key,String value){
        try {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            // The key is handed to the provider as the selection string with no selection
            // arguments; how it picks rows is up to the provider.
            resolver.update(contentUri, values,key,null);
        } catch (Exception e) {
            String errorMsg = e.getMessage() == null ? e.toString() : e.getMessage();
            LogUtils.i(basicTAG, errorMsg);
        }
    }

    protected void deletePlatformContext(String key){
        try {
            ContentResolver resolver = getContentResolver();
            // A null key deletes every row; otherwise only rows whose key column equals the given
            // key are removed.
            if(key == null){
                resolver.delete(contentUri,null,null);
            }else {
                resolver.delete(contentUri, "key=?", new String[]{key});
            }
        } catch (Exception e) {
            String errorMsg = e.getMessage() == null ? e.toString() : e.getMessage();
            LogUtils.i(basicTAG, errorMsg);
        }
    }

}
