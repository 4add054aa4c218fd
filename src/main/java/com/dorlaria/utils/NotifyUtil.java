/*
 * Posts one notification under the id given to the constructor. Each notify_ method rebuilds the
 * kept builder through setCompatBuilder and posts it, so a later call replaces the earlier
 * notification. setBuilderProgress reuses that builder to move a progress bar, so a notify_ method
 * has to run first, and clear removes the notification by the same id.
 */
package com.dorlaria.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dorlaria.R;

/**
 * Shows and updates one status-bar notification (the app upgrade's), identified by the id given.
 */
public class NotifyUtil {
    private static final String CHANNEL_ID = "upgrade";

    private final Context context;
    private final int notifyId;
    private final NotificationManager nm;
    private NotificationCompat.Builder builder;

    public NotifyUtil(Context context, int id) {
        this.context = context.getApplicationContext();
        this.notifyId = id;
        this.nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8, and creating an existing channel again is harmless,
        // so every instance may do it. Low importance shows the notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    this.context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    private void setCompatBuilder(PendingIntent pendingIntent, int smallIcon, String ticker, String title,
                                  String content, boolean sound, boolean vibrate, boolean lights) {
        // Auto-cancel removes the notification once its content is tapped.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        // The sound, vibration and lights flags are OR-ed together, and all false gives 0, meaning
        // no defaults. From Android 8 the channel's settings govern these instead.
        int defaults = 0;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (lights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);
    }

    private void send() {
        nm.notify(notifyId, builder.build());
    }

    /**
     * A single-line notification.
     */
    public void notify_normal_singline(PendingIntent pendingIntent, int smallIcon, String ticker, String title,
                                       String content, boolean sound, boolean vibrate, boolean lights) {
        setCompatBuilder(pendingIntent, smallIcon, ticker, title, content, sound, vibrate, lights);
        send();
    }

    /**
     * A notification with an ongoing progress bar, moved on by setBuilderProgress.
     */
    public void notify_progress(PendingIntent pendingIntent, int smallIcon, String ticker, String title,
                                String content, boolean sound, boolean vibrate, boolean lights) {
        setCompatBuilder(pendingIntent, smallIcon, ticker, title, content, sound, vibrate, lights);
        // Ongoing stops the notification from being swiped away, and only-alert-once keeps each
        // progress update from alerting again. The bar starts at 0 of 100.
        builder.setOngoing(true).setOnlyAlertOnce(true).setProgress(100, 0, false);
        send();
    }

    public void setBuilderProgress(int max, int progress, boolean indeterminate) {
        // Nothing has been posted yet, so there is no builder to update.
        if (builder == null) {
            return;
        }
        builder.setProgress(max, progress, indeterminate);
        send();
    }

    /**
     * A notification with two action buttons.
     */
    public void notify_button(int smallIcon, int leftbtnicon, String lefttext, PendingIntent leftPendIntent,
                              int rightbtnicon, String righttext, PendingIntent rightPendIntent, String ticker,
                              String title, String content, boolean sound, boolean vibrate, boolean lights) {
        // The right button's intent also serves as the content intent, so tapping the body acts
        // like the right button.
        setCompatBuilder(rightPendIntent, smallIcon, ticker, title, content, sound, vibrate, lights);
        builder.addAction(leftbtnicon, lefttext, leftPendIntent)
                .addAction(rightbtnicon, righttext, rightPendIntent);
        send();
    }

    public void clear() {
        // Cancels by the stored id, which also removes a progress notification still marked
        // ongoing.
        nm.cancel(notifyId);
    }
}
