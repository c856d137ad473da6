/*
 * Asks the server for its version on a background thread and hands only the version string to
 * mHandler. run() calls getVersion, which POSTs a GetVersion request, reads the whole reply,
 * parses it as JSON and posts the "version" field with what=succeedWhat. Nothing is posted when
 * the request fails, when the reply is not JSON or lacks result, error or version, when error is
 * non-empty, or when mHandler is null.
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

import org.json.JSONObject;

public class GetVersionThread extends Thread {
	private String url = "";
	int succeedWhat;
	private Handler mHandler;
	public GetVersionThread(String url, Handler mHandler, int succeedWhat) {
		this.url = url;
		this.mHandler = mHandler;
		this.succeedWhat = succeedWhat;
	}

	@Override
	public void run() {

		getVersion(url);

	}

	/**
	 * 在线获取版本号
	 * 
	 * @param serverUrl
	 *            在线服务地址
	 */
	private void getVersion(String serverUrl) {

		/**
		 * Http请求参数
		 */

		StringBuffer sb = new StringBuffer();

		sb.append("&func=GetVersion&parms={\"token\":\"\"}");
		// Removes the leading "&", giving the body func=GetVersion&parms={"token":""}.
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
			Log.i("topcate", "result=" + buf.toString());
			
			// getInt and getString throw when a key is missing or has the wrong type; the catch
			// below prints that and goes on, so no message goes out.
			try {
		       JSONObject verJson=new JSONObject(buf.toString());
		       int result=verJson.getInt("result");
		       String error=verJson.getString("error");
		       String version=verJson.getString("version");
			       // Any non-empty error text counts as failure: it is logged with the result code
			       // and the method returns before posting.
			       if(!"".equals(error)){
			    	   Log.e("topcate", "version result"+result+"版本号获取有误！"+error);
			    	   return;
			       }
			       if (mHandler != null) {
						mHandler.sendMessage(Message.obtain(mHandler,
								succeedWhat, version));
					} 
			       
			} catch (Exception e) {
		       e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();

		}
	}

}
