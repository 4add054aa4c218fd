package com.dorlaria.file;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queue of pending file uploads (records already saved by the caller), each started in turn on a worker
 * thread by a SimpleFileUploadRunable, which reports its progress through UploadNotifyEvent.
 */
public class UploadQueueMgr {

    private static UploadQueueMgr instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized UploadQueueMgr getIntance() {
        if (instance == null) {
            instance = VPClient.getInstance().getUploadQueueMgr();
        }
        return instance;
    }

    public void addPendingFile(MpPhysicalFiles file) {
        executor.execute(new SimpleFileUploadRunable(file));
    }
}
