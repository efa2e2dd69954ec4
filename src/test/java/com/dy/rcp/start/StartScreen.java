package com.dy.rcp.start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.MainActivity;
import com.dy.testing.Robo;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, run by StartMain: RCPApp (the manifest's application) and the launcher MainActivity on the stand-in
 * servers. Prints the texts on the screen and writes the screen as a PNG (property start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

	@Test
	public void start() throws Exception {
		Robo.servers();
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName()
				+ (RuntimeEnvironment.getApplication() instanceof RCPApp ? "" : " (not RCPApp)"));
		final MainActivity aty = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		final ListView list = (ListView) aty.findViewById(R.id.coursemain_list);
		Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 1;
			}
		}, 10000);
		// The pictures load on their own threads; the clock moves on so that frames lay the screen out again.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		View decor = aty.getWindow().getDecorView();
		System.out.println("screen " + aty.getClass().getName() + ":");
		print(decor);
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		String png = System.getProperty("start.png", "start.png");
		OutputStream out = new FileOutputStream(png);
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("picture of the screen: " + png + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
	}

	/** The texts of the shown views, top to bottom as the view tree holds them. */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE || !v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}
}
