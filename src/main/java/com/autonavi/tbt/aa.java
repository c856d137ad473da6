package com.autonavi.tbt;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Process-wide singleton that runs ac tasks on a fixed thread pool and tracks each running task's
 * Future in c, so that b() can cancel them all.
 */
public class aa {
	private static aa a = null;
	private ExecutorService b;

	private ConcurrentHashMap<ac, Future<?>> c = new ConcurrentHashMap<ac, Future<?>>();

	private aa(int maxTask) {
		try {
			b = Executors.newFixedThreadPool(maxTask);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * maxTask only counts on the first call. Later calls return the existing instance whatever
	 * they pass.
	 */
	public synchronized static aa a(int maxTask) {
		if (a == null)
			a = new aa(maxTask);
		return a;
	}

	private ac.a d = new ab(this);

	/**
	 * A task already in c is skipped without error; that check uses ac's equals and hashCode. Any
	 * failure, including a null b or a pool that has been shut down, becomes h and loses its
	 * cause.
	 */
	public void a(ac task) throws h {
		try {
			if (!b(task)) {
				task.k = d;

				Future<?> future = b.submit(task);

				if (future != null) {
					a(task, future);
				}
			}
		} catch (Throwable e) {
			throw new h("thread pool has exception");
		}
	}

	public static synchronized void a() {
		try {
			a.b();
			a = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void b() {
		try {
			Iterator<Map.Entry<ac, Future<?>>> iterator = c.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				@SuppressWarnings({"unchecked", "rawtypes"})
				Map.Entry<ac, Future<?>> entry = (Map.Entry) iterator.next();
				ac task = (ac) entry.getKey();
				Future<?> future = c.get(task);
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
			c.clear();

			b.shutdown();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private synchronized boolean b(ac task) {

		boolean res = false;

		try {
			res = c.containsKey(task);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return res;
	}

	private synchronized void a(ac task, Future<?> future) {
		try {
			c.put(task, future);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	synchronized void a(ac task, boolean isCancel) {
		try {
			Future<?> future = c.remove(task);

			if (isCancel)
				if (future != null)
					future.cancel(true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
