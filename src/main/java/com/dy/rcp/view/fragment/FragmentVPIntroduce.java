/*
 * Shows the course's introduction blocks, loading them once when the view is first created. The
 * request goes to the introduce URL with the course id appended, and its reply, or a cached body
 * when the request fails, is parsed into a list that replaces the adapter's data.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcp.bean.CourseIntroduce;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.LinearLayoutForListView;
import com.dy.rcp.view.adapter.VPIntroduceAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 课程详情第一页：课程介绍。The host intent carries the course "id"; each introduction block is
 * one row of a LinearLayoutForListView, which is the page's root view so it grows inside the
 * detail scroll view.
 */
public class FragmentVPIntroduce extends Fragment {
	private static Logger L = LoggerFactory.getLogger(FragmentVPIntroduce.class);
	private LinearLayoutForListView rootView;
	private VPIntroduceAdapter introduceAdapter;
	private int courseId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built and requested once; if the pager recreates the page, the same filled view is
		// returned without a new request.
		if (rootView == null) {
			rootView = new LinearLayoutForListView(getActivity());
			introduceAdapter = new VPIntroduceAdapter(getActivity());
			rootView.setAdapter(introduceAdapter);
			courseId = getActivity().getIntent().getIntExtra("id", 0);
			// The id is appended to the URL as it stands; a missing extra sends 0.
			H.doGet(Config.getCourseIntroduceURL() + courseId, introduceCallBack);
		}
		return rootView;
	}

	protected HCallback.HCacheCallback introduceCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// A body cached from an earlier load is shown as it is.
			if (cache != null && cache.length() > 0) {
				dealData(cache);
			} else if (getActivity() != null) {
				Tools.showToast(getActivity(), "加载课程介绍失败，请检查网络");
			}
		}

		private void dealData(String data) {
			try {
				JSONObject obj = new JSONObject(data);
				// A nonzero code shows the server's message and leaves any blocks already shown.
				if (obj.getInt("code") != 0) {
					Tools.showToast(getActivity(), obj.getString("msg"));
					return;
				}
				ArrayList<CourseIntroduce> list = new Gson().fromJson(
						obj.get("data").toString(),
						new TypeToken<ArrayList<CourseIntroduce>>() {
						}.getType());
				// The parsed list replaces all earlier blocks rather than adding to them.
				introduceAdapter.changeData(list);
				introduceAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				L.warn("解析课程介绍数据失败", e);
			}
		}
	};
}
