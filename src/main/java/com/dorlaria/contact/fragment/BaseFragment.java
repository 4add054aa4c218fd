/*
 * Base for fragments that receive network request results over EventBus and send each one to a
 * handler method, found by reflection from a per-request-code map. onCreate registers the fragment
 * on the bus and lets the subclass fill the two handler maps. It then loads default look-and-feel
 * attributes into a string-keyed map, which the toolbar and centered-title setup read later with
 * fallbacks. The fragment also owns one lazily built dialog, reused as a loading mask or a tips
 * mask, which onDestroy dismisses before the bus registration is dropped. Visibility, push and
 * back-press hooks have do-nothing defaults for subclasses to override.
 */
package com.dorlaria.contact.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.msg.IPushReceiver;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.widget.CircleImageView;
import com.dorlaria.widget.ProgressWheel;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements IPushReceiver {

    /**
     * Centered toolbar title view, null until the first createCenterTitle call inflates it, then
     * reused.
     */
    protected TextView txtTitle;
    /**
     * Single dialog shared by showMask and showTipsMask, created on first use and kept, so its
     * content view maskView is inflated only once.
     */
    protected Dialog dlgLoadingMask;
    protected View maskView;
    /**
     * Must be assigned by the subclass before initToolbar runs; while it is null initToolbar does
     * nothing.
     */
    protected Toolbar headerToolbar;
    /**
     * Holds the last value passed through setUserVisibleHint.
     */
    protected boolean isVisible;
    protected boolean isPrepared;
    /*fragment attrubites*/
    protected HashMap<String, Object> fragmentAttrubites = new HashMap<>();

    /**
     * Maps a request code (the event's what) to the name of a method on this fragment that takes
     * one HashMap and runs when that request completes; filled in registerRequestHandler.
     */
    protected HashMap<Integer, String> requestCompleteListener = new HashMap<>();
    /**
     * Same as the complete map, but the named method must take one RequestErrorEvent.
     */
    protected HashMap<Integer, String> requestErrorListener = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order is bus registration, then the subclass's handler maps, then default attributes; an
        // override of obitainFragmentAttributes that skips super leaves the map without those
        // defaults.
        EventBus.getDefault().register(this);
        registerRequestHandler();
        obitainFragmentAttributes();
    }

    /**
     * Subclasses put request codes and handler method names into requestCompleteListener and
     * requestErrorListener here.
     */
    protected abstract void registerRequestHandler();

    /**
     * Subscribing to Object means every event posted to the default bus arrives here on the main
     * thread; only the two request event types are acted on, and a code missing from the maps is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if (event instanceof RequestCompleteEvent) {
            RequestCompleteEvent rce = (RequestCompleteEvent) event;
            String completeMethodName = this.requestCompleteListener.get(rce.what);
            if (completeMethodName != null) {
                // A complete event's response must be a HashMap, or this cast throws before any
                // handler runs.
                HashMap<String, Object> params = (HashMap<String, Object>) rce.response;
                // Example: with requestCompleteListener holding 7 -> "onListLoaded", an event with
                // what 7 calls onListLoaded(HashMap) on this instance, searched from the runtime
                // subclass upward.
                executeMethod(this.getClass(), completeMethodName, params);
            }
        } else if (event instanceof RequestErrorEvent) {
            RequestErrorEvent rce = (RequestErrorEvent) event;
            String completeMethodName = this.requestErrorListener.get(rce.what);
            if (completeMethodName != null) {
                try {
                    // Unlike complete handlers, this is looked up only among methods declared on
                    // the runtime class itself, not its superclasses; a missing or throwing method
                    // is only printed.
                    Method m = this.getClass().getDeclaredMethod(completeMethodName, RequestErrorEvent.class);
                    if (null != m) {
                        m.invoke(this, rce);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks on classType for a method with this name taking exactly one HashMap; when none is
     * there it retries on the superclass, so a handler declared in an intermediate base class is
     * still found. If the chain runs out or the call throws, the exception is printed and nothing
     * else happens.
     */
    private void executeMethod(Class classType, String completeMethodName, HashMap<String, Object> params) {
        try {
            Method m = classType.getDeclaredMethod(completeMethodName, HashMap.class);
            if (null != m) {
                m.invoke(this, params);
            } else {
                executeMethod(classType.getSuperclass(), completeMethodName, params);
            }
        } catch (NoSuchMethodException nsme) {
            try {
                executeMethod(classType.getSuperclass(), completeMethodName, params);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles headerToolbar from the attribute map: title appearance, background as a color or a
     * drawable, navigation icon, and either a centered title view or the activity's own title. It
     * reads the attributes filled in onCreate.
     */
    protected void initToolbar() {
        if (headerToolbar == null) {
            return;
        }
        final int toolbarTextStyle = (Integer) getFragmentAttribute("toolbarTextStyle", R.style.ToolbarTextStyle);
        headerToolbar.setTitleTextAppearance(getActivity(), toolbarTextStyle);

        final String fillType = (String) getFragmentAttribute("activityTitleBackgroundType", "color");
        // Any type other than "color" (case-insensitive) treats activityTitleBackground as a
        // drawable resource; the two branches fall back to different defaults.
        if ("color".equalsIgnoreCase(fillType)) {
            final int color = (Integer) getFragmentAttribute("activityTitleBackground", R.color.title_background);
            final int barColor = getResources().getColor(color);
            headerToolbar.setBackgroundColor(barColor);
        } else {
            final int color = (Integer) getFragmentAttribute("activityTitleBackground", R.drawable.default_bg);
            headerToolbar.setBackgroundResource(color);
        }
        final int iconRes = (Integer) getFragmentAttribute("navigationIcon", R.drawable.ic_back_button);
        headerToolbar.setNavigationIcon(iconRes);
        headerToolbar.setNavigationIcon(null);
        // When the title is centered, the toolbar's built-in title is blanked so the activity
        // title appears only in the centered TextView.
        final boolean titleCenter = (Boolean) getFragmentAttribute("titleCenterInActivity", true);
        if (titleCenter) {
            createCenterTitle();
            headerToolbar.setTitle("");
        } else {
            headerToolbar.setTitle(getActivity().getTitle());
        }
    }

    protected void createCenterTitle() {
        createCenterTitle(null);
    }

    /**
     * A null title means the activity title is used. The TextView is inflated and added to the
     * toolbar's center container once; later calls only update its color and text.
     */
    protected void createCenterTitle(CharSequence toolbarTitle) {
        if (toolbarTitle == null) {
            toolbarTitle = getActivity().getTitle();
        }
        if (txtTitle == null) {
            txtTitle = (TextView) View.inflate(getActivity(), R.layout.activity_center_title, null);
            // The toolbar layout must contain this container id, else titleContainer is null and
            // addView throws.
            LinearLayout titleContainer = (LinearLayout) headerToolbar.findViewById(R.id.toolbae_center_container);
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleContainer.addView(txtTitle);
        }
        int textColor = (Integer) getFragmentAttribute("activityTitleFontColor", R.color.white);
        txtTitle.setTextColor(getResources().getColor(textColor));
        txtTitle.setText(toolbarTitle);
    }

    /**
     * A missing key and a stored null both yield defaultValue. Callers cast the result, so a value
     * of another type under a known key makes those casts throw. Example: once the defaults are
     * loaded, getFragmentAttribute("isPushReceiver", false) returns true.
     */
    protected Object getFragmentAttribute(String key, Object defaultValue) {
        Object value = fragmentAttrubites.get(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Affects only reads made after this call, so to change the toolbar it must run before
     * initToolbar.
     */
    protected void setFragmentAttribute(String key, Object value) {
        fragmentAttrubites.put(key, value);
    }

    /**
     * Called from onCreate; fills defaults for each key read in this class, plus extra keys that
     * only other code reads.
     */
    protected void obitainFragmentAttributes() {
        fragmentAttrubites.put("showNetworkChangeNotify", true);
        fragmentAttrubites.put("networkChangeNotifyContainer", R.id.app_msg_container);
        fragmentAttrubites.put("activityTitleFontColor", R.color.title_text_color);
        fragmentAttrubites.put("activityTitleFontSize", R.dimen.activity_title_font_size);
        fragmentAttrubites.put("activityTitleBackgroundType", "color");
        fragmentAttrubites.put("activityTitleBackground", R.color.title_background);
        fragmentAttrubites.put("statusBarColor", R.color.title_background);
        fragmentAttrubites.put("titleCenterInActivity", true);
        fragmentAttrubites.put("isPushReceiver", true);
        fragmentAttrubites.put("autoGetLocation", true);
        fragmentAttrubites.put("isLocNeedGPS", false);
        fragmentAttrubites.put("isLocNeedAddress", false);
        fragmentAttrubites.put("toolbarTextStyle", R.style.ToolbarTextStyle);
        fragmentAttrubites.put("navigationIcon", R.drawable.ic_back_button);
    }

    @Override
    public void onDestroy() {
        // The mask is dismissed first; unregistering after super.onDestroy ends bus delivery to
        // this fragment.
        hideMask();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void showMask() {
        showMask(getString(R.string.app_name), getString(R.string.loading));
    }

    /**
     * Returns unchanged if the mask is already showing, so a second call does not update the text.
     * Otherwise it builds the dialog once, then on each call resets the title (hidden when null)
     * and the content, and shows the wheel instead of the logo.
     */
    public void showMask(String title, String content) {
        if (null != dlgLoadingMask && dlgLoadingMask.isShowing()) {
            return;
        }
        if (null == dlgLoadingMask) {
            dlgLoadingMask = new Dialog(getContext());
            dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);
            maskView = View.inflate(getContext(), R.layout.dialog_progress_wheel, null);
            dlgLoadingMask.setContentView(maskView);
            dlgLoadingMask.setCancelable(true);
        }
        final TextView txtTitle = (TextView) maskView.findViewById(R.id.txt_title);
        txtTitle.setText(title);
        txtTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        final TextView txtContent = (TextView) maskView.findViewById(R.id.txt_content);
        txtContent.setText(content);
        maskView.findViewById(R.id.progress_wheel).setVisibility(View.VISIBLE);
        maskView.findViewById(R.id.img_logo).setVisibility(View.GONE);
        dlgLoadingMask.show();

        clearParentsBackgrounds(maskView);
    }

    /**
     * Uses the same dialog as showMask but shows the logo and hides the wheel; INVISIBLE keeps the
     * wheel's space in the layout, while showMask hides the logo with GONE.
     */
    public void showTipsMask(String title, String content) {
        if (null != dlgLoadingMask && dlgLoadingMask.isShowing()) {
            return;
        }
        if (null == dlgLoadingMask) {
            dlgLoadingMask = new Dialog(getContext());
            dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);
            maskView = View.inflate(getContext(), R.layout.dialog_progress_wheel, null);
            dlgLoadingMask.setContentView(maskView);
            dlgLoadingMask.setCancelable(true);
        }
        final TextView txtTitle = (TextView) maskView.findViewById(R.id.txt_title);
        txtTitle.setText(title);
        txtTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        final TextView txtContent = (TextView) maskView.findViewById(R.id.txt_content);
        txtContent.setText(content);
        final ProgressWheel progressWheel = (ProgressWheel) maskView.findViewById(R.id.progress_wheel);
        progressWheel.setVisibility(View.INVISIBLE);
        final CircleImageView imgLogo = (CircleImageView) maskView.findViewById(R.id.img_logo);
        imgLogo.setVisibility(View.VISIBLE);

        dlgLoadingMask.show();
        clearParentsBackgrounds(maskView);
    }

    /**
     * Walks up from the view's parent, giving each ancestor no background; the recursion stops at
     * a null parent or one that is not a View.
     */
    public static void clearParentsBackgrounds(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        View parentView = null;
        if (parent instanceof View) {
            parentView = (View) parent;
            parentView.setBackgroundResource(0);
        } else {
            parentView = null;
        }
        clearParentsBackgrounds(parentView);
    }

    /**
     * Dismisses but keeps the reference, so the next show call reuses the same dialog; does
     * nothing if no mask was ever created.
     */
    public void hideMask() {
        if (null != dlgLoadingMask) {
            dlgLoadingMask.dismiss();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onVisible runs each time the hint turns true; there is no matching hook for becoming
        // hidden.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
        }
    }

    protected void onVisible() {
    }

    @Override
    public boolean handlePushMsg(String packetId, List msgs) {
        return false;
    }

    public boolean handlePushMsg(List<MpMsgHis> msgs) {
        return false;
    }

    /**
     * Returns false by default; subclasses return true to report the back press as handled to the
     * caller.
     */
    public boolean onBackPressed() {
        return false;
    }
}
