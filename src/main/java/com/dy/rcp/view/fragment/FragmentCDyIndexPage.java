/*
 * Base for the course-dynamic pages: it loads one topic's list ten items at a time, appends later
 * pages and refreshes from page one on pull-down. Loading is lazy: lazyLoad acts only once the
 * view is built (isPrepared) and the page is visible, and loads again only when the all/mine
 * choice differs from the one last requested. Each request carries the page and choice it was made
 * for, so a reply that arrives after the choice changed is dropped. Detail screens report likes
 * and comments through the subclass handler, which lands in onDetailChange and edits the item in
 * place.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.ebs.util.Tools;
import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.R;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述:课程动态的一页(讨论、问答、笔记、微博)，分页加载一种主题的列表<br>
 * 子类给出主题类型、条目类型和适配器
 */
abstract class FragmentCDyIndexPage<T> extends LazyFragment {

	/**
	 * Items per request; also used to decide whether more pages exist.
	 */
	private static final int PAGE_SIZE = 10;
	private Logger L = LoggerFactory.getLogger(getClass());

	protected FragmentActivity context;
	private View rootView;
	private View topLayout;
	private View loadingView;
	private TextView tipText;
	private View noInternetView;
	private Pull2RefreshListView listView;
	protected ArrayList<T> dataList = new ArrayList<T>();
	protected BaseAdapter adapter;

	protected int courseId;
	protected int courseAuthorId;
	protected boolean hasPurchased;
	public boolean isPrepared;
	// 1 全部, 2 我的
	public int type = 1;
	/**
	 * The choice last requested. Its starting value 0 matches neither 1 nor 2, so the first
	 * lazyLoad always loads, and an error resets it to 0 so a retry is possible.
	 */
	private int loadedType = 0;
	/**
	 * The last page that loaded successfully; load-more asks for the one after it.
	 */
	private int pageNo = 1;

	/** 主题类型:DISCUSS, QUESTION, NOTE, WEIBO */
	protected abstract String getTopic();

	/** 列表为空时的提示 */
	protected abstract String getEmptyTip();

	protected abstract Type getListType();

	protected abstract BaseAdapter createAdapter();

	/** 把列表交给适配器 */
	protected abstract void changAdapterData(ArrayList<T> list);

	/** 在RCPApp中登记本页的Handler */
	protected abstract void registerHandler();

	/** 详情页里赞了这一条 */
	protected abstract void liked(T item);

	/** 详情页里评论了这一条 */
	protected abstract void commented(T item);

