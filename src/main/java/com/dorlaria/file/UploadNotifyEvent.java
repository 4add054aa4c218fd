package com.dorlaria.file;

/**
 * Posted through EventBus when an upload changes state; eventType names the change, e.g.
 * "com.lanrilor.mp.file.upload.complete".
 */
public class UploadNotifyEvent {
    public long fileId;
    public String clientId;
    public String sourceCode;
    public String sourceId;
    public String tagId;
    public String eventType;
    public long uploadSize;
    public long totalSize;
}
