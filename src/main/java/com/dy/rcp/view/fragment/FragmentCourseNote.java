/*
 * Plugs the note topic into the shared paged course-dynamic list by supplying the topic "NOTE",
 * the empty-list tip, the Gson list type and the shared weibo/note adapter in note mode. Its
 * handler is registered with the application on each resume, so a detail screen can report a new
 * note, a like or a comment back here.
 */
package com.dy.rcp.view.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.dy.rcp.RCPApp;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.view.adapter.FragmentCDyIndexWeiboAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 功能描述:课程动态-笔记<br>
 */
public class FragmentCourseNote extends FragmentCDyIndexPage<CDyItem> {

	private CourseNoteHandler courseNoteHandler = new CourseNoteHandler();

	@Override
	protected String getTopic() {
		return "NOTE";
	}

	@Override
	protected String getEmptyTip() {
		return "还没有笔记";
	}

	@Override
	protected Type getListType() {
		return new TypeToken<ArrayList<CDyItem>>() {
		}.getType();
	}

	/**
	 * The adapter is built over the base class's dataList and is then given the same list again
	 * through changAdapterData, so both refer to one list.
	 */
	@Override
	protected BaseAdapter createAdapter() {
		// 适配器类型 1 笔记, 0 微博
		return new FragmentCDyIndexWeiboAdapter(context, dataList, 1, courseAuthorId, hasPurchased);
	}

	@Override
	protected void changAdapterData(ArrayList<CDyItem> list) {
		((FragmentCDyIndexWeiboAdapter) adapter).changData(list);
	}

	@Override
	protected void registerHandler() {
		((RCPApp) getActivity().getApplication()).setCourseNoteHandler(courseNoteHandler);
	}

	@Override
	protected void liked(CDyItem cDyItem) {
		cDyItem.setIsUp(true);
		cDyItem.setUp(cDyItem.getUp() + 1);
	}

	/**
	 * Adds one to the floor count when the detail screen reports a new comment, so the redraw
	 * shows it without reloading.
	 */
	@Override
	protected void commented(CDyItem cDyItem) {
		cDyItem.setFloorsCount(cDyItem.getFloorsCount() + 1);
	}

	/**
	 * Created with no Looper argument, so messages run on the thread that built the fragment; each
	 * one goes to onDetailChange.
	 */
	public class CourseNoteHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			onDetailChange(msg);
		}
	}
}
