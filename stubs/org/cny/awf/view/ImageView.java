// Stand-in for org.cny.awf.view.ImageView of the outside library org.cny.awf: an image view that loads its URL into itself.
package org.cny.awf.view;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;

/**
 * setUrl loads the image off the main thread (memory cache, then the file cache under the cache
 * dir, then HTTP) and shows it on the main thread. The current drawable stays until the image
 * arrives; a result for a URL the view no longer shows is dropped.
 */
public class ImageView extends android.widget.ImageView {

	private static final String TAG = "ImageView";

	private static final LruCache<String, Bitmap> MEM = new LruCache<String, Bitmap>(8 * 1024 * 1024) {

		@Override
		protected int sizeOf(String key, Bitmap b) {
			return b.getByteCount();
		}
	};

	private static final ExecutorService EXEC = Executors.newFixedThreadPool(3, new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageView-loader");
			t.setDaemon(true);
			return t;
		}
	});

	private String url;
	private int showTime;
	private float roundCorner;
	private final Path clip = new Path();

	public ImageView(Context context) {
		super(context);
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setShowTime(int ms) {
		this.showTime = ms;
	}

	public void setRoundCorner(float radiusPx) {
		this.roundCorner = radiusPx;
		this.invalidate();
	}

	/**
	 * Stops showing the URL's image: a pending load is dropped and the image is removed.
	 */
	public void clear() {
		this.url = null;
		this.setImageDrawable(null);
	}

	public void setUrl(final String url) {
		this.url = url;
		if (url == null || url.isEmpty()) {
			return;
		}
		Bitmap b = MEM.get(url);
		if (b != null) {
			this.show(b);
			return;
		}
		final File cache = new File(new File(this.getContext().getCacheDir(), "img"), sha1(url));
		final Handler main = new Handler(Looper.getMainLooper());
		EXEC.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap bmp;
				try {
					bmp = load(url, cache);
				} catch (Exception e) {
					Log.w(TAG, "load " + url + " err:" + e);
					return;
				}
				if (bmp == null) {
					return;
				}
				MEM.put(url, bmp);
				main.post(new Runnable() {

					@Override
					public void run() {
						if (url.equals(ImageView.this.url)) {
							ImageView.this.show(bmp);
						}
					}
				});
			}
		});
	}

	private void show(Bitmap b) {
		this.setImageBitmap(b);
		if (this.showTime > 0) {
			AlphaAnimation a = new AlphaAnimation(0f, 1f);
			a.setDuration(this.showTime);
			this.startAnimation(a);
		}
	}

	private static Bitmap load(String url, File cache) throws IOException {
		if (!cache.exists()) {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			try {
				con.setConnectTimeout(10000);
				con.setReadTimeout(30000);
				if (con.getResponseCode() / 100 != 2) {
					throw new IOException("HTTP " + con.getResponseCode());
				}
				cache.getParentFile().mkdirs();
				File tmp = new File(cache.getPath() + ".tmp");
				InputStream in = con.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
				tmp.renameTo(cache);
			} finally {
				con.disconnect();
			}
		}
		InputStream in = new FileInputStream(cache);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	private static String sha1(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return Integer.toHexString(s.hashCode());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.roundCorner > 0) {
			this.clip.reset();
			this.clip.addRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()), this.roundCorner, this.roundCorner, Path.Direction.CW);
			canvas.clipPath(this.clip);
		}
		super.onDraw(canvas);
	}
}
