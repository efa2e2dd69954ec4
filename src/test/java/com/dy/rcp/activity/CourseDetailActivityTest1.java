/*
 * Drives CourseDetailActivity through instrumentation. setUp launches it with an intent whose "id"
 * extra is 753, then looks up its views by resource id into fields that the tests read. The tests
 * tap, drag and scroll the course view pager and the main view, assert that the lookups found
 * views, and push canned JSON bodies into the activity's detail callback. Several tests sleep for
 * fixed times before acting, and some finish the activity and request garbage collection at the
 * end.
 */
package com.dy.rcp.activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.test.ActivityInstrumentationTestCase2;
import android.test.TouchUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.view.CDViewPager;

import org.cny.awf.net.http.HCallback;

public class CourseDetailActivityTest1 extends
		ActivityInstrumentationTestCase2<CourseDetailActivity> {
	public static final int detailHeadLayoutShow = 2;
	public static final int detailHeadLayoutGone = 1;
	private CourseDetailActivity detailActivity;
	private ViewPager image_viewPager;
	public Button enter;
	private CDViewPager mViewPager;
	private View parentView;
	private Instrumentation mInstrumentation;
	private RelativeLayout detailHeadLayout;
	private LinearLayout courseDetailLayout;
	private LinearLayout cartLinearLayout;
	private Intent intent;
	private LinearLayout tabbarLayout;
	private TextView tittleBarText;
	private TextView detailName;
	private TextView detailRatingNum;
	private TextView detailLearns;
	private RatingBar detailRating;
	private View viewPage_menu;
	private Button directory;
	private Button reviews;
	private Button teach;
	private Button active;
	private Button ask;

	/**
	 * Lets a caller pick the activity class; the no-argument constructor below is the one the test
	 * runner uses.
	 */
	public CourseDetailActivityTest1(Class<CourseDetailActivity> activityClass) {
		super(activityClass);
	}

	public CourseDetailActivityTest1() {
		super("com.dy.rcp.activity", CourseDetailActivity.class);
	}

	/**
	 * Runs before every test, so each test starts from a freshly fetched activity and freshly
	 * looked-up views.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		mInstrumentation = getInstrumentation();
		Bundle data = new Bundle();
		data.putInt("id", 753);
		intent = new Intent();
		intent.putExtras(data);
		// Must come before getActivity(), because getActivity() launches the activity on its first
		// call using the intent set here.
		setActivityIntent(intent);
		detailActivity = getActivity();
		// findViewById returns null when an id is absent from the shown layout, and testView
		// asserts on these fields for that reason. The casts below throw ClassCastException if a
		// view has a different type.
		parentView = detailActivity.findViewById(R.id.course_main_view);
		detailHeadLayout = (RelativeLayout) detailActivity
				.findViewById(R.id.detailHeadLayout);
		tabbarLayout = (LinearLayout) detailActivity
				.findViewById(R.id.tabbarLayout);
		courseDetailLayout = (LinearLayout) detailActivity
				.findViewById(R.id.courseDetailLayout);
		cartLinearLayout = (LinearLayout) detailActivity
				.findViewById(R.id.cartLinearLayout);
		tittleBarText = (TextView) detailActivity
				.findViewById(R.id.tittleBarText);
		detailName = (TextView) detailActivity.findViewById(R.id.detailName);
		detailRatingNum = (TextView) detailActivity
				.findViewById(R.id.detailRatingNum);
		detailLearns = (TextView) detailActivity
				.findViewById(R.id.detailLearns);
		detailRating = (RatingBar) detailActivity
				.findViewById(R.id.detailRating);
		mViewPager = (CDViewPager) detailActivity
				.findViewById(R.id.courseDetailViewPager_f);
		viewPage_menu = detailActivity.findViewById(R.id.viewPage_menu_f);
		directory = (Button) detailActivity.findViewById(R.id.directory);
		reviews = (Button) detailActivity.findViewById(R.id.reviews);
		teach = (Button) detailActivity.findViewById(R.id.teach);
		active = (Button) detailActivity.findViewById(R.id.active);
		ask = (Button) detailActivity.findViewById(R.id.ask);
		enter = (Button) detailActivity.findViewById(R.id.enter);
	}

	// Test onClick
	public void testViewPageTouch() {
		assertNotNull(mViewPager);
		// performClick touches the view hierarchy, so it is posted to the UI thread and this
		// thread blocks until it has run; waitForIdleSync then lets any work it queued finish.
		mInstrumentation.runOnMainSync(new Runnable() {
			public void run() {
				mViewPager.performClick();
			}
		});
		mInstrumentation.waitForIdleSync();
	}

	// Test viewPage Dragging
	public void testViewPageSliding() {
		// The fixed two-second wait gives the activity time to load before the gesture is sent.
		SystemClock.sleep(2000);
		assertNotNull(mViewPager);
		// Drags the pager from its position up to screen y = 0, sending real touch events rather
		// than calling listeners directly.
		TouchUtils.dragViewToY(this, mViewPager, 5, 0);
		mInstrumentation.waitForIdleSync();
	}

	// Test viewPage scroll
	public void testViewPageScroll() {
		SystemClock.sleep(2000);
		assertNotNull(mViewPager);
		// Scrolls three times up and then three times down, so the pager's scroll handling is hit
		// repeatedly in both directions.
		TouchUtils.scrollToTop(this, detailActivity, mViewPager);
		TouchUtils.scrollToTop(this, detailActivity, mViewPager);
		TouchUtils.scrollToTop(this, detailActivity, mViewPager);
		TouchUtils.scrollToBottom(this, detailActivity, mViewPager);
		TouchUtils.scrollToBottom(this, detailActivity, mViewPager);
		TouchUtils.scrollToBottom(this, detailActivity, mViewPager);
	}

	public void testDetector() {
		SystemClock.sleep(2000);
		assertNotNull(mViewPager);
		TouchUtils.tapView(this, mViewPager);
		TouchUtils.touchAndCancelView(this, mViewPager);
		// Read after a tap and a touch-and-cancel sequence; the test only asserts that the pager
		// exposes a detector.
		GestureDetector detector = mViewPager.getDetector();
		assertNotNull(detector);
	}

	// 对Scrollview滑动的监听
	public void testScrooView() {
		assertNotNull(detailActivity);
		// The cast fails with ClassCastException unless course_main_view is a ViewGroup. The sleep
		// in the middle separates two bursts of scrolling.
		TouchUtils.scrollToTop(this, detailActivity, (ViewGroup) parentView);
		TouchUtils.scrollToTop(this, detailActivity, (ViewGroup) parentView);
		TouchUtils.scrollToBottom(this, detailActivity, (ViewGroup) parentView);
		TouchUtils.scrollToBottom(this, detailActivity, (ViewGroup) parentView);
		SystemClock.sleep(2000);
		TouchUtils.scrollToTop(this, detailActivity, (ViewGroup) parentView);
		TouchUtils.scrollToTop(this, detailActivity, (ViewGroup) parentView);
		TouchUtils.scrollToBottom(this, detailActivity, (ViewGroup) parentView);
	}

	public void testView() {
		// Each message names the view it checks, so a failure shows which id was not found in the
		// layout.
		assertNotNull("课程图片信息对象不为空！", detailName);
		assertNotNull("课程参与评分人数对象不为空！", detailRatingNum);
		assertNotNull("课程学习人数对象不为空！", detailLearns);
		assertNotNull("课程评分对象不为空！", detailRating);
		assertNotNull("分页菜单对象不为空！", viewPage_menu);
		assertNotNull("目录对象不为空！", directory);
		assertNotNull("评测象不为空！", reviews);
		assertNotNull("教学对象不为空！", teach);
		assertNotNull("活动对象不为空！", active);
		assertNotNull("答疑对象不为空！", ask);
		assertNotNull("主布局对象不为空！", parentView);
		assertNotNull("头布局象不为空！", detailHeadLayout);
		assertNotNull("标签布局对象不为空！", tabbarLayout);
		assertNotNull("课程详情对象不为空！", courseDetailLayout);
		assertNotNull("答疑对象不为空！", cartLinearLayout);
		assertNotNull("标题对象不为空！", tittleBarText);
	}

	public void testImageViewPage() {
		// Looked up here instead of in setUp. The four-second sleep that follows precedes the null
		// check.
		image_viewPager = (ViewPager) detailActivity
				.findViewById(R.id.cd_vp);
		SystemClock.sleep(4000);
		assertNotNull(image_viewPager);
		mInstrumentation.runOnMainSync(new Runnable() {
			public void run() {
				image_viewPager.setCurrentItem(0);
			}
		});
		mInstrumentation.waitForIdleSync();
		// Closes the activity before the next test launches a new one.
		detailActivity.finish();
		clearAllResources();
	}

	public void testDetailError() {
		// Feeds canned response bodies straight into the activity's callback. Any exception is
		// rethrown, so the test fails if the activity breaks on the body.
		HCallback.HCacheCallback detailCallBack = detailActivity.detailCallBack;
		// Body with code 2 and a message.
		String result = "{\"code\":2,\"msg\":\"请求的数据未找到\"}";
		try {
			// Only the body is supplied; the other two arguments are null.
			detailCallBack.onError(null, result, null);
		} catch (Exception e1) {
			throw new RuntimeException(e1);
		}
		SystemClock.sleep(2000);
		detailActivity.finish();
		clearAllResources();
	}

	public void testDetailError1() {
		HCallback.HCacheCallback detailCallBack = detailActivity.detailCallBack;
		// Body with code 0 and a data object whose allType is an array of strings.
		String result = "{\"code\":0,\"data\":{\"allType\":[\"20\",\"25\",\"40\",\"10\",\"50\"]},\"msg\":\"\"}";
		try {
			detailCallBack.onError(null, result, null);
		} catch (Exception e1) {
			throw new RuntimeException(e1);
		}
		SystemClock.sleep(2000);
		detailActivity.finish();
		clearAllResources();
	}

	public void testDetailError2() {
		HCallback.HCacheCallback detailCallBack = detailActivity.detailCallBack;
		// Same shape as the previous test, but the key is "datad", so the body has no "data" key.
		String result = "{\"code\":0,\"datad\":{\"allType\":[\"20\",\"25\",\"40\",\"10\",\"50\"]},\"msg\":\"\"}";
		try {
			detailCallBack.onError(null, result, null);
		} catch (Exception e1) {
			throw new RuntimeException(e1);
		}
		SystemClock.sleep(2000);
		detailActivity.finish();
		clearAllResources();
	}

	public void testDetailError3() {
		HCallback.HCacheCallback detailCallBack = detailActivity.detailCallBack;
		// allType is a plain string here instead of an array.
		String result = "{\"code\":0,\"data\":{\"allType\":\"dsdfdfsdfsdf\"},\"msg\":\"\"}";
		try {
			detailCallBack.onError(null, result, null);
		} catch (Exception e1) {
			throw new RuntimeException(e1);
		}
		SystemClock.sleep(2000);
		detailActivity.finish();
		clearAllResources();
	}

	/**
	 * Asks the VM for garbage collection twice; System.gc() and Runtime.getRuntime().gc() request
	 * the same thing, and the VM may ignore either request.
	 */
	public void clearAllResources() {
		System.gc();
		Runtime.getRuntime().gc();
	}
}
