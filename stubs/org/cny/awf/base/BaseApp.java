// Stand-in for org.cny.awf.base.BaseApp of the outside library org.cny.awf: the base application.
package org.cny.awf.base;

import org.cny.awf.net.http.H;

import android.app.Application;

/**
 * Gives the HTTP layer its context when the app has not set one.
 */
public class BaseApp extends Application {

	public BaseApp() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (H.CTX == null) {
			H.CTX = this;
		}
	}
}
