/*
 * Plugs the discussion topic into the shared paged course-dynamic list by supplying the topic
 * "DISCUSS", the empty-list tip, the Gson list type and the discussion adapter. Its handler is
 * registered with the application on each resume, so a detail screen can report a new post, a like
 * or a comment back here.
 */
package com.dy.rcp.view.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.dy.rcp.RCPApp;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.view.adapter.FragmentCDyIndexDiscussAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 功能描述:课程动态-讨论<br>
 */
public class FragmentCDyIndexDiscuss extends FragmentCDyIndexPage<Discuss> {

	private CourseDiscussHandler courseDiscussHandler = new CourseDiscussHandler();

	@Override
	protected String getTopic() {
		return "DISCUSS";
	}

	@Override
	protected String getEmptyTip() {
		return "还没有讨论";
	}

	@Override
	protected Type getListType() {
		return new TypeToken<ArrayList<Discuss>>() {
		}.getType();
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new FragmentCDyIndexDiscussAdapter(context, courseAuthorId, hasPurchased);
	}

	@Override
	protected void changAdapterData(ArrayList<Discuss> list) {
		((FragmentCDyIndexDiscussAdapter) adapter).changData(list);
	}

	@Override
	protected void registerHandler() {
		((RCPApp) getActivity().getApplication()).setCourseDiscussHandler(courseDiscussHandler);
	}

	@Override
	protected void liked(Discuss discuss) {
		discuss.setUp(true);
		discuss.setUp(discuss.getUp() + 1);
	}

	/**
	 * Adds one to the item's floor count when the detail screen reports a new comment, so the row
	 * shows it without reloading.
	 */
	@Override
	protected void commented(Discuss discuss) {
		discuss.setFloorsCount(discuss.getFloorsCount() + 1);
	}

	/**
	 * Created with no Looper argument, so messages run on the thread that built the fragment; each
	 * one goes to onDetailChange.
	 */
	public class CourseDiscussHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			onDetailChange(msg);
		}
	}
}
