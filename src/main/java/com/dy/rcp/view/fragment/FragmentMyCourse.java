/*
 * Shows the signed-in user's courses in pages of ten, or a login prompt when there is no valid
 * session. onResume and a completed login both go through showMine, which clears everything when
 * logged out, and otherwise loads page 1 only when the current token differs from loadedToken.
 * loadPage sends a GET with a MineCallBack that carries the page and token. Its dealData replaces
 * the list on page 1 or appends later pages, then switches load-more by comparing the list size
 * with the server total. A failed request falls back to a cached body if one exists; otherwise it
 * shows the no-internet view with a reload that retries the same page.
 */
package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.R;
import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.CourseDetailActivity;
import com.dy.rcp.activity.LearningtraceActivity;
import com.dy.rcp.bean.CourseMine;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ImageTools;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.sso.activity.RegisterActivity;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述:首页"我的课程"页<br>
 * 未登录时显示登录提示，登录后分页列出已参与的课程(usr/get-purchased-course)
 */
public class FragmentMyCourse extends Fragment {

	private static final Logger L = LoggerFactory.getLogger(FragmentMyCourse.class);

	/**
	 * Sent with every request. With a total of 23, pages 1, 2 and 3 bring 10, 10 and 3 rows, and
	 * after page 3 the size of 23 equals the total, so load-more turns off.
	 */
	private static final int PAGE_SIZE = 10;

