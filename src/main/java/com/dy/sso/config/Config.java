/*
 * Builds SSO endpoint URLs by appending fixed paths to a server address that getSrvAddr reads once
 * from the manifest meta-data entry "sso" and caches in SERVER_ADDR. When that entry is missing,
 * the result is a bare path such as "sso/api/login".
 */
package com.dy.sso.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import org.cny.awf.net.http.H;

public class Config {
	public static String SERVER_ADDR = "";

	public static String LoginAddr() {
		return getSrvAddr() + "sso/api/login";
	}

	public static String RegAddr() {
		return getSrvAddr() + "ucenter/api/addUser";
	}

	public static String getSrvAddr() {
		String ret = "";

		// Only a cached value longer than one character is reused; otherwise the manifest is read
		// again.
		if (SERVER_ADDR.length() > 1)
			return SERVER_ADDR;

		try {

			// server address comes from the "sso" meta-data entry of the manifest
			ApplicationInfo appInfo = H.CTX.getPackageManager()
					.getApplicationInfo(H.CTX.getPackageName(),
							PackageManager.GET_META_DATA);

			ret = appInfo.metaData.getString("sso");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The failure is not cached, so each later call retries the lookup and shows the toast
		// again.
		if (ret == null || "".equals(ret)) {

			Toast.makeText(H.CTX, "请配置服务器地址", Toast.LENGTH_SHORT).show();
			ret = "";
		} else {
			SERVER_ADDR = ret;
		}
		return ret;
	}
}
