/*
 * Drives CourseListActivity through instrumentation. setUp launches it with a "top_title" extra
 * and caches its views, and each test then clicks, scrolls or feeds data to the screening popup,
 * the choice grid, the course list, the search entry or the network callbacks. Work that touches
 * views is posted with runOnUiThread or runOnMainSync and followed by waitForIdleSync, so later
 * assertions see the settled UI; fixed SystemClock.sleep pauses give asynchronous loading time to
 * finish. Several tests read or write the activity's fields directly, including the static
 * choiceItem and choiceKey, so renaming or retyping those fields breaks this class.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.test.ActivityInstrumentationTestCase2;
import android.test.TouchUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.R;
import com.dy.rcp.view.adapter.ChoiceAdapter;
import com.dy.rcp.view.adapter.CourseAdapter;
import com.dy.rcp.view.adapter.LeftPopKeyAdapter;
import com.dy.rcp.view.adapter.LeftPopValueAdapter;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

import org.cny.awf.net.http.HCallback;

public class CourseListActivityTest extends ActivityInstrumentationTestCase2<CourseListActivity> {
	
	/**
	 * Cached in setUp; used to wait for the main looper to go idle and to register activity
	 * monitors.
	 */
	private Instrumentation mInstrumentation;
	/**
	 * The CourseListActivity returned by getActivity in setUp; every test reaches views and fields
	 * through it.
	 */
	private CourseListActivity basicEducationActivity;
	private ImageView returnBtn;
	private Intent intent;
	private View screening_layout;											// 筛选布局对象
	/**
	 * Row last highlighted by testPopupWindow; null until first set, and when non-null its text
	 * colour is reset before a new row replaces it.
	 */
	private View oldView;
	private View titleView;
	/**
	 * A separate view tree inflated in setUp, not attached to the activity; testPopupWindow wraps
	 * it in its own PopupWindow.
	 */
	private View leftPopupWindow_view;
	private View lookFamousTeacher_layout;									// 只看名师布局对象
	
	private LeftPopValueAdapter leftPopValueAdapter;
	private LeftPopKeyAdapter leftPopKeyAdapter;
	private PopupWindow mPopupWindow;										// 存放左侧popMenu对象
	private ChoiceAdapter choiceAdapter;									// 筛选条件适配器
	private ListView leftPoplistValue;										// 左侧pop弹出菜单项目
	private ListView leftPoplistkey;
	/**
	 * Test-local selection map and key list, used only by testChoice and deleteGridView1; the
	 * activity has its own fields with the same names.
	 */
	public LinkedHashMap<String, String> choiceItem;
	public LinkedList<String> choiceItemKey;
	public CourseAdapter courseAdapter;	
	private GridView choicegridView;
	private Button yinyin;													// 筛选条件确定按钮
	private Pull2RefreshListView courseListView;          					// 课程列表对象
	private View relativeLayout;
	private ImageView searchImg;

	/**
	 * Passes the given activity class straight to the superclass.
	 */
	public CourseListActivityTest(Class<CourseListActivity> activityClass) {
		super(activityClass);
	}
	
	/**
	 * No-argument constructor for the test runner; hands a package string and the activity class
	 * to the superclass.
	 */
	public CourseListActivityTest() {
		super("com.dayang.education", CourseListActivity.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		mInstrumentation = this.getInstrumentation();
		
		intent = new Intent(getInstrumentation().getTargetContext(), 
				CourseListActivity.class);
		intent.putExtra("top_title", "高等教育");
		this.setActivityIntent(intent);
		
		basicEducationActivity = getActivity();
		
		screening_layout = basicEducationActivity.findViewById(R.id.screening_layout);
		
		returnBtn = (ImageView) basicEducationActivity.findViewById(R.id.returnBtn);
		
		titleView = basicEducationActivity.findViewById(R.id.title);
		
		// Null root and attachToRoot false give a detached tree with no layout params from a
		// parent.
		leftPopupWindow_view = basicEducationActivity.getLayoutInflater().inflate(
				R.layout.pop_left_course_list, null, false);
		
		lookFamousTeacher_layout = basicEducationActivity.findViewById(R.id.lookFamousTeacher_layout);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	/** 测试课程列表类是否启动成功
	 */
	public void testActivityTestCaseSetUpProperly() {
		assertNotNull("课程列表类启动成功！", getActivity());
	}
	
	/** 只看名师布局测试
	 */
	public void testTeachClick() {
		assertNotNull("只看名师对象不为空！", lookFamousTeacher_layout);
		basicEducationActivity.finish();
	}
	
	/** 测试当前界面布局是否存在
	 */
	public void testView() {
		assertNotNull("筛选布局对象不为空！", screening_layout);
		
		assertNotNull("返回按钮对象不为空！", returnBtn);
		
		assertNotNull("头部布局对象不为空！", titleView);
		
		assertNotNull("只看名师对象不为空！", lookFamousTeacher_layout);
	}
	
	/** 测试筛选界面点击事件
	 */
	public void testScreeningClick() {
		assertNotNull(screening_layout);
		// TouchUtils.clickView injects a real touch at the view's centre from the test thread, so
		// it runs the activity's actual click listener.
		TouchUtils.clickView(this, screening_layout);
		
		clearAllResources();
	}

	
	
	public void testPopupWindowContent() {
		assertNotNull(screening_layout);
		
		// The first pause lets the menu data load before the screening click; the second lets the
		// popup appear before getPopuWindow reads it.
		SystemClock.sleep(4000);
		
		TouchUtils.clickView(this, screening_layout);
		
		SystemClock.sleep(4000);
		
		// This is the activity's own popup, unlike testPopupWindow, which builds a separate one.
		mPopupWindow = basicEducationActivity.getPopuWindow();
		assertNotNull(mPopupWindow);
		
		
		View windowview = mPopupWindow.getContentView();
		assertNotNull(windowview);
		
		leftPoplistValue = (ListView) mPopupWindow.getContentView().
				findViewById(R.id.leftPopListValues);
		assertNotNull(leftPoplistValue);
		
		leftPoplistkey = (ListView) mPopupWindow.getContentView().findViewById(R.id.leftPopListKey);
		assertNotNull(leftPoplistkey);
				
		yinyin = (Button) mPopupWindow.getContentView().findViewById(R.id.yinyin);
		assertNotNull(yinyin);
		
		assertNotNull(leftPoplistkey.getAdapter());
		LeftPopKeyAdapter leftPopKeyAdapter = (LeftPopKeyAdapter)leftPoplistkey.getAdapter();
		assertNotNull(leftPopKeyAdapter);
		
		// getItemId returns a primitive long that is autoboxed here, so this assertion only
		// confirms that the call returns without throwing.
		assertNotNull(leftPoplistkey.getAdapter().getView(1, null, null));
		assertNotNull(leftPoplistkey.getAdapter().getItemId(1));
		
		// performItemClick calls the list's item-click listener, which updates views, so it is
		// posted to the UI thread. waitForIdleSync then blocks until that work is done. Index 1 is
		// the second key row; the later click at index 2 needs at least three keys.
		basicEducationActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				leftPoplistkey.performItemClick(leftPoplistkey.getAdapter().getView(1, null, null),
						1, leftPoplistkey.getAdapter().getItemId(1));

			}
		});
		mInstrumentation.waitForIdleSync();
		
		// Picks the second value for the key selected just above.
		basicEducationActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				leftPoplistValue.performItemClick(leftPoplistValue.getAdapter().getView(1, null, null),
						1, leftPoplistValue.getAdapter().getItemId(1));
			}
		});
		mInstrumentation.waitForIdleSync();
		
		// Switches to the third key, so the value adapter checked next reflects that key rather
		// than the second.
		basicEducationActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				leftPoplistkey.performItemClick(leftPoplistkey.getAdapter().getView(2, null, null),
						2, leftPoplistkey.getAdapter().getItemId(2));

			}
		});
		mInstrumentation.waitForIdleSync();
		
		assertNotNull(leftPoplistValue.getAdapter());
		LeftPopValueAdapter leftPopValueAdapter = (LeftPopValueAdapter)leftPoplistValue.getAdapter();
		assertNotNull(leftPopValueAdapter);
		
		assertNotNull(leftPoplistValue.getAdapter().getView(1, null, null));
		assertNotNull(leftPoplistValue.getAdapter().getItemId(1));
		
		basicEducationActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				leftPoplistValue.performItemClick(leftPoplistValue.getAdapter().getView(1, null, null),
						1, leftPoplistValue.getAdapter().getItemId(1));
			}
		});
		mInstrumentation.waitForIdleSync();
		
		// The popup must still be open after the list clicks; the confirm click is then expected
		// to close it through the activity's handler.
		assertTrue(mPopupWindow.isShowing());
		TouchUtils.clickView(this, yinyin);
		
		assertFalse(mPopupWindow.isShowing());
		SystemClock.sleep(1000);
		
		// Clicks the first chip of the activity's choice grid on the UI thread; getItem(0)
		// requires the grid to hold at least one condition by now.
		basicEducationActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				assertNotNull(basicEducationActivity.choicegridView.getAdapter());
				assertNotNull(basicEducationActivity.choicegridView.getAdapter().getItem(0));
				
				basicEducationActivity.choicegridView.performItemClick(basicEducationActivity.choicegridView
						.getAdapter().getView(0, null, null), 0, basicEducationActivity.choicegridView
						.getAdapter().getItemId(0));
				
				basicEducationActivity.choiceAdapter.notifyDataSetChanged();
			}
		});
		mInstrumentation.waitForIdleSync();
		
		// Turns Wi-Fi off, repeats the screening click so the popup path runs without network,
		// then turns it back on. setWifiEnabled needs the CHANGE_WIFI_STATE permission in the
		// instrumented app.
		WifiManager mWifiManager01 = (WifiManager) basicEducationActivity
				.getSystemService(Context.WIFI_SERVICE);
		mWifiManager01.setWifiEnabled(false);
		
		SystemClock.sleep(2000);
		
		assertNotNull(screening_layout);
		TouchUtils.clickView(this, screening_layout);
		
		SystemClock.sleep(2000);
		mWifiManager01.setWifiEnabled(true);
		SystemClock.sleep(2000);
		
		clearAllResources();
	}
	
	/**
	 * Builds its own PopupWindow around leftPopupWindow_view and replays the activity's key/value
	 * selection steps by hand instead of going through the activity's popup.
	 */
	public void testPopupWindow() {
		
		SystemClock.sleep(2000);
		
		// 1.创建popuWindow对象
		mPopupWindow = new PopupWindow(leftPopupWindow_view, 
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		assertEquals(LayoutParams.MATCH_PARENT, mPopupWindow.getWidth());
		assertEquals(LayoutParams.MATCH_PARENT, mPopupWindow.getHeight());
		
		assertSame(leftPopupWindow_view, mPopupWindow.getContentView());
		
		// 4.左侧pop弹出菜单项目
		leftPoplistValue = (ListView) mPopupWindow.getContentView().
				findViewById(R.id.leftPopListValues);
		assertNotNull(leftPoplistValue);
		
		// 6.左侧pop弹出菜单项目
		leftPoplistkey = (ListView) mPopupWindow.getContentView().
				findViewById(R.id.leftPopListKey);
		assertNotNull(leftPoplistkey);
		
		// 5.筛选条件确定按钮
		yinyin = (Button) mPopupWindow.getContentView().findViewById(R.id.yinyin);
		assertNotNull(yinyin);
		
		// The new popup must start hidden, because showPopup does nothing when it is already
		// showing.
		assertFalse(mPopupWindow.isShowing());
		showPopup();
		
		mPopupWindow.setFocusable(true);
		assertTrue(mPopupWindow.isFocusable());
		assertTrue(mPopupWindow.isShowing());
		
		basicEducationActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 7.初始化左侧popValue对象
				leftPopValueAdapter = new LeftPopValueAdapter(basicEducationActivity,
						R.layout.item_pop_left_course_list, R.id.choice_conditions, basicEducationActivity.choiceItemValueAll);
				assertNotNull(leftPopValueAdapter);
			
				// 8.设置左侧popValue的适配器
				leftPoplistValue.setAdapter(leftPopValueAdapter);
			}
		});
		mInstrumentation.waitForIdleSync();
		
		basicEducationActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				leftPopKeyAdapter = new LeftPopKeyAdapter(basicEducationActivity, 
						R.layout.item_pop_left_course_list, 
						R.id.choice_conditions, basicEducationActivity.choiceItemKeyAll);
				assertNotNull(leftPopKeyAdapter);
				
				// getItem(1) requires choiceItemKeyAll to hold at least two keys.
				assertNotNull(leftPopKeyAdapter.getItem(1));
				leftPoplistkey.setAdapter(leftPopKeyAdapter);
			
				assertNotNull(leftPoplistkey.getAdapter().getView(1, null, null));
			}
		});
		mInstrumentation.waitForIdleSync();
		
		leftPoplistkey.performItemClick(leftPoplistkey.getAdapter().getView(1, null, null), 1, 
				leftPoplistkey.getAdapter().getItemId(1));
		
		// Mirrors a key selection. It resets the colour of the previous oldView, records row 1,
		// colours row 1 with title_bg and shows the value list. It then sets the static choiceKey
		// to the second key and swaps in that key's values. With keys [A, B, C], choiceKey becomes
		// B and choiceItemValueAll becomes choiceItemKeyValueAll.get(B).
		basicEducationActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
					if(oldView != null) {
						
						TextView oletv = (TextView)oldView.findViewById(R.id.choice_conditions);
						oletv.setTextColor(basicEducationActivity.getResources().getColor(R.color.text_color));
						
						//注意重新赋初始值 
						oldView = leftPoplistkey.getAdapter().getView(1, null, null);
					} else {
						oldView = leftPoplistkey.getAdapter().getView(1, null, null);
					}
				
				TextView tv = (TextView) leftPoplistkey.getAdapter().getView(1, null, null).findViewById(R.id.choice_conditions);
				tv.setTextColor(basicEducationActivity.getResources().getColor(R.color.title_bg));
				leftPoplistValue.setVisibility(View.VISIBLE);
				CourseListActivity.choiceKey = basicEducationActivity.choiceItemKeyAll.get(1);
				basicEducationActivity.choiceItemValueAll = basicEducationActivity.choiceItemKeyValueAll.get(CourseListActivity.choiceKey);
				
				leftPopValueAdapter.changeValueList(basicEducationActivity.choiceItemValueAll);
				leftPopValueAdapter.notifyDataSetChanged();
				
				leftPopKeyAdapter.notifyDataSetChanged();
			}
		});
		mInstrumentation.waitForIdleSync();
		
		// 1.初始化左侧popValue对象
		basicEducationActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Recreated so the value adapter is bound to the list just looked up for
				// choiceKey.
				leftPopValueAdapter = new LeftPopValueAdapter(basicEducationActivity,
						R.layout.item_pop_left_course_list, R.id.choice_conditions, basicEducationActivity.choiceItemValueAll);
				assertNotNull(leftPopValueAdapter);
			
				// 2.设置左侧popValue的适配器
				leftPoplistValue.setAdapter(leftPopValueAdapter);
				
				assertNotNull(leftPopValueAdapter.getItem(0));
				
				leftPopValueAdapter.notifyDataSetChanged();
			}
		});
		mInstrumentation.waitForIdleSync();
		
		//点击左侧popValue列表项然后进行筛选
		leftPoplistValue.performItemClick(leftPoplistValue.getAdapter().getView(1, null, null), 1, 
				leftPoplistValue.getAdapter().getItemId(1));
			
		basicEducationActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stores the second value of the current key in the static choiceItem map. Being
				// static, it stays in place for the rest of the process, so later tests can see
				// this selection.
				CourseListActivity.choiceItem.put(CourseListActivity.choiceKey, basicEducationActivity.choiceItemValueAll.get(1));
				
				leftPopKeyAdapter.notifyDataSetChanged();
				leftPopValueAdapter.notifyDataSetChanged();
			}
		});
		mInstrumentation.waitForIdleSync();
		
		
		
		// yinyin here belongs to the separately inflated view, so the test dismisses its own popup
		// when the click leaves it showing.
		TouchUtils.clickView(this, yinyin);		
		if(mPopupWindow.isShowing())
		{
			dismissPopup();
		}
				
		
		SystemClock.sleep(1000);
		
		basicEducationActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				assertNotNull(basicEducationActivity.choicegridView.getAdapter());
				assertNotNull(basicEducationActivity.choicegridView.getAdapter().getItem(0));
				
				basicEducationActivity.choicegridView.performItemClick(basicEducationActivity.choicegridView
						.getAdapter().getView(0, null, null), 0, basicEducationActivity.choicegridView
						.getAdapter().getItemId(0));
				
				basicEducationActivity.choiceAdapter.notifyDataSetChanged();
			}
		});
		mInstrumentation.waitForIdleSync();
		
		clearAllResources();
	}
	
	/***
	 * 显示popupwindows
	 */
	private void showPopup() {
		mInstrumentation.runOnMainSync(new Runnable() {

			@Override
			public void run() {
				if (mPopupWindow != null && !mPopupWindow.isShowing()) {
					Drawable drawable = basicEducationActivity.getResources()
							.getDrawable(R.color.ftransparent);
					mPopupWindow.setBackgroundDrawable(drawable);
					assertSame(drawable, mPopupWindow.getBackground());
					mPopupWindow.setAnimationStyle(R.style.AnimationFade);
					assertEquals(R.style.AnimationFade,
							mPopupWindow.getAnimationStyle());

					assertFalse(mPopupWindow.isFocusable());
					mPopupWindow.setFocusable(true);
					assertTrue(mPopupWindow.isFocusable());
					assertFalse(mPopupWindow.isOutsideTouchable());
					mPopupWindow.setOutsideTouchable(true);
					assertTrue(mPopupWindow.isOutsideTouchable());
					
					mPopupWindow.showAsDropDown(titleView, 0, 0);
					
					assertTrue(mPopupWindow.isShowing());
				}
			}
		});
		mInstrumentation.waitForIdleSync();

		// Gives the show animation time to finish before the caller continues.
		SystemClock.sleep(2000);
	}
	
	/***
	 * 隐藏popupwindows并刷新筛选条件
	 */
	private void dismissPopup() {
		mInstrumentation.runOnMainSync(new Runnable() {

			@Override
			public void run() {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					assertFalse(mPopupWindow.isShowing());
					
					Set<String> keySet = CourseListActivity.choiceItem.keySet();
					
					// Cleared first so keys from an earlier selection do not survive into the new
					// list.
					basicEducationActivity.choiceItemKey.clear();
					for(String key : keySet)
					{
						if(CourseListActivity.choiceItem.get(key) != null
							&& !CourseListActivity.choiceItem.get(key).equals("全部"))
						{
							basicEducationActivity.choiceItemKey.add(key);
						}
					}
					
					basicEducationActivity.choiceAdapter.changeChoiceItem(basicEducationActivity.choiceItemKey);
					deleteGridView();
					basicEducationActivity.choiceAdapter.notifyDataSetChanged();
				}
			}
		});
		mInstrumentation.waitForIdleSync();
	}
	
	/**
	 * 返回按钮事件测试
	 */
	public void testReturnBtnClick() {
		TouchUtils.clickView(this, returnBtn);
		SystemClock.sleep(2000);
	}
	
	/////////////////////////////////课程列表对象相关测试////////////////////////////////
	
	/** 课程列表上下滑动测试
	 */
	public void testCourseListViewScroll() {
		SystemClock.sleep(3000);
		
		courseListView = (Pull2RefreshListView) basicEducationActivity.findViewById(R.id.classListView);
		assertNotNull("课程列表对象不为空！", courseListView);
		
		courseAdapter = new CourseAdapter(basicEducationActivity);
		courseAdapter.changeCourseList(basicEducationActivity.courseList);
		assertNotNull(courseAdapter);

		assertNotNull("课程列表适配器对象不为空！", courseAdapter);
		assertNotNull(courseAdapter.getItem(0));
		
		basicEducationActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				courseListView.setAdapter(courseAdapter);
			}
		});
		mInstrumentation.waitForIdleSync();
		
		SystemClock.sleep(5000);
		
		assertNotNull(basicEducationActivity);
		assertNotNull(courseListView);
		// Drags from the list's centre to (500, 500) in 3 steps, then alternates full scrolls to
		// top and bottom.
		TouchUtils.dragViewTo(this, courseListView, 3, 500, 500);
		
		TouchUtils.scrollToBottom(this, basicEducationActivity, courseListView);
		SystemClock.sleep(2000);
		
		SystemClock.sleep(2000);
		TouchUtils.scrollToTop(this, basicEducationActivity, courseListView);
		TouchUtils.scrollToTop(this, basicEducationActivity, courseListView);
		SystemClock.sleep(2000);
		TouchUtils.scrollToTop(this, basicEducationActivity, courseListView);
		
		TouchUtils.scrollToBottom(this, basicEducationActivity, courseListView);
		SystemClock.sleep(2000);
		TouchUtils.scrollToBottom(this, basicEducationActivity, courseListView);
		
		// The final scroll to the bottom runs with Wi-Fi off so any loading it triggers has no
		// network; Wi-Fi is switched back on before cleanup.
		WifiManager mWifiManager01 = (WifiManager) basicEducationActivity
				.getSystemService(Context.WIFI_SERVICE);
		mWifiManager01.setWifiEnabled(false);
		
		SystemClock.sleep(2000);
		TouchUtils.scrollToBottom(this, basicEducationActivity, courseListView);
		mWifiManager01.setWifiEnabled(true);
		SystemClock.sleep(2000);
		
		clearAllResources();
	}
	
	/** 课程列表点击测试
	 */
	public void testCourseListViewClick() {
		
		SystemClock.sleep(3000);
		
		// Monitors are registered before the click so the launch is recorded. A null result and
		// block=false let the detail activity actually start.
		getInstrumentation().addMonitor(CourseDetailActivity.class.getName(), null, false);
		
		Instrumentation.ActivityMonitor monitor1 = mInstrumentation.addMonitor(
				CourseDetailActivity.class.getName(), null, false);
		
		// 课程列表
		courseListView = (Pull2RefreshListView) basicEducationActivity.findViewById(R.id.classListView);
		assertNotNull("课程列表对象不为空！", courseListView);
		
		courseAdapter = new CourseAdapter(basicEducationActivity);
		courseAdapter.changeCourseList(basicEducationActivity.courseList);
		assertNotNull("课程列表适配器对象不为空！", courseAdapter);
		
		basicEducationActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				courseListView.setAdapter(courseAdapter);
				
				// Clicks the second row; runs on the UI thread together with setAdapter so the
				// adapter is in place first.
				courseListView.performItemClick(courseListView.getAdapter().getView(1, null, null), 
						1, courseListView.getAdapter().getItemId(1));
			}
		});
		mInstrumentation.waitForIdleSync();
		
		// The timeout is in milliseconds. The monitor records the launch as soon as the click
		// starts the detail activity, which may come after the idle sync above.
		Activity currentActivity = getInstrumentation().waitForMonitorWithTimeout(monitor1, 5000);
		assertNotNull(currentActivity);
		// Finishing the detail activity keeps it from covering the list in later tests.
		currentActivity.finish();
		
		clearAllResources();
	}
	
	/**搜索测试 
	 */
	public void testSearch() {
		// The monitor is registered before the click so the SearchActivity launch is caught.
		Instrumentation.ActivityMonitor monitor = mInstrumentation.addMonitor(
				SearchActivity.class.getName(), null, false);
		
		searchImg = (ImageView) basicEducationActivity.findViewById(R.id.searchImg);
		assertNotNull(searchImg);
		
		relativeLayout = basicEducationActivity.findViewById(R.id.searchImg_layout);
		assertNotNull(relativeLayout);
		
		basicEducationActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clicks the searchImg_layout container rather than the image itself, on the UI
				// thread.
				relativeLayout.performClick();
			}
		});
		mInstrumentation.waitForIdleSync();
		
		Activity currentActivity = getInstrumentation().waitForMonitorWithTimeout(monitor, 5000);
		assertNotNull(currentActivity);
		currentActivity.finish();
		
		SystemClock.sleep(2000);
	}
	
	/**
	 * Builds a local selection map of seven keys, two with values. LinkedHashMap keeps insertion
	 * order, so the loop yields choiceItemKey = [学段, 年级]. With two keys, deleteGridView1 leaves
	 * the grid visible.
	 */
	public void testChoice() {
		choiceItem = new LinkedHashMap<String, String>();
		choiceItemKey = new LinkedList<String>();
		
		choiceItem.put("学段", "第一学期");
		choiceItem.put("年级", "一年级");
		choiceItem.put("科目", null);
		choiceItem.put("出版社", null);
		choiceItem.put("评分", null);
		choiceItem.put("价格", null);
		choiceItem.put("类型", null);
		
		Set<String> keySet = choiceItem.keySet();
		
		for(String key : keySet) {
			if(choiceItem.get(key) != null) {
				choiceItemKey.add(key);
			}
		}
		
		choicegridView = (GridView) basicEducationActivity.findViewById(R.id.choiceGrid);
		assertNotNull(choicegridView);
	
		choiceAdapter = new ChoiceAdapter(basicEducationActivity, 
				R.layout.course_list_item_choice, R.id.choice_text, choiceItem, choiceItemKey);
		assertNotNull(choiceAdapter);
		
		basicEducationActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				choicegridView.setAdapter(choiceAdapter);
				
				deleteGridView1();
				choiceAdapter.notifyDataSetChanged();
			}
		});
		mInstrumentation.waitForIdleSync();
		
		clearAllResources();
	}
	
	/**
	 * Hides the activity's choice grid when its choiceItemKey is null or empty and shows it
	 * otherwise. It changes view state, so it is called only from main-thread code such as
	 * dismissPopup.
	 */
	public void deleteGridView() 
	{
		if(basicEducationActivity.choiceItemKey == null 
				|| basicEducationActivity.choiceItemKey.size() < 1)
		{
			basicEducationActivity.choicegridView.setVisibility(View.GONE);
		}
		else
		{
			basicEducationActivity.choicegridView.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Same visibility rule applied to the test-local choicegridView and choiceItemKey; called from
	 * testChoice's UI-thread Runnable.
	 */
	public void deleteGridView1() 
	{
		if(choiceItemKey == null || choiceItemKey.size() < 1)
		{
			choicegridView.setVisibility(View.GONE);
		}
		else
		{
			choicegridView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Calls the activity's menu callback directly from the test thread with a JSON body as the
	 * second argument and nulls for the others. Exceptions are printed, not rethrown, so the test
	 * passes unless the activity fails afterwards.
	 */
	public void testMenuError() {
		
		HCallback.HCacheCallback menuCallBack = basicEducationActivity.menuCallBack;
		
		String cache = "{\"code\":0,\"data\":{\"allType\":[\"20\",\"25\",\"40\",\"10\",\"50\"]},\"msg\":\"\"}";
		
		try {
			menuCallBack.onError(null, cache, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SystemClock.sleep(2000);
		basicEducationActivity.finish();
		
		clearAllResources();
	}
	
	/**
	 * Feeds the same JSON body used in testMenuError to the course-list callback's onError.
	 */
	public void testCourseListError() {
		
		HCallback.HCacheCallback courseListCallBack = basicEducationActivity.courseListCallBack;
		
		String cache = "{\"code\":0,\"data\":{\"allType\":[\"20\",\"25\",\"40\",\"10\",\"50\"]},\"msg\":\"\"}";
		
		try {
			courseListCallBack.onError(null, cache, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SystemClock.sleep(2000);
		basicEducationActivity.finish();
		
		clearAllResources();
	}
	
	/**
	 * Same as testCourseListError but with a body carrying a non-zero code and an empty data
	 * string.
	 */
	public void testCourseListError1() {
		
		HCallback.HCacheCallback courseListCallBack = basicEducationActivity.courseListCallBack;
		
		String cache = "{\"code\":2,\"data\":\"\",\"msg\":\"系统异常\"}";
		
		try {
			courseListCallBack.onError(null, cache, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SystemClock.sleep(2000);
		basicEducationActivity.finish();
		
		clearAllResources();
	}
	
	/** 释放当前测试类所有资源
	 */
	public void clearAllResources() {
		System.gc();
		Runtime.getRuntime().gc();
	}

}
