/*
 * Downloads a URL into a file with OkHttp on a pool of three threads and reports each stage to a
 * CallBack on the main thread. init must run before sieDownload, because it creates the executor
 * and the HTTP client. A set of running tags stops a second request with the same tag from
 * starting while the first is queued or running, and the tag is freed when the download ends,
 * whether it succeeds or fails. On any failure the partly written file is deleted and onFailed is
 * called.
 */
package com.dorlaria.mutildownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files over HTTP on background threads, one download per tag at a time, reporting to
 * a CallBack on the main thread.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private Context context;
    private ExecutorService executor;
    private OkHttpClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tags of downloads that are queued or in progress, guarded by synchronizing on the set
     * itself.
     */
    private final Set<String> running = new HashSet<String>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // Later calls are ignored, so the first context wins; the application context is kept so
        // that no activity is held.
        if (this.context == null) {
            this.context = context.getApplicationContext();
            this.executor = Executors.newFixedThreadPool(3);
            this.client = new OkHttpClient();
        }
    }

    /**
     * Starts the download unless one with the same tag is still running.
     */
    public void sieDownload(final DownloadRequest request, final String tag, final CallBack callBack) {
        synchronized (running) {
            // add returns false for a tag already present, so a duplicate call is dropped without
            // any callback.
            if (!running.add(tag)) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(request, callBack);
                } finally {
                    synchronized (running) {
                        running.remove(tag);
                    }
                }
            }
        });
    }

    private void download(DownloadRequest request, final CallBack callBack) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStarted();
                callBack.onConnecting();
            }
        });
        File file = new File(request.getFolder(), request.getFileName());
        Response response = null;
        try {
            response = client.newCall(new Request.Builder().url(request.getUrl()).build()).execute();
            if (!response.isSuccessful()) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length, and progress then stays at 0
            // percent.
            final long total = response.body().contentLength();
            // Only reported to the callback; the download always starts from byte 0.
            final boolean range = "bytes".equalsIgnoreCase(response.header("Accept-Ranges"));
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onConnected(total, range);
                }
            });
            if (!request.getFolder().exists()) {
                request.getFolder().mkdirs();
            }
            InputStream in = response.body().byteStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long finished = 0;
                int lastPercent = -1;
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    finished += len;
                    // Progress is posted only when the whole percent changes; for example,
                    // 2,500,000 of 10,000,000 bytes gives 25, so no more than about 101 progress
                    // posts reach the main thread.
                    final int percent = total > 0 ? (int) (finished * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final long done = finished;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onProgress(done, total, percent);
                            }
                        });
                    }
                }
            } finally {
                out.close();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onCompleted();
                }
            });
        } catch (final Exception e) {
            // The partial file is removed before the failure is reported, so no truncated file is
            // left under the final name.
            file.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailed(new DownloadException(e.getMessage(), e));
                }
            });
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private void post(Runnable r) {
        handler.post(r);
    }
}
