/*
 * Converts dp to pixels using the current display density.
 */
package com.dy.ebs.util;

import android.content.Context;

/**
 * 功能描述:dp与px换算<br>
 */
public class DensityUtil {

	/**
	 * 功能描述:dp转为px，四舍五入<br>
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The added 0.5 rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, which is 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
