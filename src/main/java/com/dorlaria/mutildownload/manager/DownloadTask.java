/*
 * Downloads url into filePath/fileName with one shared OkHttp client when run on a
 * DownloadTaskManager thread, and tells every registered TaskListener about start, progress,
 * finish or error. Progress goes to the listeners twice: once directly on the download thread and
 * again posted to the main thread; the other stages are only posted. Whatever the outcome, the
 * task removes itself from the manager at the end, so a later addTask with the same tag creates a
 * fresh task.
 */
package com.dorlaria.mutildownload.manager;

import android.os.Handler;
import android.os.Looper;

import com.dorlaria.mutildownload.interfaces.TaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One file download (url to filePath/fileName), run by DownloadTaskManager.
 */
public class DownloadTask implements Runnable {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    final String url;
    final String filePath;
    final String fileName;
    final String tag;
    /**
     * Set by DownloadTaskManager.start under its lock, so the same task is not executed twice.
     */
    boolean started;
    /**
     * Copy-on-write, so listeners can be added from another thread while the download thread and
     * the main thread loop over them.
     */
    private final List<TaskListener> listeners = new CopyOnWriteArrayList<TaskListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    DownloadTask(String url, String filePath, String fileName, String tag) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.tag = tag;
    }

    public void registerTaskListener(TaskListener listener) {
        listeners.add(listener);
    }

    @Override
    public void run() {
        File file = new File(filePath, fileName);
        Response response = null;
        try {
            response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            final long size = response.body().contentLength();
            // Creates the folder first, so that FileOutputStream does not fail on a missing path.
            file.getParentFile().mkdirs();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (TaskListener l : listeners) {
                        // The cached size and percent are always 0 here, because each run starts
                        // from the first byte.
                        l.notifyStart(url, filePath, fileName, size, 0, 0);
                    }
                }
            });
            InputStream in = response.body().byteStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    done += len;
                    // size is -1 without a Content-Length, which keeps the percent at 0;
                    // otherwise, for example, 4,096 of 16,384 bytes gives 25.
                    final int percent = size > 0 ? (int) (done * 100 / size) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final long progress = done;
                        for (TaskListener l : listeners) {
                            l.notifyProgressInBackThread(url, percent, progress, size);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (TaskListener l : listeners) {
                                    l.notifyProgress(url, percent, progress, size);
                                }
                            }
                        });
                    }
                }
            } finally {
                out.close();
            }
            // Read after the stream is closed, so it counts every byte written, even when the
            // header gave no size.
            final long fileSize = file.length();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (TaskListener l : listeners) {
                        l.notifyFinish(url, filePath, fileName, fileSize);
                    }
                }
            });
        } catch (final Exception e) {
            file.delete();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (TaskListener l : listeners) {
                        l.notifyError(url, e);
                    }
                }
            });
        } finally {
            if (response != null) {
                response.close();
            }
            // Runs in finally so the tag is freed on success and on failure alike.
            DownloadTaskManager.getInstance().remove(this);
        }
    }
}
