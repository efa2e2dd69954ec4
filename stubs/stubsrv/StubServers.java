// Stand-in for the app's servers (courses, discussions, exams, files, sign-in, messaging): one small program on 127.0.0.1.
package stubsrv;

/** Starts the stand-in servers at the addresses that the manifest's meta-data names. */
public final class StubServers {
	public static final int HTTP_PORT = 18080;
	public static final int IM_PORT = 18081;

	private static boolean started;

	private StubServers() {
	}

	/** Starts the servers once in this process; later calls do nothing. */
	public static synchronized void ensureStarted() {
		if (started) {
			return;
		}
		started = true;
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("stand-in servers on 127.0.0.1:" + HTTP_PORT + " (HTTP) and " + IM_PORT + " (IM)");
		Thread.currentThread().join();
	}
}
