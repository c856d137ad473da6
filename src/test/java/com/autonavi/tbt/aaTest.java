/*
 * Checks the pool from aa.a(2) with a Task whose a() blocks on a latch, so each test decides when
 * a run ends. The first test submits a running task twice and expects one run, then resubmits it
 * after it has left and expects a second. The second test expects aa.a() to interrupt a running
 * task, the old pool to throw h with a fixed message afterwards, and aa.a(2) then to return a
 * different pool.
 */
package com.autonavi.tbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class aaTest {
	/** Waits until released; counts its runs and tells when the pool has let it go. */
	static class Task extends ac {
		final AtomicInteger runs = new AtomicInteger();
		volatile CountDownLatch started = new CountDownLatch(1);
		volatile CountDownLatch left = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		volatile boolean interrupted;

		@Override
		protected void a() {
			// Wraps the callback already in k so that left counts down only after the pool's own
			// callback has returned, not merely when a() ends.
			final ac.a pool = k;
			k = task -> {
				pool.a(task);
				left.countDown();
			};
			runs.incrementAndGet();
			started.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
	}

	private static void await(CountDownLatch latch) throws InterruptedException {
		assertTrue(latch.await(5, TimeUnit.SECONDS));
	}

	@After
	public void shutDown() {
		// Calls aa.a() after every test, the same call the second test expects to interrupt
		// running tasks, so no pool carries over between tests.
		aa.a();
	}

	@Test
	public void runsSkipsARunningDuplicateAndForgetsAFinishedTask() throws Exception {
		aa pool = aa.a(2);
		Task task = new Task();
		pool.a(task);
		await(task.started);
		// The second submission arrives while the first run is still blocked, and runs is expected
		// to stay at 1.
		pool.a(task);
		task.release.countDown();
		await(task.left);
		assertEquals(1, task.runs.get());

		// Fresh latches are needed because the old ones are already at zero and would let await
		// pass at once.
		task.started = new CountDownLatch(1);
		task.left = new CountDownLatch(1);
		pool.a(task);
		await(task.left);
		assertEquals(2, task.runs.get());
	}

	@Test
	public void cancelStopsRunningTasksAndAShutPoolThrows() throws Exception {
		aa pool = aa.a(2);
		Task task = new Task();
		pool.a(task);
		await(task.started);
		aa.a();
		await(task.left);
		assertTrue(task.interrupted);
		try {
			pool.a(new Task());
			fail("a shut pool took a task");
		} catch (h expected) {
			assertEquals("thread pool has exception", expected.getMessage());
		}
		assertNotSame(pool, aa.a(2));
	}
}
