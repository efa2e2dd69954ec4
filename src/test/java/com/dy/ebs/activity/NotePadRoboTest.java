/*
 * Drives the draft notepad with native graphics, so strokes on CanvasView become real pixels that
 * the test reads back. Strokes are fed in as raw touch events, and each pixel check renders the
 * canvas into a new bitmap. Before the activity starts, the package manager is given one activity
 * that accepts image/jpeg sends, so the share list has exactly one row to pick. Robo.endApp runs
 * after each test.
 */
package com.dy.ebs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dy.ebs.R;
import com.dy.testing.Robo;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The draft notepad: draw, undo, redo, and share the drawing with an app that takes images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotePadRoboTest {

	@After
	public void endApp() throws Exception {
		Robo.endApp();
	}

	/**
	 * One gesture whose events all share down time t: DOWN at the start, a single MOVE at the
	 * midpoint at t + 10 ms, and UP at the end at t + 20 ms. Going from (20, 40) to (200, 40)
	 * passes through (110, 40) and draws a horizontal line at y = 40.
	 */
	public static void stroke(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	static int pixel(CanvasView v, int x, int y) {
		// Draws the whole view into a new ARGB_8888 bitmap of the view's size and returns one
		// colour int. The view must be laid out with a nonzero size, and x and y must lie inside
		// it.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		return b.getPixel(x, y);
	}

	/** The device has an SD card, and one app on it takes shared images. */
	public static void sdCardAndAnImageApp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.mail";
		ri.activityInfo.name = "com.example.mail.Send";
		ri.activityInfo.applicationInfo = RuntimeEnvironment.getApplication().getApplicationInfo();
		// The entry is registered for ACTION_SEND with the default category and type image/jpeg. A
		// share query matches it only if it asks for that same action, category and type.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/jpeg"), ri);
	}

	@Test
	public void drawUndoRedoAndShareADraft() {
		sdCardAndAnImageApp();
		NotePadActivity aty = Robolectric.buildActivity(NotePadActivity.class).setup().get();
		CanvasView canvas = (CanvasView) aty.findViewById(R.id.CanvasView);
		// Two horizontal strokes at y = 40 and y = 80. x = 100 lies on both, so pixel(canvas, 100,
		// y) checks each line separately.
		stroke(canvas, 20, 40, 200, 40);
		stroke(canvas, 20, 80, 200, 80);
		assertEquals(Color.BLACK, pixel(canvas, 100, 80));
		// Undo removes only the last stroke: the line at y = 80 turns white and the one at y = 40
		// stays.
		aty.findViewById(R.id.undo).performClick();
		assertEquals(Color.WHITE, pixel(canvas, 100, 80));
		assertEquals(Color.BLACK, pixel(canvas, 100, 40));
		// Redo puts back the stroke that undo removed.
		aty.findViewById(R.id.redo).performClick();
		assertEquals(Color.BLACK, pixel(canvas, 100, 80));
		// Clearing, then undo brings the cleared strokes back.
		aty.findViewById(R.id.clear).performClick();
		assertEquals(Color.WHITE, pixel(canvas, 100, 40));
		aty.findViewById(R.id.undo).performClick();
		assertEquals(Color.BLACK, pixel(canvas, 100, 40));

		// Save shoots the drawing to a file and offers the share list; a row sends the picture there.
		aty.findViewById(R.id.save).performClick();
		assertTrue(aty.getMypopShare().isOpen());
		// The popup's list holds one row per matching share target; only the registered entry is
		// expected.
		ListView list = (ListView) aty.getMypopShare().getPopupWindow().getContentView().findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// Idling the main looper lets work posted by the row click run before the started intent
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent sent = shadowOf(aty).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.mail.Send", sent.getComponent().getClassName());
		assertEquals("我的草稿", sent.getStringExtra(Intent.EXTRA_TITLE));
		// EXTRA_STREAM is a file Uri, so its path names the saved drawing on disk. A nonzero
		// length shows the save wrote data.
		File png = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(png.length() > 0);
		// Choosing a target also closes the share popup.
		assertTrue(!aty.getMypopShare().isOpen());
	}
}
