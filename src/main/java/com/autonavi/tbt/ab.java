/*
 * Adapts ac.a to the pool: each end callback becomes one call to pool.a with the same task and
 * false.
 */
package com.autonavi.tbt;

/**
 * The callback aa hands each task: a finished task leaves aa's map.
 */
public class ab implements ac.a {
	private final aa pool;

	public ab(aa pool) {
		this.pool = pool;
	}

	@Override
	public void a(ac task) {
		pool.a(task, false);
	}
}
