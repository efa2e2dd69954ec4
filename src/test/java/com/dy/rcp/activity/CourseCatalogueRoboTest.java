/*
 * Walks the course catalogue against the servers that Robo.servers sets up before each test. It
 * covers the all-courses list, a subject's course list with its filter popup and paging, and the
 * intents that tapped rows start. Each asynchronous load is awaited with Robo.waitFor on a list
 * size, with a 5000 ms limit. Started activities are read from the shadow's next started intent
 * and then built by hand from that intent. Robo.endApp runs after each test.
 */
package com.dy.rcp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.Course;
import com.dy.testing.Robo;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.cny.awf.net.http.H;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** All courses, then the course list of one subject, filtered, then a course and a bank; a subject's second page. */
@RunWith(RobolectricTestRunner.class)
public class CourseCatalogueRoboTest {

	@After
	public void endApp() throws Exception {
		Robo.endApp();
	}


	@Before
	public void setUp() {
		Robo.servers();
	}

	/**
	 * Joins the course names with commas in list order, so A, B and C give "A,B,C". An empty list
	 * gives an empty string.
	 */
	private static String names(ArrayList<Course> list) {
		StringBuilder sb = new StringBuilder();
		for (Course c : list) {
			sb.append(sb.length() > 0 ? "," : "").append(c.getName());
		}
		return sb.toString();
	}

	@Test
	public void aSubjectOpensItsCoursesAndTheFilterNarrowsThem() {
		AllCourseActivity all = Robolectric.buildActivity(AllCourseActivity.class).setup().get();
		assertEquals("全部课程", ((TextView) all.findViewById(R.id.tittleBarText)).getText().toString());
		final ListView sections = (ListView) all.findViewById(R.id.all_course_activity_listView);
		// The adapter only appears once the request has answered, so the wait checks both that it
		// exists and that all three sections are in.
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sections.getAdapter() != null && sections.getAdapter().getCount() == 3;
			}
		}, 5000));
		// getView builds row 1 directly, with no convertView, so its grid can be checked without a
		// layout pass.
		View row = sections.getAdapter().getView(1, null, sections);
		assertEquals("高等教育", ((TextView) row.findViewById(R.id.allcourse_listview_item_textView)).getText().toString());
		GridView grid = (GridView) row.findViewById(R.id.allcourse_listview_item_gridView);
		assertEquals(6, grid.getAdapter().getCount());
		// The first subject in the grid starts CourseListActivity and passes the subject's name as
		// the content extra.
		grid.performItemClick(null, 0, 0);
		Intent it = shadowOf(all).getNextStartedActivity();
		assertEquals(CourseListActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("数学", it.getStringExtra("content"));
		final CourseListActivity aty = Robolectric.buildActivity(CourseListActivity.class, it).setup().get();
		assertEquals("数学", ((TextView) aty.findViewById(R.id.title)).getText().toString());
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the course list and the 7 filter keys together, because the filter
				// steps below read both.
				return aty.courseList.size() == 4 && aty.choiceItemKeyAll.size() == 7;
			}
		}, 5000));
		assertEquals("高等数学（上）,线性代数,概率论与数理统计,高等数学题库", names(aty.courseList));

		// 筛选: key 学段, value 第二学期, confirm.
		aty.findViewById(R.id.screening_layout).performClick();
		assertTrue(aty.getPopuWindow().isShowing());
		View pop = aty.getPopuWindow().getContentView();
		ListView keys = (ListView) pop.findViewById(R.id.leftPopListKey);
		ListView values = (ListView) pop.findViewById(R.id.leftPopListValues);
		// Key row 0 fills the values list with its 3 values, and value row 2 is the one picked.
		keys.performItemClick(null, 0, 0);
		assertEquals(3, values.getAdapter().getCount());
		values.performItemClick(null, 2, 2);
		// The confirm view closes the popup and shows the chosen value as a chip in
		// choicegridView. The course list then reloads with that condition, down to one course.
		pop.findViewById(R.id.yinyin).performClick();
		assertTrue(!aty.getPopuWindow().isShowing());
		assertEquals(View.VISIBLE, aty.choicegridView.getVisibility());
		assertEquals("第二学期", ((TextView) aty.choicegridView.getAdapter().getView(0, null, aty.choicegridView)
				.findViewById(R.id.choice_text)).getText().toString());
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return aty.courseList.size() == 1;
			}
		}, 5000));
		assertEquals("线性代数", names(aty.courseList));

		// The chip removes its condition again.
		aty.choicegridView.performItemClick(null, 0, 0);
		// With no condition left, the chip grid hides and the full list of 4 comes back.
		assertEquals(View.GONE, aty.choicegridView.getVisibility());
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return aty.courseList.size() == 4;
			}
		}, 5000));

		// A course (list position 1, after the pull-to-refresh header) opens its detail.
		ListView list = (ListView) aty.findViewById(R.id.classListView);
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(aty).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		// The position picks the row. Both clicks pass an id of 0 yet open different targets, so
		// the id plays no part.
		assertEquals(310, next.getIntExtra("id", 0));
		// The question bank (position 4) opens the bank's detail.
		list.performItemClick(null, 4, 0);
		next = shadowOf(aty).getNextStartedActivity();
		assertEquals(QuestionPoolDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(36, next.getIntExtra("id", 0));
	}

	@Test
	public void aSubjectOfMoreThanTenShowsTenThenTheRestOnLoadMore() {
		// An intent with no component, carrying only the extras the list screen reads: topTitle
		// and content.
		Intent it = new Intent().putExtra("topTitle", "高等教育").putExtra("content", "计算机");
		final CourseListActivity aty = Robolectric.buildActivity(CourseListActivity.class, it).setup().get();
		ListView list = (ListView) aty.findViewById(R.id.classListView);
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first page stops at 10 courses, even though the subject has more.
				return aty.courseList.size() == 10;
			}
		}, 5000));
		// One footer is present while more pages remain.
		assertEquals(1, list.getFooterViewsCount());
		// The adapter's last position is the footer, so clicking its view loads the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return aty.courseList.size() == 11;
			}
		}, 5000));
		// The next page is appended after the first ten, so the new course sits at index 10.
		assertEquals("Python程序设计", aty.courseList.get(10).getName());
		// The footer is removed once the last page is in.
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void theRequestContextDoesNotKeepALeftScreen() {
		ActivityController<AllCourseActivity> c = Robolectric.buildActivity(AllCourseActivity.class).setup();
		c.pause().stop().destroy();
		// After the screen is destroyed, H.CTX must not still refer to it, so later requests keep
		// no reference to a finished activity.
		assertNotSame(c.get(), H.CTX);
	}
}
