/*
 * Reports a location given as jd and wd for one id to the server on a background thread. run()
 * calls UpdateLoc, which POSTs an UpdateLoc request, reads the reply, takes its "error" field,
 * passes it through Tools.decode and posts the result to mHandler with what=5. Nothing is sent
 * when the request fails, when the reply is not JSON or has no error field, or when anything else
 * in that step throws, since the inner catch is empty.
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

public class UpdateLocThread extends Thread {
	private Handler mHandler;

	private String serUrl = "";
	private String id = "";
	private String jd;
	private String wd;
	public UpdateLocThread(Handler handler, String serviceUrl, String id,String jd,String wd) {
		this.serUrl = serviceUrl;
		this.id = id;
		this.jd = jd;
		this.wd = wd;
		this.mHandler = handler;
	}

	@Override
	public void run() {
		UpdateLoc(mHandler, serUrl, id, jd, wd);
	}
	
	private void UpdateLoc(Handler mHandler, String serviceUrl, String id,String jd,String wd) {

		StringBuffer sb = new StringBuffer();

		// id, jd and wd are wrapped in quotes unescaped, so they must hold no quote or backslash;
		// id 3, jd 116.4, wd 39.9 give {"id":"3","jd":"116.4","wd":"39.9"}.
		sb.append("&func=UpdateLoc&parms={\"id\":\"" + id + "\",\"jd\":\"" + jd + "\",\"wd\":\"" + wd + "\"}");
		Log.i("lan", "id:"+id+"; jd:"+jd+"; wd:"+wd);
		Log.i("lan", "strJson1::"+sb.toString());
		// Strips the leading "&" seen in the first log line, so the body that is sent starts
		// "func=".
		String strJson = sb.toString().substring(1);
		Log.i("lan", "strJson2::"+strJson.toString());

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
			do {
				temp = reader.readLine();
				if (temp == null)
					break;
				buf.append(temp);
			} while (true);

			System.out.println(buf);
				try {
			        	
						JSONObject resultObject = new JSONObject(buf.toString());
						String error = resultObject.getString("error");
						error=Tools.decode(error);
						
						Log.i("lan", "error:"+error);
					    mHandler.sendMessage(Message.obtain(mHandler, 5, error));
					}catch (Exception e) {
					}

		} catch (IOException e) {
			e.printStackTrace();

		}
	}

}
