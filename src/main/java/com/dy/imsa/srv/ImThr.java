/*
 * A thread that prepares its own Looper and passes each queued Message to the abstract
 * handleMessage, so the work runs in order on this thread. handler exists only after run has
 * started, and send needs it.
 */
package com.dy.imsa.srv;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class ImThr extends Thread {

	protected Handler handler;

	@Override
	@SuppressLint("HandlerLeak")
	public void run() {
		Looper.prepare();
		this.handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				ImThr.this.handleMessage(msg);
			}
		};
		Looper.loop();
	}

	public void send(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		this.handler.sendMessage(msg);
	}

	public abstract void handleMessage(Message m);
}
