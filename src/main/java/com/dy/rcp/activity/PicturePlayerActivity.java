/*
 * Full-screen image viewer that passes the "imgUrl" intent extra to a DragImageView. Once layout
 * reveals the status-bar height, it gives the view the usable screen size. A static helper also
 * decodes a raw resource into a compact bitmap.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.dy.rcp.R;
import com.dy.rcp.view.DragImageView;

import java.io.IOException;
import java.io.InputStream;

import org.cny.awf.base.BaseAty;

public class PicturePlayerActivity extends BaseAty {
	private final static String TAG = "PicturePlayerActivity";
	private int stateHeight;// 状态栏的高度
	private ViewTreeObserver viewTreeObserver;
	private DragImageView dragImageView;
	private int window_width, windowHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FEATURE_NO_TITLE must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pictureplayer);
        
		dragImageView = (DragImageView) findViewById(R.id.div_main);

		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		windowHeight = manager.getDefaultDisplay().getHeight();
		
		String imgUrl = getIntent().getStringExtra("imgUrl");
		Log.i(TAG, "imgUrl-------->"+imgUrl);
		
		dragImageView.setUrl(imgUrl);
		
		dragImageView.setmActivity(this);
		viewTreeObserver = dragImageView.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Global layout fires many times; the zero check makes the sizing run
						// once, though it repeats while frame.top stays 0. For example, a
						// 1920-pixel window with a 75-pixel status bar gives a height of 1845.
						if (stateHeight == 0) {
							// 获取状况栏高度
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							stateHeight = frame.top;
							dragImageView.setScreen_H(windowHeight
									- stateHeight);
							dragImageView.setScreen_W(window_width);

						}

					}
				});

	}

	public static Bitmap ReadBitmapById(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, with no alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		// A failure to close the stream is ignored; the result of decodeStream is returned even
		// when it is null.
		try {
			is.close();
		} catch (IOException e) {
		}
		return bitmap;

	}

}
