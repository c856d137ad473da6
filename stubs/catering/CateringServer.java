// Stand-in for the catering backend (qita.php and diancai.php), which can't be had here: a small
// HTTP server on 127.0.0.1 that keeps its data in memory, seeded from seed.json, and answers each
// function the app calls from it. What the app posts changes what later calls return.
package catering;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CateringServer {
	private final HttpServer server;
	private final JSONObject data;

	public CateringServer(int port, Path seed) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8008;
		Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/catering/seed.json");
		CateringServer server = new CateringServer(port, seed);
		server.start();
		System.out.println("catering backend on http://127.0.0.1:" + server.getPort() + "/catering/qita.php");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String reply = "{}";
		if (!path.endsWith("/catering/qita.php") && !path.endsWith("/catering/diancai.php")) {
			status = 404;
		} else if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			try {
				String parms = form.get("parms");
				reply = answer(form.get("func"), new JSONObject(parms == null ? "{}" : parms)).toString();
			} catch (JSONException e) {
				reply = "{\"result\":\"1\",\"error\":\"bad parms\"}";
			}
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String enc(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static JSONObject error(String text) throws JSONException {
		return new JSONObject().put("result", "1").put("error", text);
	}

	private static JSONObject list(JSONArray list) throws JSONException {
		return new JSONObject().put("result", "0").put("error", "").put("list", list);
	}

	private JSONArray table(String name) throws JSONException {
		return data.getJSONArray(name);
	}

	private JSONObject find(String table, String key, String value) throws JSONException {
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	public synchronized JSONObject answer(String func, JSONObject parms) throws JSONException {
		switch (String.valueOf(func)) {
		case "GetVersion":
			return new JSONObject().put("result", 0).put("error", "").put("version", data.getString("version"));
		case "QueryCompanyList": {
			JSONArray shops = new JSONArray();
			for (int i = 0; i < table("restaurants").length(); i++) {
				JSONObject shop = table("restaurants").getJSONObject(i);
				if (shop.getString("szcs").equals(parms.optString("szcs"))) {
					shops.put(new JSONObject().put("gsmc", enc(shop.getString("gsmc"))).put("gsdz", enc(shop.getString("gsdz")))
							.put("jd", shop.get("jd")).put("wd", shop.get("wd")));
				}
			}
			return list(shops);
		}
		case "GetOrderInfo":
		case "GetMenuList": {
			JSONObject order = find("orders", "id", parms.optString("id"));
			if (order == null) {
				return error("无此订单");
			}
			if (func.equals("GetMenuList")) {
				JSONArray dishes = new JSONArray(order.getJSONArray("menu").toString());
				for (int i = 0; i < dishes.length(); i++) {
					dishes.getJSONObject(i).put("cpmc", enc(dishes.getJSONObject(i).getString("cpmc")));
				}
				return list(dishes);
			}
			JSONObject head = new JSONObject(order.toString());
			head.remove("menu");
			return list(new JSONArray().put(head.put("gsmc", enc(head.getString("gsmc")))));
		}
		case "UpdateLoc": {
			JSONObject user = find("users", "id", parms.optString("id"));
			if (user == null) {
				return new JSONObject().put("error", enc("无此用户"));
			}
			user.put("jd", Double.parseDouble(parms.getString("jd"))).put("wd", Double.parseDouble(parms.getString("wd")));
			return new JSONObject().put("error", "");
		}
		default:
			break;
		}
		JSONObject user = find("users", "token", parms.optString("token"));
		if (user == null) {
			return error("无效的token");
		}
		return answerFor(user, func, parms);
	}

	private JSONObject answerFor(JSONObject user, String func, JSONObject parms) throws JSONException {
		String id = user.getString("id");
		JSONArray out = new JSONArray();
		switch (func) {
		case "GetCtwz":
			for (int i = 0; i < table("bookings").length(); i++) {
				JSONObject booking = table("bookings").getJSONObject(i);
				JSONObject shop = find("restaurants", "gsmc", booking.getString("gsmc"));
				if (booking.getString("user").equals(id) && shop != null) {
					out.put(new JSONObject().put("gsmc", enc(shop.getString("gsmc"))).put("gsdz", enc(shop.getString("gsdz")))
							.put("jd", shop.get("jd")).put("wd", shop.get("wd")));
				}
			}
			return list(out);
		case "GetNearFriend":
			for (int i = 0; i < table("bookings").length(); i++) {
				JSONObject booking = table("bookings").getJSONObject(i);
				JSONObject friend = find("users", "id", booking.getString("user"));
				if (booking.getString("gsmc").equals(parms.optString("gsmc")) && !friend.getString("id").equals(id)) {
					out.put(new JSONObject().put("xm", enc(friend.getString("xm"))).put("dqwz", enc(friend.getString("dqwz")))
							.put("dqjd", friend.get("jd")).put("dqwd", friend.get("wd")));
				}
			}
			return list(out);
		case "UploadFootPrint":
			table("footprints").put(new JSONObject().put("user", id).put("rq", now("yyyy-MM-dd"))
					.put("qd", parms.optString("qd")).put("zd", parms.optString("zd")));
			return new JSONObject().put("error", "");
		case "GetFootPrint":
			for (int i = 0; i < table("footprints").length(); i++) {
				JSONObject step = table("footprints").getJSONObject(i);
				if (step.getString("user").equals(id)) {
					out.put(new JSONObject().put("rq", step.get("rq")).put("qd", step.get("qd")).put("zd", step.get("zd")));
				}
			}
			return list(out);
		case "InsertFxwz": {
			JSONArray mobiles = parms.optJSONArray("MobileList");
			for (int i = 0; mobiles != null && i < mobiles.length(); i++) {
				table("shares").put(new JSONObject().put("from", id).put("sjh", mobiles.getJSONObject(i).getString("sjh"))
						.put("yqdd", parms.optString("yqdd")).put("jd", parms.optString("jd")).put("wd", parms.optString("wd"))
						.put("yqsj", now("yyyy-MM-dd HH:mm:ss")));
			}
			return new JSONObject().put("error", "");
		}
		case "GetWzfx":
			for (int i = 0; i < table("shares").length(); i++) {
				JSONObject share = table("shares").getJSONObject(i);
				if (share.getString("sjh").equals(user.getString("sjh"))) {
					out.put(new JSONObject().put("xm", find("users", "id", share.getString("from")).getString("xm"))
							.put("yqdd", share.get("yqdd")).put("jd", share.get("jd")).put("wd", share.get("wd"))
							.put("yqsj", share.get("yqsj")));
				}
			}
			return list(out);
		case "GetInviteFriend": {
			Map<String, String> lastShare = new LinkedHashMap<String, String>();
			for (int i = 0; i < table("shares").length(); i++) {
				JSONObject share = table("shares").getJSONObject(i);
				if (share.getString("from").equals(id)) {
					lastShare.put(share.getString("sjh"), share.getString("yqsj"));
				}
			}
			for (Map.Entry<String, String> share : lastShare.entrySet()) {
				JSONObject friend = find("users", "sjh", share.getKey());
				if (friend != null) {
					out.put(new JSONObject().put("xm", friend.get("xm")).put("dqwz", friend.get("dqwz")).put("dqjd", friend.get("jd"))
							.put("dqwd", friend.get("wd")).put("yqsj", share.getValue()).put("sjh", share.getKey()));
				}
			}
			return list(out);
		}
		case "GetFuwuList":
			for (int i = 0; i < table("calls").length(); i++) {
				JSONObject call = table("calls").getJSONObject(i);
				if (call.getBoolean("open") && call.getString("gsmc").equals(parms.optString("gsmc"))) {
					out.put(new JSONObject().put("id", call.get("id")).put("zh", call.get("zh")).put("hjfwsj", call.get("hjfwsj"))
							.put("fwnr", enc(call.getString("fwnr"))).put("fwlx", call.get("fwlx")));
				}
			}
			return list(out).put("count", out.length());
		case "UpdateFuwu": {
			JSONObject call = find("calls", "id", parms.optString("id"));
			if (call == null || !call.getBoolean("open")) {
				return error("无此服务呼叫");
			}
			call.put("open", false);
			return new JSONObject().put("result", "0").put("error", "");
		}
		default:
			return error("unknown func " + func);
		}
	}
}
