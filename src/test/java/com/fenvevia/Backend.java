/*
 * A JUnit rule that starts a CateringServer before each test and stops it after, giving tests its
 * URL and a way to ask what it would answer for a function and token. The static waits pump
 * Robolectric's paused main looper in 20 ms steps, so handler messages posted by background
 * replies are delivered.
 */
package com.fenvevia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import catering.CateringServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/** The backend stand-in on a free port, for one test, and a wait for what its replies bring. */
public class Backend extends ExternalResource {
	public CateringServer server;

	@Override
	protected void before() throws Throwable {
		// Port 0 lets the system choose the port, which qita reads back with getPort.
		server = new CateringServer(0, Paths.get("stubs/catering/seed.json"));
		server.start();
	}

	@Override
	protected void after() {
		server.stop();
	}

	public String qita() {
		return "http://127.0.0.1:" + server.getPort() + "/catering/qita.php";
	}

	/** The list the stand-in now answers func with, for the user of token. */
	public JSONArray list(String func, String token) {
		try {
			return server.answer(func, new JSONObject().put("token", token)).getJSONArray("list");
		} catch (JSONException e) {
			// Turns the checked JSONException into a failure of the calling test.
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper for a second, for replies that should change nothing. */
	public static void settle() throws InterruptedException {
		// Fifty rounds of idling and 20 ms sleeps make about one second.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle runs any message posted during the final sleep before the condition is
		// checked once more.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
