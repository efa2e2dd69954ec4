/*
 * Shows the given text as a short toast on the given context.
 */
package com.dy.ebs.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 功能描述:通用工具方法<br>
 */
public class Tools {

	/**
	 * 功能描述:弹出短提示<br>
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
