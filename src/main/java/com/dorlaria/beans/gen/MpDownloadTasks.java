package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A file download (MP_DOWNLOAD_TASKS) and its progress. taskStatus runs PENDING, ACTIVE, then
 * FINISH or ERROR; sourceCode and sourceId name what the file is for (e.g. APP and the app id).
 */
@DatabaseTable(tableName = "MP_DOWNLOAD_TASKS")
public class MpDownloadTasks {
	@DatabaseField(canBeNull = false, id = true, columnName = "CLIENT_ID")
	public String clientId;
	@DatabaseField(columnName = "SOURCE_CODE")
	public String sourceCode;
	@DatabaseField(columnName = "SOURCE_ID")
	public long sourceId;
	@DatabaseField(columnName = "SERVER_URL")
	public String serverUrl;
	@DatabaseField(columnName = "LOCAL_PATH")
	public String localPath;
	@DatabaseField(columnName = "LOCAL_FILE")
	public String localFile;
	@DatabaseField(columnName = "FILE_TITLE")
	public String fileTitle;
	@DatabaseField(columnName = "FILE_SIZE")
	public long fileSize;
	/** Progress as a fraction of 1 while the file arrives; 100 once it is done. */
	@DatabaseField(columnName = "DOWNLOAD_PROGRESS")
	public float downloadProgress;
	@DatabaseField(columnName = "TASK_STATUS")
	public String taskStatus;
	@DatabaseField(columnName = "ERROR_COUNT")
	public long errorCount;
	/** "Y" shows the download in the notification bar. */
	@DatabaseField(columnName = "SHOW_NOTIFICATION")
	public String showNotification;
	@DatabaseField(columnName = "START_DATE")
	public Date startDate;
	@DatabaseField(columnName = "END_DATE")
	public Date endDate;
	@DatabaseField(columnName = "ATTRIBUTE1")
	public String attribute1;
}
