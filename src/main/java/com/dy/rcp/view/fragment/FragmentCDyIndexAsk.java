/*
 * Plugs the question topic into the shared paged course-dynamic list by supplying the topic
 * "QUESTION", the empty-list tip, the Gson list type and the adapter. Its handler is registered
 * with the application on each resume, so a detail screen can report a new post, a like or a
 * comment back to this list.
 */
package com.dy.rcp.view.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.dy.rcp.RCPApp;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.view.adapter.FragmentCDyIndexAskAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 功能描述:课程动态-问答<br>
 */
public class FragmentCDyIndexAsk extends FragmentCDyIndexPage<CDyItem> {

	private CourseAskHandler courseAskHandler = new CourseAskHandler();

	@Override
	protected String getTopic() {
		return "QUESTION";
	}

	@Override
	protected String getEmptyTip() {
		return "还没有提问";
	}

	@Override
	protected Type getListType() {
		return new TypeToken<ArrayList<CDyItem>>() {
		}.getType();
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new FragmentCDyIndexAskAdapter(context, courseAuthorId, hasPurchased);
	}

	@Override
	protected void changAdapterData(ArrayList<CDyItem> list) {
		((FragmentCDyIndexAskAdapter) adapter).changData(list);
	}

	@Override
	protected void registerHandler() {
		((RCPApp) getActivity().getApplication()).setCourseAskHandler(courseAskHandler);
	}

	/**
	 * Marks the item liked and adds one to its like count in place; onDetailChange then redraws
	 * the row without a reload.
	 */
	@Override
	protected void liked(CDyItem cDyItem) {
		cDyItem.setIsUp(true);
		cDyItem.setUp(cDyItem.getUp() + 1);
	}

	@Override
	protected void commented(CDyItem cDyItem) {
		cDyItem.setFloorsCount(cDyItem.getFloorsCount() + 1);
	}

	/**
	 * Created with no Looper argument, so it runs messages on the thread that built the fragment;
	 * every message goes to onDetailChange.
	 */
	public class CourseAskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			onDetailChange(msg);
		}
	}
}
