/*
 * Application class that adds nothing to BaseApp's own startup.
 */
package com.dy.imsa.base;

import org.cny.awf.base.BaseApp;

/** BaseApp */
public class App extends BaseApp {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
