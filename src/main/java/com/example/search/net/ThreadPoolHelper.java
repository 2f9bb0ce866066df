/*
 * Runs background tasks on one static thread pool shared by every caller of execute, dropping the
 * oldest waiting task when the pool is full.
 */
package com.example.search.net;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolHelper {
	private static int corePoolSize = 5;
	private static int maximumPoolSize = 30;
	private static int keepAliveSeconds = 10;
	private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);
	private static ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCounter = new AtomicInteger();

		public final Thread newThread(Runnable runnable) {
			return new Thread(runnable, "myThreadPool thread:" + this.threadCounter.getAndIncrement());
		}
	};
	/**
	 * Up to 5 threads take tasks first, then up to 10 tasks wait in the queue, then extra threads
	 * start up to 30; idle extra threads end after 10 seconds. With 30 running and 10 queued, the
	 * next task evicts the oldest queued one, which then never runs and never calls its callback.
	 */
	private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolHelper.OldestDiscardPolicy());

	/**
	 * After shutdown a task is dropped without an error.
	 */
	public static void execute(Runnable runnable) {
		if (!threadPool.isShutdown()) {
			threadPool.execute(runnable);
		}
	}

	/**
	 * Only delegates to DiscardOldestPolicy.
	 */
	private static final class OldestDiscardPolicy
			extends ThreadPoolExecutor.DiscardOldestPolicy {
		public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
			super.rejectedExecution(runnable, executor);
		}
	}
}
