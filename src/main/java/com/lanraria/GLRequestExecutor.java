/*
 * Runs submitted Runnables on one shared pool of 15 threads; when all are busy, further tasks wait
 * in the pool's queue until a thread frees up.
 */
package com.lanraria;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {
	private static final int THREAD_NUMBER = 15;

	private static ExecutorService threadPool = Executors
			.newFixedThreadPool(THREAD_NUMBER);

	public static void doAsync(Runnable command) {
		threadPool.execute(command);
	}

}
