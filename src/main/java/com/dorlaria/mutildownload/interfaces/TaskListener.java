package com.dorlaria.mutildownload.interfaces;

/**
 * Stages of a DownloadTask. notifyProgressInBackThread runs on the download thread, the others on
 * the main thread. total is the percent done, progress the bytes done, size the file size.
 */
public interface TaskListener {

    void notifyStart(String url, String filePath, String fileName, long fileSize, long cachedSize, int total);

    void notifyProgress(String url, int total, long progress, long size);

    void notifyProgressInBackThread(String url, int total, long progress, long size);

    void notifyFinish(String url, String filePath, String fileName, long fileSize);

    void notifyError(String url, Exception e);
}
