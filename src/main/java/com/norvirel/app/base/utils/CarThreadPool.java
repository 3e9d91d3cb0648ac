/*
 * Hands each job to one cached pool, which reuses idle threads and starts a new thread when all
 * are busy.
 */
package com.norvirel.app.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background jobs on a shared pool.
 */
public class CarThreadPool {

	public enum JobType {
		NORMAL
	}

	private static final ExecutorService sNormalPool = Executors.newCachedThreadPool();

	public static void runThread(JobType type, Runnable job) {
		sNormalPool.execute(job);
	}
}
