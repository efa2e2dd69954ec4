/*
 * Captures a View's drawing cache as a bitmap, can crop it, and writes it as a PNG under external
 * storage, keeping the file path and name for callers. Each ShotScreenwithNPG call replaces bmp
 * with the cache, so getBitmap, getBitmapPath and BitmapName reflect the last shot. A static
 * bitmap holds a separate background capture that all instances share.
 */
package com.dy.ebs.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class ScreenShot {
	private Display display;
	private Bitmap bmp;
	private int screenw;
	private int screenh;
	private String SavePath;
	private View view;
	private String Bitmapname;
	private static Bitmap bgbmp;

	public ScreenShot(WindowManager windowm, View view) {
		this.view = view;
		display = windowm.getDefaultDisplay();
		screenh = display.getHeight();
		screenw = display.getWidth();
		bmp = Bitmap.createBitmap(screenw, screenh, Bitmap.Config.ARGB_8888);

	}

	public static void ShotBGBitmap(int witdh, int height, View view) {
		bgbmp = Bitmap.createBitmap(witdh, height, Bitmap.Config.ARGB_8888);
		view.setDrawingCacheEnabled(true);
		bgbmp = view.getDrawingCache();
	}
	public static Bitmap getBGBitmap(){
		return bgbmp;
	}
	public boolean ShotScreenwithNPG() {
		view.setDrawingCacheEnabled(true);
		bmp = view.getDrawingCache();
		// Without mounted external storage nothing is written and the call returns false.
		if (getSDCardPath() != null) {
			if (SaveFile(getSDCardPath()))
				return true;
		}
		return false;
	}

	public boolean ShotScreenwithNPG(Rect rect) {
		view.setDrawingCacheEnabled(true);
		bmp = view.getDrawingCache();
		// Crops using the rect's origin and size, e.g. left 10, top 20, right 110, bottom 70 gives
		// a 100 by 50 bitmap starting at (10,20); createBitmap throws if the rect goes outside the
		// view's bitmap.
		bmp = Bitmap.createBitmap(bmp, rect.left, rect.top, rect.width(),
				rect.height());
		if (getSDCardPath() != null) {
			if (SaveFile(getSDCardPath()))
				return true;
		}
		return false;
	}

	private boolean SaveFile(String root) {

		SavePath = root + "/ADemo9/ScreenImages"; // 图片文件路径

		try {
			File path = new File(SavePath);
			// The millisecond timestamp prefix keeps names from repeating across shots taken in
			// different milliseconds.
			Bitmapname = new Date().getTime() + "Screen_1.png";
			SavePath += "/" + Bitmapname;
			// 图片文件
			File file = new File(SavePath);
			if (!path.exists())
				path.mkdirs();
			if (!file.exists())
				file.createNewFile();
			FileOutputStream fos = null;
			fos = new FileOutputStream(file);

			if (null != fos) {
				// PNG is lossless, so compress ignores the quality value 90.
				bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private String getSDCardPath() {

		File sdcardDir = null;
		// 判断SDCard是否存在
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();

		}
		return sdcardDir != null ? sdcardDir.toString() : null;

	}

	/**
	 * Holds the full file path only after SaveFile has run; before any save it is null.
	 */
	public String getBitmapPath() {
		return SavePath;
	}

	public Bitmap getBitmap() {
		return bmp;
	}

	public String BitmapName() {
		return Bitmapname;
	}
}
