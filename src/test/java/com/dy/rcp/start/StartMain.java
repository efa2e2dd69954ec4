package com.dy.rcp.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the stand-in servers from stubs/ and runs the app under Robolectric (StartScreen). Argument: the PNG to
 * write.
 */
public class StartMain {

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("start.png", args[0]);
		}
		// RCPApp binds the IM service; Robolectric then creates and binds the real one.
		System.setProperty("robolectric.bindRealServices", "true");
		stubsrv.StubServers.ensureStarted();
		Result r = JUnitCore.runClasses(StartScreen.class);
		for (Failure f : r.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
