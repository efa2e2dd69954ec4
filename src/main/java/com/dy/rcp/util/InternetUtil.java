/*
 * Reports whether the activity's ConnectivityManager has an active, connected network.
 */
package com.dy.rcp.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 联网的一些工具方法
 *
 */

public class InternetUtil {
	public static boolean hasInternet(Activity activity){
		boolean result=true;  
		
		ConnectivityManager connectivity = 
				(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo  networkInfo =connectivity.getActiveNetworkInfo();
		
		// No active network, or one that is not connected, gives false; a connected network gives
		// true, roaming or not.
		if(networkInfo==null||networkInfo.isConnected()==false)
		{
			result=false;
		}			
		else if(networkInfo.isRoaming())
		{		
		}
	
		return result;
	}
}
