// Stand-in for the Android SDK's android.test.ActivityInstrumentationTestCase2: getActivity launches the
// activity under Robolectric with the intent set before, and tearDown finishes it.
package android.test;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Keeps the activity class, the launch intent and the controller; one activity is built per test
 * and is reused until tearDown.
 */
public abstract class ActivityInstrumentationTestCase2<T extends Activity> extends InstrumentationTestCase {
	private final Class<T> activityClass;
	private Intent intent;
	private ActivityController<T> controller;

	public ActivityInstrumentationTestCase2(Class<T> activityClass) {
		this.activityClass = activityClass;
	}

	@Deprecated
	public ActivityInstrumentationTestCase2(String pkg, Class<T> activityClass) {
		this(activityClass);
	}

	/**
	 * Builds the activity only on the first call, so an intent set with setActivityIntent is used
	 * only if it is set before then. getInstrumentation runs first so its wrapper exists before
	 * the activity is created.
	 */
	public T getActivity() {
		if (controller == null) {
			getInstrumentation();
			controller = Robolectric.buildActivity(activityClass, intent).setup();
		}
		return controller.get();
	}

	public void setActivityIntent(Intent i) {
		intent = i;
	}

	@Override
	protected void tearDown() throws Exception {
		if (controller != null) {
			// finish comes before the controller takes the activity through pause, stop and
			// destroy. Clearing the controller lets a later getActivity build a new activity.
			controller.get().finish();
			controller.pause().stop().destroy();
			controller = null;
		}
		super.tearDown();
	}
}
