/*
 * Runs Tools.Conn(url) off the calling thread and posts its boolean result to the handler with
 * what=11; mHandler must not be null.
 */
package com.fenvevia.thread;

import android.os.Handler;
import android.os.Message;

import com.fenvevia.util.Tools;

public class ThreadConn extends Thread {
	private String url = "";
	private Handler mHandler;

	public ThreadConn(String url, Handler handler) {

		this.url = url;
		this.mHandler = handler;
	}

	@Override
	public void run() {
		boolean quest = Tools.Conn(url);

		mHandler.sendMessage(Message
				.obtain(mHandler, 11, quest));
	}

}
