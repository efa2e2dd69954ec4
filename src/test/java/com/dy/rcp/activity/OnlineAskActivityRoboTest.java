/*
 * Robolectric test of the online question screen, run with the plain android.app.Application as
 * its application. It checks the title bar text and a six-row chat list whose row 2 comes from the
 * other side, so the layout for the user's own bubble is hidden in it. It also checks that the
 * back button finishes the activity, and Robo.endApp runs after the test.
 */
package com.dy.rcp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.testing.Robo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineAskActivityRoboTest {

	@After
	public void endApp() throws Exception {
		Robo.endApp();
	}

	@Test
	public void showsTheBubblesOnBothSidesAndGoesBack() {
		OnlineAskActivity aty = Robolectric.buildActivity(OnlineAskActivity.class).setup().get();
		assertEquals("在线答疑", ((TextView) aty.findViewById(R.id.online_ask_tittleBarText)).getText().toString());
		ListView list = (ListView) aty.findViewById(R.id.online_ask_list);
		assertEquals(6, list.getAdapter().getCount());
		View other = list.getAdapter().getView(2, null, list);
		assertEquals(View.GONE, other.findViewById(R.id.my_ask_linear).getVisibility());
		assertEquals("真的？老师有那么菜吗", ((TextView) other.findViewById(R.id.other_ask)).getText().toString());
		aty.findViewById(R.id.ask_backImg).performClick();
		assertTrue(aty.isFinishing());
	}
}
