/*
 * Builds server endpoint URLs by appending fixed paths to a base address read from the manifest's
 * "ebs" meta-data and cached in Srv_Address.
 */
package com.dy.ebs.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dy.ebs.util.Tools;

import org.cny.awf.net.http.H;

public class ConfigForQP {
	
	public static String Srv_Address = "";


	public static String getExplain(){
		// Paths are appended directly, so the configured address must end with its own separator.
		return getSrvAddr() + "usr/chk-analyze";
	}
	public static String GetPaper(){
		return getSrvAddr() + "usr/get-paper";
	}
	public static String subAnswer(){
		return getSrvAddr() + "usr/submit-answer";
	}
	public static String getAid(){
		return getSrvAddr() + "usr/begin-answer";
	}
	public static String getSrvAddr(){

		if(Srv_Address.length() > 1){
			return Srv_Address;
		}

		String str = "";
		try{
			ApplicationInfo appInfo = H.CTX.getPackageManager().getApplicationInfo(H.CTX.getPackageName(), PackageManager.GET_META_DATA);
			str = appInfo.metaData.getString("ebs");
		}catch(Exception ex){
			ex.printStackTrace();
		}

		// Failures are not cached, so later calls read the manifest and show the toast again.
		if(str == null  || "".equals(str)){
			Tools.showToast(H.CTX, "请配置服务器地址");
			str = "";
		}else{
			Srv_Address = str;
		}

		return str;
	}
}
