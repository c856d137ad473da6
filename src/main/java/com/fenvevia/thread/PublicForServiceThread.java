/*
 * Generic caller for one server function: the thread POSTs func=method with json as its parms to
 * urlStr and posts the raw reply text to mHandler with what=succeedWhat. All work happens in
 * run(), so the stored values are used only once start() is called. The reply's "error" field is
 * read just for logging; a reply that is not JSON or lacks error still reaches the handler. An I/O
 * failure sends nothing and only prints the trace.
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

import org.json.JSONException;
import org.json.JSONObject;

public class PublicForServiceThread extends Thread {
	private String urlStr = "";
	int succeedWhat;

	private Handler mHandler;
	private JSONObject json;
	private String method;

	public PublicForServiceThread(String url,Handler mHandler, int succeedWhat,
			String method, JSONObject json) {
	   this.urlStr=url;
		this.mHandler = mHandler;
		this.succeedWhat = succeedWhat;
		this.json=json;
		this.method = method;
	}

	@Override
	public void run() {
		 StringBuffer sb = new StringBuffer();

			// json is added through its toString(), URL-encoded for the form body. A null json
			// sends the literal "parms=null".
			sb.append("&func=" + method + "&parms=" + Tools.encode("" + json));
		
		// Dropping the first character strips the leading "&"; with method "Foo" the body starts
		// "func=Foo&parms=".
		String strJson = sb.toString().substring(1);
		Log.i("chen", method+"::"+strJson);
		try {
			/* 创建URL */
			URL url = new URL(urlStr);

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
			do {
				temp = reader.readLine();
				if (temp == null)
					break;
				buf.append(temp);
			} while (true);
			// This parse feeds the log only; if it fails the trace is printed and the raw text is
			// still posted below.
			try {
				JSONObject resultObject=new JSONObject(buf.toString());
				String erro=resultObject.getString("error");
				Log.i("chen", erro);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("chen", method+"=="+buf.toString());
			if (mHandler != null) {
				mHandler.sendMessage(Message.obtain(mHandler, succeedWhat,
						buf.toString()));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
