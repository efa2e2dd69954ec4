// Stand-in for the app's servers (courses, discussions, exams, files, sign-in, messaging): one small program on 127.0.0.1.
package stubsrv;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts the stand-in servers at the addresses that the manifest's meta-data names. One HTTP server serves every base by
 * path prefix (rcp /rcp/, dms /dms/, ebs /ebs/, fs /fs/, sso /, IM SRV-D /imd, SRV-U /imu, SRV-I /imi); the IM socket
 * server is ImServer. All data lives in one Store loaded from seed.json.
 */
public final class StubServers {
	public static final int HTTP_PORT = 18080;
	public static final int IM_PORT = 18081;

	private static boolean started;
	private static Store store;

	private StubServers() {
	}

	/**
	 * Starts the servers once in this process; later calls do nothing. While another process holds the ports, it keeps
	 * trying in the background and takes over when they are free.
	 */
	public static synchronized void ensureStarted() {
		// The property is seen by every class loader of the JVM (each test sandbox loads this class anew).
		if (started || System.getProperty("stubsrv.running") != null) {
			return;
		}
		started = true;
		System.setProperty("stubsrv.running", "true");
		try {
			store = Store.load();
			if (!bind()) {
				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							do {
								Thread.sleep(200);
							} while (!bind());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, "stubsrv-wait");
				t.setDaemon(true);
				t.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in servers did not start", e);
		}
	}

	/** Binds both ports and starts serving; false when a port is taken. */
	private static boolean bind() throws IOException {
		ImServer im;
		try {
			im = new ImServer(store, IM_PORT);
		} catch (BindException e) {
			return false;
		}
		HttpServer http = HttpServer.create();
		try {
			http.bind(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
		} catch (BindException e) {
			im.close();
			return false;
		}
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubsrv-http");
				t.setDaemon(true);
				return t;
			}
		}));
		http.start();
		im.start();
		return true;
	}

	/** Finds the service by path; usr/ calls and uploads need a known token (else code 301). */
	private static void serve(HttpExchange ex) throws IOException {
		Http h = null;
		try {
			h = new Http(ex);
			JsonObject r;
			synchronized (store) {
				byte[] f = store.files.get(h.path);
				if (f != null) {
					h.send(200, h.path.endsWith(".png") ? "image/png" : "application/octet-stream", f);
					return;
				}
				JsonObject me = store.userOf(h.s("token"));
				if (me == null && (h.path.matches("/(rcp|dms|ebs)/usr/.*") || h.path.equals("/fs/Fsrv/srv/api/uload"))) {
					r = Http.err(301, "请先登录");
				} else {
					r = Sign.handle(store, h);
					r = r != null ? r : Courses.handle(store, h, me);
					r = r != null ? r : Topics.handle(store, h, me);
				}
			}
			if (r == null) {
				h.send(404, "application/json; charset=utf-8", Http.GSON.toJson(Http.err(404, "没有这个接口")).getBytes(Http.UTF8));
			} else if (r != Http.SENT) {
				h.json(r);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			byte[] b = Http.GSON.toJson(Http.err(500, "系统异常")).getBytes(Http.UTF8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(500, b.length);
			ex.getResponseBody().write(b);
		} finally {
			ex.close();
		}
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("stand-in servers on 127.0.0.1:" + HTTP_PORT + " (HTTP) and " + IM_PORT + " (IM)");
		Thread.currentThread().join();
	}
}
