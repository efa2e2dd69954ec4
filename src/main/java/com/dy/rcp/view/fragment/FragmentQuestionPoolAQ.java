/*
 * Loads and lists the answer entries of one question pool, and lets the user join that pool.
 * onCreateView wires the views once and calls lazyLoad; when the view is ready and visible,
 * lazyLoad reads hasPurchased from the activity intent and calls loadAskData. That request (type
 * 20) replaces askItemList, and its handler then requests type 25, whose handler appends to the
 * same list. The join button logs in first if the session is invalid, then sends the join request;
 * purchaseCallBack updates hasPurchased, tells the host activity and reloads the list. askItemList
 * and hasPurchased are shared by all three callbacks and the adapter.
 */
package com.dy.rcp.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebs.util.Tools;
import com.dy.rcp.R;
import com.dy.rcp.activity.QuestionPoolDetailActivity;
import com.dy.rcp.bean.AskItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.im.ImSrv;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AnswerandQuestionAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 题库->答疑
 *
 */
public class FragmentQuestionPoolAQ extends LazyFragment {
	private Logger L = LoggerFactory.getLogger(FragmentQuestionPoolAQ.class);
	/** 课程Id */
	private int qbId;

	/** 当前的用户Id **/
	private int uid;

	/** 显示在线答疑 */
	private ListView askLv;
	/** 结合answer */
	private AnswerandQuestionAdapter askAdapter;
	/** 无网络布局 */
	private View noInternetView;

	/** 在线答疑数据 */
	private ArrayList<AskItem> askItemList = new ArrayList<AskItem>();

	/** 购买按钮 */
	private Button askBuyBtn;
	/** 底部Linearlayout */
	private View askSelectBuy;

	/** 判断课程Detail页面Activity中是否已经购买了 */
	public boolean hasPurchased;

	/** 无数据的时候提示信息 */
	private TextView cdAskTopic;

	/** 上下文 */
	private FragmentActivity context;

	/**
	 * Kept across onCreateView calls so the same view tree is reused and cached widgets stay
	 * valid.
	 */
	private View rootView;

	/** 用户中心 */
	private Dysso sso;

	/** loading Animation数据 */
	private AnimationDrawable animationDrawable;
	private ImageView animationLoading;

	private LinearLayout topLayout;

	/**
	 * 是否准备就绪
	 */
	public boolean isPrepared;

	/**
	 * Set true by every onCreateView and cleared by the first loadAskData after it, so only that
	 * first load starts the loading animation.
	 */
	private boolean isInit;

	/**
	 * Created once, styled in onCreateView, and dismissed after a join response is handled.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// qbId and uid fall back to 0 when the intent lacks the extras; uid is compared with the
		// logged-in user to block joining one's own pool.
		Intent questionPoolDetailIntent = getActivity().getIntent();
		qbId = questionPoolDetailIntent.getIntExtra("courseId", 0);
		uid = questionPoolDetailIntent.getIntExtra("uid", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_course_detail_ask,
					container, false);
		}
		// A view can have only one parent, so the reused rootView is detached first; returning it
		// while still attached would make the framework throw IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		isInit = true;
		// Sets the static context used by H before any request in this fragment is made.
		H.CTX = getActivity();
		context = getActivity();
		if (sso == null) {
			sso = Dysso.createInstance(context);
		}
		if (noInternetView == null) {
			noInternetView = rootView
					.findViewById(R.id.fragment_course_detail_ask_no_internet);
		}
		if (topLayout == null) {
			topLayout = (LinearLayout) rootView
					.findViewById(R.id.fragment_course_detail_ask_top);
		}
		if (animationLoading == null) {
			animationLoading = (ImageView) rootView
					.findViewById(R.id.loading_animation);
		}
		// Read on every call, so the drawable always belongs to the current animationLoading view.
		animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
		if (cdAskTopic == null) {
			cdAskTopic = (TextView) rootView.findViewById(R.id.cd_ask_topic);
		}
		// Hidden until the type-25 handler finds the combined list empty.
		cdAskTopic.setVisibility(View.GONE);
		if (askLv == null) {
			askLv = (ListView) rootView.findViewById(R.id.ask_lv);
		}
		// position indexes askItemList, which is the same list handed to the adapter, so rows and
		// items line up; chat opens with the first teacher id only after purchase, and nothing
		// happens otherwise.
		askLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AskItem askItem = askItemList.get(position);
				if (hasPurchased) {
					int teacherId = askItem.getTeacher()[0];
					ImSrv.startChat(context, teacherId);
				}
			}
		});
		if (askAdapter == null) {
			askAdapter = new AnswerandQuestionAdapter(context, 2);
		}
		askLv.setAdapter(askAdapter);
		if (askSelectBuy == null) {
			askSelectBuy = rootView.findViewById(R.id.ask_select_Buy);
		}
		if (askBuyBtn == null) {
			askBuyBtn = (Button) rootView.findViewById(R.id.ask_buy_btn);
		}
		askBuyBtn.setText("参与该题库");
		askBuyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three cases: no valid session starts login (the join then runs in
				// Token.onComplete), own pool shows a toast, otherwise the join request goes out.
				if (!sso.isSessionValid()) {
					sso.login(context, new Token() {
					});
				} else if (uid == Dysso.getUid()) {
					Tools.showToast(context, "不允许参与自己的题库");
				} else {
					// The id and token are appended to the base URL, e.g. qbId 15 gives base +
					// "15&token=" + token.
					String joinCourseDUrl = Config.getJoinCourseDirectoryURL()
							+ qbId + "&token=" + Dysso.getToken();
					H.doGet(joinCourseDUrl, purchaseCallBack);
				}
			}
		});
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("数据加载中,请稍等...");
		progressDialog.setIndeterminate(false);// 不明确

		// Must be set before lazyLoad, which returns at once while isPrepared is false.
		isPrepared = true;
		lazyLoad();
		return rootView;
	}

	/**
	 * Subclassed anonymously by the login call; after a successful login it repeats the same
	 * own-pool check and join request as the button handler.
	 */
	public abstract class Token implements SSOListener {

