package com.dorlaria.mutildownload;

/**
 * Stages of a download started with DownloadManager.sieDownload, reported on the main thread.
 */
public interface CallBack {

    void onStarted();

    void onConnecting();

    void onConnected(long total, boolean isRangeSupport);

    /**
     * @param progress percent done, 0 to 100
     */
    void onProgress(long finished, long total, int progress);

    void onCompleted();

    void onDownloadPaused();

    void onDownloadCanceled();

    void onFailed(DownloadException e);
}
