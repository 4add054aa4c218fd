/*
 * Runs one download for an MpDownloadTasks row. download marks the task ACTIVE and saves it,
 * builds an ongoing progress notification when showNotification is Y, and issues an OkHttp GET
 * with the API headers whose FileCallBack reports progress, failure and completion. Each callback
 * updates the task, saves it at set points and posts the shared DownloadEvent on the default
 * EventBus; failure and completion also cancel the notification and call DownloadMgr.closeTask.
 * setTask must be called before download.
 */
package com.dorlaria.file;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.okhttp.OkHttpUtils;
import com.dorlaria.okhttp.callback.FileCallBack;
import com.dorlaria.request.smom.ApiControl;

import java.io.File;
import java.util.Date;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class DownloadRequest {

	/**
	 * One event object is reused for every post from this request, so listeners get the same
	 * instance with its progress changing.
	 */
	private DownloadEvent event;
	private MpDownloadTasks task;
	private Notification notification;
	private RemoteViews remoteViews;
	private int notificationId;
	private NotificationManager nm;

	/**
	 * Progress, as a fraction of 1, at the last database save; lastNotify is the same for the last
	 * notification and event.
	 */
	private float lastProgress = 0;
	private float lastNotify = 0;

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public MpDownloadTasks getTask() {
		return task;
	}

	public void setTask(MpDownloadTasks task) {
		this.task = task;
	}

	public void download() {

		if (this.event == null)
			this.event = new DownloadEvent();
		this.event.task = this.task;
		this.event.progress = 0F;

		task.downloadProgress = 0F;
		task.endDate = null;
		task.taskStatus = "ACTIVE";
		task.startDate = new Date();

		// Saving as ACTIVE before the request starts keeps DownloadMgr from starting a duplicate
		// for the same source.
		DAOUtils.saveEntity(task, 8);

		// Without a notification nm and remoteViews stay null, which updateNotification checks;
		// closeNotification is reached only behind the same showNotification test.
		if ("Y".equalsIgnoreCase(task.showNotification)) {
			initNotification();
		}

		Map<String, String> headers = ApiControl.initHeaders();

		OkHttpUtils.get().url(task.serverUrl).headers(headers).build()
				.execute(new FileCallBack(task.localPath, task.localFile) {

					@Override
					public void inProgress(float progress, long total, int id,
							long totalSize) {
						task.downloadProgress = progress;
						event.progress = progress;

						// The task is saved only when progress has moved more than 10 points
						// (progress is a fraction of 1) past the last save, which keeps database writes rare.
						if ((progress - lastProgress) * 100 > 10F) {
							lastProgress = progress;
							DAOUtils.saveEntity(task, 8);
						}

						// Notification and event fire only past one point of progress: from
						// lastNotify 0.30, a progress of 0.305 is skipped and 0.32 posts.
						if ((progress - lastNotify) * 100 > 1) {
							lastNotify = progress;

							if ("Y"
									.equalsIgnoreCase(task.showNotification)) {
								updateNotification(progress);
							}

							EventBus.getDefault().post(event);
						}

					}

					@Override
					public void onError(Call call, Exception e, int id) {
						task.errorCount = task.errorCount + 1;
						task.taskStatus = "ERROR";
						DAOUtils.saveEntity(task, 8);

						// Listeners read -1 as failure, while inProgress posts fractions and
						// onResponse posts 100.
						event.progress = -1F;

						if ("Y"
								.equalsIgnoreCase(task.showNotification)) {
							closeNotification();
						}

						DownloadMgr.getInstance().closeTask(task);
						EventBus.getDefault().post(event);
					}

					@Override
					public void onResponse(File file, int id) {
						event.progress = 100F;

						if ("Y"
								.equalsIgnoreCase(task.showNotification)) {
							closeNotification();
						}

						// The final save writes 100 as downloadProgress, not the fraction scale
						// used during the transfer.
						task.taskStatus = "FINISH";
						task.downloadProgress = 100F;
						DAOUtils.saveEntity(task, 8);

						DownloadMgr.getInstance().closeTask(task);
						EventBus.getDefault().post(event);
					}
				});
	}

	private void updateNotification(float progress) {
		if (remoteViews == null || nm == null)
			return;
		// Example: progress 0.457 becomes 45 on the bar and 45% in the text, since the cast
		// truncates.
		remoteViews.setProgressBar(R.id.update_notification_progressbar, 100,
				(int) (progress * 100), false); // 进度条更新
		remoteViews
				.setTextViewText(R.id.update_notification_progresstext,
						(int) (progress * 100) + "%");
		// 更新通知
		nm.notify(notificationId, notification);
	}

	/**
	 * Cancels by the notificationId used in updateNotification; nm is set only in
	 * initNotification, so a notification must have been built.
	 */
	private void closeNotification() {
		// 关闭进度条
		nm.cancel(notificationId);
	}

	@SuppressWarnings("deprecation")
	private void initNotification() {
		nm = (NotificationManager) VPClient
				.getInstance()
				.getApplicationContext()
				.getSystemService(
						VPClient.getInstance().getApplicationContext()
								.NOTIFICATION_SERVICE);

		remoteViews = new RemoteViews(VPClient.getInstance()
				.getApplicationContext().getPackageName(),
				R.layout.layout_notification_progress);
		// The title shows the app name and the bar starts indeterminate at 0% until the first
		// progress update.
		remoteViews.setTextViewText(R.id.update_notification_title, VPClient
				.getInstance().getApplicationContext()
				.getString(R.string.app_name));
		remoteViews.setTextViewText(R.id.update_notification_progresstext, "0%");
		remoteViews.setProgressBar(R.id.update_notification_progressbar, 0, 0,
				true);

		notification = new NotificationCompat.Builder(VPClient.getInstance()
				.getApplicationContext())
				.setSmallIcon(R.drawable.stat_sys_download)
				.setContentTitle(task.fileTitle).setContentText("0%")
				.setOngoing(true).setContent(remoteViews).build();

		// This assignment replaces the flags the builder set with these two, which keep the
		// notification ongoing and stop the user from clearing it.
		notification.flags = Notification.FLAG_NO_CLEAR
				| Notification.FLAG_ONGOING_EVENT;
	}
}
