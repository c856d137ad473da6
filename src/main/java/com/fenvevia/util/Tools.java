/*
 * Every helper is static and keeps no state. The network helpers block the calling thread, and the
 * text and date helpers convert with UTF-8 or with the SimpleDateFormat the caller passes.
 */
package com.fenvevia.util;

import android.app.Activity;
import android.os.Handler;
import android.view.Window;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.fenvevia.thread.PublicForServiceThread;

import org.json.JSONObject;

/**
 * Helpers shared by the screens: window set-up, backend calls, the URL encoding of text in the
 * backend's replies, and date conversion.
 */
public class Tools {

	/**
	 * requestWindowFeature must run before setContentView, which is why the screens call this
	 * first.
	 */
	public static void windowNoTitle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * True when the address answers a GET with 200. Blocks, so call it off the main thread.
	 */
	public static boolean Conn(String serverUrl) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(serverUrl).openConnection();
			// Connect and read each time out after 5000 ms, so an unreachable host gives false
			// instead of hanging.
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			// Any other final status, for example 404 or 500, gives false.
			return con.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	public static String encode(String text) {
		try {
			// Spaces become + and non-ASCII characters become percent-encoded UTF-8 bytes; for
			// example "a b" becomes "a+b".
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only turns the checked exception
			// into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Posts func with json as parms, as PublicForServiceThread does, and hands the reply to the
	 * handler as what. A null handler drops the reply; a failed request posts nothing.
	 */
	public static void upDataForSer(String serverUrl, String func, JSONObject json, Handler mHandler, int what) {
		// Runs the thread's request on the calling thread.
		new PublicForServiceThread(serverUrl, mHandler, what, func, json).run();
	}

	/** Null when the text does not match the format. */
	public static Date StringToDate(String text, SimpleDateFormat format) {
		try {
			// SimpleDateFormat is not thread-safe, so one format instance must not be shared by
			// threads calling these helpers at once.
			return format.parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String DateToString(Date date, SimpleDateFormat format) {
		return format.format(date);
	}
}
