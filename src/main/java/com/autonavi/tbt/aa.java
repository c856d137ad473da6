package com.autonavi.tbt;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Process-wide singleton that runs ac tasks on a fixed thread pool and tracks each running task's
 * Future in futures, so that cancelAll() can cancel them all.
 */
public class aa {
	private static aa instance = null;
	private ExecutorService executor;

	private ConcurrentHashMap<ac, Future<?>> futures = new ConcurrentHashMap<ac, Future<?>>();

	private aa(int maxTask) {
		try {
			executor = Executors.newFixedThreadPool(maxTask);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * maxTask only counts on the first call. Later calls return the existing instance whatever
	 * they pass.
	 */
	public synchronized static aa a(int maxTask) {
		if (instance == null)
			instance = new aa(maxTask);
		return instance;
	}

	private ac.a callback = new ab(this);

	/**
	 * A task already in futures is skipped without error; that check uses ac's equals and hashCode.
	 * Any failure, including a null executor or a pool that has been shut down, becomes h and loses
	 * its cause.
	 */
	public void a(ac task) throws h {
		try {
			if (!contains(task)) {
				task.k = callback;

				Future<?> future = executor.submit(task);

				if (future != null) {
					put(task, future);
				}
			}
		} catch (Throwable e) {
			throw new h("thread pool has exception");
		}
	}

	public static synchronized void a() {
		try {
			instance.cancelAll();
			instance = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void cancelAll() {
		try {
			Iterator<Map.Entry<ac, Future<?>>> iterator = futures.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<ac, Future<?>> entry = iterator.next();
				ac task = entry.getKey();
				Future<?> future = futures.get(task);
				if (future != null) {
					try {
						future.cancel(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Entries are cleared only after every Future is cancelled. After shutdown this
			// instance accepts no more tasks, so a() also drops the singleton and the next a(int)
			// builds a new pool.
			futures.clear();

			executor.shutdown();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private synchronized boolean contains(ac task) {

		boolean res = false;

		try {
			res = futures.containsKey(task);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return res;
	}

	private synchronized void put(ac task, Future<?> future) {
		try {
			futures.put(task, future);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	synchronized void a(ac task, boolean isCancel) {
		try {
			Future<?> future = futures.remove(task);

			if (isCancel)
				if (future != null)
					future.cancel(true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
