/*
 * Lists the courses of one subject page by page, filtered by the subject extras plus the
 * conditions chosen in a popup. The filter state lives in the static fields choiceKey and
 * choiceItem, which onCreate resets, and in lists that the adapters share. Conditions arrive from
 * the menu request and fill the popup. Picking values only edits choiceItem; closing through
 * yinyin turns the choices into chips through refreshChoice and reloads page 1. Pages come back
 * through CourseListCallBack, which replaces or extends courseList, stores total and tells
 * Pull2RefreshListView whether more pages remain.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.R;
import com.dy.rcp.bean.Course;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.ChoiceAdapter;
import com.dy.rcp.view.adapter.CourseAdapter;
import com.dy.rcp.view.adapter.LeftPopKeyAdapter;
import com.dy.rcp.view.adapter.LeftPopValueAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述:某一科目的课程列表<br>
 * 由全部课程的科目格子打开(extra "topTitle"和"content"=科目名)。"筛选"弹出条件名和条件值列表，
 * 确定后已选条件显示在格子中，点一个条件格子去掉该条件；条件改变后从第一页重新加载。
 */
public class CourseListActivity extends BaseAty implements View.OnClickListener {

	private final Logger L = LoggerFactory.getLogger(getClass());

	/**
	 * The number of rows asked for per page, sent as ps.
	 */
	private static final int PAGE_SIZE = 10;

	/** 弹出框中当前选中的条件名 */
	public static String choiceKey;
	/** 条件名到所选值，未选为null */
	public static LinkedHashMap<String, String> choiceItem = new LinkedHashMap<String, String>();

	GridView choicegridView;
	ChoiceAdapter choiceAdapter;
	/** 已选且不是"全部"的条件名，显示在条件格子中 */
	LinkedList<String> choiceItemKey = new LinkedList<String>();
	/** 所有条件名(menu.json) */
	LinkedList<String> choiceItemKeyAll = new LinkedList<String>();
	/** 当前条件名的所有值 */
	LinkedList<String> choiceItemValueAll = new LinkedList<String>();
	/**
	 * Maps each condition name to its values as parsed from the menu, kept in menu order.
	 */
	Map<String, LinkedList<String>> choiceItemKeyValueAll = new LinkedHashMap<String, LinkedList<String>>();
	/**
	 * Holds the courses loaded so far, page 1 first; it is cleared when a page-1 reply arrives.
	 */
	ArrayList<Course> courseList = new ArrayList<Course>();

	private String topTitle;
	private String content;
	/**
	 * The last page that loaded successfully; load-more asks for pageNumber + 1.
	 */
	private int pageNumber = 1;
	/**
	 * The total course count reported by the server; the footer is offered while courseList is
	 * shorter than this.
	 */
	private int total;

