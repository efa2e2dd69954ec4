/*
 * Makes a no-network view retry on tap by calling back into the screen. createInstance returns a
 * new, stateless object each time.
 */
package com.dy.rcp.util;

import android.view.View;

import com.dy.rcp.view.NetRecoverListener;

/**
 * 功能描述:无网络界面的工具类<br>
 */
public class NetTools {

	public static NetTools createInstance() {
		return new NetTools();
	}

	/**
	 * 功能描述:点击无网络界面时重新加载<br>
	 * @param listener 重新加载的回调
	 * @param noInternetView 无网络界面(activity_no_internet)
	 */
	public void onReload(final NetRecoverListener listener, View noInternetView) {
		noInternetView.setClickable(true);
		noInternetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each onReload call replaces the view's click listener with one bound to the
				// listener passed in that call.
				listener.onReload();
			}
		});
	}
}
