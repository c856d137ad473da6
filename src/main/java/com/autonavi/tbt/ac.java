/*
 * Declares a task whose run() is final, so subclasses supply only a() and cannot skip the end
 * callback.
 */
package com.autonavi.tbt;

/**
 * A task for the aa pool. run() does the work of a() and then tells k that the task has ended,
 * however it ended.
 */
public abstract class ac implements Runnable {
	/** Told when the task ends; aa sets it on submission. */
	public a k;

	/** The task's work. */
	protected abstract void a();

	@Override
	public final void run() {
		try {
			a();
		} finally {
			// A task that has not been handed to a pool has a null k, so the callback is skipped;
			// an exception from a() still leaves run() after this block.
			if (k != null) {
				k.a(this);
			}
		}
	}

	/** The callback of a finished task. */
	public interface a {
		void a(ac task);
	}
}