		@Override
		public void onComplete(SSOHTTP data) {// 登录成功回调函数
			if (uid == Dysso.getUid()) {
				Tools.showToast(context, "不允许参与自己的题库");
			} else {
				String joinCourseDUrl = Config.getJoinCourseDirectoryURL()
						+ qbId + "&token=" + Dysso.getToken();
				H.doGet(joinCourseDUrl, purchaseCallBack);
			}
		}

		/**
		 * A cancelled login leaves the button state unchanged and sends no request.
		 */
		@Override
		public void onCancel() {
		}

	}

	protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data)
				throws Exception {
			dealData(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			// 参与失败
			Tools.showToast(getActivity(), "参与课程失败");
		}

		// Code 0 means joined; otherwise the server message is shown, and that one exact message
		// still counts as joined. On a JSONException the reload is skipped, but the dialog is
		// dismissed in every case.
		public void dealData(String data) {
			try {
				JSONObject jo = new JSONObject(data);
				int code = jo.getInt("code");
				if (code == 0) {
					Tools.showToast(context, "参与课程成功");
					hasPurchased = true;
				} else {
					String message = jo.get("msg").toString();
					if (message.equals("你已经参与过这门课程")) {
						hasPurchased = true;
					} else {
						hasPurchased = false;
					}
					Tools.showToast(context, message);
				}
				if (hasPurchased) {
					// The host activity is updated only if it implements QBQaBtnClickListener.
					if (getActivity() instanceof QBQaBtnClickListener) {
						((QBQaBtnClickListener) getActivity()).updateQABuyBtn();
					}
				}
				// The static flag on the detail activity is set after every parsed response,
				// whether or not the join succeeded; reloading then lets the adapter receive the
				// new hasPurchased.
				QuestionPoolDetailActivity.isfresh = true;
				loadAskData();
			} catch (JSONException e) {
				L.warn("参与课程失败", e);
			}
			progressDialog.dismiss();
		}
	};

	@Override
	protected void lazyLoad() {
		// Called from onCreateView and from the network-recover listeners; it does nothing until
		// the view is built and the fragment is visible.
		if (!isPrepared || !isVisible) {
			return;
		} else {
			topLayout.setVisibility(View.VISIBLE);
			noInternetView.setVisibility(View.GONE);
			// Re-read from the intent on every call, defaulting to false when the extra is absent.
			hasPurchased = getActivity().getIntent().getBooleanExtra(
					"hasPurchased", false);
			// 获取q&a数据
			loadAskData();
		}
	}

	/**
	 * Both branches send the same type-20 request; only the first call after onCreateView also
	 * shows the loading animation.
	 */
	public void loadAskData() {
		if (isInit) {
			animationLoading.setVisibility(View.VISIBLE);
			animationDrawable.start();
			String courseAskOnlineUrl = Config.getCourseReviewsURL() + qbId
					+ "&type=20" + "&token=" + Dysso.getToken();
			H.doGet(courseAskOnlineUrl, courseAskOnlineCallBack);
			isInit = false;
		} else {
			String courseAskOnlineUrl = Config.getCourseReviewsURL() + qbId
					+ "&type=20" + "&token=" + Dysso.getToken();
			H.doGet(courseAskOnlineUrl, courseAskOnlineCallBack);
		}
	}

	/**
	 * 在线答疑
	 */
	protected HCallback.HCacheCallback courseAskOnlineCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data)
				throws Exception {
			dealData(data);
		}

		// On failure the content area is swapped for the no-internet view, whose reload retries
		// lazyLoad only when a connection is available.
		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			L.warn("加载在线答疑数据失败");
			animationLoading.setVisibility(View.GONE);
			animationDrawable.stop();
			topLayout.setVisibility(View.GONE);
			noInternetView.setVisibility(View.VISIBLE);
			NetTools.createInstance().onReload(new NetRecoverListener() {
				@Override
				public void onReload() {
					if (InternetUtil.hasInternet(getActivity())) {
						lazyLoad();
					} else {
						Tools.showToast(getActivity(), "当前网络不可用，请检查");
					}
				}
			}, noInternetView);
		}

		// A nonzero code shows the server message and keeps the old list; code 0 replaces the list
		// with the parsed items. The type-25 request is sent in every case, even after a parse
		// failure.
		public void dealData(String data) {
			String items = null;
			Gson gson = new Gson();
			try {
				JSONObject jo = new JSONObject(data);
				int code = jo.getInt("code");
				if (code == 0) {
					JSONObject jdata = jo.getJSONObject("data");
					items = jdata.get("items").toString();
				} else {
					String message = jo.get("msg").toString();
					Tools.showToast(context, message);
				}
				if (items != null) {
					ArrayList<AskItem> resultList = gson.fromJson(items,
							new TypeToken<ArrayList<AskItem>>() {
							}.getType());
					askItemList.clear();
					askItemList.addAll(resultList);
				}
			} catch (Exception e) {
				L.warn("解析在线答疑数据失败", e);
			}
			// askItemList is created at field initialisation and never reassigned, so only the
			// size test matters here.
			if (askItemList != null && askItemList.size() > 0) {
				askAdapter.changeData(askItemList, hasPurchased);
				askAdapter.notifyDataSetChanged();
				lookBuy();
			} else {
				// 购买按钮布局隐藏
				askSelectBuy.setVisibility(View.GONE);
			}
			animationLoading.setVisibility(View.GONE);
			animationDrawable.stop();
			// Chaining this request here places type-25 items after type-20 items in the shared
			// list.
			String courseAskRealUrl = Config.getCourseReviewsURL() + qbId
					+ "&type=" + "25" + "&token=" + Dysso.getToken();

			H.doGet(courseAskRealUrl, courseAskRealCallBack);
		}

		// Shows the buy bar only to users who have not joined.
		public void lookBuy() {
			if (hasPurchased) {
				askSelectBuy.setVisibility(View.GONE);
			} else {
				askSelectBuy.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 实时答疑
	 */
	protected HCallback.HCacheCallback courseAskRealCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data)
				throws Exception {
			dealData(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			L.warn("加载实时答疑数据失败");
			animationLoading.setVisibility(View.GONE);
			animationDrawable.stop();
			topLayout.setVisibility(View.GONE);
			noInternetView.setVisibility(View.VISIBLE);
			NetTools.createInstance().onReload(new NetRecoverListener() {
				@Override
				public void onReload() {
					if (InternetUtil.hasInternet(getActivity())) {
						lazyLoad();
					} else {
						Tools.showToast(getActivity(), "当前网络不可用，请检查");
					}
				}
			}, noInternetView);
		}

		// Same parsing as the type-20 handler, except that the items are appended instead of
		// replacing the list.
		public void dealData(String data) {
			String items = null;
			Gson gson = new Gson();
			try {
				JSONObject jo = new JSONObject(data);
				int code = jo.getInt("code");
				if (code == 0) {
					JSONObject jdata = jo.getJSONObject("data");
					items = jdata.get("items").toString();
				} else {
					String message = jo.get("msg").toString();
					Tools.showToast(context, message);
				}
				if (items != null) {
					ArrayList<AskItem> resultList = gson.fromJson(items,
							new TypeToken<ArrayList<AskItem>>() {
							}.getType());
					askItemList.addAll(askItemList.size(), resultList);
				}
			} catch (Exception e) {
				L.info("解析实时答疑数据失败");
				e.printStackTrace();
			}
			if (askItemList != null && askItemList.size() > 0) {
				askAdapter.changeData(askItemList, hasPurchased);
				askAdapter.notifyDataSetChanged();
				lookBuy();
			}
			// The empty-list message appears only here, after both requests, so it reflects the
			// combined result.
			if (askItemList.size() < 1) {
				// 无数据
				cdAskTopic.setText("该题库没有添加答疑");
				cdAskTopic.setVisibility(View.VISIBLE);
			}
			animationLoading.setVisibility(View.GONE);
			animationDrawable.stop();
		}

		public void lookBuy() {
			if (hasPurchased) {
				askSelectBuy.setVisibility(View.GONE);
			} else {
				askSelectBuy.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Implemented by the host activity so it can refresh its own join button after a join
	 * succeeds.
	 */
	public interface QBQaBtnClickListener {
		void updateQABuyBtn();
	}
}