	private Dysso sso;
	private Pull2RefreshListView courseListView;
	private View unloginLayout;
	private View noInternetView;
	private MineAdapter mineAdapter;
	private ArrayList<CourseMine> courseList = new ArrayList<CourseMine>();
	/**
	 * The last page that loaded successfully; load-more asks for the next one.
	 */
	private int pageNumber = 1;
	/**
	 * The count taken from the reply's "pa" object; it keeps its old value when a reply fails to
	 * parse.
	 */
	private int total;
	/** 已加载的列表属于哪个token，换了用户重新加载 */
	private String loadedToken;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_hasbuy, container, false);
		sso = Dysso.createInstance(getActivity());
		courseListView = (Pull2RefreshListView) view.findViewById(R.id.courseHasbuyListView);
		unloginLayout = view.findViewById(R.id.unlogin_layout);
		noInternetView = view.findViewById(R.id.fragment_course_hasbuy_no_internet);

		View.OnClickListener login = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a login, showMine finds a token that differs from loadedToken and so loads
				// page 1.
				sso.login(getActivity(), new SSOListener() {
					@Override
					public void onComplete(SSOHTTP data) {
						showMine();
					}

					@Override
					public void onCancel() {
					}
				});
			}
		};
		unloginLayout.setOnClickListener(login);
		view.findViewById(R.id.goLogin).setOnClickListener(login);
		view.findViewById(R.id.goReg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), RegisterActivity.class));
			}
		});

		mineAdapter = new MineAdapter();
		courseListView.setAdapter(mineAdapter);
		courseListView.setCanRefresh(true);
		// Load-more starts off; dealData turns it on only while fewer than total courses are
		// listed.
		courseListView.setCanLoadMore(false);
		courseListView.setAutoLoadMore(true);
		courseListView.setMoveToFirstItemAfterRefresh(true);
		courseListView.setDoRefreshOnUIChanged(false);
		courseListView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPage(1);
			}
		});
		courseListView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadPage(pageNumber + 1);
			}
		});
		courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Position 0 is the list's pull-to-refresh header.
				CourseMine course = courseList.get(position - 1);
				Bundle bundle = new Bundle();
				bundle.putInt("ID", course.getCid());
				bundle.putString("courseName", course.getName());
				bundle.putInt("uid", course.getUid());
				Intent intent = new Intent(getActivity(), CourseContentActivity.class);
				intent.putExtra("Course_ID", bundle);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showMine();
	}

	/**
	 * 功能描述:未登录显示登录提示，登录后加载第一页(同一用户只加载一次)<br>
	 */
	private void showMine() {
		// Resetting loadedToken here makes the next login reload the list, even for the same user.
		if (!sso.isSessionValid()) {
			loadedToken = null;
			courseList.clear();
			mineAdapter.notifyDataSetChanged();
			unloginLayout.setVisibility(View.VISIBLE);
			courseListView.setVisibility(View.GONE);
			noInternetView.setVisibility(View.GONE);
			return;
		}
		unloginLayout.setVisibility(View.GONE);
		courseListView.setVisibility(View.VISIBLE);
		// A matching token means this user's list is already shown, so coming back to the screen
		// does not reload it.
		if (!Dysso.getToken().equals(loadedToken)) {
			loadPage(1);
		}
	}

	private void loadPage(int page) {
		noInternetView.setVisibility(View.GONE);
		String token = Dysso.getToken();
		// The token is captured now and handed to the callback, so dealData records the token the
		// data was requested with, not whatever token is current when the reply arrives.
		H.doGet(Config.getCourseMineURL(token, page, PAGE_SIZE), new MineCallBack(page, token));
	}

	/**
	 * Page 1 replaces the list and later pages append to it. Load-more stays on until the list
	 * holds pa.total courses.
	 */
	class MineCallBack extends HCallback.HCacheCallback {
		private int page;
		private String token;

		MineCallBack(int page, String token) {
			this.page = page;
			this.token = token;
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// The reply can arrive after the fragment has left its activity; the views are not
			// touched then.
			if (getActivity() == null) {
				return;
			}
			// A cached body from an earlier response is handled exactly like a fresh one.
			if (cache != null && cache.length() > 0) {
				dealData(cache);
				return;
			}
			courseListView.onRefreshComplete();
			courseListView.onLoadMoreComplete();
			// The no-internet view replaces the list only when nothing is listed; rows already
			// shown stay visible.
			if (courseList.size() == 0) {
				noInternetView.setVisibility(View.VISIBLE);
				courseListView.setVisibility(View.GONE);
			}
			NetTools.createInstance().onReload(new NetRecoverListener() {
				@Override
				public void onReload() {
					courseListView.setVisibility(View.VISIBLE);
					// Retries the page that failed, so a failed page 3 is asked for again as page
					// 3, not page 1.
					loadPage(page);
				}
			}, noInternetView);
		}

		private void dealData(String data) {
			if (getActivity() == null) {
				return;
			}
			try {
				JSONObject json = new JSONObject(data);
				// A nonzero code shows the server's message and leaves the list unchanged, but
				// still reaches the adapter and completion calls below.
				if (json.getInt("code") == 0) {
					ArrayList<CourseMine> result = new Gson().fromJson(json.get("data").toString(),
							new TypeToken<ArrayList<CourseMine>>() {
							}.getType());
					// If "pa" is absent this throws before the list changes, and the catch below
					// leaves the old rows in place.
					total = json.getJSONObject("pa").getInt("total");
					if (page == 1) {
						courseList.clear();
					}
					if (result != null) {
						courseList.addAll(result);
					}
					// The page number advances only on success, so a failed load-more asks for the
					// same next page again.
					pageNumber = page;
					loadedToken = token;
				} else {
					com.dy.rcp.util.Tools.showToast(getActivity(), json.optString("msg"));
				}
			} catch (Exception e) {
				L.warn("解析我的课程json数据失败", e);
			}
			// Runs whether parsing succeeded, failed or got an error code, so the refresh and
			// load-more indicators are ended.
			mineAdapter.notifyDataSetChanged();
			// For example, 20 listed of 23 keeps load-more on, and 23 of 23 turns it off.
			courseListView.setCanLoadMore(courseList.size() < total);
			courseListView.onRefreshComplete();
			courseListView.onLoadMoreComplete();
		}
	}

	/** 已参与课程的列表 */
	class MineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return courseList.size();
		}

		@Override
		public Object getItem(int position) {
			return courseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coursemine_item, parent, false);
			}
			final CourseMine course = courseList.get(position);
			((TextView) convertView.findViewById(R.id.coursemine_item_courseName)).setText(course.getName());
			((TextView) convertView.findViewById(R.id.coursemine_item_learnProgress)).setText("学习进度："
					+ Math.round(course.getProcess() * 100) + "%");
			ImageView image = (ImageView) convertView.findViewById(R.id.coursemine_item_mine_image_item);
			// Rows are recycled, so the image is reset first; otherwise an earlier course's
			// picture would stay while loading or when this course has none.
			image.setImageResource(R.drawable.blank_icon);
			if (course.getImgs() != null && course.getImgs().length() > 0) {
				// imgs is a comma-separated list; only its first entry is shown, after
				// ImageTools.MyCourseImageSize adjusts it.
				image.setUrl(ImageTools.MyCourseImageSize(course.getImgs().split(",")[0]));
			}
			// Listeners are bound again on every getView so that a recycled row opens the course
			// it now shows.
			convertView.findViewById(R.id.coursemine_item_button_learntrace).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putInt("ID", course.getCid());
							Intent intent = new Intent(getActivity(), LearningtraceActivity.class);
							intent.putExtra("Course_ID", bundle);
							startActivity(intent);
						}
					});
			convertView.findViewById(R.id.coursemine_item_courseDetail).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
					intent.putExtra("id", course.getCid());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
