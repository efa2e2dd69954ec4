/*
 * Searches courses by keyword and shows the paged results in a pull-to-refresh list, with a grid
 * of fixed suggestion tags as a shortcut. The search button, a tag tap and a pull-down all set or
 * reuse the shared query curSearchC and call loadSearchData for page 1. Scrolling to the end calls
 * loadMoreSearchData for the next page. Both requests report to one callback, which reads
 * currentOperation to finish the right list animation and pageNumber to decide whether results
 * replace or extend courseList. On a network error the list gives way to a no-internet view, and
 * its reload action repeats the failed request.
 */
package com.dy.rcp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dy.ebs.util.Tools;
import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.R;
import com.dy.rcp.bean.Course;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.SearchRecordsFlowLayout;
import com.dy.rcp.view.adapter.CourseAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchActivity extends BaseAty implements View.OnClickListener {

	private final String TAG = SearchActivity.class.getName();
	private final Logger L = LoggerFactory.getLogger(getClass());

	private Context context;
	private ArrayList<Course> courseList = new ArrayList<Course>();
	private CourseAdapter courseAdapter;

	private InputMethodManager imm;

	private TextView searchCount;

	/**
	 * Markers stored in currentOperation that tell the shared callback whether a load-more or a
	 * refresh is in flight; their values only need to differ.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private int currentOperation;
	/**
	 * Total hit count reported by the server in "pa.total"; once courseList.size() reaches it,
	 * load-more is turned off.
	 */
	private int searchTotal;
	/**
	 * 1-based page of the current query; each new search resets it to 1 and each load-more raises
	 * it before sending.
	 */
	private int pageNumber;

	private ImageButton returnIcon;
	private EditText searchEdit;
	private ImageButton cancelIcon;
	private ImageButton searchIcon;
	private Pull2RefreshListView searchList;
	private View noInternetView;
	private LinearLayout topLayout;

	private SearchRecordsFlowLayout mFlowLayout;
	private ScrollView scrollFlow;

	private ProgressDialog progressDialog;

	/**
	 * Fixed suggestion labels; initFlowData turns each into a tappable tag in mFlowLayout.
	 */
	private String[] mVals = { "经济学原理", "新野英语", "数学", "语文", "英语", "C++程序设计",
			"Android开发", "口语交际", "心理原理学", "哲学", "艺术鉴赏", "西方经济学", "名族文化鉴赏",
			"毛概", "艺术设计" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_search);
		context = this;
		pageNumber = 1;
		// initView must run first, because initFlowData adds its tags to the mFlowLayout that
		// initView finds.
		initView();
		initFlowData();
	}

	private void initView() {
		noInternetView = findViewById(R.id.activity_class_search_no_internet);
		topLayout = (LinearLayout) findViewById(R.id.activity_class_search_top);
		returnIcon = (ImageButton) findViewById(R.id.search_return);
		returnIcon.setOnClickListener(this);
		cancelIcon = (ImageButton) findViewById(R.id.search_cancel_icon);
		cancelIcon.setVisibility(View.GONE);
		cancelIcon.setOnClickListener(this);
		searchIcon = (ImageButton) findViewById(R.id.search_icon_go);
		searchIcon.setOnClickListener(this);

		scrollFlow = (ScrollView) findViewById(R.id.search_scroll);
		mFlowLayout = (SearchRecordsFlowLayout) findViewById(R.id.search_flowlayout);
		searchCount = (TextView) findViewById(R.id.search_count);
		searchList = (Pull2RefreshListView) findViewById(R.id.search_list);
		courseAdapter = new CourseAdapter(context);
		if (courseList != null) {
			courseAdapter.changeCourseList(courseList);
		}
		searchList.setAdapter(courseAdapter);
		// The list stays hidden until dealData finds at least one result.
		searchList.setVisibility(View.GONE);
		initListView();

		searchEdit = (EditText) findViewById(R.id.search_edit);
		initSearchEdit();
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("数据加载中,请稍等...");
		progressDialog.setIndeterminate(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_return:
			finish();
			break;
		case R.id.search_cancel_icon:
			// Clearing the text also hides this cancel icon through the watcher in initSearchEdit,
			// and the suggestion tags come back into view.
			searchEdit.setText("");
			curSearchC = "";
			scrollFlow.setVisibility(View.VISIBLE);
			break;
		case R.id.search_icon_go:
			scrollFlow.setVisibility(View.GONE);
			// The trimmed text becomes the query reused by refresh, load-more and reload, so later
			// pages follow it even if the field is edited afterwards.
			curSearchC = searchEdit.getText().toString().trim();
			// imm is set in initSearchEdit during onCreate, so it exists before any click can
			// arrive.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			loadSearchData();
		default:
			break;
		}
	}

	private void initSearchEdit() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The cancel icon shows only while the field has text, whether typed or put there
				// by a suggestion tag.
				cancelIcon.setVisibility(s.length() > 0 ? View.VISIBLE
						: View.GONE);
			}
		});
	}

	private void initListView() {
		// Both gestures go to the server: pull-down restarts at page 1 and reaching the end
		// fetches the next page; dealData later turns load-more off once everything is loaded.
		searchList.setCanLoadMore(true);
		searchList.setCanRefresh(true);
		searchList.setAutoLoadMore(true);
		searchList.setMoveToFirstItemAfterRefresh(true);
		searchList.setDoRefreshOnUIChanged(false);

		searchList.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadSearchData();
			}
		});

		searchList.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMoreSearchData();
			}

		});
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int positon, long id) {
				diffIntent(positon);
			}

			public void diffIntent(int position) {
				Bundle bundle = new Bundle();
				// List positions run one ahead of courseList indices here, so position 1 maps to
				// courseList.get(0).
				bundle.putInt("id", courseList.get(position - 1).getId());

				// Course type "10" opens the course detail screen and every other type opens the
				// question pool detail; either way the course id goes in the "id" extra and this
				// screen closes.
				if (courseList.get(position - 1).getCourseType().equals("10")) {
					Intent courseDetail = new Intent();
					courseDetail.setClass(context, CourseDetailActivity.class);
					courseDetail.putExtras(bundle);
					context.startActivity(courseDetail);
					SearchActivity.this.finish();
				} else {
					Intent qb_detail = new Intent();
					qb_detail.setClass(context,
							QuestionPoolDetailActivity.class);
					qb_detail.putExtras(bundle);
					context.startActivity(qb_detail);
					SearchActivity.this.finish();
				}
			}
		});
	}

	private void loadSearchData() {

		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		// Starting again at page 1 makes dealData clear courseList before it adds the new results.
		pageNumber = 1;
		currentOperation = REFRESH_DATA_FINISH;
		// The log line shows the raw query, while the request encodes it with Uri.encode so spaces
		// and non-ASCII text survive in the URL.
		L.info(Config.getSearchClassURL(pageNumber, curSearchC));
		H.doGet(Config.getSearchClassURL(pageNumber, Uri.encode(curSearchC)),
				searchListCallBack);
	}

	private void loadMoreSearchData() {
		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		// The page is advanced before the request; the reload in onError steps it back first, so a
		// failed page is retried rather than skipped.
		pageNumber++;
		currentOperation = LOAD_DATA_FINISH;
		L.info(Config.getSearchClassURL(pageNumber, curSearchC));
		H.doGet(Config.getSearchClassURL(pageNumber, Uri.encode(curSearchC)),
				searchListCallBack);
	}

	protected HCallback.HCacheCallback searchListCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			// The pending pull animation is closed even on failure, so the list can accept the
			// next gesture.
			if (currentOperation == LOAD_DATA_FINISH) {
				searchList.onLoadMoreComplete();
			}
			if (currentOperation == REFRESH_DATA_FINISH) {
				searchList.onRefreshComplete();
			}
			if (courseList.size() == searchTotal) {
				searchList.setCanLoadMore(false);
			} else {
				searchList.setCanLoadMore(true);
			}
			// The top bar gives way to the no-internet view, whose reload action NetTools wires up
			// below.
			noInternetView.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			NetTools.createInstance().onReload(new NetRecoverListener() {
				@Override
				public void onReload() {
					if (InternetUtil.hasInternet(SearchActivity.this)) {
						if (currentOperation == LOAD_DATA_FINISH) {
							// Undo the increment from the failed loadMoreSearchData so the retry
							// asks for the same page: page 3 failed, pageNumber goes from 3 to 2,
							// and loadMoreSearchData raises it back to 3.
							if (1 != pageNumber) {
								pageNumber--;
							}
							loadMoreSearchData();
						} else if (currentOperation == REFRESH_DATA_FINISH) {
							loadSearchData();
						} else {
							loadSearchData();
						}
					} else {
						// Without a connection the error view stays and only a toast is shown.
						Tools.showToast(SearchActivity.this,
								"当前网络不可用，请检查");
					}
				}
			}, noInternetView);

		}

		// Only code 0 yields items and a total, read from "data" and "pa.total". Any other code
		// shows the server "msg" and adds nothing, but page 1 still clears the list and the total.
		// Parse failures are only logged, and the UI updates below still run, so the list
		// animations always finish.
		public void dealData(String data) {
			String json = null;
			Gson gson = new Gson();
			ArrayList<Course> resultList = null;
			try {
				JSONObject jsonObject_al = new JSONObject(data);
				if (jsonObject_al.getInt("code") == 0) {
					json = jsonObject_al.get("data").toString();
					searchTotal = jsonObject_al.getJSONObject("pa").getInt(
							"total");
				} else {
					String msg = jsonObject_al.get("msg").toString();
					Tools.showToast(context, msg);
					if (pageNumber == 1) {
						searchTotal = 0;
					}
				}
				if (json != null) {
					resultList = gson.fromJson(json,
							new TypeToken<ArrayList<Course>>() {
							}.getType());
				}
				// Clearing comes after parsing, so if the body is not valid JSON or lacks "code",
				// the old results stay on screen.
				if (pageNumber == 1) {
					courseList.clear();
				}
				if (resultList != null) {
					courseList.addAll(resultList);
				}
			} catch (Exception e) {
				L.warn("解析课程列表json数据失败", e);
			}

			if (courseList != null) {
				courseAdapter.changeCourseList(courseList);
			}
			courseAdapter.notifyDataSetChanged();

			// The counter shows the server total, not the number of items loaded so far.
			searchCount.setText(Integer.toString(searchTotal));

			// Example: with searchTotal 25, load-more stays on at 20 loaded items and turns off
			// once 25 are in the list; a non-zero code on page 1 leaves both at 0, so it is off.
			if (courseList.size() == searchTotal) {
				searchList.setCanLoadMore(false);
			} else {
				searchList.setCanLoadMore(true);
			}
			if (currentOperation == LOAD_DATA_FINISH) {
				searchList.onLoadMoreComplete();
			}
			if (currentOperation == REFRESH_DATA_FINISH) {
				searchList.onRefreshComplete();
			}
			// An empty result hides the list and leaves only the count.
			searchList.setVisibility(courseList.size() > 0 ? View.VISIBLE
					: View.GONE);
			progressDialog.dismiss();
		}
	};

	/**
	 * Query shared by every request path; it is set by the search button, the cancel button and
	 * the suggestion tags.
	 */
	private String curSearchC = "";

	public void initFlowData() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		for (int i = 0; i < mVals.length; i++) {
			// Inflated without attaching so that addView can place it in the flow layout; the cast
			// expects item_search's root view to be a TextView.
			TextView tv = (TextView) mInflater.inflate(R.layout.item_search,
					mFlowLayout, false);
			tv.setText(mVals[i]);
			tv.setOnClickListener(new FlowListener());
			mFlowLayout.addView(tv);
		}
	}

	private class FlowListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			TextView textview = (TextView) v;
			// Setting the text fires the watcher, so the cancel icon appears; unlike the search
			// button, this path does not hide the keyboard.
			searchEdit.setText(textview.getText());
			scrollFlow.setVisibility(View.GONE);
			curSearchC = searchEdit.getText().toString().trim();
			loadSearchData();
		}
   }
}
