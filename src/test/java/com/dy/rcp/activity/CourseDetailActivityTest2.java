/*
 * Launches CourseDetailActivity with an "id" extra of 938 and works down to the introduction entry
 * on the first page of the course view pager, clicking its expand and collapse controls. The test
 * order matters: scroll the parent scroll view to the bottom, clear the pager's child views, wait,
 * select page 0, then fetch the adapter. After that it instantiates page 0 on the UI thread,
 * builds list item 1 through the page's own adapter, and clicks views found inside that item. UI
 * calls are posted with runOnMainSync, and fixed sleeps give loading and click handling time to
 * finish.
 */
package com.dy.rcp.activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.test.ActivityInstrumentationTestCase2;
import android.test.TouchUtils;
import android.view.View;
import android.widget.Button;

import com.dy.rcp.R;
import com.dy.rcp.view.CDScrollView;
import com.dy.rcp.view.CDViewPager;
import com.dy.rcp.view.LinearLayoutForListView;
import com.dy.rcp.view.adapter.CourseDetailViewPageAdapter;

public class CourseDetailActivityTest2 extends
		ActivityInstrumentationTestCase2<CourseDetailActivity> {
	public static final int detailHeadLayoutShow = 2;
	public static final int detailHeadLayoutGone = 1;
	private CourseDetailActivity detailActivity;
	public Button enter;
	private CDViewPager mViewPager;
	private Instrumentation mInstrumentation;
	private Intent intent;
	private CourseDetailViewPageAdapter baseViewPagerAdapter;
	private LinearLayoutForListView linearLayoutForListView;
	private CDScrollView verticalScrollView;

	public CourseDetailActivityTest2(Class<CourseDetailActivity> activityClass) {
		super(activityClass);
	}

	public CourseDetailActivityTest2() {
		super("com.dy.rcp.activity", CourseDetailActivity.class);
	}

	protected void setUp() throws Exception {
		super.setUp();
		mInstrumentation = getInstrumentation();
		Bundle data = new Bundle();
		data.putInt("id", 938);
		intent = new Intent();
		intent.putExtras(data);
		setActivityIntent(intent);
		detailActivity = getActivity();
		detailActivity.findViewById(R.id.course_main_view);
		mViewPager = (CDViewPager) detailActivity
				.findViewById(R.id.courseDetailViewPager_f);
		enter = (Button) detailActivity.findViewById(R.id.enter);
	}

	public void testClickMore() {
		// Fetched at test time; the cast requires parent_scrollView to be a CDScrollView.
		verticalScrollView = (CDScrollView) detailActivity.findViewById(R.id.parent_scrollView);
		assertNotNull("父scorllview不为空！", verticalScrollView);
		TouchUtils.scrollToBottom(this, detailActivity, verticalScrollView);
		mViewPager = (CDViewPager) detailActivity
				.findViewById(R.id.courseDetailViewPager_f);
		assertNotNull(mViewPager);
		mInstrumentation.runOnMainSync(new Runnable() {
			public void run() {
				// Removes the pager's child views without requesting a layout pass; the
				// eight-second sleep that follows precedes selecting page 0.
				mViewPager.removeAllViewsInLayout();
			}
		});
		SystemClock.sleep(8000);
		mInstrumentation.runOnMainSync(new Runnable() {
			public void run() {
				mViewPager.setCurrentItem(0);
			}
		});
		mInstrumentation.waitForIdleSync();
		// The cast throws ClassCastException if the pager holds a different adapter type.
		baseViewPagerAdapter = ((CourseDetailViewPageAdapter) mViewPager
				.getAdapter());
		assertNotNull(baseViewPagerAdapter);
		mInstrumentation.runOnMainSync(new Runnable() {
			public void run() {
				// instantiateItem builds views, so it runs on the UI thread; page 0 must be a
				// LinearLayoutForListView for the cast to pass.
				linearLayoutForListView = (LinearLayoutForListView) baseViewPagerAdapter
						.instantiateItem(mViewPager, 0);
			}
		});
		mInstrumentation.waitForIdleSync();
		assertNotNull(linearLayoutForListView);
		assertNotNull(linearLayoutForListView.getAdpater());
		assertNotNull(linearLayoutForListView.getAdpater().getItem(1));
		assertNotNull(linearLayoutForListView.getAdpater().getView(1, null,
				null));
		// The clicks below act on views found inside this rootView, returned by a second getView
		// call for position 1.
		View rootView = linearLayoutForListView.getAdpater().getView(1, null,
				null);
		assertNotNull(rootView);
		final View instroduce_more = rootView
				.findViewById(R.id.instroduce_more);
		assertNotNull(instroduce_more);
		mInstrumentation.runOnMainSync(new Runnable() {
			public void run() {
				instroduce_more.performClick();
			}
		});
		mInstrumentation.waitForIdleSync();
		SystemClock.sleep(3000);

		final View instroduce_shouqi = rootView
				.findViewById(R.id.instroduce_shouqi);
		assertNotNull(instroduce_shouqi);
		mInstrumentation.runOnMainSync(new Runnable() {
			public void run() {
				instroduce_shouqi.performClick();
			}
		});
		final View introduce_all_linear = rootView
				.findViewById(R.id.introduce_all_linear);
		assertNotNull(introduce_all_linear);
		mInstrumentation.runOnMainSync(new Runnable() {
			public void run() {
				// Clicks expand again after the collapse, then clicks the enclosing container.
				instroduce_more.performClick();
			}
		});
		mInstrumentation.runOnMainSync(new Runnable() {
			public void run() {
				introduce_all_linear.performClick();
			}
		});
		clearAllResources();
	}

	public void clearAllResources() {
		System.gc();
		Runtime.getRuntime().gc();
	}
}
