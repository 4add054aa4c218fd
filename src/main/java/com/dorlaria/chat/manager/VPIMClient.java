/*
 * Lazily created shared chat client that holds the push message dispatcher and a message map,
 * builds upload-file records, and removes an app's stored message history. getInstance creates the
 * single instance under double-checked locking. clear drops that instance, unregisters the
 * dispatcher from the default EventBus and nulls the map. The next getInstance call then builds a
 * fresh client with a new map and fetches the dispatcher again.
 */
package com.dorlaria.chat.manager;

import android.text.TextUtils;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.file.BlockReader;
import com.dorlaria.msg.PushMessageDispatcher;
import com.dorlaria.utils.DbOperationUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天入口类
 */
public class VPIMClient {
    /**
     * volatile so a thread that reads a non-null value also sees the client fully constructed
     * inside the synchronized block.
     */
    private static volatile VPIMClient instance;

    public VPIMClient() {
        msgMap = new HashMap<>();
    }

    /**
     * 单实例对象
     *
     * @return
     */
    public static VPIMClient getInstance() {
        // The unlocked check skips locking once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each building a client.
        if (instance == null) {
            synchronized (VPIMClient.class) {
                if (instance == null) {
                    instance = new VPIMClient();
                }
            }
        }
        return instance;
    }

    public void clear() {
        // Resetting the static reference means later getInstance calls build a new client; callers
        // still holding this object keep it, with its map now null.
        instance = null;
        if (mPushMessageDispatcher != null) {
            EventBus.getDefault().unregister(mPushMessageDispatcher);
            mPushMessageDispatcher = null;
        }
        msgMap = null;
    }

    /**
     * 接收消息对象，触发eventbus通知到对应的activity
     */
    protected PushMessageDispatcher mPushMessageDispatcher = getPushMessageDispatcher();

    public PushMessageDispatcher getPushMessageDispatcher() {
        // During field initialization this field is still null, so construction fetches
        // PushMessageDispatcher.getInstance(); after clear on this object, the next call fetches
        // it again.
        if (mPushMessageDispatcher == null) {
            mPushMessageDispatcher = PushMessageDispatcher.getInstance();
        }
        return mPushMessageDispatcher;
    }

    /**
     * The constructor body runs after this initializer and replaces the map with another empty
     * HashMap; clear sets it to null.
     */
    protected Map<String, Object> msgMap = new HashMap<>();

    /**
     * 获取上传文件
     * @param localUrl
     * @param businessType
     * @param businessCid
     * @param _fileClientId
     * @return
     */
    public MpPhysicalFiles getDefaultUploadFile(String localUrl, String businessType, String businessCid, String _fileClientId, String createBy) {
        // An empty path, or a creator that is null, empty or "0", yields null before any file
        // access.
        if (TextUtils.isEmpty(localUrl) || createBy == null || "".equals(createBy) || "0".equals(createBy)) {
            return null;
        }
        File file = new File(localUrl);
        // A missing file also yields null, so nothing is saved for it.
        if (!file.exists()) {
            return null;
        }
        int blockNo = BlockReader.getBlockCount(file);
        long fileSize = file.length();
        String fileClientId = _fileClientId;
        // With no client id supplied, one is generated from the current user's id.
        if (TextUtils.isEmpty(_fileClientId)) {
            fileClientId = ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());
        }
        MpPhysicalFiles uploadFile = new MpPhysicalFiles();
        uploadFile.setClientId(fileClientId);
        uploadFile.setWorkspaceId(2L);
        uploadFile.setAutoUpload("Y");
        uploadFile.setBreakPoint("Y");
        uploadFile.setFileName(file.getName());
        uploadFile.setSourceCode(businessType);
        uploadFile.setSourceId(businessCid);
        uploadFile.setBlockNo(blockNo);
        uploadFile.setLocalPath(file.getAbsolutePath());
        uploadFile.filePath = file.getAbsolutePath();
        uploadFile.setFileSize(fileSize);
        uploadFile.createdBy = createBy;
        //设置上传参数
        DAOUtils.saveEntity(uploadFile, 8); //添加到上传队列
        return uploadFile;
    }

    public void deleteAppHis(long messageId) {
        // An id of 0 is treated as no message and does nothing.
        if (messageId == 0) {
            return;
        }
        MpAppHisV appHisV = DbOperationUtils.getMpAppHisVByHisId(messageId);
        // With no matching history row, nothing is pushed or deleted.
        if (appHisV != null) {
            // The history row is pushed to DBSyncHandler with code 4 before the local deletes, and
            // the app's PUBLICNO conversation gets the same push if one exists.
            DBSyncHandler.push(4, appHisV);
            MpConversationHis temp = DbOperationUtils.getMpConversationHisByCId("PUBLICNO", appHisV.appId);
            if (temp != null) {
                DBSyncHandler.push(4, temp);
            }
            // These deletes are keyed by the app id taken from the row, not by messageId.
            DbOperationUtils.deleteSvrNoMsgHisById(appHisV.appId);
            DbOperationUtils.deleteMsgConfig(appHisV.appId, "PUBLICNO");
            DbOperationUtils.deleteServiceMenu(appHisV.appId);
        }
    }

}
