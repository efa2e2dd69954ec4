/*
 * Plain holder for one share target's package name, activity class name and icon, filled by
 * MypopShare from each resolved share activity.
 */
package com.dy.ebs.util;

import android.graphics.drawable.Drawable;

public class AppInfo {

	private Drawable 		loadIcon;
	private String 			packageName;
	private String 			name;
	
	public void setAppPkgName(String packageName) {
		this.packageName = packageName;
	}

	public void setAppLauncherClassName(String name) {
		this.name = name;
	}


	public void setAppName(String appName) {
	}

	public void setAppIcon(Drawable loadIcon){
		this.loadIcon = loadIcon;
	}


	public Drawable getAppIcon() {
		return loadIcon;
	}

	public String getAppPkgName() {
		return packageName;
	}

	public String getAppLauncherClassName() {
		return name;
	}
}
