// Stand-in for org.cny.awf.net.http.H of the outside library org.cny.awf: the asynchronous HTTP client of the app.
package org.cny.awf.net.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.NameValuePair;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs requests on background threads and calls the callbacks on the main thread. GET sends the
 * arguments as the query, POST sends them form-encoded, or as multipart/form-data with one file
 * part. The body of each successful GET is kept under CTX's cache dir (unless the argument _hc_
 * says otherwise) and handed to the callback when the same request later fails.
 */
public class H {

	private static final String TAG = "H";
	private static final String HC = "_hc_";

	public static Context CTX;

	private static final ExecutorService EXEC = Executors.newCachedThreadPool(new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "H-worker");
			t.setDaemon(true);
			return t;
		}
	});

	public static CBase doGet(String url, HCallback cb) {
		return doGet(url, null, cb);
	}

	public static CBase doGet(String url, Args.V args, HCallback cb) {
		Map<String, Object> fields = fields(args);
		String q = encode(fields);
		String u = legal(url);
		if (!q.isEmpty()) {
			u += (u.indexOf('?') < 0 ? "?" : "&") + q;
		}
		String key = cacheOn(args) ? "GET " + u : null;
		CBase c = new CBase("GET", u, fields, key);
		exec(c, null, null, null, cb);
		return c;
	}

	public static CBase doPost(String url, HCallback cb) {
		return doPost(url, (Args.V) null, cb);
	}

	public static CBase doPost(String url, Args.V args, HCallback cb) {
		Map<String, Object> fields = fields(args);
		CBase c = new CBase("POST", legal(url), fields, null);
		exec(c, "application/x-www-form-urlencoded; charset=UTF-8", encode(fields).getBytes(UTF8), null, cb);
		return c;
	}

	public static CBase doPost(String url, List<? extends NameValuePair> args, HCallback cb) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		if (args != null) {
			for (NameValuePair nv : args) {
				fields.put(nv.getName(), nv.getValue());
			}
		}
		CBase c = new CBase("POST", legal(url), fields, null);
		exec(c, "application/x-www-form-urlencoded; charset=UTF-8", encode(fields).getBytes(UTF8), null, cb);
		return c;
	}

	public static CBase doPost(String url, Args.V args, PIS pis, HCallback cb) {
		Map<String, Object> fields = fields(args);
		CBase c = new CBase("POST", legal(url), fields, null);
		exec(c, null, null, pis, cb);
		return c;
	}

	public static CBase doPost(String url, String field, Bitmap bmp, HCallback cb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		CBase c = new CBase("POST", legal(url), new LinkedHashMap<String, Object>(), null);
		exec(c, null, null, PIS.create(field, "file", out.toByteArray()), cb);
		return c;
	}

	/**
	 * The body last received for the request of c, or null.
	 */
	public static String cached(CBase c) {
		File f = cacheFile(c);
		if (f == null || !f.exists()) {
			return null;
		}
		try {
			return new String(readAll(new FileInputStream(f)), UTF8);
		} catch (IOException e) {
			return null;
		}
	}

	private static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");

	private static boolean cacheOn(Map<String, Object> args) {
		return args == null || args.get(HC) == null;
	}

	private static Map<String, Object> fields(Map<String, Object> args) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		if (args != null) {
			fields.putAll(args);
			fields.remove(HC);
		}
		return fields;
	}

	private static String encode(Map<String, Object> fields) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : fields.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static final String KEEP = "-._~:/?[]@!$&'()*+,;=";

	/**
	 * Percent-encodes what may not stand in a URL (spaces, quotes, braces, non-ASCII text) and
	 * '#', as the callers put raw text in the query; leaves the rest, existing %XX escapes included.
	 */
	static String legal(String url) {
		StringBuilder sb = new StringBuilder();
		byte[] bs = url.getBytes(UTF8);
		for (int i = 0; i < bs.length; i++) {
			int b = bs[i] & 0xff;
			boolean keep = (b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || (b < 128 && KEEP.indexOf(b) >= 0);
			if (b == '%' && i + 2 < bs.length && hex(bs[i + 1]) && hex(bs[i + 2])) {
				keep = true;
			}
			if (keep) {
				sb.append((char) b);
			} else {
				sb.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16))).append(Character.toUpperCase(Character.forDigit(b & 15, 16)));
			}
		}
		return sb.toString();
	}

	private static boolean hex(byte b) {
		return Character.digit(b, 16) >= 0;
	}

	private static File cacheFile(CBase c) {
		Context ctx = CTX;
		if (c == null || c.cacheKey == null || ctx == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(c.cacheKey.getBytes(UTF8))) {
				sb.append(String.format("%02x", b));
			}
			return new File(new File(ctx.getCacheDir(), "hc"), sb.toString());
		} catch (Exception e) {
			return null;
		}
	}

	private static void store(CBase c, String body) {
		File f = cacheFile(c);
		if (f == null) {
			return;
		}
		try {
			f.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(f);
			try {
				out.write(body.getBytes(UTF8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "cache " + c + " err:" + e.getMessage());
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void exec(final CBase c, final String ctype, final byte[] body, final PIS pis, final HCallback cb) {
		EXEC.execute(new Runnable() {

			@Override
			public void run() {
				final HResp res;
				try {
					res = send(c, ctype, body, pis, cb);
				} catch (final Throwable e) {
					Log.w(TAG, c + " err:" + e);
					onMain(new Runnable() {

						@Override
						public void run() {
							try {
								cb.onError(c, e);
							} catch (Throwable e1) {
								Log.e(TAG, "onError of " + c + " failed", e1);
							}
						}
					});
					return;
				}
				store(c, res.body);
				onMain(new Runnable() {

					@Override
					public void run() {
						try {
							cb.onSuccess(c, res);
						} catch (Throwable e1) {
							Log.e(TAG, "onSuccess of " + c + " failed", e1);
						}
					}
				});
			}
		});
	}

	private static HResp send(final CBase c, String ctype, byte[] body, final PIS pis, final HCallback cb) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(c.url).openConnection();
		try {
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			con.setRequestMethod(c.method);
			if (pis != null) {
				String bd = "----HBoundary" + System.nanoTime();
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + bd);
				con.setChunkedStreamingMode(8192);
				OutputStream out = con.getOutputStream();
				StringBuilder head = new StringBuilder();
				for (Map.Entry<String, Object> e : c.args.entrySet()) {
					head.append("--").append(bd).append("\r\n");
					head.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n");
					head.append(e.getValue()).append("\r\n");
				}
				head.append("--").append(bd).append("\r\n");
				head.append("Content-Disposition: form-data; name=\"").append(pis.name).append("\"; filename=\"").append(pis.filename).append("\"\r\n");
				head.append("Content-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes(UTF8));
				InputStream in = pis.open();
				try {
					long total = Math.max(1, pis.length()), done = 0;
					float last = -1;
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						final float rate = Math.min(1f, (float) done / total);
						if (rate - last >= 0.05f || rate >= 1f) {
							last = rate;
							onMain(new Runnable() {

								@Override
								public void run() {
									cb.onProcess(c, pis, rate);
								}
							});
						}
					}
				} finally {
					in.close();
				}
				out.write(("\r\n--" + bd + "--\r\n").getBytes(UTF8));
				out.close();
			} else if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", ctype);
				con.setFixedLengthStreamingMode(body.length);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = con.getResponseCode();
			InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
			String text = in == null ? "" : new String(readAll(in), UTF8);
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " on " + c + ": " + text);
			}
			return new HResp(code, con.getHeaderFields(), con.getContentType(), text);
		} finally {
			con.disconnect();
		}
	}
}
