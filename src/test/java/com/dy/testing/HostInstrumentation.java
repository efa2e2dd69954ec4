/*
 * Wraps Robolectric's instrumentation so that JUnit3 tests written for a device can run on the
 * test thread. Context, monitor and sync-start calls pass to the wrapped instance. Key and sync
 * calls run at once and then run the main looper through Robo.idle. A static lifecycle tracker
 * remembers the last resumed activity as the target for key events. The constructor registers that
 * tracker, along with the mounted storage and two share targets for "image/jpeg", once per
 * Application instance. waitForMonitorWithTimeout first launches any started activity that a
 * monitor matches, through Junit3Robo.RealSleepClock, so the delegate's wait can find it.
 */
package com.dy.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The instrumentation that the first-commit tests drive, as on a device: keys go to the activity in front,
 * and a monitored activity that the app started is launched. Monitors live on Robolectric's instrumentation,
 * which sees every launch.
 */
public class HostInstrumentation extends Instrumentation {
	/**
	 * The last resumed activity, cleared when it is destroyed; while it is null, key events are
	 * dropped.
	 */
	private static Activity front;
	/**
	 * Each test gets a new Application, so comparing against it re-registers the tracker and the
	 * device setup once per test and never twice on the same app.
	 */
	private static Application tracked;
	private final Instrumentation real;

	static final Application.ActivityLifecycleCallbacks TRACKER = new Application.ActivityLifecycleCallbacks() {
		public void onActivityResumed(Activity a) {
			front = a;
		}

		public void onActivityCreated(Activity a, Bundle b) {
		}

		public void onActivityStarted(Activity a) {
		}

		public void onActivityPaused(Activity a) {
		}

		public void onActivityStopped(Activity a) {
		}

		public void onActivitySaveInstanceState(Activity a, Bundle b) {
		}

		public void onActivityDestroyed(Activity a) {
			// Destroying an activity in the background leaves the current front one in place.
			if (front == a) {
				front = null;
			}
		}
	};

	public HostInstrumentation(Instrumentation real) {
		this.real = real;
		Application app = RuntimeEnvironment.getApplication();
		if (tracked != app) {
			app.registerActivityLifecycleCallbacks(TRACKER);
			tracked = app;
			// The device the tests were written on: an SD card, and two apps that take shared images.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// Two ACTION_SEND "image/jpeg" activities are registered in the package manager, so a
			// share query finds two targets.
			for (String pkg : new String[] { "com.example.mail", "com.example.notes" }) {
				ResolveInfo ri = new ResolveInfo();
				ri.activityInfo = new ActivityInfo();
				ri.activityInfo.packageName = pkg;
				ri.activityInfo.name = pkg + ".Share";
				ri.activityInfo.applicationInfo = app.getApplicationInfo();
				shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND)
						.addCategory(Intent.CATEGORY_DEFAULT).setType("image/jpeg"), ri);
			}
		}
	}

	@Override
	public Context getTargetContext() {
		return real.getTargetContext();
	}

	@Override
	public Context getContext() {
		return real.getContext();
	}

	@Override
	public ActivityMonitor addMonitor(String cls, ActivityResult result, boolean block) {
		return real.addMonitor(cls, result, block);
	}

	@Override
	public void removeMonitor(ActivityMonitor monitor) {
		real.removeMonitor(monitor);
	}

	@Override
	public Activity waitForMonitorWithTimeout(ActivityMonitor monitor, long timeOut) {
		// Runs the looper's pending work once, then builds the activities that the app started and
		// a monitor matches, before the wrapped instrumentation waits.
		Robo.idle(0);
		Junit3Robo.RealSleepClock.launchMonitoredActivities();
		return real.waitForMonitorWithTimeout(monitor, timeOut);
	}

	@Override
	public Activity startActivitySync(Intent intent) {
		return real.startActivitySync(intent);
	}

	@Override
	public void runOnMainSync(Runnable r) {
		// Runs directly on the calling thread rather than posting to the main thread, then idles
		// so that work posted by r runs too.
		r.run();
		Robo.idle(0);
	}

	@Override
	public void waitForIdleSync() {
		Robo.idle(0);
	}

	@Override
	public void sendKeySync(KeyEvent event) {
		if (front != null) {
			front.dispatchKeyEvent(event);
		}
		Robo.idle(0);
	}

	@Override
	public void sendKeyDownUpSync(int key) {
		// Sends down and then up; each goes through sendKeySync, so the looper runs after each
		// one.
		sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	@Override
	public void sendStringSync(String text) {
		// The virtual keyboard's character map turns text into a sequence of key events, and each
		// is sent as a separate key.
		KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray());
		for (KeyEvent e : events) {
			sendKeySync(e);
		}
	}
}
