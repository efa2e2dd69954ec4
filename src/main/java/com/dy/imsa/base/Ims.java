/*
 * Keeps one process-wide binding to ImSrv. init binds only while no connection object exists, and
 * the connected binder's ImSrv is stored in the static IMS. free unbinds and clears the connection
 * so a later init can bind again. IMS turns null when the service disconnects.
 */
package com.dy.imsa.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dy.imsa.srv.ImSrv;

/**
 * IM门户.<br/>
 * 负责绑定和解绑IMS服务.
 */
public class Ims implements ServiceConnection {

	/** IM服务 */
	public static ImSrv IMS;

	/** 自身引用 */
	protected static Ims ims_;

	/** 启动IM */
	public static void startImSrv(Context ctx) {
		ctx.startService(new Intent(ctx, ImSrv.CLS));
	}

	/** 开启服务绑定 */
	public static void init(Context ctx) {
		if (ims_ == null) {
			ims_ = new Ims();
			// BIND_AUTO_CREATE creates the service if it isn't already running.
			ctx.bindService(new Intent(ctx, ImSrv.CLS), ims_, Context.BIND_AUTO_CREATE);
		}
	}

	/** 开启服务解绑 */
	public static void free(Context ctx) {
		if (ims_ != null) {
			ctx.unbindService(ims_);
			ims_ = null;
		}
	}

	protected Ims() {
		super();
	}

	@Override
	public void onServiceConnected(ComponentName cn, IBinder ib) {
		IMS = ((ImSrv.ImBinder) ib).im();
	}

	@Override
	public void onServiceDisconnected(ComponentName cn) {
		IMS = null;
	}
}
