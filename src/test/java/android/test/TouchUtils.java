// Stand-in for the Android SDK's android.test.TouchUtils: clicks, taps, drags and scrolls done on the views
// themselves under Robolectric, then the main looper runs what they posted.
package android.test;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.dy.testing.Robo;

public class TouchUtils {

	public static void clickView(InstrumentationTestCase test, View v) {
		// A tap on a device also gives focus to a view that takes it in touch mode (a text field).
		if (v.isFocusable() && v.isFocusableInTouchMode() && !v.isFocused()) {
			v.requestFocus();
		}
		// performClick calls the click listener directly without any touch events, so touch
		// listeners on v never see this click.
		v.performClick();
		Robo.idle(0);
	}

	/**
	 * Sends DOWN and then UP at the view's centre in its own coordinates; a 100 by 40 view is
	 * touched at (50, 20). This goes through dispatchTouchEvent, unlike clickView.
	 */
	public static void tapView(InstrumentationTestCase test, View v) {
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2, v.getHeight() / 2);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2, v.getHeight() / 2);
		Robo.idle(0);
	}

	/**
	 * CANCEL after DOWN ends the gesture, so the view gets a press but no click.
	 */
	public static void touchAndCancelView(InstrumentationTestCase test, View v) {
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2, v.getHeight() / 2);
		touch(v, MotionEvent.ACTION_CANCEL, v.getWidth() / 2, v.getHeight() / 2);
		Robo.idle(0);
	}

	/** Drags across the test's activity window, from (fromX, fromY) to (toX, toY) in the given steps. */
	public static void drag(InstrumentationTestCase test, float fromX, float toX, float fromY, float toY, int steps) {
		// The test must be an ActivityInstrumentationTestCase2, or the cast throws
		// ClassCastException. The coordinates are read in the decor view's own space.
		View root = ((ActivityInstrumentationTestCase2<?>) test).getActivity().getWindow().getDecorView();
		dragOn(root, fromX, toX, fromY, toY, steps);
	}

	public static int dragViewTo(InstrumentationTestCase test, View v, int gravity, int toX, int toY) {
		// Starts at v's centre on screen and drags over the root view in 10 moves. The returned
		// distance is a straight line: from (100, 100) to (130, 140) it is 50.
		int[] xy = center(v);
		dragOn(v.getRootView(), xy[0], toX, xy[1], toY, 10);
		return (int) Math.hypot(toX - xy[0], toY - xy[1]);
	}

	public static int dragViewToY(InstrumentationTestCase test, View v, int gravity, int toY) {
		// Keeps the centre's x, so the drag is vertical and the result equals the absolute
		// difference between toY and the centre's y.
		int[] xy = center(v);
		return dragViewTo(test, v, gravity, xy[0], toY);
	}

	public static void scrollToBottom(InstrumentationTestCase test, Activity activity, ViewGroup v) {
		// A ScrollView scrolls fully down and a list selects its last item (getCount() - 1, which
		// is -1 when the list is empty). Any other group scrolls by its own height.
		if (v instanceof ScrollView) {
			((ScrollView) v).fullScroll(View.FOCUS_DOWN);
		} else if (v instanceof AbsListView) {
			((AbsListView) v).setSelection(((AbsListView) v).getCount() - 1);
		} else {
			v.scrollTo(0, v.getHeight());
		}
		Robo.idle(0);
	}

	public static void scrollToTop(InstrumentationTestCase test, Activity activity, ViewGroup v) {
		if (v instanceof ScrollView) {
			((ScrollView) v).fullScroll(View.FOCUS_UP);
		} else if (v instanceof AbsListView) {
			((AbsListView) v).setSelection(0);
		} else {
			v.scrollTo(0, 0);
		}
		Robo.idle(0);
	}

	/**
	 * Adds half of the view's size to its on-screen top-left corner. Integer division drops the
	 * half pixel of an odd size.
	 */
	private static int[] center(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		xy[0] += v.getWidth() / 2;
		xy[1] += v.getHeight() / 2;
		return xy;
	}

	private static void dragOn(View root, float fromX, float toX, float fromY, float toY, int steps) {
		// Sends one DOWN, then steps MOVEs along a straight line, then UP at the end. Move i lands
		// at from + (to - from) * i / steps, so going from 0 to 100 in 4 steps gives 25, 50, 75
		// and 100. With steps of 0 only DOWN and UP are sent.
		touch(root, MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int i = 1; i <= steps; i++) {
			touch(root, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
		}
		touch(root, MotionEvent.ACTION_UP, toX, toY);
		Robo.idle(0);
	}

	private static void touch(View v, int action, float x, float y) {
		// The down time and the event time are both now, and the meta state is 0. The event is
		// recycled after dispatch, so handlers must not keep it.
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
