/*
 * Sends an UpdateFuwu request for one id and token and passes the raw reply to a Handler. The
 * thread form stores its arguments and, once started, hands them unchanged to the static upData,
 * which builds the form body, POSTs it, reads the whole reply and posts it with what=succeedWhat.
 * A null handler lets the request run with the reply only logged; an I/O failure sends no message
 * and only prints the trace.
 */
package com.fenvevia.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvevia.util.Tools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 更新门店服务开关状态
 */
public class UpdateFWThread extends Thread {
	private Handler mHandler;
	private String serUrl = "";
	private String id = "";
	private String token;
	private int succeedWhat;
	public UpdateFWThread(String serviceUrl, Handler handler, int succeedWhat, String id,
			String token) {
		this.serUrl = serviceUrl;
		this.id = id;
		this.succeedWhat = succeedWhat;
		this.token = token;
		this.mHandler = handler;
	}

	@Override
	public void run() {
		upData(serUrl, mHandler, succeedWhat, id, token);
	}

	/**
	 * Static so it can be called without a thread, but then it blocks the caller for the whole
	 * request. The reply is posted as what=succeedWhat.
	 */
	public static void upData(String serviceUrl, Handler mHandler,
			int succeedWhat, String id, String token) {

		// For id 7 and token abc the JSON is {"id":"7","token":"abc"} before encoding;
		// JSONObject.quote adds the quotes and escapes any quote or backslash inside the values.
		StringBuffer sb = new StringBuffer();

		// id and token are quoted for the JSON, which is URL-encoded for the form body.
		sb.append("&func=UpdateFuwu&parms=" + Tools.encode("{\"id\":" + JSONObject.quote(id) + ",\"token\":" + JSONObject.quote(token) + "}"));
		Log.i("lan", "updata id::" + id);
		// Dropping the first character removes the leading "&", so the body starts
		// "func=UpdateFuwu&parms=".
		String strJson = sb.toString().substring(1);

		try {
			/* 创建URL */
			URL url = new URL(serviceUrl);

			/* 创建链接 */
			HttpURLConnection con = (HttpURLConnection) url.openConnection(); // 用URL对象的openConnection()方法获得HttpURLConnection对象
			// 设置属性
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setDefaultUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			con.setRequestProperty("Connection", "Keep-Alive");
			// 连接，从上述url.openConnection()至此的配置必须要在connect之前完成
			con.connect();
			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			out.write(strJson.getBytes("UTF-8"));
			out.flush();
			out.close();
			/* 显示响应数据 */
			StringBuffer buf = new StringBuffer();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			String temp;
			// Lines are joined without separators, so the reply's line breaks do not reach the
			// handler.
			do {
				temp = reader.readLine();
				if (temp == null)
					break;
				buf.append(temp);
			} while (true);

			Log.i("topcate", "fuwu=" + buf.toString());
			if (mHandler != null) {
				mHandler.sendMessage(Message.obtain(mHandler, succeedWhat, buf
						.toString()));
			}

		} catch (IOException e) {
			e.printStackTrace();

		}
	}

}