	private CourseAdapter courseAdapter;
	private Pull2RefreshListView courseListView;
	private View noInternetView;
	private View titleView;
	private PopupWindow popupWindow;
	private ListView leftPopListKey;
	private ListView leftPopListValues;
	private LeftPopKeyAdapter leftPopKeyAdapter;
	private LeftPopValueAdapter leftPopValueAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_list_activity);
		topTitle = getIntent().getStringExtra("topTitle");
		content = getIntent().getStringExtra("content");
		// The selection is static, so a new list starts with no filter chosen.
		choiceKey = null;
		// This must come before initView, which hands this map to ChoiceAdapter; reassigning it
		// later would leave the adapter on the old map.
		choiceItem = new LinkedHashMap<String, String>();
		initView();
		initPopupWindow();
		// The menu and page 1 are requested together and neither waits for the other; page 1 is
		// sent with no conditions, since choiceItemKey is still empty.
		H.doGet(Config.getMenuURL(), menuCallBack);
		loadCourseList(1);
	}

	private void initView() {
		titleView = findViewById(R.id.title);
		((TextView) titleView).setText(content != null ? content : topTitle);
		findViewById(R.id.returnBtn).setOnClickListener(this);
		findViewById(R.id.searchImg_layout).setOnClickListener(this);
		findViewById(R.id.screening_layout).setOnClickListener(this);
		noInternetView = findViewById(R.id.course_list_activity_no_internet);

		choicegridView = (GridView) findViewById(R.id.choiceGrid);
		choiceAdapter = new ChoiceAdapter(this, R.layout.course_list_item_choice, R.id.choice_text, choiceItem, choiceItemKey);
		choicegridView.setAdapter(choiceAdapter);
		choicegridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tapped chip drops its condition.
				choiceItem.put(choiceItemKey.get(position), null);
				// The chips are rebuilt without the dropped key before the reload, because
				// loadCourseList builds its filter from choiceItemKey.
				refreshChoice();
				loadCourseList(1);
			}
		});

		courseListView = (Pull2RefreshListView) findViewById(R.id.classListView);
		courseAdapter = new CourseAdapter(this);
		courseAdapter.changeCourseList(courseList);
		courseListView.setAdapter(courseAdapter);
		courseListView.setCanRefresh(true);
		// The footer stays off until a reply shows more courses than are loaded.
		courseListView.setCanLoadMore(false);
		courseListView.setAutoLoadMore(true);
		courseListView.setMoveToFirstItemAfterRefresh(true);
		courseListView.setDoRefreshOnUIChanged(false);
		courseListView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadCourseList(1);
			}
		});
		courseListView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadCourseList(pageNumber + 1);
			}
		});
		courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull-to-refresh header; a course ("10") opens its detail, any other type the bank's.
				Course course = courseList.get(position - 1);
				Intent intent = new Intent(CourseListActivity.this, "10".equals(course.getCourseType()) ? CourseDetailActivity.class
						: QuestionPoolDetailActivity.class);
				intent.putExtra("id", course.getId());
				startActivity(intent);
			}
		});
	}

	private void initPopupWindow() {
		View popView = getLayoutInflater().inflate(R.layout.pop_left_course_list, null, false);
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Setting a background lets the popup close on an outside touch or a back press.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.ftransparent));
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		leftPopListKey = (ListView) popView.findViewById(R.id.leftPopListKey);
		leftPopListValues = (ListView) popView.findViewById(R.id.leftPopListValues);
		leftPopKeyAdapter = new LeftPopKeyAdapter(this, R.layout.item_pop_left_course_list, R.id.choice_conditions, choiceItemKeyAll);
		leftPopValueAdapter = new LeftPopValueAdapter(this, R.layout.item_pop_left_course_list, R.id.choice_conditions,
				choiceItemValueAll);
		leftPopListKey.setAdapter(leftPopKeyAdapter);
		leftPopListValues.setAdapter(leftPopValueAdapter);
		leftPopListKey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped key is highlighted and the value list shows that key's values.
				choiceKey = choiceItemKeyAll.get(position);
				// The field is pointed at the map's list and the adapter is switched to that same
				// list, so the position of a value tap indexes the list on screen.
				choiceItemValueAll = choiceItemKeyValueAll.get(choiceKey);
				leftPopValueAdapter.changeValueList(choiceItemValueAll);
				leftPopValueAdapter.notifyDataSetChanged();
				leftPopKeyAdapter.notifyDataSetChanged();
				leftPopListValues.setVisibility(View.VISIBLE);
			}
		});
		leftPopListValues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the value for the current key only; the chips and the course list change
				// when the popup is closed through yinyin.
				choiceItem.put(choiceKey, choiceItemValueAll.get(position));
				leftPopValueAdapter.notifyDataSetChanged();
			}
		});
		// yinyin goes to onClick, where it closes the popup and applies the choices.
		popView.findViewById(R.id.yinyin).setOnClickListener(this);
	}

	public PopupWindow getPopuWindow() {
		return popupWindow;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.searchImg_layout:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.screening_layout:
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(titleView, 0, 0);
			}
			break;
		case R.id.yinyin:
			// The popup is dismissed first, then the chips are rebuilt from choiceItem and page 1
			// is reloaded with them.
			popupWindow.dismiss();
			refreshChoice();
			loadCourseList(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 功能描述:按已选条件重建条件格子，没有条件时隐藏格子<br>
	 * Only keys whose value is non-null and not "全部" are shown.
	 */
	private void refreshChoice() {
		// Rebuilt from scratch in choiceItem's insertion order: for example, {A: "全部", B: null, C:
		// "x"} yields the single chip C.
		choiceItemKey.clear();
		for (String key : choiceItem.keySet()) {
			String value = choiceItem.get(key);
			if (value != null && !value.equals("全部")) {
				choiceItemKey.add(key);
			}
		}
		choiceAdapter.changeChoiceItem(choiceItemKey);
		choicegridView.setVisibility(choiceItemKey.size() < 1 ? View.GONE : View.VISIBLE);
		choiceAdapter.notifyDataSetChanged();
	}

	/**
	 * 功能描述:加载某页课程，筛选为科目名加已选条件<br>
	 * param={"pa":{"pn":page,"ps":10},"filter":{"分类":topTitle,"科目":content, key:value...}}
	 */
	private void loadCourseList(int page) {
		JsonObject filter = new JsonObject();
		if (topTitle != null) {
			filter.addProperty("分类", topTitle);
		}
		if (content != null) {
			filter.addProperty("科目", content);
		}
		// Only chip keys go in, so values left at 全部 or cleared are not sent; a condition also
		// named 分类 or 科目 overwrites the subject entry, because addProperty replaces an existing
		// member.
		for (String key : choiceItemKey) {
			filter.addProperty(key, choiceItem.get(key));
		}
		JsonObject pa = new JsonObject();
		pa.addProperty("pn", page);
		pa.addProperty("ps", PAGE_SIZE);
		JsonObject param = new JsonObject();
		param.add("pa", pa);
		param.add("filter", filter);
		// The list is shown again before the request, undoing a no-network view left by an earlier
		// failure.
		noInternetView.setVisibility(View.GONE);
		courseListView.setVisibility(View.VISIBLE);
		// Each request gets its own callback carrying its page, so replies for different pages do
		// not share state.
		H.doGet(Config.getCourseInfoURL() + param.toString(), new CourseListCallBack(page));
	}

	/** Both callbacks fall back to the cached body; malformed data is only logged. */
	HCallback.HCacheCallback menuCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealMenu(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// An empty or missing cache leaves the popup's condition lists as they were.
			if (cache != null && cache.length() > 0) {
				dealMenu(cache);
			}
		}
	};

	HCallback.HCacheCallback courseListCallBack = new CourseListCallBack(1);

	/**
	 * menu.json: {"code":0,"data":[{"key":"学段","values":["全部",...]},...]}.
	 */
	private void dealMenu(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// A non-zero code returns before the adapter notify, leaving the current conditions
			// untouched.
			if (json.getInt("code") != 0) {
				return;
			}
			JSONArray menu = json.getJSONArray("data");
			// The lists are cleared only after the code check, so a failed reply keeps the old
			// menu; a parse error partway through leaves them partly filled.
			choiceItemKeyAll.clear();
			choiceItemKeyValueAll.clear();
			for (int i = 0; i < menu.length(); i++) {
				JSONObject item = menu.getJSONObject(i);
				String key = item.getString("key");
				JSONArray values = item.getJSONArray("values");
				LinkedList<String> valueList = new LinkedList<String>();
				for (int j = 0; j < values.length(); j++) {
					valueList.add(values.getString(j));
				}
				choiceItemKeyAll.add(key);
				choiceItemKeyValueAll.put(key, valueList);
				// Existing choices survive a reload of the menu, and new keys start unselected as
				// null.
				if (!choiceItem.containsKey(key)) {
					choiceItem.put(key, null);
				}
			}
		} catch (Exception e) {
			L.warn("解析筛选条件json数据失败", e);
		}
		// This also runs after a parse error, so the key list redraws with whatever was parsed.
		leftPopKeyAdapter.notifyDataSetChanged();
	}

	/**
	 * Page 1 replaces the list and later pages append to it. A failed request shows the cached
	 * page, or the no-network view when there is none.
	 */
	class CourseListCallBack extends HCallback.HCacheCallback {
		private int page;

		CourseListCallBack(int page) {
			this.page = page;
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// Cached text takes the same path as a live reply, so a page read from the cache
			// replaces or extends the list like a fresh one.
			if (cache != null && cache.length() > 0) {
				dealData(cache);
				return;
			}
			// Both completions are called, because the failed request may have come from either a
			// pull or a load-more.
			courseListView.onRefreshComplete();
			courseListView.onLoadMoreComplete();
			noInternetView.setVisibility(View.VISIBLE);
			courseListView.setVisibility(View.GONE);
			// The retry asks again for the same page that failed.
			NetTools.createInstance().onReload(new NetRecoverListener() {
				@Override
				public void onReload() {
					loadCourseList(page);
				}
			}, noInternetView);
		}

		private void dealData(String data) {
			try {
				JSONObject json = new JSONObject(data);
				// A non-zero code shows the server's msg and keeps the current rows and
				// pageNumber.
				if (json.getInt("code") == 0) {
					ArrayList<Course> result = new Gson().fromJson(json.get("data").toString(),
							new TypeToken<ArrayList<Course>>() {
							}.getType());
					// A missing pa or total throws here, before the list is touched, so the reply
					// is logged and courseList stays unchanged.
					total = json.getJSONObject("pa").getInt("total");
					if (page == 1) {
						courseList.clear();
					}
					if (result != null) {
						courseList.addAll(result);
					}
					// pageNumber moves only on success, so a failed load-more retries the same
					// next page.
					pageNumber = page;
				} else {
					com.dy.rcp.util.Tools.showToast(CourseListActivity.this, json.optString("msg"));
				}
			} catch (Exception e) {
				L.warn("解析课程列表json数据失败", e);
			}
			courseAdapter.notifyDataSetChanged();
			// For example, with total 25, the footer stays after pages 1 and 2 (10 and 20 rows)
			// and is removed once page 3 brings the list to 25.
			courseListView.setCanLoadMore(courseList.size() < total);
			// This runs after every reply, parsed or not, so the header and footer never stay in
			// their loading state.
			courseListView.onRefreshComplete();
			courseListView.onLoadMoreComplete();
		}
	}
}
