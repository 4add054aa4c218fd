package com.dorlaria.mutildownload.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the download tasks by tag and runs them on background threads.
 */
public class DownloadTaskManager {

    private static DownloadTaskManager instance;

    private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /**
     * Returns the task already kept under tag, or a new one.
     */
    public synchronized DownloadTask addTask(String url, String filePath, String fileName, String tag) {
        DownloadTask task = tasks.get(tag);
        if (task == null) {
            task = new DownloadTask(url, filePath, fileName, tag);
            tasks.put(tag, task);
        }
        return task;
    }

    /**
     * Runs the task unless it is already running.
     */
    public synchronized void start(DownloadTask task) {
        if (!task.started) {
            task.started = true;
            executor.execute(task);
        }
    }

    synchronized void remove(DownloadTask task) {
        tasks.remove(task.tag);
    }
}
