package com.dy.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Test support: the stand-in servers, and waits that let the main looper run what other threads post to it. */
public final class Robo {

	private Robo() {
	}

	/** Starts the stand-in servers from stubs/ once per test run. */
	public static void servers() {
		stubsrv.StubServers.ensureStarted();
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
