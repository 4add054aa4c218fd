/*
 * Collects user behavior records, stamps each one with the device model, vendor, screen size and
 * OS version, and then either batches them for upload or hands them to the local database queue.
 * Device info is read once on first use and reused after that. While the network is up, records
 * wait in memory and go out through VPClient.sendRequest once at least five are waiting; while
 * offline, each record goes to VPClient's DB handler queue. Any exception on the send or store
 * path is swallowed.
 */
package com.dorlaria.app;

import com.dorlaria.beans.gen.MpUserBehavior;
import com.dorlaria.utils.DimensionUtils;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 行为日志管理类
 * <p/>
 */
public class BehaviorMgr {
    /**
     * Cached device fields filled by initSysInfo; model being non-null is what marks them as
     * loaded.
     */
    private String model;
    private String vendor;
    private long width;
    private long height;
    private String osVersion;
    /**
     * Records waiting for the next batch; only online calls touch it, so an offline call leaves
     * whatever it holds in place.
     */
    private List<MpUserBehavior> queue = new ArrayList<>();

    /**
     * 放入队列到服务器
     *
     * @param behavior
     */
    public void saveUserBehavior(MpUserBehavior behavior) {
        initSysInfo();
        if (behavior != null) {
            behavior.phoneModel = model;
            behavior.phoneVendor = vendor;
            behavior.widthResolution = width;
            behavior.heightResolution = height;
            behavior.osVersion = osVersion;
        }
        try {
            if (NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
                queue.add(behavior);
                // 攒够5条再批量上传
                if (queue.size() >= 5) {
                    // The batch is copied before clear() so the list that is sent is not emptied;
                    // calls one to four send nothing, and the fifth sends all five and leaves the
                    // queue empty.
                    List<MpUserBehavior> ub = new ArrayList<MpUserBehavior>();
                    ub.addAll(queue);
                    queue.clear();
                    VPClient.sendRequest(450, "actions", ub);
                }
            } else {
                // 无网络时存入本地数据库
                behavior.behaviorId = -1L;
                // Offline records skip the in-memory queue; each is marked with id -1 before being
                // pushed.
                VPClient.getInstance().getDbHandlerQueue().push(1, behavior);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 批量放入队列到服务器
     *
     * @param behaviors
     */
    public void saveUserBehavior(List<MpUserBehavior> behaviors) {
        if (behaviors != null && behaviors.size() > 0) {
            initSysInfo();
            for (MpUserBehavior behavior : behaviors) {
                if (behavior != null) {
                    behavior.phoneModel = model;
                    behavior.phoneVendor = vendor;
                    behavior.widthResolution = width;
                    behavior.heightResolution = height;
                    behavior.osVersion = osVersion;
                }
            }
            try {
                if (NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
                    queue.addAll(behaviors);
                    // The whole list joins the queue before the size check, so a batch can exceed
                    // five: 3 waiting plus 4 new sends all 7.
                    if (queue.size() >= 5) {
                        List<MpUserBehavior> ub = new ArrayList<MpUserBehavior>();
                        ub.addAll(queue);
                        queue.clear();
                        VPClient.sendRequest(450, "actions", ub);
                    }
                } else {
                    for (MpUserBehavior behavior : behaviors) {
                        behavior.behaviorId = -1L;
                        VPClient.getInstance().getDbHandlerQueue().push(1, behavior);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 初始化手机型号，屏幕及系统等信息
     */
    private void initSysInfo() {
        // Runs its body only until model is set; width and height come from DimensionUtils using
        // the application context, and osVersion has no space, so it is "Android" directly
        // followed by the release string.
        if (model == null) {
            this.model = android.os.Build.MODEL;
            this.vendor = android.os.Build.MANUFACTURER;
            this.width = DimensionUtils.getScreenWidth(VPClient.getInstance().getApplicationContext());
            this.height = DimensionUtils.getScreenHeight(VPClient.getInstance().getApplicationContext());
            this.osVersion = "Android" + android.os.Build.VERSION.RELEASE;
        }
    }
}
