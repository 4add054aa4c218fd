/*
 * Holds the MpPhysicalFiles record of an upload, set through setFile, and gives subclasses helpers
 * around it: a network check, a parser for the server's JSON reply, a status writer and an
 * EventBus notifier. Unlike a writer that keeps progress in memory, saveFileStatus here saves the
 * record on every call. The file field must be set before saveFileStatus or notifyFileStatusChange
 * is used.
 */
package com.dorlaria.file;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public abstract class AbstractUploadRunnable implements Runnable {

    protected MpPhysicalFiles file;
    protected BlockReader reader = null;

    /**
     * 检查网络
     *
     * @return
     */
    protected boolean assertNetwork() {
        return NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext());
    }

    /**
     * 保存文件状态
     *
     * @param uploadStatus
     * @param exceptionStatus
     */
    protected void saveFileStatus(String uploadStatus, String exceptionStatus, long uploadSize) {
        file.uploadStatus = uploadStatus;
        // COMPLETE clears the error count and sets uploadSize to the full file size, ignoring the
        // uploadSize argument.
        if ("COMPLETE".equalsIgnoreCase(uploadStatus)) {
            file.setIsComplete("Y");
            file.setErrorCount(0L);
            file.setUploadSize(file.fileSize);
        } else if ("TO_COMPLETE".equalsIgnoreCase(uploadStatus)) {
            // TO_COMPLETE records the full size and clears errors but keeps isComplete at N, so
            // the file reads as fully sent without being marked complete.
            file.setIsComplete("N");
            file.setErrorCount(0L);
            file.setUploadSize(file.fileSize);
        } else if ("EXCEPTION".equalsIgnoreCase(uploadStatus)) {
            // EXCEPTION counts one more failure and leaves uploadSize as it was.
            file.setErrorCount(file.errorCount + 1);
            file.setIsComplete("N");
        } else {
            // Any other status, PENDING and PROGRESS included, keeps the file incomplete and takes
            // the uploadSize argument.
            file.setIsComplete("N");
            file.setUploadSize(uploadSize);
        }

        file.setExceptionStatus(exceptionStatus);

        // Every call is written, progress updates included, so each one costs a database save.
        DAOUtils.saveEntity(file, 2);
    }

    /**
     * 通知状态改变
     *
     * @param eventType
     * @param message
     */
    protected void notifyFileStatusChange(String eventType, String message) {
        // Listeners find the file by its ids and read progress as uploadSize against totalSize, so
        // saveFileStatus should run first if the event is to carry the new size.
        UploadNotifyEvent event = new UploadNotifyEvent();
        event.fileId = file.fileId;
        event.clientId = file.clientId;
        event.sourceCode = file.sourceCode;
        event.sourceId = file.sourceId;
        event.tagId = file.tagId;
        event.uploadSize = file.uploadSize;
        event.totalSize = file.fileSize;
        event.eventType = eventType;

        EventBus.getDefault().post(event);
    }

    public MpPhysicalFiles getFile() {
        return file;
    }

    public void setFile(MpPhysicalFiles file) {
        this.file = file;
    }

    /**
     * 检查上传结果，status为1则返回true
     *
     * @param result
     * @return
     */
    protected boolean checkUploadResult(String result) {
        // Returns true only for a JSON object whose status field is 1; an empty reply, malformed
        // JSON or any other status gives false.
        if (result == null || result.length() == 0)
            return false;

        try {
            JSONObject json = new JSONObject(result);
            if (json.has("status")) {
                int status = json.getInt("status");
                if (status == 1)
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
