/*
 * Instrumentation tests for CourseDetailActivity, launched with an intent whose extras hold the
 * int "id" = 310. Before each test, setUp reads views from the activity's layout into fields, and
 * most tests then act on those fields. UI actions are either injected as touches through
 * TouchUtils or run on the main thread through runOnMainSync followed by waitForIdleSync, so the
 * next step sees the settled result. The button tests watch for a CourseDetailExtendActivity
 * launch, wait up to 5000 ms for it, then finish it. Several tests pause for a fixed time with
 * SystemClock.sleep instead of waiting on a condition.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Instrumentation.ActivityMonitor;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.test.ActivityInstrumentationTestCase2;
import android.test.TouchUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.MenuInfo;
import com.dy.rcp.view.CDScrollView;
import com.dy.rcp.view.CDViewPager;
import com.dy.rcp.view.LinearLayoutForListView;
import com.dy.rcp.view.adapter.CourseDetailViewPageAdapter;
import com.dy.rcp.view.adapter.RightPopListAdapter;

import java.util.ArrayList;

public class CourseDetailActivityTest extends
		ActivityInstrumentationTestCase2<CourseDetailActivity> {

	/**
	 * Taken from getInstrumentation() in setUp; used to run code on the main thread and to wait
	 * for it to go idle.
	 */
	private Instrumentation mInstrumentation;
	private Intent intent;
	/**
	 * The activity under test, started by getActivity() in setUp with the intent built there.
	 */
	private CourseDetailActivity detailActivity;

	private RelativeLayout detailHeadLayout;
	private LinearLayout tabbarLayout, courseDetailLayout, cartLinearLayout;
	private TextView tittleBarText;
	private ImageView backImageView, menuImageView;
	/**
	 * Created inside testPopupWindow on the UI thread with eight menu entries; no other test sets
	 * it.
	 */
	private RightPopListAdapter rightPopListAdapter;

	/**
	 * The fields from here to ask are looked up once in setUp; testView asserts that each lookup
	 * found a view.
	 */
	private TextView detailName;
	private TextView detailRatingNum;
	private TextView detailLearns;
	private RatingBar detailRating;
	/**
	 * setUp reads these through the activity. testPageButtonClick later replaces them with the
	 * copies inside viewPage_menu_f.
	 */
	private TextView instroduce_tv, pingjia_tv, taolun_tv;

	private View viewPage_menu;
	private CDViewPager mViewPager;
	private Button directory, reviews, teach, active, ask;
	private LinearLayoutForListView linearLayoutForListView;
	private CourseDetailViewPageAdapter baseViewPagerAdapter;
	private CDScrollView verticalScrollView;

	private ListView rightPoplist;
	private View rightPopupWindow_view;
	/**
	 * Built fresh in testPopupWindow and shown by showPopup; it is null in every other test, so
	 * showPopup does nothing there.
	 */
	private PopupWindow rightpopupWindow;

	public final static int detailHeadLayoutGone = 0x01;
	public final static int detailHeadLayoutShow = 0x02;

	private View parentView;
	/**
	 * The fields ending in 1 hold views from top_viewPage_menu, which has the same child ids as
	 * viewPage_menu_f. They are looked up inside that container so they do not resolve to the
	 * other copy.
	 */
	private ImageView cursor_iv, cursor_iv1;
	private TextView instroduce_tv1, pingjia_tv1, taolun_tv1;
	private Button yinyin;
	private LinearLayout viewPage_menu_f, top_viewPage_menu;

	// 图片信息的viewpager
	private ViewPager image_viewPager;
	
	//轮播处的点
	private LinearLayout linearLayout;
	
	public Button enter;

	/**
	 * Passes the activity class to the base test case; the runner uses the no-argument form below.
	 */
	public CourseDetailActivityTest(
			Class<CourseDetailActivity> activityClass) {
		super(activityClass);
	}

	/**
	 * Uses the base constructor that takes the package name and the activity class; the package
	 * string names the package the activity lives in.
	 */
	public CourseDetailActivityTest() {
		super("com.dy.rcp.activity", CourseDetailActivity.class);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		mInstrumentation = getInstrumentation();

		// setActivityIntent must come before the first getActivity() call, which launches the
		// activity with this intent; setting it later would not reach this test's activity.
		Bundle bundle = new Bundle();
		bundle.putInt("id", 310);
		intent = new Intent();
		intent.putExtras(bundle);
		setActivityIntent(intent);

		// The first call launches the activity and blocks until it is running. The base tearDown
		// finishes it, so each test starts with a new activity and new view lookups.
		detailActivity = this.getActivity();
		Intent splashIntent = new Intent(Intent.ACTION_MAIN);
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
		backImageView = (ImageView) detailActivity.findViewById(R.id.backImg);
		menuImageView = (ImageView) detailActivity.findViewById(R.id.menuImg);

		detailName = (TextView) detailActivity.findViewById(R.id.detailName);
		detailRatingNum = (TextView) detailActivity
				.findViewById(R.id.detailRatingNum);
		detailLearns = (TextView) detailActivity.findViewById(R.id.detailLearns);
		detailRating = (RatingBar) detailActivity
				.findViewById(R.id.detailRating);

		instroduce_tv = (TextView) detailActivity
				.findViewById(R.id.instroduce);
		pingjia_tv = (TextView) detailActivity.findViewById(R.id.pingjia);
		taolun_tv = (TextView) detailActivity.findViewById(R.id.taolun);
		mViewPager = (CDViewPager) detailActivity
				.findViewById(R.id.courseDetailViewPager_f);
		viewPage_menu =  detailActivity
				.findViewById(R.id.viewPage_menu_f);

		directory = (Button) detailActivity.findViewById(R.id.directory);
		reviews = (Button) detailActivity.findViewById(R.id.reviews);
		teach = (Button) detailActivity.findViewById(R.id.teach);
		active = (Button) detailActivity.findViewById(R.id.active);
		ask = (Button) detailActivity.findViewById(R.id.ask);
		enter = (Button) detailActivity.findViewById(R.id.enter);

		// Inflated with a null root and attachToRoot false, so the view has no parent and can
		// become a PopupWindow's content. It is a separate tree, which is why rightPopList and
		// yinyin are found through this view rather than through the activity.
		rightPopupWindow_view = detailActivity.getLayoutInflater().inflate(
				R.layout.pop_right_menu, null, false);

		image_viewPager = (ViewPager) detailActivity.findViewById(R.id.cd_vp);
	}

	public void testPopupWindow() {

		// 右上角PopupWindow初始化
				rightpopupWindow = new PopupWindow(rightPopupWindow_view,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			
				// LayoutParams.MATCH_PARENT is -1; PopupWindow returns the width and height given
				// to its constructor unchanged.
				assertEquals(LayoutParams.MATCH_PARENT, rightpopupWindow.getWidth());
				assertEquals(LayoutParams.MATCH_PARENT, rightpopupWindow.getHeight());
				assertSame(rightPopupWindow_view, rightpopupWindow.getContentView());
				
				rightPoplist = (ListView) rightPopupWindow_view
						.findViewById(R.id.rightPopList);
				assertNotNull(rightPoplist);
				yinyin = (Button) rightPopupWindow_view.findViewById(R.id.yinyin_right_menu);
				assertNotNull(yinyin);
				// A new PopupWindow is not showing until showAtLocation runs, which happens inside
				// showPopup.
				assertFalse(rightpopupWindow.isShowing());
				
				showPopup();

				// showPopup has already made the window focusable on the main thread, so this call
				// keeps that state and the next assert holds.
				rightpopupWindow.setFocusable(true);
				assertTrue(rightpopupWindow.isFocusable());
							
				assertTrue(rightpopupWindow.isShowing());
				
				// The list and adapter are built on the UI thread because setAdapter changes a
				// list view in a showing window. getItem(1) is the second entry, the course Q&A
				// item.
				detailActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ArrayList<MenuInfo> keyList = new ArrayList<MenuInfo>();
						keyList.add(new MenuInfo(R.drawable.course_discuss, "课程讨论"));
						keyList.add(new MenuInfo(R.drawable.course_ask, "课程问答"));
						keyList.add(new MenuInfo(R.drawable.course_note, "课程笔记"));
						keyList.add(new MenuInfo(R.drawable.show_result, "成果展示"));
						keyList.add(new MenuInfo(R.drawable.use_status, "使用情况"));
						keyList.add(new MenuInfo(R.drawable.course_evaluation, "课程评价"));
						keyList.add(new MenuInfo(R.drawable.resourse, "相关资源"));
						keyList.add(new MenuInfo(R.drawable.qualification, "相关资质"));
						rightPopListAdapter = new RightPopListAdapter(detailActivity, keyList);
						assertNotNull(rightPopListAdapter);
						assertNotNull(rightPopListAdapter.getItem(1));

						rightPoplist.setAdapter(rightPopListAdapter);
					}
				});
				// clickView finds the button's center on screen and injects a touch down and up
				// there, so the popup must already be laid out and showing.
				TouchUtils.clickView(this, yinyin);
	}

	/**
	 * 展示popupWindow
	 */
	private void showPopup() {
		// The guard makes this a no-op when the popup is null or already showing. The body runs on
		// the main thread because showAtLocation adds a window. The false asserts record a fresh
		// PopupWindow's defaults, not focusable and not outside-touchable, before they are turned
		// on.
		mInstrumentation.runOnMainSync(new Runnable() {

			@Override
			public void run() {
				if (rightpopupWindow != null && !rightpopupWindow.isShowing()) {
					final Drawable drawable = detailActivity.getResources()
							.getDrawable(R.color.ftransparent);
					rightpopupWindow.setBackgroundDrawable(drawable);
					assertSame(drawable, rightpopupWindow.getBackground());

					rightpopupWindow.setAnimationStyle(R.style.AnimationFadeRight);
					assertEquals(R.style.AnimationFadeRight,
							rightpopupWindow.getAnimationStyle());
									
					assertFalse(rightpopupWindow.isFocusable());
					rightpopupWindow.setFocusable(true);
					assertTrue(rightpopupWindow.isFocusable());
					
					assertFalse(rightpopupWindow.isOutsideTouchable());
					rightpopupWindow.setOutsideTouchable(true);
					assertTrue(rightpopupWindow.isOutsideTouchable());


					assertNotNull(parentView);
					// parentView gives the window token for the new window, so it must be a view
					// attached to the activity. Gravity.TOP with offsets 0,0 places the popup at
					// the top edge.
					rightpopupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
					assertTrue(rightpopupWindow.isShowing());
				}
			}
		});
		
		// Blocks until the main thread's queue is empty, so the popup has been added and laid out
		// before the caller checks isShowing.
		mInstrumentation.waitForIdleSync();
	}

	@Override
	protected void tearDown() throws Exception {
		// The base implementation finishes the activity that getActivity() started.
		super.tearDown();
	}

	public void testReturnBtnClick() {
		// Injects a tap on the back image. No assertion follows, so the test fails only if the
		// click itself throws.
		TouchUtils.clickView(this, backImageView);
	}

	/**
	 * 测试首页面滚动与子页面滚动事件
	 */
	public void testScroll() {
		// Looked up here, not in setUp; the cast fails if parent_scrollView is not a CDScrollView.
		verticalScrollView = (CDScrollView) detailActivity.findViewById(R.id.parent_scrollView);
		assertNotNull("父scorllview不为空！",verticalScrollView);
		
		//首次滑动到底部
		TouchUtils.scrollToTop(this, detailActivity, verticalScrollView);
		// scrollToTop and scrollToBottom drag across the view with injected touch events, the
		// first moving the content to its top edge and the second toward its bottom.
		TouchUtils.scrollToBottom(this, detailActivity, verticalScrollView);
		
		assertNotNull("viewPager对象不为空！",mViewPager);
		//分页滑动
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				mViewPager.setCurrentItem(1);
			}
		});
		mInstrumentation.waitForIdleSync();
		
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				mViewPager.setCurrentItem(2);
			}
		});
		mInstrumentation.waitForIdleSync();
		
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				mViewPager.setCurrentItem(0);
			}
		});
		mInstrumentation.waitForIdleSync();
		
		TouchUtils.scrollToBottom(this, detailActivity, verticalScrollView);
		
		// Looked up after scrolling to the bottom. The test asserts this second tab menu and its
		// cursor exist before clicking its tabs.
		top_viewPage_menu = (LinearLayout)
				detailActivity.findViewById(R.id.top_viewPage_menu);
		assertNotNull(top_viewPage_menu);
		
		instroduce_tv1 = (TextView) top_viewPage_menu.findViewById(R.id.instroduce);
		pingjia_tv1 = (TextView) top_viewPage_menu.findViewById(R.id.pingjia);
		taolun_tv1 = (TextView) top_viewPage_menu.findViewById(R.id.taolun);
		assertNotNull("简介对象不为空！",instroduce_tv1);
		assertNotNull("评价对象不为空！",pingjia_tv1);
		assertNotNull("讨论对象不为空！",taolun_tv1);

		cursor_iv1 = (ImageView) top_viewPage_menu.findViewById(R.id.cursor);
		assertNotNull("游标对象不为空！",cursor_iv1);
		
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				// All three clicks run in one main-thread block with no idle wait between them, so
				// the last click, on taolun, sets the state left afterwards.
				instroduce_tv1.performClick();
				pingjia_tv1.performClick();
				taolun_tv1.performClick();
			}
		});
		
		TouchUtils.scrollToTop(this, detailActivity, verticalScrollView);
		TouchUtils.scrollToBottom(this, detailActivity, verticalScrollView);
		
		// Drags within the inner pager three times, then drags the outer scroll view twice, to mix
		// inner and outer scroll gestures.
		TouchUtils.scrollToTop(this, detailActivity, mViewPager);
		TouchUtils.scrollToTop(this, detailActivity, mViewPager);
		TouchUtils.scrollToTop(this, detailActivity, mViewPager);
		
		TouchUtils.scrollToBottom(this, detailActivity, verticalScrollView);
		TouchUtils.scrollToBottom(this, detailActivity, verticalScrollView);
		
	}
	
	/**
	 * 测试分页项点击事件
	 */
	public void testPageButtonClick() {
		
		// Both tab menus contain children with the same ids, so each lookup is scoped to its
		// container. The activity-wide lookup in setUp resolves only one of the copies.
		viewPage_menu_f = (LinearLayout)
				detailActivity.findViewById(R.id.viewPage_menu_f);
		assertNotNull(viewPage_menu_f);
		top_viewPage_menu = (LinearLayout)
				detailActivity.findViewById(R.id.top_viewPage_menu);
		assertNotNull(top_viewPage_menu);
		
		// These assignments overwrite the setUp values, so the clicks below act on the
		// viewPage_menu_f copies.
		instroduce_tv = (TextView) viewPage_menu_f.findViewById(R.id.instroduce);
		pingjia_tv = (TextView) viewPage_menu_f.findViewById(R.id.pingjia);
		taolun_tv = (TextView) viewPage_menu_f.findViewById(R.id.taolun);
		instroduce_tv1 = (TextView) top_viewPage_menu.findViewById(R.id.instroduce);
		pingjia_tv1 = (TextView) top_viewPage_menu.findViewById(R.id.pingjia);
		taolun_tv1 = (TextView) top_viewPage_menu.findViewById(R.id.taolun);
		assertNotNull("简介对象不为空！",instroduce_tv);
		assertNotNull("评价对象不为空！",pingjia_tv);
		assertNotNull("讨论对象不为空！",taolun_tv);
		
		assertNotNull("简介对象不为空！",instroduce_tv1);
		assertNotNull("评价对象不为空！",pingjia_tv1);
		assertNotNull("讨论对象不为空！",taolun_tv1);


		cursor_iv = (ImageView) viewPage_menu_f.findViewById(R.id.cursor);
		cursor_iv1 = (ImageView) top_viewPage_menu.findViewById(R.id.cursor);
		assertNotNull("游标对象不为空！",cursor_iv);
		assertNotNull("游标对象不为空！",cursor_iv1);
		
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				instroduce_tv.performClick();
				pingjia_tv.performClick();
				taolun_tv.performClick();
			}
		});
		mInstrumentation.waitForIdleSync();
		
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				// The three calls run back to back in one block, so the pager ends on item 2 and
				// the earlier targets are passed through only briefly.
				mViewPager.setCurrentItem(0);
				mViewPager.setCurrentItem(1);
				mViewPager.setCurrentItem(2);
			}
		});
		mInstrumentation.waitForIdleSync();
	}

	/**
	 * 测试分页滑动事件
	 */
	public void testPageClick() {
		// Steps the pager from page 2 to 1 to 0 with a separate main-thread call for each page.
		assertNotNull("viewPager对象不为空！",mViewPager);
		
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				mViewPager.setCurrentItem(2);
			}
		});
		
		mInstrumentation.waitForIdleSync();
		// After the queue drains, the 1000 ms pause keeps each page on screen for a fixed time
		// before the next change.
		SystemClock.sleep(1000);
		
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				mViewPager.setCurrentItem(1);
			}
		});
		
		mInstrumentation.waitForIdleSync();
		SystemClock.sleep(1000);
		
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				mViewPager.setCurrentItem(0);
			}
		});
		
		mInstrumentation.waitForIdleSync();
	
	}

	/**
	 * 测试控件确实存在
	 */
	public void testView() {
		// Only checks the lookups done in setUp; a null means the id is absent from the activity's
		// view tree.
		assertNotNull("课程图片信息对象不为空！",detailName);
		assertNotNull("课程参与评分人数对象不为空！",detailRatingNum);
		assertNotNull("课程学习人数对象不为空！",detailLearns);
		assertNotNull("课程评分对象不为空！",detailRating);
		assertNotNull("分页菜单对象不为空！",viewPage_menu);
		assertNotNull("目录对象不为空！",directory);
		assertNotNull("评测象不为空！",reviews);
		assertNotNull("教学对象不为空！",teach);
		assertNotNull("活动对象不为空！",active);
		assertNotNull("答疑对象不为空！",ask);
		assertNotNull("主布局对象不为空！",parentView);
		assertNotNull("头布局象不为空！",detailHeadLayout);
		assertNotNull("标签布局对象不为空！",tabbarLayout);
		assertNotNull("课程详情对象不为空！",courseDetailLayout);
		assertNotNull("答疑对象不为空！",cartLinearLayout);
		assertNotNull("标题对象不为空！",tittleBarText);
	}

	/**
	 * 测试课程目录按钮点击事件
	 */
	public void testDirectoryClick() {
		getInstrumentation().addMonitor(CourseDetailExtendActivity.class.getName(), null,
				false);

		// With a null result and block set to false, the monitor counts a matching launch and
		// still lets the activity start normally.
		ActivityMonitor detailActivityMonitor = mInstrumentation.addMonitor(
				CourseDetailExtendActivity.class.getName(), null, false);
		
		assertNotNull("目录对象不为空！",directory);
		mInstrumentation.runOnMainSync(new Runnable() {

			@Override
			public void run() {
				// performClick is called directly on the main thread instead of injecting a touch,
				// so the handler runs even if the button is off screen.
				directory.performClick();
			}
		});

		mInstrumentation.waitForIdleSync();

		// The timeout is in milliseconds, so this waits up to 5 s for the launch that the click
		// started.
		Activity currentActivity = getInstrumentation()
				.waitForMonitorWithTimeout(detailActivityMonitor, 5000);
		// waitForMonitorWithTimeout returns the activity the monitor caught, or null after 5000
		// ms; null here means the click did not start CourseDetailExtendActivity in time.
		assertNotNull(currentActivity);

		// Finishes the launched screen so it does not stay above the next test's activity.
		currentActivity.finish();
	}

	/**
	 * 测试课程评测按钮点击事件
	 */
	public void testReviewsClick() {
		// Same monitor, click, wait and finish steps as testDirectoryClick, here for the reviews
		// button.
		getInstrumentation().addMonitor(CourseDetailExtendActivity.class.getName(), null,
				false);

		ActivityMonitor detailActivityMonitor = mInstrumentation.addMonitor(
				CourseDetailExtendActivity.class.getName(), null, false);
		
		assertNotNull("目录对象不为空！",reviews);
		mInstrumentation.runOnMainSync(new Runnable() {

			@Override
			public void run() {
				reviews.performClick();
			}
		});

		mInstrumentation.waitForIdleSync();

		Activity currentActivity = getInstrumentation()
				.waitForMonitorWithTimeout(detailActivityMonitor, 5000);
		assertNotNull(currentActivity);

		currentActivity.finish();
	}

	/**
	 * 测试课程教学按钮点击事件
	 */
	public void testTeachClick() {
		// Same steps for the teach button: register the monitor, click on the main thread, wait up
		// to 5000 ms, then finish the launched activity.
		getInstrumentation().addMonitor(CourseDetailExtendActivity.class.getName(), null,
				false);

		ActivityMonitor detailActivityMonitor = mInstrumentation.addMonitor(
				CourseDetailExtendActivity.class.getName(), null, false);
		
		assertNotNull("目录对象不为空！",teach);
		mInstrumentation.runOnMainSync(new Runnable() {

			@Override
			public void run() {
				teach.performClick();
			}
		});

		mInstrumentation.waitForIdleSync();

		Activity currentActivity = getInstrumentation()
				.waitForMonitorWithTimeout(detailActivityMonitor, 5000);
		assertNotNull(currentActivity);

		currentActivity.finish();
	}

	/**
	 * 测试课程活动按钮点击事件
	 */
	public void testActiveClick() {
		// Same steps for the active button, followed by a request for garbage collection.
		getInstrumentation().addMonitor(CourseDetailExtendActivity.class.getName(), null,
				false);

		ActivityMonitor detailActivityMonitor = mInstrumentation.addMonitor(
				CourseDetailExtendActivity.class.getName(), null, false);
		
		assertNotNull("目录对象不为空！",active);
		mInstrumentation.runOnMainSync(new Runnable() {

			@Override
			public void run() {
				active.performClick();
			}
		});

		mInstrumentation.waitForIdleSync();

		Activity currentActivity = getInstrumentation()
				.waitForMonitorWithTimeout(detailActivityMonitor, 5000);
		assertNotNull(currentActivity);

		currentActivity.finish();
		clearAllResources();
	}

	/**
	 * 测试课程答疑按钮点击事件
	 */
	public void testAskClick() {
		// Same steps for the ask button, also followed by a garbage collection request.
		getInstrumentation().addMonitor(CourseDetailExtendActivity.class.getName(), null,
				false);

		ActivityMonitor detailActivityMonitor = mInstrumentation.addMonitor(
				CourseDetailExtendActivity.class.getName(), null, false);
		
		assertNotNull("目录对象不为空！",ask);
		mInstrumentation.runOnMainSync(new Runnable() {

			@Override
			public void run() {
				ask.performClick();
			}
		});

		mInstrumentation.waitForIdleSync();

		Activity currentActivity = getInstrumentation()
				.waitForMonitorWithTimeout(detailActivityMonitor, 5000);
		assertNotNull(currentActivity);

		currentActivity.finish();
		clearAllResources();
	}
	
	/**
	 * 测试图片对象存在性及滑动事件
	 */
	public void testImageViewPage() {
		
		// Waits a fixed 4000 ms before paging. ViewPager clamps setCurrentItem to the last page,
		// so with only one page the call with 1 stays on page 0 without failing.
		SystemClock.sleep(4000);
		
		assertNotNull(image_viewPager);
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				image_viewPager.setCurrentItem(0);
			}
		});
		mInstrumentation.waitForIdleSync();
		
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				image_viewPager.setCurrentItem(1);
			}
		});
		mInstrumentation.waitForIdleSync();
	}
	
	/**
	 * 测试轮播图片处的点击事件
	 */
	public void testImagePointClick() {
		
		// The dot container sits beside the image pager. The dot test expects at least two
		// ImageView children.
		linearLayout = (LinearLayout)
				detailActivity.findViewById(R.id.cd_vp_point_layout);
		assertNotNull(linearLayout);
		
		SystemClock.sleep(2000);
		// getChildAt returns null for an index past the last child, so the asserts below fail when
		// fewer than two dots exist. A child of another type makes the cast throw instead.
		ImageView iv = (ImageView) linearLayout.getChildAt(0);
		assertNotNull(iv);
		ImageView iv1 = (ImageView) linearLayout.getChildAt(1);
		assertNotNull(iv1);
		// Taps the second dot and, after 1 s, the first one, using injected touches at each dot's
		// screen position.
		TouchUtils.clickView(this, iv1);

		SystemClock.sleep(1000);
		TouchUtils.clickView(this, iv);

	}
	
	/**
	 * 测试课程详情点击展开相关功能
	 */
	public void testClickMore() {
		// Scrolls the outer view to the bottom so the detail pager is in view before its pages are
		// used.
		verticalScrollView = (CDScrollView) detailActivity.findViewById(R.id.parent_scrollView);
		assertNotNull("父scorllview不为空！",verticalScrollView);
		
		TouchUtils.scrollToBottom(this, detailActivity, verticalScrollView);
		
		mViewPager = (CDViewPager) detailActivity
				.findViewById(R.id.courseDetailViewPager_f);
		assertNotNull(mViewPager);
		mInstrumentation.runOnMainSync(new Runnable() {
			public void run() {
				// removeAllViewsInLayout drops the pager's child views without requesting a new
				// layout. The 8000 ms sleep that follows is a fixed wait before the pager is used
				// again.
				mViewPager.removeAllViewsInLayout();
			}
		});
		
		SystemClock.sleep(8000);
		
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				mViewPager.setCurrentItem(0);
			}
		});
		mInstrumentation.waitForIdleSync();
		
		// The cast requires the pager's adapter to be a CourseDetailViewPageAdapter; a different
		// adapter type throws here.
		baseViewPagerAdapter = (CourseDetailViewPageAdapter) mViewPager
				.getAdapter();
		assertNotNull(baseViewPagerAdapter);
		
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				// Asks the adapter for page 0 on the main thread. The result is cast to
				// LinearLayoutForListView, so page 0's object must be of that type.
				linearLayoutForListView =  (LinearLayoutForListView) baseViewPagerAdapter
						.instantiateItem(mViewPager, 0);
			}
		});
		mInstrumentation.waitForIdleSync();
		
		assertNotNull(linearLayoutForListView);
		
		assertNotNull(linearLayoutForListView.getAdpater());
		assertNotNull(linearLayoutForListView.getAdpater().getItem(0));
		
		// In the Adapter contract, a null convertView means there is no old row to reuse. View
		// lookups below search the row view returned on the second call.
		assertNotNull(linearLayoutForListView.getAdpater().getView(3, null, null));
		View view = linearLayoutForListView.getAdpater().getView(3, null, null);
		assertNotNull(view);
		
		final View view1 = view.findViewById(R.id.instroduce_more);
		assertNotNull(view1);
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				// Clicks the expand control of row 3, waits for idle and 3 s, then clicks the
				// collapse control, the expand control again, and finally the whole introduction
				// container.
				view1.performClick();
			}
		});
		
		mInstrumentation.waitForIdleSync();
		
		SystemClock.sleep(3000);
		
		final View view2 = view.findViewById(R.id.instroduce_shouqi);
		assertNotNull(view2);
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				view2.performClick();
			}
		});
		
		final View view3 = view.findViewById(R.id.introduce_all_linear);
		assertNotNull(view3);
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				view1.performClick();
			}
		});
		
		mInstrumentation.runOnMainSync(new Runnable() {
			
			@Override
			public void run() {
				view3.performClick();
			}
		});
		
		clearAllResources();
		
	}

	/**
	 * 请求垃圾回收以释放占用的资源
	 */
	public void clearAllResources() {
		// System.gc() and Runtime.getRuntime().gc() make the same request. Each only suggests a
		// collection, and the VM may skip it.
		System.gc();
		Runtime.getRuntime().gc();
	}
}
