// Stand-in for the Android SDK's android.test.InstrumentationTestCase (absent from android-all): the
// first-commit instrumentation tests run under Robolectric through it.
package android.test;

import android.app.ActivityThread;
import android.app.Instrumentation;

import com.dy.testing.HostInstrumentation;
import com.dy.testing.Junit3Robo;
import com.dy.testing.Junit3Robo.RealSleepClock;

import junit.framework.TestCase;

import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * JUnit 3 style tests that extend this class run through the Junit3Robo runner, with
 * RealSleepClock added to the shadows.
 */
@RunWith(Junit3Robo.class)
@Config(shadows = RealSleepClock.class)
public class InstrumentationTestCase extends TestCase {

	private Instrumentation instrumentation;

	/**
	 * Wraps the current ActivityThread's instrumentation in a HostInstrumentation on first use and
	 * returns that same wrapper afterwards, so runOnMainSync and key sends all go through one
	 * object.
	 */
	public Instrumentation getInstrumentation() {
		if (instrumentation == null) {
			instrumentation = new HostInstrumentation(ActivityThread.currentActivityThread().getInstrumentation());
		}
		return instrumentation;
	}

	public void runTestOnUiThread(Runnable r) throws Throwable {
		getInstrumentation().runOnMainSync(r);
	}

	/**
	 * Each key code is sent as one down-up pair, in the order given. An empty array sends nothing.
	 */
	public void sendKeys(int... keys) {
		for (int key : keys) {
			getInstrumentation().sendKeyDownUpSync(key);
		}
	}
}
