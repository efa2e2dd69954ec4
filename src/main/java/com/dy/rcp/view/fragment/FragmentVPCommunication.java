/*
 * Shows the latest discussions of the course shown by the host activity and reloads them when told
 * to. onCreateView keeps one root view and loads only if the detail has arrived;
 * updateCommmunicationStatus marks the detail as loaded and loads as well. So whichever of the two
 * comes second starts the first request. Each load reads the course fields from the host intent
 * and fetches the trend list into trendCallBack. That callback creates the adapter on the first
 * success and refills it afterwards, switching between the list and the empty-list message.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.CourseDetailActivity;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.LinearLayoutForListView;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.TrendListAdapter;
import com.dy.sso.util.Dysso;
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
 * 课程详情第三页：课程讨论动态。It shows the latest discussions, questions and notes of the course
 * (TrendListAdapter, at most four). The list loads once the host has loaded the course detail
 * (updateCommmunicationStatus), and loads again whenever CourseDiscussOneHandler gets a message:
 * a like or comment elsewhere (what -1) or a new post (what 0..3).
 */
public class FragmentVPCommunication extends Fragment implements
		CourseDetailActivity.UpdateCommmunicationListener {
	private static Logger L = LoggerFactory.getLogger(FragmentVPCommunication.class);
	private View rootView;
	private LinearLayout topLayout;
	private View noInternetView;
	private View noneLayout;
	private TextView noneText;
	private LinearLayoutForListView trendList;
	private TrendListAdapter trendAdapter;
	private ArrayList<Discuss> discussList = new ArrayList<Discuss>();
	private CourseDiscussOneHandler courseDiscussOneHandler;

	private int courseId;
	private String courseName;
	private int courseAuthorId;
	private boolean hasPurchased;
	// Set once the host has loaded the course detail, so the course fields are in its intent.
	private boolean detailLoaded;

	/**
	 * Registered with RCPApp; the detail screens send it a message after a change to a topic of
	 * this course.
	 */
	public class CourseDiscussOneHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			L.info("CourseDiscussOneHandler what:" + msg.what);
			loadTrendData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app holds a single handler. onDestroy clears it only if it is still this fragment's
		// handler, so a newer page that registered later keeps its own.
		courseDiscussOneHandler = new CourseDiscussOneHandler();
		((RCPApp) getActivity().getApplication())
				.setCourseDiscussOneHandler(courseDiscussOneHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built once and returned again when the pager recreates the page, so the
		// loaded list survives.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.discuss_in_coursedetail, container, false);
			topLayout = (LinearLayout) rootView.findViewById(R.id.discuss_in_coursedetail_top);
			noInternetView = rootView.findViewById(R.id.discuss_in_coursedetail_no_internet);
			noneLayout = rootView.findViewById(R.id.discuss_in_coursedetail_noneLayout);
			noneText = (TextView) rootView.findViewById(R.id.discuss_in_detail_nonediscuss_text);
			trendList = (LinearLayoutForListView) rootView
					.findViewById(R.id.discuss_in_detail_discuss_topic_list);
			if (detailLoaded) {
				loadTrendData();
			}
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RCPApp app = (RCPApp) getActivity().getApplication();
		if (app.getCourseDiscussOneHandler() == courseDiscussOneHandler) {
			app.setCourseDiscussOneHandler(null);
		}
	}

	@Override
	public void updateCommmunicationStatus(boolean hasPurchased) {
		this.hasPurchased = hasPurchased;
		detailLoaded = true;
		// The adapter exists only after the first successful reply; before that, dealData passes
		// hasPurchased to the constructor.
		if (trendAdapter != null) {
			trendAdapter.changePurchased(hasPurchased);
		}
		loadTrendData();
	}

	/**
	 * Loads the trend list; it waits until both the page view and the course detail exist.
	 */
	private void loadTrendData() {
		// Returns quietly until the view exists, the detail has arrived and an activity is
		// attached, so early calls from the handler are ignored.
		if (rootView == null || !detailLoaded || getActivity() == null) {
			return;
		}
		// Read from the host intent on every load; a missing id or uid becomes 0.
		courseId = getActivity().getIntent().getIntExtra("id", 0);
		courseName = getActivity().getIntent().getStringExtra("courseName");
		courseAuthorId = getActivity().getIntent().getIntExtra("uid", 0);
		topLayout.setVisibility(View.VISIBLE);
		noInternetView.setVisibility(View.GONE);
		H.doGet(Config.getTrendURL(courseId, Dysso.getToken()), trendCallBack);
	}

	protected HCallback.HCacheCallback trendCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			if (getActivity() == null) {
				return;
			}
			// Unlike the other detail pages, an error here does not fall back to a cached body;
			// the top area is hidden and the no-internet view shown.
			topLayout.setVisibility(View.GONE);
			noInternetView.setVisibility(View.VISIBLE);
			NetTools.createInstance().onReload(new NetRecoverListener() {

				@Override
				public void onReload() {
					// The reload tries again only when a connection is present; otherwise it just
					// shows a toast.
					if (InternetUtil.hasInternet(getActivity())) {
						loadTrendData();
					} else {
						Tools.showToast(getActivity(), "当前网络不可用，请检查");
					}
				}
			}, noInternetView);
		}

		private void dealData(String data) {
			if (getActivity() == null) {
				return;
			}
			try {
				JSONObject obj = new JSONObject(data);
				if (obj.getInt("code") != 0) {
					Tools.showToast(getActivity(), obj.getString("msg"));
					return;
				}
				ArrayList<Discuss> list = new Gson().fromJson(obj.getJSONObject("data")
						.get("list").toString(), new TypeToken<ArrayList<Discuss>>() {
				}.getType());
				// A null list is replaced by an empty one, so the size check below shows the "no
				// discussion" message.
				discussList = list == null ? new ArrayList<Discuss>() : list;
			} catch (Exception e) {
				L.warn("解析课程讨论数据失败", e);
				// On a parse failure the adapter and the views keep showing the previous list.
				return;
			}
			if (trendAdapter == null) {
				trendAdapter = new TrendListAdapter(discussList, getActivity(), courseId,
						courseName, courseAuthorId, hasPurchased);
				trendList.setAdapter(trendAdapter);
			} else {
				// Later replies replace the data and the purchase flag together, since the flag
				// may have changed through updateCommmunicationStatus.
				trendAdapter.changData(discussList);
				trendAdapter.changePurchased(hasPurchased);
				trendAdapter.notifyDataSetChanged();
			}
			if (discussList.size() > 0) {
				noneLayout.setVisibility(View.GONE);
				trendList.setVisibility(View.VISIBLE);
			} else {
				noneText.setText("该课程还没有讨论");
				noneLayout.setVisibility(View.VISIBLE);
				trendList.setVisibility(View.GONE);
			}
		}
	};
}
