/*
 * Shows the signed-in user's profile header (avatar, name, signature, gender icon, organization)
 * above a list of installed apps, with pull-to-refresh and dialogs for app launches. onCreateView
 * reads the fragment arguments, inflates the header and calls setBaseInfo, which fills the views
 * from VPClient's current user and, when online, sends request 6 tagged with a stamp.
 * registerRequestHandler ties request codes 6 and 8 to handler method names, and getUserOrgSuccess
 * accepts only the response carrying the latest stamp. A pull-to-refresh swaps in a freshly loaded
 * SetupMineMgr as appMgr. onExecuteApp then either launches an app or stores its history id in
 * currentAppHisId for the grant or upgrade dialog buttons to act on later.
 */
package com.dorlaria.appshop.newui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.SetupAppMgr;
import com.dorlaria.appshop.ShopConstants;
import com.dorlaria.appshop.SimpleItemTouchHelperCallback;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpEmployeePositionV;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.beans.smom.InvOrg;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.fragment.BaseMainFragment;
import com.dorlaria.contact.utils.DialogUtil;
import com.dorlaria.mine.MineInfoActivity;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.FileHandleUtil;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.widget.PublicDialog;
import com.dorlaria.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the adapter's delete, state, executor and app-changed callbacks and as the
 * click listener of the user info row; the protected fields and hooks leave room for subclasses to
 * change the layout and manager.
 */
