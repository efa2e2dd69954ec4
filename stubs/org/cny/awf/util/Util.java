// Stand-in for org.cny.awf.util.Util of the outside library org.cny.awf: small static helpers.
package org.cny.awf.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

public class Util {

	public static int dip2px(Context ctx, float dp) {
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isNoEmpty(String s) {
		return s != null && !s.isEmpty();
	}

	public static boolean isNullOrEmpty(String s) {
		return !isNoEmpty(s);
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * The description of this device: {"dev":{...},"sys":{...},"mac":[...]}.
	 */
	public static Object ListInfo(Context ctx) {
		Map<String, Object> dev = new LinkedHashMap<String, Object>();
		dev.put("model", Build.MODEL);
		dev.put("brand", Build.BRAND);
		dev.put("manufacturer", Build.MANUFACTURER);
		dev.put("id", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
		Map<String, Object> sys = new LinkedHashMap<String, Object>();
		sys.put("os", "Android");
		sys.put("release", Build.VERSION.RELEASE);
		sys.put("sdk", Build.VERSION.SDK_INT);
		sys.put("pkg", ctx.getPackageName());
		try {
			sys.put("ver", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
		} catch (Exception e) {
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("dev", dev);
		info.put("sys", sys);
		info.put("mac", new String[0]);
		return info;
	}

	/**
	 * Sends a touch (down, then up) to the middle of v.
	 */
	public static void sendTouch(View v) {
		long now = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		v.dispatchTouchEvent(down);
		down.recycle();
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(up);
		up.recycle();
	}
}
