/*
 * Robolectric test that builds DynamicActivity through its full lifecycle, checks that the content
 * frame holds exactly one child and that the activity_dynamic_layout resource resolves to its
 * expected name, then ends the app with Robo.endApp.
 */
package com.dy.rcp.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.dy.rcp.R;
import com.dy.testing.Robo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicActivityRoboTest {

	@After
	public void endApp() throws Exception {
		Robo.endApp();
	}

	@Test
	public void showsItsLayout() {
		DynamicActivity aty = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		ViewGroup content = (ViewGroup) aty.findViewById(android.R.id.content);
		assertEquals("com.dy.rcp:layout/activity_dynamic_layout",
				aty.getResources().getResourceName(R.layout.activity_dynamic_layout));
		assertEquals(1, content.getChildCount());
	}
}
