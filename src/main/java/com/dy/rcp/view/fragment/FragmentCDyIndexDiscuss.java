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

	/**
	 * 详情页的改动:what 0 发表了新讨论, 1 赞(obj=位置), 2 评论(obj=位置)
	 */
	public class CourseDiscussHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				reload();
				return;
			}
			int position = (Integer) msg.obj;
			if (position >= dataList.size()) {
				return;
			}
			Discuss discuss = dataList.get(position);
			if (msg.what == 1) {
				discuss.setUp(true);
				discuss.setUp(discuss.getUp() + 1);
			} else if (msg.what == 2) {
				discuss.setFloorsCount(discuss.getFloorsCount() + 1);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