public class BaseMineListFragment extends BaseMainFragment implements MineSetupAppAdapter.IDeleteHandler,
        MineSetupAppAdapter.IStateChangeListener,MineSetupAppAdapter.IExecutorHandler,
        MineSetupAppAdapter.IAppChangedListener, View.OnClickListener {

    /**
     * Null until the first refresh; each refresh destroys the old instance before replacing it,
     * and onDestroy destroys the last one.
     */
    protected SetupAppMgr appMgr;

    /**
     * Tag of the most recent user detail request; responses whose stamp differs are dropped as
     * stale.
     */
    private String stamp;
    /**
     * Identifies the MineInfoActivity launch so onActivityResult knows to reload the header.
     */
    protected int requestCode = 1001;
    protected MpUsers u;

    private XCRoundRectImageView img_avatar;
    private LinearLayout ll_user_info;
    private TextView tv_name;
    private TextView tv_signture;
    private ImageView sexImg;

    //保存当前的执行的app
    protected long currentAppHisId;

    private RecyclerView recycler_view;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private MineSetupAppAdapter adapter;
    protected ItemTouchHelper itemTouchHelper;
    private SimpleItemTouchHelperCallback callback;

    protected String coverType;

    protected boolean useAppMessage;
    /**
     * Used for the delayed refreshRunnable; onStop clears it and the refresh listener recreates it
     * if needed.
     */
    protected Handler refreshHandler = null;
    /**
     * Delay in milliseconds (5000, i.e. 5 s) after a pull before refreshRunnable forces the
     * spinner off.
     */
    protected long autoRefreshFinish = 5000;
    /**
     * Checks isRefreshing first, so extra queued posts from repeated pulls do nothing once the
     * spinner is off.
     */
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

        }
    };

    private String moduleType;

    protected String shopCover;
    protected String shopAction;

    private TextView tv_org;
    protected List<MpAppHisV> apps;

    private View collect_view;
    private ImageView collectImg;
    private TextView collectTitleTv;

    private View wallet_view;
    private ImageView walletImg;
    private TextView walletTitleTv;

    private View work_circle_view;
    private ImageView workCircleImg;
    private TextView workCircleTitleTv;

    private MpOrgs org;

    private TextView company_activice_tv;
    private TextView remind_mine_tv;
    private TextView main_lucky_wallet_tv;
    private TextView like_for_me_tv;
    /**
     * Filled from the first employee position; the ll_know_more click shows it only when it is
     * non-empty.
     */
    private String fullOrgName;

    /**
     * Each dialog is created lazily on first use and then shown again on later calls.
     */
    protected PublicDialog grantTip;
    protected PublicDialog upgradeTip;
    protected PublicDialog deleteTip;

    /**
     * Requires an arguments bundle, since getArguments() is used without a null check; each
     * missing string gets a default, and useAppMessage stays false unless the key is present.
     */
    protected void initArguments(){
        coverType = getArguments().getString("coverType");
        if(coverType == null){
            coverType = "SETUPAPPS";
        }
        moduleType  = getArguments().getString("moduleType");
        if(moduleType == null){
            moduleType = "SHOP";
        }

        if(getArguments().containsKey("useAppMessage")){
            useAppMessage = getArguments().getBoolean("useAppMessage");
        }

        shopAction = getArguments().getString("shopAction");
        if(shopAction == null){
            shopAction = ShopConstants.SHOP_ACTION_CODE;
        }
        shopCover = getArguments().getString("shopCover");
        if(shopCover == null){
            shopCover = "APPLIST";
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before the view is built, so the fields are set before any view setup
        // that overrides may depend on.
        initArguments();
        return initView(inflater, container, savedInstanceState);
    }

    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine_layout,container,false);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        sexImg = v.findViewById(R.id.sex_img);
        tv_signture = (TextView) v.findViewById(R.id.tv_signture);
        tv_org = (TextView) v.findViewById(R.id.tv_org);
        img_avatar = (XCRoundRectImageView) v.findViewById(R.id.img_avatar);
        ll_user_info = (LinearLayout) v.findViewById(R.id.ll_user_info);

        // Runs after every header view has been looked up, because it writes into them.
        setBaseInfo();

        ll_user_info.setOnClickListener(this);

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a pending spinner timeout so it cannot fire after the fragment stops; the next
        // pull creates a new Handler.
        if(refreshHandler != null){
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler =null;
        }

        // Also stops a spinner that is still running, since the timeout that would have cleared it
        // was just removed.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Expects a layout containing swiperefresh_message_setup and collect_view; without the refresh
     * layout no listener is set, but the Handler is still created.
     */
    protected void addSwipeRefresh(View v){
        //设置下拉列表
        this.swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh_message_setup);
        if(this.swipeRefreshLayout !=null){
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads first, then schedules the timeout, so the spinner stops after
                    // autoRefreshFinish even if loading never clears it.
                    loadRefresh();

                    if (refreshHandler == null) {
                        refreshHandler = new Handler();
                    }
                    refreshHandler.postDelayed(refreshRunnable, autoRefreshFinish);
                }
            });
        }
        this.refreshHandler = new Handler();
        // A refresh shows or hides the collection card of the same layout (showCollection).
        collect_view = v.findViewById(R.id.collect_view);
        if(collect_view != null){
            collectImg = (ImageView) collect_view.findViewById(R.id.img_bg);
        }
    }

    /**
     * showCollection must follow the replacement because it reads the collection from the new
     * appMgr.
     */
    protected void loadRefresh(){
        // Every refresh replaces appMgr with a new manager that has already loaded its apps; the
        // previous one is destroyed first.
        if(appMgr != null) appMgr.destroy();
        appMgr = initSetupAppMgr();
        showCollection();
    }

    /**
     * Casts appMgr to SetupMineMgr and uses collect_view, so it needs a refresh manager of that
     * type and a layout with the collection card; the card image is the first collection entry's
     * logo.
     */
    private void showCollection(){
        if (hasCollection()){
            final List<MpAppHisV> collectionList = ((SetupMineMgr)appMgr).getCollection();
            if (collectionList.size() > 0){
                ImageLoaderUtils.loadImage(getContext(),collectImg,collectionList.get(0).appLogo, R.drawable.shop_default_bg );
            }
            collect_view.setVisibility(View.VISIBLE);
        }else {
            collect_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Scans every entry without stopping early and returns true if any appName equals the
     * localized input_app_collection string, ignoring case; needs an attached activity for the
     * string lookup.
     */
    private boolean hasCollection() {
        boolean flag = false;
        List<MpAppHisV> collectionList = ((SetupMineMgr)appMgr).getCollection();
            for (int i = 0;i < collectionList.size(); i++){
                if (collectionList.get(i).appName.equalsIgnoreCase(getActivity().getString(R.string.input_app_collection))){
                    flag = true;
                }
            }
            return flag;
    }

    /**
     * With no current user, nothing is changed and no request is sent.
     */
    private void setBaseInfo(){
        u =  VPClient.getInstance().getCurrentUser();
        if(u !=null){
            if(tv_name !=null){
                tv_name.setText(u.userName);
            }
            if(img_avatar != null){
                if (u.avatar != null){
                    ImageLoaderUtils.loadAvatar(getActivity(),img_avatar,u.avatar);
                }else {
                    img_avatar.setImageResource(R.drawable.default_avatar);
                }
            }
            if(tv_signture != null) {
                if(u.signature == null){
                    tv_signture.setText("");
                }else {
                    tv_signture.setText(u.signature);
                }
            }
            // A gender of "F" in any case gives the woman icon, and any other non-empty value the
            // man icon; null or empty makes the icon invisible while it keeps its space.
            if(!TextUtils.isEmpty(u.gender)){
                sexImg.setVisibility(View.VISIBLE);
                if(u.gender.equalsIgnoreCase("F")){
                    sexImg.setBackgroundResource(R.drawable.contact_woman);
                }else {
                    sexImg.setBackgroundResource(R.drawable.contact_man_bg);
                }
            }else {
                sexImg.setVisibility(View.INVISIBLE);
            }

            // With no network, or in an offline login session, it shows a mask with an offline
            // mode notice and skips the detail request.
            if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext()) || NetworkUtils.IsOffLineLogined) {
                showTipsMask(getString(R.string.app_name), "已启用离线模式");
                return;
            }

            getUserDetail( VPClient.getUserId(),0);

        }

    }

    /**
     * @function:初始化setupAppAdapter
     * @parameters:inflater LayoutInflater 对象
     * @return:
     **/
    private void setAdapter(LayoutInflater inflater) {
        // The adapter calls back into this fragment for deletes, launches, changes and state, and
        // the item touch callback forwards drag and swipe gestures to the same adapter.
        this.adapter = new MineSetupAppAdapter();
        adapter.setContext(getContext());
        adapter.setDelHandler(BaseMineListFragment.this);
        adapter.setExecutorHandler(BaseMineListFragment.this);
        adapter.setAppChangedListener(BaseMineListFragment.this);
        adapter.setStateHandler(BaseMineListFragment.this);
        adapter.setmInflater(inflater);

        callback = new SimpleItemTouchHelperCallback();
        callback.setMoveAndSwipeListener(this.adapter);

        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recycler_view);
        this.recycler_view.setAdapter(this.adapter);

        // Horizontal layout, so the apps scroll sideways in a single row.
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recycler_view.setLayoutManager(manager);
    }
    /**
     * @function: 获取 SetupAppMgr 对象
     * @parameters:
     * @return: SetupAppMgr 对象
     **/
    protected SetupAppMgr initSetupAppMgr() {
        // Flags are set before loadApps so loading sees them; the new manager is bound to the
        // current adapter field.
        SetupAppMgr mgr = new SetupMineMgr(adapter);
        mgr.setUseAppMessage(useAppMessage);
        mgr.setModuleType(moduleType);
        mgr.loadApps();
        return mgr;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(appMgr != null) {
            appMgr.destroy();
        }
    }

    @Override
    public void singleTabClick() {

    }

    @Override
    public void doubleTabClick() {

    }

    @Override
    public void toggleEditState() {

    }

    @Override
    public void titleRightBtnClick() {

    }

    @Override
    public void doubleTitleClick() {

    }

    @Override
    public void onExecuteApp(long appHisId) {
        // A launch before the first refresh has no manager to look up the app, so it is ignored.
        if(appMgr == null){
            Log.i("BaseMineListFragment","appMgr is null ,return.");
            return;
        }
        MpAppHisV app = appMgr.getAppByHisId(appHisId);
        if(app == null){
            return;
        }

        // Order matters: missing permission ("N", any case) is checked before version. For
        // example, appHisId 12 with lastHisId 15 shows the upgrade tip, while 15 and 15 launches
        // directly.
        if("N".equalsIgnoreCase(app.allowExecute)){
            currentAppHisId = app.appHisId;
            tipNoAccessGrant();
        }else{
            // 本地低版本启动升级
            if(app.appHisId < app.lastHisId){
                currentAppHisId = app.appHisId;
                tipAppUpgrade();
            }else{
                AppLauncher.getInstance().callApp( getActivity(), app);
            }
        }
        // Runs for every app that was found, whichever branch was taken.
        FileHandleUtil.deleteZie(app);
    }

    @Override
    public void doDelete(long appHisId) {

    }

    @Override
    public void onAppChanged() {

    }

    /**
     * If forceUpdate is "Y", it upgrades at once without a dialog. Otherwise confirm upgrades, and
     * cancel dismisses the dialog and still launches the installed version.
     */
    public void tipAppUpgrade(){
        // Relies on onExecuteApp having set currentAppHisId just before.
        MpAppHisV app = appMgr.getAppByHisId(this.currentAppHisId);
        if(app != null && "Y".equalsIgnoreCase(app.forceUpdate)){
            appMgr.upgradeApp(this.currentAppHisId);
            this.currentAppHisId = 0;
            return;
        }
        if(upgradeTip == null){
            upgradeTip = new PublicDialog(getActivity());
            upgradeTip.setTitle(R.string.app_name);
            upgradeTip.setContent(R.string.shop_upgrade_tip);
            upgradeTip.setLeftButtonVisible(true);
            upgradeTip.setRightButtonVisible(true);
            upgradeTip.setLeftButton(R.string.shop_confirm_tip);
            upgradeTip.setRightButton(R.string.shop_cancel_tip);
            upgradeTip.setLeftButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appMgr.upgradeApp(currentAppHisId);
                    currentAppHisId = 0;
                }
            });
            upgradeTip.setRightButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeTip.dismissDialog();
                    MpAppHisV app = appMgr.getAppByHisId(currentAppHisId);
                    if(app != null){
                        AppLauncher.getInstance().callApp( getActivity(), app);
                    }
                }
            });

        }
        upgradeTip.showDialog();

    }


    /**
     * The left "delete" button uninstalls the app through appMgr, removes its history record
     * through VPIMClient, and resets currentAppHisId; the right button only dismisses.
     */
    protected void tipNoAccessGrant(){
        if(grantTip == null){
            grantTip = new PublicDialog(getActivity());
            grantTip.setTitle(R.string.app_name);
            grantTip.setContent(R.string.shop_no_grant_tip);
            grantTip.setLeftButtonVisible(true);
            grantTip.setRightButtonVisible(true);
            grantTip.setLeftButton(R.string.shop_delete_tip);
            grantTip.setRightButton(R.string.shop_cancel_tip);
            grantTip.setLeftButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appMgr.uninstallApp(currentAppHisId);
                    VPIMClient.getInstance().deleteAppHis(currentAppHisId);
                    currentAppHisId = 0;
                }
            });
            grantTip.setRightButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    grantTip.dismissDialog();
                }
            });

        }
        grantTip.showDialog();
    }

    @Override
    public void onClick(View v) {
        // Only ll_know_more and ll_user_info trigger an action; the other listed ids are accepted
        // and ignored. In this class only ll_user_info is given this listener.
        if(v.getId() == R.id.ll_know_more){
            if (!TextUtils.isEmpty(fullOrgName)){
                DialogUtil.showOrgFullNameDialog(getContext(),fullOrgName);
            }
        }else if (v.getId() == R.id.company_activice_tv){
        }else if(v.getId() == R.id.remind_mine_tv){
        }else if (v.getId() == R.id.like_for_me_tv){
        }else if (v.getId() == R.id.main_lucky_wallet_tv){
        }else if (v.getId() == R.id.ll_user_info){
            toMineInfoActivity();
        }
    }

    /**
     * Passes the current user as the serializable "user" extra; nothing happens when the fragment
     * is detached from its activity.
     */
    protected void toMineInfoActivity() {
        if(getActivity() != null){
            Intent intent = new Intent(getActivity(), MineInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user",u);
            intent.putExtras(bundle);
            startActivityForResult(intent,requestCode);
        }
    }

    /**
     * Both parameters are ignored: the request always carries VPClient.getUserId(). The stamp is
     * the class name, a number 0 to 99 and the current millis, e.g. "BaseMineListFragment42"
     * followed by the time.
     */
    protected void getUserDetail(String userId, long lastUpdateTime) {
        showMask();
        stamp =  "BaseMineListFragment" + ((int) (Math.random() * 100)) + System.currentTimeMillis();
        // Arguments alternate key, value in one Object array; responses to code 6 arrive in the
        // handlers registered below.
        VPClient.sendRequest(6, new Object[]{"userId", VPClient.getUserId(), "stamp", stamp});
    }

    @Override
    protected void registerRequestHandler() {
        super.registerRequestHandler();
        // Success for code 6 goes to getUserOrgSuccess and failure to getUserDetailFail; code 8
        // (org change) has only a success handler.
        requestCompleteListener.put(6, "getUserOrgSuccess");
        requestErrorListener.put(6, "getUserDetailFail");
        requestCompleteListener.put(8, "afterChangeUserOrg");
    }

    /**
     * Hides the mask before any check so it clears even for ignored responses; a null or
     * orgList-less response, or a stamp mismatch (compared ignoring case), leaves the header
     * unchanged.
     */
    public void getUserOrgSuccess(HashMap<String, Object> params) {
        hideMask();
        if (params == null || !params.containsKey("orgList")) {
            return;
        }
        String stampF = (String) params.get("stamp");
        if(!stamp.equalsIgnoreCase(stampF)){
            return ;
        }
        ArrayList<InvOrg> orgList = (ArrayList<InvOrg>) params.get("orgList");
        if(orgList != null && orgList.size() > 0){
            long orgCode = VPClient.getInstance().getCurrentUserOrgId();
            // Uses the first org whose code equals the current user's org id. For example, name
            // "Plant A" with code 204 gives the label text followed by "Plant A_204".
            for(InvOrg org:orgList){
                if(org.InvOrgCode == orgCode){
                    Resources resources = getResources();
                    String part = resources.getString(R.string.user_current_orgName);

                    String str = part+org.InvOrgName+"_"+org.InvOrgCode;
                    tv_org.setText(str);
                    break;
                }
            }
        }
    }

    public void getUserDetailFail(RequestErrorEvent event) {
        hideMask();
    }

    /**
     * Uses the same label, name and code format as getUserOrgSuccess, but for the org chosen in a
     * request 8 change, with no stamp check.
     */
    public void afterChangeUserOrg(HashMap<String,Object> params){
        hideMask();
        if(params ==null || !params.containsKey("selectedOrg")){
            return;
        }
        InvOrg selectOrg = (InvOrg) params.get("selectedOrg");
        //更新tv的内容
        if(selectOrg !=null){
            Resources resources = getResources();
            String part = resources.getString(R.string.user_current_orgName);

            String str = part+selectOrg.InvOrgName+"_"+selectOrg.InvOrgCode;
            tv_org.setText(str);
        }
    }

    public void getUserDetailSuccess(HashMap<String, Object> params) {
        hideMask();
        if (params == null) {
            return;
        }
        // Only the employee list is used to update the view.
        MpUsers user = (MpUsers) params.get("userInfo");
        List<MpEmployeePositionV> employeeList = (List<MpEmployeePositionV>) params.get("employee");
        initEmployeeData(employeeList);

    }

    /**
     * Only the first position counts; a null or empty list, a null entry or a blank orgName leaves
     * tv_org and fullOrgName as they were.
     */
    protected void initEmployeeData(List<MpEmployeePositionV> employeeList) {
        if (employeeList != null && employeeList.size() > 0) {
            MpEmployeePositionV employee = employeeList.get(0);
            if (employee != null) {
                if (!TextUtils.isEmpty(employee.orgName)) {
                    tv_org.setText(employee.orgName);
                    fullOrgName = employee.orgName;
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // resultCode and data are ignored, so any return from MineInfoActivity, including a
        // cancel, reloads the header and sends a fresh request.
        if(requestCode == this.requestCode){
            setBaseInfo();
        }
    }
}
