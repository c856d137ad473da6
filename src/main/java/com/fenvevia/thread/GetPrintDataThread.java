/*
 * Fetches one order's info on a background thread: run() calls getPrintData, which POSTs a
 * GetOrderInfo request for id to url and, when the reply is not empty, posts the text to mHandler
 * with what=1. An empty reply or any exception leads to no message, and exceptions are only
 * printed, so the caller must cope with silence. Called directly, getPrintData blocks until the
 * whole reply is read.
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

public class GetPrintDataThread extends Thread {
	private Handler mHandler;
	private String url = "";
	String id="";
	public GetPrintDataThread(Handler mHandler, String url, String id) {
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

		// For id 42 the parameters are {"token":"","id":"42"}; the token sent here is always
		// empty.
		sb.append("&func=GetOrderInfo&parms={\"token\":\"" + "" + "\",\"id\":\"" + id + "\"}");

		String strJson = sb.toString().substring(1);
		Log.i("topcate", "json:"+strJson);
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
			// Each line is appended with no separator, so a reply of two lines arrives as one
			// joined string.
			do {
				temp = reader.readLine();
				if (temp == null)
					break;
				buf.append(temp);
			} while (true);

			System.out.println(buf);
			// Only a non-empty reply reaches the handler; an empty body is dropped without notice.
			if(!"".equals(buf.toString()))
			mHandler.sendMessage(Message.obtain(mHandler, 1, buf.toString()));
			
		
			

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

}
