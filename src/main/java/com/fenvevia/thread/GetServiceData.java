package com.fenvevia.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helper. getFuwuList blocks the calling thread for the whole request, so call it off the
 * main thread.
 */
public class GetServiceData {

	/**
	 * 在线获取服务列表
	 * 
	 * @param serverUrl
	 *            在线服务地址
	 */
	public static void getFuwuList(String serverUrl, Handler mHandler,
			int succeedWhat, String token) {

		StringBuffer sb = new StringBuffer();

		// + and & in token are escaped because the body is form-encoded. An unescaped + would
		// decode as a space, and & would start a new parameter. Other reserved characters are sent
		// as is. A null token throws before the try block.
		sb.append("&func=GetFuwuList&parms={\"gsmc\":\"mlf\",\"type\":\"2\",\"token\":\""
				+ token.replace("+", "%2B").replace("&", "%26") + "\"}");

		String strJson = sb.toString().substring(1);

		try {
			/* 创建URL */
			URL url = new URL(serverUrl);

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
			Log.i("chen", buf.toString());
			// With a null handler the request still runs and the response is dropped. Otherwise it
			// is posted as what=succeedWhat.
			if (mHandler != null) {
				mHandler.sendMessage(Message
						.obtain(mHandler, succeedWhat, buf.toString()));
			}
		} catch (IOException e) {
			e.printStackTrace();

		}
	}

}
