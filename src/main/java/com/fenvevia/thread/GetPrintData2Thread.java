/*
 * Fetches menu data for one id on a background thread: run() calls getPrintData, which POSTs a
 * GetMenuList request with type 1 to url and posts the raw reply text to mHandler with what=2. The
 * handler gets no message when the request or the read fails, because the exception is only
 * printed. getPrintData is public and can also be called directly, in which case it blocks the
 * caller until the whole reply is read.
 */
package com.fenvevia.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GetPrintData2Thread extends Thread {
	private Handler mHandler;
	private String url = "";
	String id="";
	public GetPrintData2Thread(Handler mHandler, String url, String id) {
		this.url = url;
		this.id = id;
		this.mHandler=mHandler;
	}

	@Override
	public void run() {
		getPrintData(url,id);
	}


	/**
	 * 在线获取点餐数据
	 * 
	 * @param serverUrl
	 *            在线服务地址
	 */
	public void getPrintData(String serverUrl, String id) {
		/**
		 * Http请求参数
		 */

		StringBuffer sb = new StringBuffer();

		// id is put inside quotes without escaping, so callers must pass an id with no quote or
		// backslash; id 42 gives parms={"token":"","id":"42","type":"1"}.
		sb.append("&func=GetMenuList&parms={\"token\":\"" + "" + "\",\"id\":\"" + id + "\",\"type\":\"1\"}");

		// Dropping the first character removes the leading "&", so the form body starts with
		// "func=".
		String strJson = sb.toString().substring(1);
		Log.i("topcate", "json:"+strJson);
		try {
			/* 创建URL */
			URL url = new URL(serverUrl);

			/* 创建链接 */
			HttpURLConnection con = (HttpURLConnection) url
					.openConnection(); // 用URL对象的openConnection()方法获得HttpURLConnection对象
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

			System.out.println(buf);
			Log.i("topcate", "result="+buf.toString());
			mHandler.sendMessage(Message.obtain(mHandler, 2, buf.toString()));

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();

		}
	}

}