	/**
	 * 详情页的改动:what 0 发表了新动态, 1 赞(obj=位置), 2 评论(obj=位置)
	 */
	protected void onDetailChange(Message msg) {
		if (msg.what == 0) {
			reload();
			return;
		}
		int position = (Integer) msg.obj;
		// A position at or past the end of the list is ignored, e.g. 10 when 10 items are loaded
		// (indices 0 to 9).
		if (position >= dataList.size()) {
			return;
		}
		if (msg.what == 1) {
			liked(dataList.get(position));
		} else if (msg.what == 2) {
			commented(dataList.get(position));
		}
		// Redraws the rows after the in-place change to the item.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseId = getActivity().getIntent().getIntExtra("courseId", 0);
		courseAuthorId = getActivity().getIntent().getIntExtra("courseAuthorId", 0);
		hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across view recreation. It is detached from any old parent first,
		// because a view can have only one parent and adding it again would throw.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.course_dynamic_index_fragment_discuss, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		context = getActivity();
		// Points the HTTP helper's static context at this activity before any request below is
		// sent.
		H.CTX = context;
		// The list and its listeners are set up only once; later onCreateView calls reuse them
		// together with the data already loaded.
		if (listView == null) {
			topLayout = rootView.findViewById(R.id.course_dynamic_index_fragment_discuss_top);
			loadingView = rootView.findViewById(R.id.cdy_index_discuss_load_animation);
			tipText = (TextView) rootView.findViewById(R.id.cdy_discuss_tip);
			noInternetView = rootView.findViewById(R.id.course_dynamic_index_fragment_discuss_no_internet);
			listView = (Pull2RefreshListView) rootView.findViewById(R.id.course_dynamic_index_discuss_list);
			// Load-more stays off until a reply shows that the total exceeds what has been loaded.
			listView.setCanLoadMore(false);
			listView.setCanRefresh(true);
			listView.setAutoLoadMore(true);
			listView.setMoveToFirstItemAfterRefresh(true);
			listView.setDoRefreshOnUIChanged(false);
			listView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadPage(1);
				}
			});
			listView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					loadPage(pageNo + 1);
				}
			});
			adapter = createAdapter();
			// The adapter is given the same dataList that the callbacks fill, so
			// notifyDataSetChanged alone is enough to show new items.
			changAdapterData(dataList);
			listView.setAdapter(adapter);
		}
		// 全部/我的 的选择记在activity的intent里，没准备好时切换过的页在这里读取
		type = getActivity().getIntent().getIntExtra("type", 1);
		// Set before lazyLoad so a visible page can load right away.
		isPrepared = true;
		lazyLoad();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		registerHandler();
	}

	/**
	 * 可见时加载第一页；全部/我的 切换过则重新加载
	 */
	@Override
	public void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		// Skips the request when the same choice was already requested, so switching pages back
		// and forth does not fetch again.
		if (loadedType != type) {
			loadPage(1);
		}
	}

	/** 重新加载第一页(发表了新动态) */
	public void reload() {
		if (isPrepared) {
			loadPage(1);
		}
	}

	private void loadPage(int page) {
		// Recorded when the request is sent, not when it succeeds, so another lazyLoad during the
		// wait does not send a duplicate.
		loadedType = type;
		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		// The spinner appears only while the list is empty; later pages and refreshes rely on the
		// list view's own indicator.
		if (dataList.isEmpty()) {
			loadingView.setVisibility(View.VISIBLE);
		}
		String url = Config.getCDynamicReqURL(getTopic(), "LIST", page, PAGE_SIZE, courseId);
		if (type == 2) {
			url += "&mine=1";
		}
		// The callback captures the page and type at send time, because both fields may change
		// before the reply arrives.
		H.doGet(url, new ListCallBack(page, type));
	}

	private class ListCallBack extends HCallback.HCacheCallback {
		private int page;
		private int listType;

		public ListCallBack(int page, int listType) {
			this.page = page;
			this.listType = listType;
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			// 等待期间切换了全部/我的，这个结果作废
			if (listType != type) {
				return;
			}
			loadingView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
			try {
				JSONObject jsonObject = new JSONObject(data);
				// A nonzero code shows the server's message, or "加载失败" when there is none, and
				// leaves the list unchanged.
				if (jsonObject.getInt("code") != 0) {
					Tools.showToast(context, jsonObject.optString("msg", "加载失败"));
					return;
				}
				JSONObject dataObject = jsonObject.getJSONObject("data");
				List<T> list = new Gson().fromJson(dataObject.get("list").toString(), getListType());
				int total = dataObject.getInt("total");
				// Page 1 replaces the list (first load, refresh, reload); any later page appends
				// to it.
				if (page == 1) {
					dataList.clear();
				}
				dataList.addAll(list);
				pageNo = page;
				// E.g. with a total of 25, page 2 gives 20 < 25 so more can load, while page 3
				// gives 30, which is not below 25, so load-more turns off.
				listView.setCanLoadMore(pageNo * PAGE_SIZE < total);
			} catch (Exception e) {
				// A parse failure is only logged; the redraw and the empty tip below still run
				// with whatever the list already holds.
				L.warn("解析课程动态列表失败", e);
			}
			adapter.notifyDataSetChanged();
			if (dataList.isEmpty()) {
				tipText.setText(getEmptyTip());
				tipText.setVisibility(View.VISIBLE);
			} else {
				tipText.setVisibility(View.GONE);
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			L.warn("加载课程动态列表失败", err);
			// Clears the recorded choice so the next lazyLoad sends the request again.
			loadedType = 0;
			loadingView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
			// When items are already shown, only a toast appears and the list stays; an empty list
			// is replaced by the no-network view.
			if (!dataList.isEmpty()) {
				Tools.showToast(context, "网络出错~");
				return;
			}
			topLayout.setVisibility(View.GONE);
			noInternetView.setVisibility(View.VISIBLE);
			NetTools.createInstance().onReload(new NetRecoverListener() {
				@Override
				public void onReload() {
					// Retries through lazyLoad, which loads because loadedType was reset, but only
					// while the page is still prepared and visible.
					if (InternetUtil.hasInternet(context)) {
						lazyLoad();
					} else {
						Tools.showToast(context, "当前网络不可用，请检查");
					}
				}
			}, noInternetView);
		}
	}
}
