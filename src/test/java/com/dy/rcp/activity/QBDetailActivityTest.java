/*
 * Instrumentation tests that launch QuestionPoolDetailActivity with an int extra "id" of 35, then
 * click, scroll and page through its views and popup menu. setUp sets the launch intent, starts
 * the activity and caches its views in fields, which the tests and the showPopup helper then
 * share. UI changes run on the main thread through runOnMainSync, followed by waitForIdleSync so
 * the test thread resumes only after the UI has settled. The click tests for the four buttons
 * register an ActivityMonitor first, wait up to five seconds for QuestionPoolDetailExtendActivity
 * to start, and finish it.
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
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.MenuInfo;
import com.dy.rcp.view.CDScrollView;
import com.dy.rcp.view.CDViewPager;
import com.dy.rcp.view.LinearLayoutForListView;
import com.dy.rcp.view.adapter.CourseDetailViewPageAdapter;
import com.dy.rcp.view.adapter.RightPopListAdapter;

import java.util.ArrayList;

/**
 * 题库详情测试
 * 
 */
public class QBDetailActivityTest extends
		ActivityInstrumentationTestCase2<QuestionPoolDetailActivity> {

	public final static int detailHeadLayoutGone = 1;
	public final static int detailHeadLayoutShow = 2;

	/**
	 * Activity under test; the base test case finishes it in tearDown, so each test method works
	 * on a newly launched instance.
	 */
	private QuestionPoolDetailActivity qbDetailActivity;
	private Instrumentation mInstrumentation;
	private ImageView backImageView;
	private CDScrollView verticalScrollView;
	private CDViewPager mViewPager;
	private TextView detailName;
	private TextView detailRatingNum;
	private TextView detailLearns;
	private RatingBar detailRating;
	private TextView instroduce_tv;
	private TextView pingjia_tv;
	private TextView taolun_tv;
	private Button title;
	private Button test;
	private Button active;
	private Button ask;
	private ImageView menuImageView;
	private ListView rightPoplist;
	public Button enter;
	private PopupWindow rightpopupWindow;
	private TextView tittleBarText;
	private RightPopListAdapter rightPopListAdapter;
	private View rightPopupWindow_view;
	private Intent intent;
	private Button yinyin;
	private View parentView;
	private View viewPage_menu;
	private ImageView cursor_iv;
	private LinearLayout viewPage_menu_f;
	private TextView instroduce_tv1;
	private TextView pingjia_tv1;
	private TextView taolun_tv1;
	private ImageView cursor_iv1;
	private LinearLayout top_viewPage_menu;
	private ViewPager image_viewPager;
	private LinearLayout linearLayout;
	private CourseDetailViewPageAdapter baseViewPagerAdapter;
	private LinearLayoutForListView linearLayoutForListView;

	/**
	 * Passes the given activity class straight to the base test case.
	 */
	public QBDetailActivityTest(Class<QuestionPoolDetailActivity> activityClass) {
		super(activityClass);
	}

	/**
	 * Names the target package and activity class for the base test case.
	 */
	public QBDetailActivityTest() {
		super("com.dy.rcp.activity", QuestionPoolDetailActivity.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		mInstrumentation = getInstrumentation();
		// The intent must be set through setActivityIntent before getActivity, because the intent
		// is only used when the activity is launched.
		Bundle bundle = new Bundle();
		bundle.putInt("id", 35);
		intent = new Intent();
		intent.putExtras(bundle);
		setActivityIntent(intent);
		// getActivity launches the activity with the intent above and returns once it has started,
		// so the findViewById calls below see the inflated layout.
		qbDetailActivity = getActivity();
		// parentView is the anchor that showPopup passes to showAtLocation, and testView checks it
		// for null.
		parentView = qbDetailActivity.findViewById(R.id.qb_main_view);
		tittleBarText = (TextView) qbDetailActivity
				.findViewById(R.id.tittleBarText);
		backImageView = (ImageView) qbDetailActivity.findViewById(R.id.backImg);
		menuImageView = (ImageView) qbDetailActivity
				.findViewById(R.id.menuImg);
		detailName = (TextView) qbDetailActivity.findViewById(R.id.detailName);
		detailRatingNum = (TextView) qbDetailActivity
				.findViewById(R.id.detailRatingNum);
		detailLearns = (TextView) qbDetailActivity
				.findViewById(R.id.detailLearns);
		detailRating = (RatingBar) qbDetailActivity
				.findViewById(R.id.detailRating);
		instroduce_tv = (TextView) qbDetailActivity
				.findViewById(R.id.instroduce);
		pingjia_tv = (TextView) qbDetailActivity.findViewById(R.id.pingjia);
		taolun_tv = (TextView) qbDetailActivity.findViewById(R.id.taolun);
		mViewPager = (CDViewPager) qbDetailActivity
				.findViewById(R.id.qb_courseDetailViewPager_f);
		viewPage_menu = qbDetailActivity.findViewById(R.id.qb_viewPage_menu_f);
		title = (Button)qbDetailActivity
				.findViewById(R.id.qb_title);
		test = (Button)qbDetailActivity
				.findViewById(R.id.qb_test);
		active = (Button)qbDetailActivity
				.findViewById(R.id.qb_active);
		ask = (Button)qbDetailActivity
				.findViewById(R.id.qb_ask);
		enter = (Button)qbDetailActivity
				.findViewById(R.id.qb_enter);
		// Inflating with a null root gives a view with no parent that belongs only to this test;
		// testPopupWindow wraps it in its own PopupWindow, while testMenuClick reads the
		// activity's popup instead.
		rightPopupWindow_view = qbDetailActivity.getLayoutInflater().inflate(
				R.layout.pop_right_menu, null, false);
		// cd_vp is the image pager paged by testImageViewPage; its indicator points are found
		// separately by testImagePointClick.
		image_viewPager = (ViewPager)qbDetailActivity.findViewById(R.id.cd_vp);
	}

	/**
	 * Builds a test-owned popup around the inflated menu view, checks its size and content, shows
	 * it through showPopup, fills its list with a four-item adapter and clicks the menu button
	 * inside it.
	 */
	public void testPopupWindow(){
		rightpopupWindow = new PopupWindow(rightPopupWindow_view,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Size getters return the values passed to the constructor; MATCH_PARENT is the constant
		// -1, not a measured width.
		assertEquals(LayoutParams.MATCH_PARENT, rightpopupWindow.getWidth());
		assertEquals(LayoutParams.MATCH_PARENT, rightpopupWindow.getHeight());
		assertSame(rightPopupWindow_view, rightpopupWindow.getContentView());
		rightPoplist = (ListView) rightPopupWindow_view
				.findViewById(R.id.rightPopList);
		assertNotNull(rightPoplist);
		yinyin = (Button) rightPopupWindow_view
				.findViewById(R.id.yinyin_right_menu);
		assertNotNull(yinyin);
		// The popup starts hidden, which showPopup requires; its guard skips everything if the
		// window is null or already showing.
		assertFalse(rightpopupWindow.isShowing());
		showPopup();
		// showPopup has already made the window focusable, so this call and the assertion only
		// confirm the state is kept.
		rightpopupWindow.setFocusable(true);
		assertTrue(rightpopupWindow.isFocusable());
		assertTrue(rightpopupWindow.isShowing());
		// Called from the test thread, runOnUiThread only posts this Runnable and does not wait
		// for it, unlike runOnMainSync elsewhere in this class.
		qbDetailActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<MenuInfo> keyList = new ArrayList<MenuInfo>();
				keyList.add(new MenuInfo(R.drawable.course_discuss, "课程讨论"));
				keyList.add(new MenuInfo(R.drawable.course_ask, "课程问答"));
				keyList.add(new MenuInfo(R.drawable.course_note, "课程笔记"));
				keyList.add(new MenuInfo(R.drawable.course_evaluation, "课程评价"));
				rightPopListAdapter = new RightPopListAdapter(qbDetailActivity,
						keyList);
				assertNotNull(rightPopListAdapter);
				// Index 1 is the second of the four MenuInfo entries, the one built from
				// course_ask.
				assertNotNull(rightPopListAdapter.getItem(1));
				rightPoplist.setAdapter(rightPopListAdapter);
			}
		});
		// clickView reads the button's on-screen position and injects a touch down and up at its
		// centre, so the popup must already be showing for the button to have a position.
		TouchUtils.clickView(this, yinyin);
	}
	
	/**
	 * 显示popupwindow
	 */
	private void showPopup() {
		// PopupWindow setters and showAtLocation touch the window system, so they run on the main
		// thread; runOnMainSync blocks until the Runnable is done.
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				if (rightpopupWindow != null
						&& !rightpopupWindow.isShowing()) {
					Drawable drawable = qbDetailActivity.getResources()
							.getDrawable(R.color.ftransparent);
					rightpopupWindow.setBackgroundDrawable(drawable);
					assertSame(drawable, rightpopupWindow.getBackground());
					rightpopupWindow
							.setAnimationStyle(R.style.AnimationFadeRight);
					assertEquals(R.style.AnimationFadeRight, rightpopupWindow.getAnimationStyle());
					// These assertions pin the defaults of a freshly built PopupWindow, not
					// focusable and not outside-touchable, before they are switched on.
					assertFalse(rightpopupWindow.isFocusable());
					rightpopupWindow.setFocusable(true);
					assertTrue(rightpopupWindow.isFocusable());
					assertFalse(rightpopupWindow.isOutsideTouchable());
					rightpopupWindow.setOutsideTouchable(true);
					assertTrue(rightpopupWindow.isOutsideTouchable());
					assertNotNull(parentView);
					// Gravity.TOP with offsets 0, 0 places the popup at the top of the window that
					// holds parentView.
					rightpopupWindow.showAtLocation(parentView,
							Gravity.TOP, 0, 0);
					assertTrue(rightpopupWindow.isShowing());
				}
			}
		});
		// Waiting for idle lets the shown window settle before the caller asserts on isShowing.
		mInstrumentation.waitForIdleSync();
	}
	
	@Override
	protected void tearDown() throws Exception {
		// The base tearDown finishes the launched activity.
		super.tearDown();
	}
	
	/**
	 * Clicks the back image with an injected touch; there is no assertion, so the test fails only
	 * if the click or the activity's handling throws.
	 */
	public void testReturnBtnClick() {
		TouchUtils.clickView(this, backImageView);
	}

	/**
	 * Scrolls the outer scroll view both ways, steps the lower pager through pages 1, 2 and 0,
	 * clicks the tabs of the top tab row, then drags repeatedly.
	 */
	public void testScroll(){
		verticalScrollView = (CDScrollView) qbDetailActivity
				.findViewById(R.id.qb_parent_scrollView);
		assertNotNull("父scorllview不为空！", verticalScrollView);
		TouchUtils.scrollToTop(this, qbDetailActivity, verticalScrollView);
		TouchUtils.scrollToBottom(this, qbDetailActivity, verticalScrollView);
		assertNotNull("viewPager对象不为空！", mViewPager);
		// Each page change gets its own main-thread pass and idle wait, so page 1 settles before
		// page 2 is requested, and page 2 before page 0.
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
		TouchUtils.scrollToBottom(this, qbDetailActivity, verticalScrollView);
		// qb_top_viewPage_menu holds a second set of tab views with the same ids as
		// qb_viewPage_menu_f, so the lookups below are scoped to this container to get its copies.
		top_viewPage_menu = (LinearLayout) qbDetailActivity
				.findViewById(R.id.qb_top_viewPage_menu);
		assertNotNull(top_viewPage_menu);
		instroduce_tv1 = (TextView) top_viewPage_menu
				.findViewById(R.id.instroduce);
		pingjia_tv1 = (TextView) top_viewPage_menu.findViewById(R.id.pingjia);
		taolun_tv1 = (TextView) top_viewPage_menu.findViewById(R.id.taolun);
		assertNotNull("简介对象不为空！", instroduce_tv1);
		assertNotNull("评价对象不为空！", pingjia_tv1);
		assertNotNull("讨论对象不为空！", taolun_tv1);
		cursor_iv1 = (ImageView) top_viewPage_menu.findViewById(R.id.cursor);
		assertNotNull("游标对象不为空！", cursor_iv1);
		// The three clicks run in one main-thread pass with no idle wait between them, so taolun
		// is the last tab clicked.
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				instroduce_tv1.performClick();
				pingjia_tv1.performClick();
				taolun_tv1.performClick();
			}
		});
		TouchUtils.scrollToTop(this, qbDetailActivity, verticalScrollView);
		TouchUtils.scrollToBottom(this, qbDetailActivity, verticalScrollView);
		// With the pager passed in, TouchUtils drags within the pager's own bounds rather than the
		// scroll view's.
		TouchUtils.scrollToTop(this, qbDetailActivity, mViewPager);
		TouchUtils.scrollToTop(this, qbDetailActivity, mViewPager);
		TouchUtils.scrollToTop(this, qbDetailActivity, mViewPager);
		TouchUtils.scrollToBottom(this, qbDetailActivity, verticalScrollView);
		TouchUtils.scrollToBottom(this, qbDetailActivity, verticalScrollView);
	}

	/**
	 * Finds both tab rows, checks that each holds all three tabs and a cursor, clicks the lower
	 * row's tabs, then requests pages 0, 1 and 2.
	 */
	public void testPageButtonClick() {
		viewPage_menu_f = (LinearLayout) qbDetailActivity
				.findViewById(R.id.qb_viewPage_menu_f);
		assertNotNull(viewPage_menu_f);
		top_viewPage_menu = (LinearLayout) qbDetailActivity
				.findViewById(R.id.qb_top_viewPage_menu);
		assertNotNull(top_viewPage_menu);
		// Lookups are scoped to each container, because calling findViewById on the activity would
		// return whichever same-id view it finds first.
		instroduce_tv = (TextView) viewPage_menu_f
				.findViewById(R.id.instroduce);
		pingjia_tv = (TextView) viewPage_menu_f.findViewById(R.id.pingjia);
		taolun_tv = (TextView) viewPage_menu_f.findViewById(R.id.taolun);
		instroduce_tv1 = (TextView) top_viewPage_menu
				.findViewById(R.id.instroduce);
		pingjia_tv1 = (TextView) top_viewPage_menu.findViewById(R.id.pingjia);
		taolun_tv1 = (TextView) top_viewPage_menu.findViewById(R.id.taolun);
		assertNotNull("简介对象不为空！", instroduce_tv);
		assertNotNull("评价对象不为空！", pingjia_tv);
		assertNotNull("讨论对象不为空！", taolun_tv);
		assertNotNull("简介对象不为空！", instroduce_tv1);
		assertNotNull("评价对象不为空！", pingjia_tv1);
		assertNotNull("讨论对象不为空！", taolun_tv1);
		cursor_iv = (ImageView) viewPage_menu_f.findViewById(R.id.cursor);
		cursor_iv1 = (ImageView) top_viewPage_menu.findViewById(R.id.cursor);
		assertNotNull("游标对象不为空！", cursor_iv);
		assertNotNull("游标对象不为空！", cursor_iv1);
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				instroduce_tv.performClick();
				pingjia_tv.performClick();
				taolun_tv.performClick();
			}
		});
		mInstrumentation.waitForIdleSync();
		// All three setCurrentItem calls share one main-thread pass, so the earlier pages get no
		// idle period; the last request, page 2, is the one left to settle.
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				mViewPager.setCurrentItem(0);
				mViewPager.setCurrentItem(1);
				mViewPager.setCurrentItem(2);
			}
		});
		mInstrumentation.waitForIdleSync();
	}

	/**
	 * Steps the lower pager through pages 2, 1 and 0, pausing 1000 ms after each idle wait so each
	 * page change has finished before the next one.
	 */
	public void testPageClick() {
		assertNotNull("viewPager对象不为空！", mViewPager);
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				mViewPager.setCurrentItem(2);
			}
		});
		mInstrumentation.waitForIdleSync();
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
	 * Clicks the menu image, then reads the popup the activity itself created and clicks the
	 * button inside it.
	 */
	public void testMenuClick() {
		assertNotNull("菜单对象不为空！", menuImageView);
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				menuImageView.performClick();
			}
		});
		mInstrumentation.waitForIdleSync();
		// The fixed 2000 ms pause gives the click handling time to create the popup before
		// getPopuWindow is read; a null result fails the next assertion.
		SystemClock.sleep(2000);
		rightpopupWindow = qbDetailActivity.getPopuWindow();
		assertNotNull(rightpopupWindow);
		View windowview = rightpopupWindow.getContentView();
		assertNotNull(windowview);
		rightPoplist = (ListView) windowview
				.findViewById(R.id.rightPopList);
		assertNotNull(rightPoplist);
		yinyin = (Button) windowview
				.findViewById(R.id.yinyin_right_menu);
		assertNotNull(yinyin);
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				yinyin.performClick();
			}
		});
		mInstrumentation.waitForIdleSync();
	}

	/**
	 * Only checks that the views cached in setUp were found; the views are not clicked and their
	 * contents are not checked.
	 */
	public void testView() {
		assertNotNull("课程图片信息对象不为空！", detailName);
		assertNotNull("课程参与评分人数对象不为空！", detailRatingNum);
		assertNotNull("课程学习人数对象不为空！", detailLearns);
		assertNotNull("课程评分对象不为空！", detailRating);
		assertNotNull("分页菜单对象不为空！", viewPage_menu);
		assertNotNull("题目对象不为空！", title);
		assertNotNull("试卷对象不为空！", test);
		assertNotNull("活动对象不为空！", active);
		assertNotNull("答疑对象不为空！", ask);
		assertNotNull("主布局对象不为空！", parentView);
		assertNotNull("标题对象不为空！", tittleBarText);
	}

	/**
	 * Clicks the qb_title button and expects the click to start QuestionPoolDetailExtendActivity.
	 */
	public void testDirectoryClick() {
		// The monitor must be registered before the click or the launch is not caught; the null
		// result and false mean it observes the start without blocking it.
		ActivityMonitor monitor = mInstrumentation.addMonitor(
				QuestionPoolDetailExtendActivity.class.getName(), null, false);
		assertNotNull("题目对象不为空！", title);
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				title.performClick();
			}
		});
		mInstrumentation.waitForIdleSync();
		// Returns null if no matching activity starts within 5000 ms, which fails the assertion
		// below.
		Activity v = getInstrumentation().waitForMonitorWithTimeout(monitor, 5000);
		assertNotNull(v);
		// Finishing the started activity brings the detail activity back to the front, so the base
		// tearDown can close it.
		v.finish();
	}

	/**
	 * Same steps as testDirectoryClick, driven by the qb_test button.
	 */
	public void testTeachClick() {
		ActivityMonitor monitor = mInstrumentation.addMonitor(
				QuestionPoolDetailExtendActivity.class.getName(), null, false);
		assertNotNull("目录对象不为空！", test);
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				test.performClick();
			}
		});
		mInstrumentation.waitForIdleSync();
		Activity v = getInstrumentation().waitForMonitorWithTimeout(monitor, 5000);
		assertNotNull(v);
		v.finish();
	}

	/**
	 * Same steps as testDirectoryClick, driven by the qb_active button, then asks the VM to
	 * collect garbage.
	 */
	public void testActiveClick() {
		ActivityMonitor monitor = mInstrumentation.addMonitor(
				QuestionPoolDetailExtendActivity.class.getName(), null, false);
		assertNotNull("目录对象不为空！", active);
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				active.performClick();
			}
		});
		mInstrumentation.waitForIdleSync();
		Activity v = getInstrumentation().waitForMonitorWithTimeout(monitor, 5000);
		assertNotNull(v);
		v.finish();

		// 清理资源
		clearAllResources();
	}

	/**
	 * Same steps as testDirectoryClick, driven by the qb_ask button, then asks the VM to collect
	 * garbage.
	 */
	public void testAskClick() {
		ActivityMonitor monitor = mInstrumentation.addMonitor(
				QuestionPoolDetailExtendActivity.class.getName(), null, false);
		assertNotNull("目录对象不为空！", ask);
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				ask.performClick();
			}
		});
		mInstrumentation.waitForIdleSync();
		Activity v = getInstrumentation().waitForMonitorWithTimeout(monitor, 5000);
		assertNotNull(v);
		v.finish();

		// 清理资源
		clearAllResources();
	}

	/**
	 * Pauses 4000 ms before paging, then moves the image pager to page 0 and then page 1, waiting
	 * for idle after each.
	 */
	public void testImageViewPage() {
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
	 * Clicks the second indicator point and then the first, with a one-second gap between the
	 * clicks.
	 */
	public void testImagePointClick() {
		linearLayout = (LinearLayout) qbDetailActivity
				.findViewById(R.id.cd_vp_point_layout);
		assertNotNull(linearLayout);
		SystemClock.sleep(5000);
		// getChildAt returns null when the point layout has fewer children than the index, so the
		// asserts fail unless at least two points exist after the five-second pause.
		ImageView imageView = (ImageView) linearLayout.getChildAt(0);
		assertNotNull(imageView);
		ImageView imageView1 = (ImageView) linearLayout.getChildAt(1);
		assertNotNull(imageView1);
		TouchUtils.clickView(this, imageView1);
		SystemClock.sleep(1000);
		TouchUtils.clickView(this, imageView);
	}

	/**
	 * Scrolls to the bottom, clears and repages the lower pager, builds the first page through the
	 * adapter and clicks the expand and collapse views in its first row.
	 */
	public void testClickMore() {
		verticalScrollView = (CDScrollView) qbDetailActivity
				.findViewById(R.id.qb_parent_scrollView);
		assertNotNull("父scorllview不为空！", verticalScrollView);
		SystemClock.sleep(3000);
		TouchUtils.scrollToBottom(this, qbDetailActivity, verticalScrollView);
		mViewPager = (CDViewPager) qbDetailActivity
				.findViewById(R.id.qb_courseDetailViewPager_f);
		assertNotNull(mViewPager);
		mInstrumentation.runOnMainSync(new Runnable() {
			public void run() {
				// removeAllViewsInLayout detaches the pager's children without requesting a layout
				// pass; the sleep and setCurrentItem(0) below follow it.
				mViewPager.removeAllViewsInLayout();
			}
		});
		SystemClock.sleep(5000);
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				mViewPager.setCurrentItem(0);
			}
		});
		mInstrumentation.waitForIdleSync();
		baseViewPagerAdapter = (CourseDetailViewPageAdapter) mViewPager
				.getAdapter();
		assertNotNull(baseViewPagerAdapter);
		// The page is stored in a field, because the anonymous Runnable cannot assign a local
		// variable of the test method; the cast requires page 0 to be a LinearLayoutForListView.
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				linearLayoutForListView = (LinearLayoutForListView) baseViewPagerAdapter
						.instantiateItem(mViewPager, 0);
			}
		});

		mInstrumentation.waitForIdleSync();
		assertNotNull(linearLayoutForListView);
		assertNotNull(linearLayoutForListView.getAdpater());
		assertNotNull(linearLayoutForListView.getAdpater().getItem(0));
		assertNotNull(linearLayoutForListView.getAdpater().getView(0, null,
				null));
		// getView is called with a null convertView and a null parent, so the view this call
		// returns is the root for all the lookups below; the view from the previous call is not
		// used again.
		View rootView = linearLayoutForListView.getAdpater().getView(0, null,
				null);
		assertNotNull(rootView);
		final View instroduce_more = rootView
				.findViewById(R.id.instroduce_more);
		assertNotNull(instroduce_more);
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				instroduce_more.performClick();
			}
		});
		mInstrumentation.waitForIdleSync();
		SystemClock.sleep(3000);
		// All three views are found in the same rootView, so each lookup depends only on the row
		// layout and not on whether an earlier click changed what is visible.
		final View instroduce_shouqi = rootView
				.findViewById(R.id.instroduce_shouqi);
		assertNotNull(instroduce_shouqi);
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				instroduce_shouqi.performClick();
			}
		});
		final View introduce_all_linear = rootView
				.findViewById(R.id.introduce_all_linear);
		assertNotNull(introduce_all_linear);
		// Expands again and then clicks the container; these last two clicks are not followed by
		// an idle wait.
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				instroduce_more.performClick();
			}
		});
		mInstrumentation.runOnMainSync(new Runnable() {
			@Override
			public void run() {
				introduce_all_linear.performClick();
			}
		});
		clearAllResources();
	}

	/**
	 * Asks the VM for a garbage collection twice; System.gc is defined as a call to
	 * Runtime.getRuntime().gc(), and the VM treats both calls as requests only.
	 */
	public void clearAllResources(){
		System.gc();
		Runtime.getRuntime().gc();
	}
}
