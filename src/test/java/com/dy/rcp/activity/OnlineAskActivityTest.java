/*
 * Instrumentation test that launches OnlineAskActivity and checks that the back image, the title
 * text and the list exist. It also checks that clicking back runs without error and that the list
 * adapter has a first item. setUp looks up the views after getActivity starts the activity.
 */
package com.dy.rcp.activity;

import android.test.ActivityInstrumentationTestCase2;
import android.test.TouchUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.R;

public class OnlineAskActivityTest extends
		ActivityInstrumentationTestCase2<OnlineAskActivity> {
	private ImageView ask_backImg;
	private TextView online_ask_tittleBarText;
	private ListView online_ask_list;
	private OnlineAskActivity onlineAskActivity;

	public OnlineAskActivityTest(Class<OnlineAskActivity> activityClass) {
		super(activityClass);
	}

	public OnlineAskActivityTest() {
		// The no-argument constructor is the one the test runner uses to create the test case.
		super("com.dy.rcp.activity", OnlineAskActivity.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		onlineAskActivity = getActivity();
		ask_backImg = (ImageView) onlineAskActivity
				.findViewById(R.id.ask_backImg);
		online_ask_tittleBarText = (TextView) onlineAskActivity
				.findViewById(R.id.online_ask_tittleBarText);
		online_ask_list = (ListView) onlineAskActivity
				.findViewById(R.id.online_ask_list);
	}

	public void testView() {
		assertNotNull("返回按钮不为空", ask_backImg);
		assertNotNull("标题文本不为空", online_ask_tittleBarText);
		assertNotNull("在线答疑列表不为空", online_ask_list);
	}

	public void testReturnBtn() {
		assertNotNull("返回按钮不为空", ask_backImg);
		TouchUtils.clickView(this, ask_backImg);
		// No assertion follows the click; the test passes as long as clicking and finishing throw
		// nothing.
		clearAllResources();
	}

	public void testList() {
		assertNotNull("在线答疑列表不为空", online_ask_list);
		assertNotNull("在线答疑列表适配器不为空", online_ask_list.getAdapter());
		// This passes because OnlineAskActivity.init always adds six sample items.
		assertNotNull("在线答疑列表适配器不为空", online_ask_list.getAdapter().getItem(0));
	}

	/**
	 * 清楚所有资源促使系统回收
	 */
	public void clearAllResources() {
		// Both calls only request a collection, which the runtime may defer or skip.
		System.gc();
		Runtime.getRuntime().gc();
	}

}
