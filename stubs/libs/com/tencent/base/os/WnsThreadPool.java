// Stand-in for the Tencent base library's WnsThreadPool: one shared cached pool of daemon worker threads.
package com.tencent.base.os;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WnsThreadPool extends ThreadPoolExecutor {

	private static volatile WnsThreadPool instance;

	private WnsThreadPool() {
		super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "Wns.ThreadPool-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static WnsThreadPool getInstance() {
		if (instance == null) {
			synchronized (WnsThreadPool.class) {
				if (instance == null) {
					instance = new WnsThreadPool();
				}
			}
		}
		return instance;
	}
}
