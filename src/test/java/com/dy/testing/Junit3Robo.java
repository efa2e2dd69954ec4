/*
 * JUnit runner that runs JUnit3-style test classes inside Robolectric's sandbox.
 * computeTestMethods selects test methods by their signature, and Junit3Class stands in for
 * JUnit4's TestClass so that classes with several constructors are accepted. For each method, the
 * helper runner builds the test through its public no-arg constructor, calls setName and runBare
 * by reflection, and always calls Robo.endApp afterwards. RealSleepClock shadows SystemClock.sleep
 * so that a sleep on the main thread runs the looper in real time and launches monitored
 * activities; HostInstrumentation calls the same launcher.
 */
package com.dy.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.junit.runners.model.TestClass;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.SandboxTestRunner;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the first-commit JUnit3 instrumentation tests (test* methods with setUp/tearDown) under Robolectric,
 * against the stand-in servers.
 */
public class Junit3Robo extends RobolectricTestRunner {

	public Junit3Robo(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected TestClass createTestClass(Class<?> testClass) {
		return new Junit3Class(testClass);
	}

	@Override
	protected List<FrameworkMethod> computeTestMethods() {
		List<FrameworkMethod> tests = new ArrayList<FrameworkMethod>();
		// getMethods returns public methods, including inherited ones, in no order that the JVM
		// guarantees.
		for (Method m : getTestClass().getJavaClass().getMethods()) {
			// Accepts public methods whose name starts with "test" and that are non-static, take
			// no parameters and return void. For example, testLogin() is accepted, while
			// testLogin(int) and static testSetup() are not.
			if (m.getName().startsWith("test") && m.getParameterTypes().length == 0
					&& m.getReturnType() == void.class && !Modifier.isStatic(m.getModifiers())) {
				tests.add(new FrameworkMethod(m));
			}
		}
		return tests;
	}

	@Override
	protected void validateConstructor(List<Throwable> errors) {
		// JUnit3 tests may have more than one constructor; the no-arg one is used.
	}

	@Override
	protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrapped) throws InitializationError {
		return new RobolectricTestRunner.HelperTestRunner(bootstrapped) {
			@Override
			protected TestClass createTestClass(Class<?> testClass) {
				return new Junit3Class(testClass);
			}

			// An empty body: the helper reports no initialization errors, so none of JUnit4's
			// checks on the class are applied.
			@Override
			protected void collectInitializationErrors(List<Throwable> errors) {
			}

			@Override
			protected Object createTest() throws Exception {
				// Throws NoSuchMethodException when the class has no public no-arg constructor,
				// and the test fails.
				return getTestClass().getJavaClass().getConstructor().newInstance();
			}

			@Override
			protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
				return new Statement() {
					@Override
					public void evaluate() throws Throwable {
						// Makes sure the servers are running before each test.
						Robo.servers();
						// junit.framework is loaded inside the sandbox too, so the test is driven by reflection.
						test.getClass().getMethod("setName", String.class).invoke(test, method.getName());
						ClassLoader sandbox = test.getClass().getClassLoader();
						try {
							// setName above chooses the method that TestCase.runBare runs between
							// setUp and tearDown.
							test.getClass().getMethod("runBare").invoke(test);
						} catch (InvocationTargetException e) {
							// Unwraps the reflective wrapper so that JUnit reports the test's own
							// failure or exception.
							throw e.getCause();
						} finally {
							// Robo is loaded through the sandbox's class loader, so endApp clears
							// the same statics the test used, not those of a copy seen by the
							// runner's loader.
							Class.forName("com.dy.testing.Robo", true, sandbox).getMethod("endApp").invoke(null);
						}
					}
				};
			}
		};
	}

	/** A JUnit3 test class, which may have more than one constructor (JUnit4's TestClass refuses that). */
	static class Junit3Class extends TestClass {
		private final Class<?> cls;

		Junit3Class(Class<?> cls) {
			// The superclass gets no class at all; the getters below answer from cls instead.
			super(null);
			this.cls = cls;
		}

		@Override
		public Class<?> getJavaClass() {
			return cls;
		}

		@Override
		public String getName() {
			return cls.getName();
		}

		@Override
		public boolean isPublic() {
			return Modifier.isPublic(cls.getModifiers());
		}

		@Override
		public boolean isANonStaticInnerClass() {
			return cls.isMemberClass() && !Modifier.isStatic(cls.getModifiers());
		}

		@Override
		public Constructor<?> getOnlyConstructor() {
			try {
				// Returns the public no-arg constructor, even when the class has other
				// constructors.
				return cls.getConstructor();
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Annotation[] getAnnotations() {
			return cls.getAnnotations();
		}

		@Override
		public <T extends Annotation> T getAnnotation(Class<T> type) {
			return cls.getAnnotation(type);
		}
	}

	/**
	 * SystemClock.sleep as on a device: real time passes while the main looper runs what the stand-in servers'
	 * answers post to it, and an activity that the app started and a test's monitor waits for is launched.
	 */
	@Implements(SystemClock.class)
	public static class RealSleepClock extends ShadowPausedSystemClock {
		/**
		 * Caps the real time spent running the looper: sleep(5000) runs it for at most 1500 ms of
		 * real time, yet still advances the clock by the full 5000 ms.
		 */
		private static final long MAX_REAL_WAIT = 1500;

		@Implementation
		protected static void sleep(long ms) {
			// On any other thread, only the clock advances; the main looper is not run from there.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				ShadowPausedSystemClock.sleep(ms);
				return;
			}
			// First waits in real time so that replies from other threads reach the looper, then
			// advances the clock, runs the work that has become due, and finally launches
			// monitored activities.
			Robo.idle(Math.min(ms, MAX_REAL_WAIT));
			ShadowPausedSystemClock.sleep(ms);
			shadowOf(Looper.getMainLooper()).idle();
			launchMonitoredActivities();
		}

		static void launchMonitoredActivities() {
			Instrumentation inst = ActivityThread.currentActivityThread().getInstrumentation();
			Intent next;
			// peek leaves the intent queued unless a monitor matches it, so tests can still read
			// unmonitored intents. The loop stops at the first unmonitored intent, even if later
			// ones are monitored.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
					&& monitored(inst, next)) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				try {
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class);
					Robolectric.buildActivity(cls, next).setup();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}

		@SuppressWarnings("unchecked")
		private static boolean monitored(Instrumentation inst, Intent intent) {
			try {
				Field f = Instrumentation.class.getDeclaredField("mActivityMonitors");
				f.setAccessible(true);
				List<Instrumentation.ActivityMonitor> monitors = (List<Instrumentation.ActivityMonitor>) f.get(inst);
				// No monitors, or an intent with no component, counts as unmonitored, so such
				// intents stay in the queue.
				if (monitors == null || intent.getComponent() == null) {
					return false;
				}
				Method match = Instrumentation.ActivityMonitor.class.getDeclaredMethod("match",
						android.content.Context.class, Activity.class, Intent.class);
				match.setAccessible(true);
				synchronized (monitors) {
					for (Instrumentation.ActivityMonitor m : monitors) {
						// Instrumentation's monitor list and ActivityMonitor's match are not
						// public, so both are reached by reflection; match gets the application
						// and no activity.
						if ((Boolean) match.invoke(m, RuntimeEnvironment.getApplication(), null, intent)) {
							return true;
						}
					}
				}
				return false;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
