package com.dorlaria.file;

import com.dorlaria.beans.gen.MpDownloadTasks;

/**
 * Posted through EventBus while a download runs. progress is a fraction of 1, -1 after an error
 * and 100 once the file is complete.
 */
public class DownloadEvent {
    public MpDownloadTasks task;
    public float progress;
}
