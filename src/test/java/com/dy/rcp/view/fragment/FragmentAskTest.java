/*
 * Instrumentation tests for the course detail screen, launched with extras checkedId 2 and
 * courseId 310. setUp runs before each test. It finds the header controls, takes the fragment at
 * pager index 2, and makes that fragment's buy panel visible. The tests switch pager pages, click
 * the header tabs and buttons, and log in through the buy button. They also expand and collapse
 * the first question row and feed a JSON string or an empty string to the fragment's HTTP error
 * callbacks. Each test ends with clearAllResources, which only requests garbage collection.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.test.ActivityInstrumentationTestCase2;
import android.test.TouchUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.msl.MslChatAty;
import com.dy.rcp.R;
import com.dy.rcp.activity.CourseDetailExtendActivity;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.HCallback;

public class FragmentAskTest extends
		ActivityInstrumentationTestCase2<CourseDetailExtendActivity> {

	private ImageView exist; // 返回
	private ImageView menu; // 左侧栏
	private TextView directory;
	private TextView reviews;
	private TextView ask;
	private ImageView cursor_iv; // 导航移动图片。

	private ViewPager pager;
	private Instrumentation mInstrumentation;
	private CourseDetailExtendActivity activity;
	private FragmentCourseAQ fragmentAsk; // 问答类
	private View more_course_ask_describe; // 更多描述
	private View course_ask_describe_shouqi; // 更多描述收起
	private ListView ask_lv;
	private Button ask_buy_btn; // 加入我的课程按钮
	private Dysso sso;
	private View ask_select_Buy;

	public FragmentAskTest() {
		super(CourseDetailExtendActivity.class);
	}

	public FragmentAskTest(Class<CourseDetailExtendActivity> activityClass) {
		super(activityClass);
	}

	public void testActivityTestCaseSetUpProperly() {
		assertNotNull("课程详情类启动成功！", getActivity());
	}

	/**
	 * setActivityIntent must come before getActivity, because getActivity launches the activity
	 * with whatever intent is set at that moment.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		mInstrumentation = getInstrumentation();
		Intent intent = new Intent();
		Bundle bundlecheck = new Bundle();
		bundlecheck.putInt("checkedId", 2);
        bundlecheck.putInt("courseId", 310);
		intent.putExtras(bundlecheck);
		setActivityIntent(intent);
		activity = this.getActivity();
		pager = (ViewPager) activity.findViewById(R.id.cd_ViewPager);
		exist = (ImageView) activity.findViewById(R.id.backImg);
		menu = (ImageView) activity.findViewById(R.id.menuImg);
		directory = (TextView) activity.findViewById(R.id.cd_directory);
		reviews = (TextView) activity.findViewById(R.id.cd_reviews);
		ask = (TextView) activity.findViewById(R.id.cd_ask);
		cursor_iv = (ImageView) activity.findViewById(R.id.cd_cursor);
		// Runs after the activity exists, since it reads views from the pager's fragment.
		initFragmentAsk();
	}

	/**
	 * 滑动的点击事件。
	 */
	public void testPageClick() {
		assertNotNull(pager);
		// Each page change runs on the main thread, and waitForIdleSync lets it settle before the
		// next index is set.
		this.mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(0);
			}
		});
		this.mInstrumentation.waitForIdleSync();

		this.mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(1);
			}
		});
		this.mInstrumentation.waitForIdleSync();

		this.mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(2);
			}
		});
		this.mInstrumentation.waitForIdleSync();

		this.mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(3);
			}
		});
		this.mInstrumentation.waitForIdleSync();

		this.mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(4);
			}
		});
		this.mInstrumentation.waitForIdleSync();
		clearAllResources();
	}

	/**
	 * 导航栏的点击事件。
	 */
	public void testMenuClick() {
		assertNotNull(cursor_iv);
		assertNotNull(directory);
		// TouchUtils.clickView sends real touch events from the test thread, so it is not wrapped
		// in runOnMainSync.
		TouchUtils.clickView(this, directory);
		assertNotNull(reviews);
		TouchUtils.clickView(this, reviews);
		assertNotNull(ask);
		TouchUtils.clickView(this, ask);
		clearAllResources();
	}


	private void initFragmentAsk() {
		// instantiateItem at index 2 returns the fragment the adapter holds; its view must already
		// be created, which the next assertions check.
		fragmentAsk = (FragmentCourseAQ) pager.getAdapter().instantiateItem(pager, 2);
		assertNotNull(fragmentAsk);
		View rootView = fragmentAsk.getView();
		assertNotNull(rootView);

		sso = Dysso.createInstance(getActivity());
		ask_lv = (ListView) rootView.findViewById(R.id.ask_lv);

		ask_select_Buy = rootView.findViewById(R.id.ask_select_Buy);
		// Posted to the UI thread without waiting, unlike the runOnMainSync calls elsewhere.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ask_select_Buy.setVisibility(View.VISIBLE);
			}
		});

		ask_buy_btn = (Button) rootView.findViewById(R.id.ask_buy_btn);
	}


	public void testGoCourse() {
		// Deleting the token logs the user out, so the buy button opens the login screen; the
		// monitor is registered before the click so that launch is caught.
		sso.deleteToken();
		SystemClock.sleep(4000);
		Instrumentation instr = getInstrumentation();
		Instrumentation.ActivityMonitor monitor = instr.addMonitor(
				LoginActivity.class.getName(), null, false);
		
		assertNotNull("加入课程按钮不为空", ask_buy_btn);
		TouchUtils.clickView(this, ask_buy_btn);
		getInstrumentation().waitForIdleSync();

		SystemClock.sleep(5000);
		// The timeout is in milliseconds, so the 5-second sleep above is what gives the login
		// screen time to appear.
		Activity currentantivity = instr.waitForMonitorWithTimeout(monitor, 5);
		assertNotNull(currentantivity);
		final View usv = currentantivity.findViewById(R.id.usr);
		assertNotNull(usv);
		// Focus is set on the main thread before clicking, so sendStringSync types into the user
		// name field.
		instr.runOnMainSync(new Runnable() {
			public void run() {
				usv.setFocusable(true);
				usv.requestFocus();
			}
		});
		TouchUtils.clickView(this, usv);
		getInstrumentation().sendStringSync("test");
		View pv1 = currentantivity.findViewById(R.id.pwd);
		TouchUtils.clickView(this, pv1);
		getInstrumentation().sendStringSync("123456");
		Button loginb = (Button) currentantivity.findViewById(R.id.login);
		assertNotNull(loginb);
		TouchUtils.clickView(this, loginb); // 正常的登录数据。
		SystemClock.sleep(5000);

		// Finishing the login screen returns to the course detail screen for the rest of the test.
		currentantivity.finish();// 登录后的销毁。

		assertNotNull(ask_lv);
	
		Instrumentation itr1 = getInstrumentation();
		Instrumentation.ActivityMonitor takeclassmonitor = itr1.addMonitor(
				MslChatAty.class.getName(), null, false);

		SystemClock.sleep(2000);
		// Each getView call with a null convertView builds a new row, so the expand view and the
		// collapse view below come from separate rows.
		assertNotNull(ask_lv.getAdapter().getView(0, null, null));
		more_course_ask_describe = ask_lv.getAdapter().getView(0, null, null)
				.findViewById(R.id.more_course_ask_describe);
		assertNotNull(more_course_ask_describe);

		this.mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				more_course_ask_describe.performClick();
			}
		});
		this.mInstrumentation.waitForIdleSync();
		
		assertNotNull(ask_lv.getAdapter().getView(0, null, null));
		course_ask_describe_shouqi = ask_lv.getAdapter().getView(0, null, null)
				.findViewById(R.id.course_ask_describe_shouqi);

		assertNotNull(course_ask_describe_shouqi);
		this.mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				course_ask_describe_shouqi.performClick();
			}
		});
		this.mInstrumentation.waitForIdleSync();
		
		// The item click is posted to the UI thread, and waitForIdleSync waits for it before the
		// sleep and the monitor check.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				assertNotNull(ask_lv.getAdapter()
						.getView(0, null, null));
				ask_lv.performItemClick(ask_lv.getAdapter()
						.getView(0, null, null), 0, ask_lv.getAdapter()
						.getItemId(0));
			}
		});
		this.mInstrumentation.waitForIdleSync();
		
		
		SystemClock.sleep(5000);
		// After the 5-second sleep, the monitor waits up to 20 ms for the chat screen.
		Activity takeclassActivity = itr1.waitForMonitorWithTimeout(
				takeclassmonitor, 20);// 进入讨论组
		assertNotNull(takeclassActivity);
		takeclassActivity.finish();
		clearAllResources();// 清除资源
	}

	public void testReturnClick() {
		assertNotNull(exist);
		TouchUtils.clickView(this, exist);
		clearAllResources();
		sso.deleteToken();
	}

	public void testLeftMenuClick() {
		assertNotNull(menu);
		TouchUtils.clickView(this, menu);
		clearAllResources();
	}
	
	
	
	/**
	 * Calls the fragment's purchase error callback directly with a JSON body; any exception is
	 * printed rather than failing the test.
	 */
	public void testPurchaseError() {
		HCallback.HCacheCallback purchaseCallBack = fragmentAsk.purchaseCallBack;
		
		String result = "{\"code\":0,\"data\":{\"allType\":[\"20\",\"25\",\"40\",\"10\",\"50\"]},\"msg\":\"\"}";
		try {
			purchaseCallBack.onError(null, result,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearAllResources();
	}
	
	/**
	 * Same as testPurchaseError but with an empty body.
	 */
	public void testPurchaseError1() {
		HCallback.HCacheCallback purchaseCallBack = fragmentAsk.purchaseCallBack;
		
		String result = "";
		try {
			purchaseCallBack.onError(null, result,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearAllResources();
	}
	
	/**
	 * Feeds the JSON body to the online-question callback's onError.
	 */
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
		
		String result = "";
		try {
			courseAskOnlineCallBack.onError(null, result,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearAllResources();
	}
	
	
	/**
	 * Feeds an empty body to the real-question callback's onError.
	 */
	public void testCourseAskReal() {
		HCallback.HCacheCallback courseAskRealCallBack = fragmentAsk.courseAskRealCallBack;
		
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
		// Sleeps two seconds after the call before cleanup.
		SystemClock.sleep(2000);
		clearAllResources();
	}
	
	
	
	
	/**
	 * Only requests collection through both the System and Runtime entry points; nothing is
	 * released explicitly.
	 */
	public void clearAllResources() {
		System.gc();
		Runtime.getRuntime().gc();
	}

}
