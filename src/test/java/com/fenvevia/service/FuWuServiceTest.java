/*
 * Runs FuWuService against the backend and checks the floating window it adds through the window
 * manager. Open service calls returned by its poll are listed, spoken aloud, and signalled with
 * vibration and a held wake lock, and handling a row reports back to the backend. start stores the
 * backend address, port and token in "top_cate" so they are in place when the service is created.
 * window() takes the last view the window manager holds, and openCalls asks the backend directly
 * how many calls remain open.
 */
package com.fenvevia.service;

import static com.fenvevia.Backend.settle;
import static com.fenvevia.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvevia.Backend;
import com.prireren.activity.R;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FuWuServiceTest {
	private static final String STAFF = "tok-mlf-staff";

	@Rule
	public Backend backend = new Backend();

	private final Context app = RuntimeEnvironment.getApplication();

	private SharedPreferences preferences() {
		return app.getSharedPreferences("top_cate", Context.MODE_PRIVATE);
	}

	private ServiceController<FuWuService> start(String token) {
		preferences().edit().putString("ip", "127.0.0.1").putInt("port", backend.server.getPort())
				.putString("mlftokeninfo", token).commit();
		return Robolectric.buildService(FuWuService.class).create();
	}

	private View window() {
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// The service's window is the most recently added view, so the last entry is taken.
		return windows.getViews().get(windows.getViews().size() - 1);
	}

	private ListView calls() {
		ListView list = (ListView) window().findViewById(R.id.lv);
		// Building the row views lets getChildAt return real rows to read and click.
		shadowOf(list).populateItems();
		return list;
	}

	private int openCalls() throws Exception {
		// Asks the backend for company "mlf" with the staff token and returns its "count" field.
		return backend.server.answer("GetFuwuList", new JSONObject().put("gsmc", "mlf").put("token", STAFF)).getInt("count");
	}

	@Test
	public void openCallsAreShownSpokenAlertedAndHandled() throws Exception {
		// Threads that exist before the service starts are recorded, so the final check looks only
		// at timer threads the service created.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		AtomicBoolean told = new AtomicBoolean();
		ServiceController<FuWuService> service;
		// The stand-in answers no poll while the test holds it, so the watcher is on before the reply.
		synchronized (backend.server) {
			service = start(STAFF);
			((ListView) window().findViewById(R.id.lv)).getAdapter().registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					told.set(true);
				}
			});
		}
		waitFor(() -> window().getVisibility() == View.VISIBLE);
		assertTrue(told.get());
		ListView list = calls();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		// The backend holds two open calls; the first row is table 8 with its content and time.
		assertEquals("8", ((TextView) row.findViewById(R.id.zh)).getText().toString());
		assertEquals("加一壶茶水", ((TextView) row.findViewById(R.id.fwnr)).getText().toString());
		assertEquals("12:00:00", ((TextView) row.findViewById(R.id.time)).getText().toString());
		// The spoken sentence combines the first call's table number and content.
		assertEquals("你好！8桌需要加一壶茶水，请处理",
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().get(0));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// The row disappears from the adapter at once, while the backend update and its success
		// toast arrive later. Afterwards the backend reports one open call.
		row.findViewById(R.id.del).performClick();
		assertEquals(1, list.getAdapter().getCount());
		waitFor(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, openCalls());

		View window = window();
		window.findViewById(R.id.close).performClick();
		assertEquals(View.GONE, window.getVisibility());
		service.destroy();
		// Destroying the service empties the stored token and removes its window. The wait then
		// passes only when no new thread named Timer remains alive.
		assertEquals("", preferences().getString("mlftokeninfo", null));
		assertFalse(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(window));
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t) && t.getName().startsWith("Timer")));
	}

	@Test
	public void unknownCallFailsRestoredBookingAsksTheOrderAndNoTokenNoPoll() throws Exception {
		start(STAFF);
		waitFor(() -> window().getVisibility() == View.VISIBLE);
		// Call 101 is handled directly on the backend first, so the row's own request fails and
		// the toast carries the backend's error text.
		backend.server.answer("UpdateFuwu", new JSONObject().put("id", "101").put("token", STAFF));
		calls().getChildAt(0).findViewById(R.id.del).performClick();
		waitFor(() -> "处理失败：无此服务呼叫".equals(ShadowToast.getTextOfLatestToast()));

		ListView list = calls();
		list.getChildAt(0).findViewById(R.id.del).performClick();
		waitFor(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, openCalls());

		// Clearing earlier speech means the emptiness check sees only what the tokenless service
		// says.
		ShadowTextToSpeech.reset();
		// With an empty token the service creates its window but never polls: after settle() the
		// window stays gone, the list is empty and nothing is spoken.
		start("");
		settle();
		assertEquals(View.GONE, window().getVisibility());
		assertEquals(0, calls().getAdapter().getCount());
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().isEmpty());
	}
}
