/*
 * Starts file downloads while allowing one pending or active task per source. addDownloadTask
 * checks the stored MpDownloadTasks rows for a PENDING or ACTIVE match, saves a new task, queues
 * it in memory and starts a DownloadRequest, whose callbacks call closeTask on failure or
 * completion. getInstance locks the class and the two public methods lock the instance, so the
 * queue is changed under one monitor.
 */
package com.dorlaria.file;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DAOUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadMgr {

	/**
	 * Tasks started by this manager and not yet closed; entries leave only through closeTask.
	 */
	private List<MpDownloadTasks> queues;

	private int notificationSeq;

	private DownloadMgr() {
		queues = new ArrayList<MpDownloadTasks>();
	}

	private static DownloadMgr instance;

	public static synchronized DownloadMgr getInstance() {
		if (instance == null) {
			instance = new DownloadMgr();
		}
		return instance;
	}

	public synchronized void addDownloadTask(String sourceCode, long sourceId,
			String attribute1, String serverUrl, String localPath,
			String localFile, String fileTitle, boolean showNotification) {
		if (hasSameTask(sourceCode, sourceId, attribute1))
			return;

		MpDownloadTasks task = new MpDownloadTasks();
		// The client id is generated from the current user's id.
		task.clientId = ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());
		task.attribute1 = attribute1;
		task.downloadProgress = 0F;
		task.endDate = null;
		task.errorCount = 0L;
		task.fileSize = 0L;
		task.localFile = localFile;
		task.localPath = localPath;
		task.serverUrl = serverUrl;
		task.showNotification = showNotification ? "Y"
				: "N";
		task.sourceCode = sourceCode;
		task.sourceId = sourceId;
		task.startDate = null;
		task.taskStatus = "PENDING";
		task.fileTitle = fileTitle;

		// The row is saved as PENDING before the download starts, so a later call for the same
		// source finds it in hasSameTask.
		DAOUtils.saveEntity(task, 1);

		queues.add(task);

		DownloadRequest request = new DownloadRequest();
		// The notification id is a running count of tasks started, so each task in flight has
		// its own id.
		request.setNotificationId(++notificationSeq);
		request.setTask(task);
		request.download();
	}

	private boolean hasSameTask(String sourceCode, long sourceId,
			String attribute1) {
		List<MpDownloadTasks> list = null;

		// A null or whitespace-only attribute1 is left out of the query, so any task with the same
		// source code and id counts; otherwise attribute1 must match too.
		if (attribute1 == null || attribute1.trim().length() == 0) {
			list = DAOUtils.queryDataSimple(MpDownloadTasks.class,
					"SOURCE_CODE", sourceCode,
					"SOURCE_ID", sourceId);
		} else {
			list = DAOUtils.queryDataSimple(MpDownloadTasks.class,
					"SOURCE_CODE", sourceCode,
					"SOURCE_ID", sourceId,
					"ATTRIBUTE1", attribute1);
		}

		if (list == null || list.size() == 0)
			return false;

		int size = list.size();
		for (int i = 0; i < size; i++) {
			MpDownloadTasks task = list.get(i);
			String status = task.taskStatus;
			// Only PENDING or ACTIVE rows block a new task; FINISH or ERROR rows let the same
			// source be downloaded again.
			if ("PENDING".equalsIgnoreCase(status)
					|| "ACTIVE".equalsIgnoreCase(status))
				return true;
		}

		return false;
	}

	public synchronized void closeTask(MpDownloadTasks task) {
		// Removes the task from the queue only; its stored row keeps whatever status the request
		// saved.
		queues.remove(task);
	}

}
