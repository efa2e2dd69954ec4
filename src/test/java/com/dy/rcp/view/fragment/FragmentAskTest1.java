/*
 * Launches the course detail activity with checkedId 2, takes page 2 of its pager as a
 * FragmentCourseAQ, and calls onError on that fragment's purchase, online and real callbacks with
 * either a JSON body or an empty string. The test case runs setUp before each test method, so
 * every test works on the fragment obtained for that run. initFragmentAsk must follow getActivity
 * because it reads views from the launched activity. Each test ends by requesting garbage
 * collection.
 */
package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.test.ActivityInstrumentationTestCase2;
import android.view.View;

import com.dy.rcp.R;
import com.dy.rcp.activity.CourseDetailExtendActivity;

import org.cny.awf.net.http.HCallback;

/**
 * Same callback tests as FragmentAskTest, run against courseId 85 instead of 310.
 */
public class FragmentAskTest1 extends
		ActivityInstrumentationTestCase2<CourseDetailExtendActivity> {

	/**
	 * Assigned in setUp before initFragmentAsk, which looks up the pager through it.
	 */
	private CourseDetailExtendActivity activity;
	/**
	 * Taken from the pager adapter; its three callback fields are the objects every test calls.
	 */
	private FragmentCourseAQ fragmentAsk; // 问答类
	/**
	 * Kept as a field so the Runnable posted to the UI thread can reach it after initFragmentAsk
	 * returns.
	 */
	private View ask_select_Buy;

	public FragmentAskTest1() {
		super(CourseDetailExtendActivity.class);
	}

	/**
	 * Lets a caller pass the activity class; the no-argument constructor passes the same class.
	 */
	public FragmentAskTest1(Class<CourseDetailExtendActivity> activityClass) {
		super(activityClass);
	}

	/**
	 * getActivity returns the activity already launched by setUp, so this checks that the launch
	 * succeeded.
	 */
	public void testActivityTestCaseSetUpProperly() {
		assertNotNull("课程详情类启动成功！", getActivity());
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		Intent intent = new Intent();
		Bundle bundlecheck = new Bundle();
		bundlecheck.putInt("checkedId", 2);
        bundlecheck.putInt("courseId", 85);
		intent.putExtras(bundlecheck);
		// The intent must be set before getActivity, which launches the activity with it.
		setActivityIntent(intent);
		activity = this.getActivity();
		initFragmentAsk();
	}
	
	private void initFragmentAsk() {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.cd_ViewPager);
		// The cast throws ClassCastException, failing setUp, if the page at position 2 is not a
		// FragmentCourseAQ.
		fragmentAsk = (FragmentCourseAQ) pager.getAdapter().instantiateItem(pager, 2);
		assertNotNull(fragmentAsk);
		View rootView = fragmentAsk.getView();
		// Fails setUp when the fragment has not created its view yet.
		assertNotNull(rootView);

		ask_select_Buy = rootView.findViewById(R.id.ask_select_Buy);
		// Posted asynchronously from the test thread, so it may not have run when setUp returns.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ask_select_Buy.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Exceptions from onError are printed, not rethrown, so these tests fail only in setUp or on
	 * an Error.
	 */
	public void testPurchaseError() {
		HCallback.HCacheCallback purchaseCallBack = fragmentAsk.purchaseCallBack;
		
		// A body with code 0 and an allType array, passed to the error path rather than a success
		// path.
		String result = "{\"code\":0,\"data\":{\"allType\":[\"20\",\"25\",\"40\",\"10\",\"50\"]},\"msg\":\"\"}";
		try {
			// The first and third arguments are null, so the callback sees only the body.
			purchaseCallBack.onError(null, result,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearAllResources();
	}
	
	public void testPurchaseError1() {
		HCallback.HCacheCallback purchaseCallBack = fragmentAsk.purchaseCallBack;
		
		// Empty body case for the same callback.
		String result = "";
		try {
			purchaseCallBack.onError(null, result,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearAllResources();
	}
	
	public void testCourseAskOnline() {
		HCallback.HCacheCallback courseAskOnlineCallBack = fragmentAsk.courseAskOnlineCallBack;
		
		String result = "{\"code\":0,\"data\":{\"allType\":[\"20\",\"25\",\"40\",\"10\",\"50\"]},\"msg\":\"\"}";
		try {
			courseAskOnlineCallBack.onError(null, result,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearAllResources();
	}
	
	public void testCourseAskOnline1() {
		HCallback.HCacheCallback courseAskOnlineCallBack = fragmentAsk.courseAskOnlineCallBack;
		
		// Empty body case for the online callback.
		String result = "";
		try {
			courseAskOnlineCallBack.onError(null, result,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearAllResources();
	}
	
	
	public void testCourseAskReal() {
		HCallback.HCacheCallback courseAskRealCallBack = fragmentAsk.courseAskRealCallBack;
		
		// Empty body case for the real callback.
		String result = "";
		try {
			courseAskRealCallBack.onError(null, result,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearAllResources();
	}
	
	
	public void testCourseAskReal1() {
		HCallback.HCacheCallback courseAskRealCallBack = fragmentAsk.courseAskRealCallBack;
		
		String result = "{\"code\":0,\"data\":{\"allType\":[\"20\",\"25\",\"40\",\"10\",\"50\"]},\"msg\":\"\"}";
		try {
			courseAskRealCallBack.onError(null, result,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Keeps the test alive 2 s after the callback returns.
		SystemClock.sleep(2000);
		clearAllResources();
	}
	
	
	
	
	/**
	 * Only requests garbage collection.
	 */
	public void clearAllResources() {
		// System.gc calls Runtime.getRuntime().gc(), so the second line repeats the same request.
		System.gc();
		Runtime.getRuntime().gc();
	}

}
