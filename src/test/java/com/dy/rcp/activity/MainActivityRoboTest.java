/*
 * Robolectric tests of the main screen's four-tab host, which is built fresh before each test
 * after Robo.servers. They cover the featured-course list and its links, the tab titles, the
 * unread dot that ON_OUR broadcasts drive, the my-courses tab before and after login, and how
 * hooks and receivers are cleaned up when the screen is destroyed. Small helpers read the title,
 * switch tabs, take the next started Intent and wait for a list to reach an exact row count.
 */
package com.dy.rcp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.dy.testing.Robo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.cny.awf.net.http.HCallback;
import org.cny.jwf.hook.Hooks;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen: four tabs, the featured courses, my courses logged out and logged in, the unread dot. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRoboTest {

	@After
	public void endApp() throws Exception {
		Robo.endApp();
	}

	/**
	 * The one main activity each test drives and reads; setUp builds it again for every test.
	 */
	private MainActivity aty;


	@Before
	public void setUp() {
		Robo.servers();
		aty = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String title() {
		return ((TextView) aty.findViewById(R.id.tittleBarText)).getText().toString();
	}

	/**
	 * Clicks the tab view at index i, then runs Robo.idle(50) before the caller reads the title.
	 */
	private void tab(int i) {
		((FragmentTabHost) aty.findViewById(R.id.main_activity_tabhost)).getTabWidget().getChildTabViewAt(i).performClick();
		Robo.idle(50);
	}

	/**
	 * Returns and removes the oldest Intent the main activity started, or null when none is left.
	 */
	private Intent next() {
		return shadowOf(aty).getNextStartedActivity();
	}

	/**
	 * Returns whether the list's adapter reached exactly n rows within Robo.waitFor's 5000 limit;
	 * a null adapter or any other count keeps waiting.
	 */
	private static boolean waitForRows(final ListView list, final int n) {
		return Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		}, 5000);
	}

	@Test
	public void featuredCoursesOpenDetailAllCoursesAndSearch() {
		assertEquals(4, ((FragmentTabHost) aty.findViewById(R.id.main_activity_tabhost)).getTabWidget().getTabCount());
		assertEquals("精选课程", title());
		ListView list = (ListView) aty.findViewById(R.id.coursemain_list);
		// The featured list has 4 rows; row 1 holds the hot-course grid and row 3 the
		// question-bank grid.
		assertTrue(waitForRows(list, 1 + 3));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("热门课程", ((TextView) row.findViewById(R.id.coursemain_listview_item_textView)).getText().toString());
		AdapterView<?> grid = (AdapterView<?>) row.findViewById(R.id.coursemain_listview_item_gridView);
		grid.performItemClick(null, 0, 0);
		assertEquals(CourseDetailActivity.class.getName(), next().getComponent().getClassName());
		View banks = list.getAdapter().getView(3, null, list);
		assertEquals("精选题库", ((TextView) banks.findViewById(R.id.coursemain_listview_item_textView)).getText().toString());
		((AdapterView<?>) banks.findViewById(R.id.coursemain_listview_item_gridView)).performItemClick(null, 0, 0);
		Intent bank = next();
		assertEquals(QuestionPoolDetailActivity.class.getName(), bank.getComponent().getClassName());
		// The first bank in the grid may be either id 35 or id 36, so both are accepted.
		assertTrue(bank.getIntExtra("id", 0) == 35 || bank.getIntExtra("id", 0) == 36);

		aty.findViewById(R.id.allCourseView).performClick();
		assertEquals(AllCourseActivity.class.getName(), next().getComponent().getClassName());
		aty.findViewById(R.id.searchImg_layout).performClick();
		assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void tabsNameTheTitleAndTheDotFollowsUnread() {
		// Tabs 2 and 3 set the title bar to their own names.
		tab(2);
		assertEquals("动态", title());
		tab(3);
		assertEquals("消息", title());
		View spot = aty.findViewById(R.id.messageSpot);
		// An ON_OUR broadcast with unread 2 shows the dot, and unread 0 makes it INVISIBLE, not
		// GONE.
		LocalBroadcastManager.getInstance(aty).sendBroadcast(new Intent("ON_OUR").putExtra("unread", 2));
		Robo.idle(50);
		assertEquals(View.VISIBLE, spot.getVisibility());
		LocalBroadcastManager.getInstance(aty).sendBroadcast(new Intent("ON_OUR").putExtra("unread", 0));
		Robo.idle(50);
		assertEquals(View.INVISIBLE, spot.getVisibility());
	}

	@Test
	public void myCoursesAskToLogInThenListTheJoinedCourses() {
		// While logged out, the my-courses tab shows the unlogin layout, and clicking it starts
		// the login screen.
		tab(1);
		assertEquals("我的课程", title());
		View unlogin = aty.findViewById(R.id.unlogin_layout);
		assertEquals(View.VISIBLE, unlogin.getVisibility());
		unlogin.performClick();
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity la = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) la.findViewById(com.dy.ssosdk.R.id.usr)).setText("10002");
		((EditText) la.findViewById(com.dy.ssosdk.R.id.pwd)).setText("123456");
		la.findViewById(com.dy.ssosdk.R.id.login).performClick();
		// The login counts as done once Dysso holds a non-empty token.
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Dysso.getToken().length() > 0;
			}
		}, 5000));

		ListView list = (ListView) aty.findViewById(R.id.courseHasbuyListView);
		// After the login the list refills to 5 rows, the unlogin layout is gone, and row 4 is
		// course 310.
		assertTrue(waitForRows(list, 1 + 4));
		assertEquals(View.GONE, unlogin.getVisibility());
		View row = list.getAdapter().getView(4, null, list);
		assertEquals("高等数学（上）", ((TextView) row.findViewById(R.id.coursemine_item_courseName)).getText().toString());
		row.findViewById(R.id.coursemine_item_button_learntrace).performClick();
		Intent trace = next();
		assertEquals(LearningtraceActivity.class.getName(), trace.getComponent().getClassName());
		// The trace button passes 310 inside the Course_ID bundle, while the detail button passes
		// it as a plain id extra.
		assertEquals(310, trace.getBundleExtra("Course_ID").getInt("ID"));
		row.findViewById(R.id.coursemine_item_courseDetail).performClick();
		assertEquals(310, next().getIntExtra("id", 0));
		// Clicking row 4 opens the study page with the course name and uid 10001 in Course_ID.
		list.performItemClick(row, 4, 0);
		Intent study = next();
		assertEquals(CourseContentActivity.class.getName(), study.getComponent().getClassName());
		assertEquals("高等数学（上）", study.getBundleExtra("Course_ID").getString("courseName"));
		assertEquals(10001, study.getBundleExtra("Course_ID").getInt("uid"));
	}

	@Test
	public void aDestroyedMainScreenLeavesNoHookOrReceiver() throws Exception {
		// Reads the private static HOOKS map of Hooks by reflection and counts the HDataCallback
		// response hooks before and after a second main activity is created and destroyed; the
		// count must return to its earlier size.
		Field hooks = Hooks.class.getDeclaredField("HOOKS");
		hooks.setAccessible(true);
		List<?> responseHooks = (List<?>) ((Map<?, ?>) hooks.get(null)).get(HCallback.HDataCallback.class);
		int before = responseHooks.size();
		ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class).setup();
		View spot = old.get().findViewById(R.id.messageSpot);
		old.pause().stop().destroy();
		assertEquals(before, responseHooks.size());
		// The destroyed activity's dot must stay INVISIBLE after an unread broadcast, which shows
		// its receiver no longer reacts.
		LocalBroadcastManager.getInstance(aty).sendBroadcast(new Intent("ON_OUR").putExtra("unread", 2));
		Robo.idle(50);
		assertEquals(View.INVISIBLE, spot.getVisibility());
	}
}
