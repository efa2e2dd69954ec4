package com.dy.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.imsa.srv.ImDbI;

import org.cny.jwf.hook.Hooks;

import java.lang.reflect.Field;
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
		// The app's background tasks end with its process: the running ones finish here, not in the next test.
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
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
