/*
 * Starts each backend worker thread, plus two static helpers run on plain threads, against the
 * backend. It checks the reply each one posts to a main-looper Handler under the message code it
 * was given. The handler keeps a copy of every message in got. reply waits for the first message
 * with a given code and returns its obj, and list parses that obj as JSON and takes its "list"
 * array. The second test checks which calls still post when the address is dead or the server
 * reports an error.
 */
package com.fenvevia.thread;

import static com.fenvevia.Backend.settle;
import static com.fenvevia.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvevia.Backend;
import com.fenvevia.util.Tools;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {
	private static final String ORDER = "100114081800427";
	private static final String STAFF = "tok-mlf-staff";

	@Rule
	public Backend backend = new Backend();

	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A copy is kept because the Handler recycles the original message once handleMessage
			// returns.
			got.add(Message.obtain(msg));
		}
	};

	private Object reply(int what) throws InterruptedException {
		waitFor(() -> got.stream().anyMatch(m -> m.what == what));
		return got.stream().filter(m -> m.what == what).findFirst().get().obj;
	}

	private JSONArray list(int what) throws Exception {
		return new JSONObject((String) reply(what)).getJSONArray("list");
	}

	private String diancai() {
		// The print-data threads call diancai.php on the same host instead of qita.php.
		return backend.qita().replace("qita.php", "diancai.php");
	}

	@Test
	public void eachCallPostsItsReplyToItsHandler() throws Exception {
		String url = backend.qita();
		JSONObject zhang = new JSONObject().put("token", "tok-zhang");
		new GetCompanyThread(url, handler, 9, "\"厦门\"").start();
		assertEquals(2, list(9).length());
		new GetPrintDataThread(handler, diancai(), ORDER).start();
		assertEquals("12", list(1).getJSONObject(0).getString("zh"));
		new GetPrintData2Thread(handler, diancai(), ORDER).start();
		assertEquals(2, list(2).length());
		new GetVersionThread(url, handler, 3).start();
		// The version call posts the bare version string, and ThreadConn posts TRUE under code 11
		// when the backend answers.
		assertEquals("2.1.0", reply(3));
		new ThreadConn(url, handler).start();
		assertEquals(Boolean.TRUE, reply(11));
		new PublicForServiceThread(url, handler, 20, "GetCtwz", zhang).start();
		assertEquals(2, list(20).length());
		new Thread(() -> Tools.upDataForSer(url, "GetWzfx", zhang, handler, 21)).start();
		assertEquals("李四", list(21).getJSONObject(0).getString("xm"));
		new Thread(() -> GetServiceData.getFuwuList(url, handler, 22, STAFF)).start();
		assertEquals(2, list(22).length());
		// The start text contains &, + and %, which carry meaning in form encoding. Reading it
		// back unchanged from the stored footprints shows it survives the request.
		new PublicForServiceThread(url, handler, 24, "UploadFootPrint", new JSONObject().put("token", "tok-zhang").put("qd", "A&B+C 100%").put("zd", "D")).start();
		reply(24);
		assertEquals("A&B+C 100%", backend.list("GetFootPrint", "tok-zhang").getJSONObject(1).getString("qd"));

		new UpdateFWThread(url, handler, 23, "101", STAFF).start();
		// Handling call 101 returns result "0".
		assertEquals("0", new JSONObject((String) reply(23)).getString("result"));
		// UpdateLocThread posts an empty string under code 5. The new longitude 118.2 then shows
		// up as dqjd for the friend found by GetNearFriend. The put call adds gsmc to zhang
		// itself.
		new UpdateLocThread(handler, url, "2", "118.2", "24.5").start();
		assertEquals("", reply(5));
		JSONObject near = backend.server.answer("GetNearFriend", zhang.put("gsmc", "美丽饭店")).getJSONArray("list").getJSONObject(0);
		assertEquals(118.2, near.getDouble("dqjd"), 1e-9);
	}

	@Test
	public void deadAddressAndVersionErrorPostNothing() throws Exception {
		int port;
		// The socket is opened and closed at once, leaving a port with nothing listening.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String dead = "http://127.0.0.1:" + port + "/catering/qita.php";
		new PublicForServiceThread(dead, handler, 20, "GetCtwz", new JSONObject()).start();
		new GetVersionThread(dead, handler, 3).start();
		new ThreadConn(dead, handler).start();
		// Of the three calls to the dead address, only ThreadConn posts anything: FALSE under code
		// 11.
		assertEquals(Boolean.FALSE, reply(11));

		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			// A version reply with result 1 and an error message; GetVersionThread must post
			// nothing for it.
			byte[] body = "{\"result\":1,\"error\":\"no version\",\"version\":\"\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failing.start();
		try {
			new GetVersionThread("http://127.0.0.1:" + failing.getAddress().getPort() + "/", handler, 3).start();
			settle();
		} finally {
			failing.stop(0);
		}
		// settle() has let the version thread finish, so the single message is the earlier FALSE
		// from ThreadConn.
		assertEquals(1, got.size());
	}
}
