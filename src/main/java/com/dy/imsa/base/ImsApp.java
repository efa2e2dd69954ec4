/*
 * Application class that starts the ImSrv service as the app process is created.
 */
package com.dy.imsa.base;

import org.cny.awf.base.BaseApp;

/** IM APP, 启动时开启IM服务. */
public class ImsApp extends BaseApp {

	@Override
	public void onCreate() {
		super.onCreate();
		Ims.startImSrv(this);
	}
}
