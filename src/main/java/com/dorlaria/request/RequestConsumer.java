/*
 * Runs a background-priority loop that takes each queued config from the dispatcher, wraps it in a
 * RequestHandle and hands it to a fixed pool of four threads.
 */
package com.dorlaria.request;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestConsumer extends Thread{
	public static final int MAX_POOL_SIZE = 4;
	
	private DefaultRequestDispatcher queue = null;
	private ExecutorService pool;
	
	
	public RequestConsumer(DefaultRequestDispatcher queue) {
		this.queue = queue;
		pool = Executors.newFixedThreadPool(MAX_POOL_SIZE);
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		while (true)
			try {
				Object cfg = null;
				if ((cfg = queue.queue.take()) != null) {
					RequestHandle handle = new RequestHandle();
					handle.setCfg(cfg);
					pool.execute(handle);
				}
			} catch (Exception e) {
				// Any exception, including an interrupt from take, is printed and the loop keeps
				// going.
				e.printStackTrace();
			}
	}
}
