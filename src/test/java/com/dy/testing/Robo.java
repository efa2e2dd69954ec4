package com.dy.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.imsa.srv.ImDbI;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cny.awf.net.http.H;
import org.cny.jwf.hook.Hooks;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Test support: the stand-in servers, and waits that let the main looper run what other threads post to it. */
public final class Robo {

	private Robo() {
	}

	/** Starts the stand-in servers from stubs/ once per test run. */
	public static void servers() {
		stubsrv.StubServers.ensureStarted();
	}

	/**
	 * Ends a test as the end of the app's process would: the app's static IM service, message store, broadcast
	 * manager and response hooks are dropped, so the next test's application starts them anew.
	 */
	public static void endApp() throws Exception {
		// The app's background tasks and requests end with its process: the running ones finish here,
		// not in the next test.
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Field exec = H.class.getDeclaredField("EXEC");
		exec.setAccessible(true);
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) exec.get(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && requests.getActiveCount() == 0;
			}
		}, 10000);
		Field ims = com.dy.rcp.im.ImSrv.class.getDeclaredField("IMS");
		ims.setAccessible(true);
		Service srv = (Service) ims.get(null);
		if (srv != null) {
			srv.onDestroy();
			ims.set(null, null);
		}
		ImDbI.free();
		Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
		lbm.setAccessible(true);
		lbm.set(null, null);
		Field hooks = Hooks.class.getDeclaredField("HOOKS");
		hooks.setAccessible(true);
		((Map<?, ?>) hooks.get(null)).clear();
	}

	/** The reply data of the sign-on stand-in at path: sso/api/login, or ucenter/api/addUser for a new user. */
	public static JsonObject signIn(String path, String usr, String pwd) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("usr=" + usr + "&pwd=" + pwd + "&m=C").getBytes("UTF-8"));
		out.close();
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject()
				.getAsJsonObject("data");
	}

	/** Signs usr in and keeps the session the way the login screen does. */
	public static void login(String usr, String pwd) throws Exception {
		keep(signIn("sso/api/login", usr, pwd));
	}

	/** Registers a new user, who is then signed in. */
	public static void newUser() throws Exception {
		keep(signIn("ucenter/api/addUser", "u" + System.nanoTime() + "@t.cn", "123456"));
	}

	private static void keep(JsonObject data) {
		Dysso.logined(RuntimeEnvironment.getApplication(), new Gson().fromJson(data, SSOHTTP.class));
	}

	/** Runs the main looper until cond holds or ms pass; returns whether it holds. */
	public static boolean waitFor(Callable<Boolean> cond, long ms) {
		long deadline = System.currentTimeMillis() + ms;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (cond.call()) {
					return true;
				}
				if (System.currentTimeMillis() > deadline) {
					return false;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper for ms, for work with no condition to wait on. */
	public static void idle(long ms) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, ms);
	}
}
