/*
 * Runs one POST request on its own thread that asks the server at url for the company list,
 * passing szcs in the parameters, and hands the raw reply to a Handler. The constructor only
 * stores values; start() runs run(), which calls getCompany, and the reply text goes to mHandler
 * as what=succeedWhat. An I/O failure only prints a stack trace, so no message is sent then, and
 * mHandler must not be null.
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
import java.net.URL;

public class GetCompanyThread extends Thread {
	private String url = "";
	int succeedWhat;
	private String szcs = "";
	private Handler mHandler;
	public GetCompanyThread(String url, Handler mHandler, int succeedWhat, String szcs) {
		this.url = url;
		this.mHandler=mHandler;
		this.succeedWhat = succeedWhat;
		this.szcs = szcs;
	}

	@Override
	public void run() {
		
		getCompany(url);
		
	}

	/**
	 * 在线获取门店数据
	 * 
	 * @param serverUrl
	 *            在线服务地址
	 */
	private void getCompany(String serverUrl) {

		StringBuffer sb = new StringBuffer();

		// szcs is joined in as-is as the JSON value with no quotes added, so the caller must pass
		// text that is already a valid JSON value, such as a number.
		sb.append("&func=QueryCompanyList&parms={\"token\":\"\",\"szcs\":" + szcs+"}");

		// Dropping the first character removes the leading "&", so the body starts
		// "func=QueryCompanyList&parms=".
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

			System.out.println(buf);
			Log.i("topcate", "szcs="+buf.toString());
			// Posted with what=succeedWhat. obj is the response text.
			mHandler.sendMessage
			(Message.obtain(mHandler, succeedWhat,  buf.toString())
			);
			

		} catch (IOException e) {
			e.printStackTrace();

		}
	}

}
