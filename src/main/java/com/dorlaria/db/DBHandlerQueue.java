package com.dorlaria.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database jobs one after another on a background thread, in the order they were pushed.
 * A raw SQL string or a ready DBHandleWrapper is queued as it is; other data is wrapped with the
 * operation code.
 */
public class DBHandlerQueue {

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public void push(int opType, Object data) {
        DBHandleRunnable runnable = new DBHandleRunnable();
        if (data instanceof String || data instanceof DBHandleWrapper) {
            runnable.wrapper = data;
        } else {
            runnable.wrapper = new DBHandleWrapper(opType, data);
        }
        executor.execute(runnable);
    }
}
