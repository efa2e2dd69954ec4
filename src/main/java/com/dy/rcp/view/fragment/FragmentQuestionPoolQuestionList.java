/*
 * Shows the list of questions in a question pool. onCreate reads the ids from the host activity's
 * intent. onCreateView builds or reuses the views, sets isInit and isPrepared, then calls
 * lazyLoad, which shows the list area and calls loadTitleData. That sends one request per isInit,
 * keyed by the bank id; qbTitleListCallBack parses the reply into titleItemList and refreshes the
 * adapter. On failure the no-network view replaces the list, and its reload sets isInit again
 * before calling lazyLoad.
 */
package com.dy.rcp.view.fragment;

import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dy.ebs.util.Tools;
import com.dy.rcp.R;
import com.dy.rcp.bean.QBTitleItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.QuestionPoolQuestionListAdapter;
import com.dy.sso.util.Dysso;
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
 * 题库详情题目列表页面
 */
public class FragmentQuestionPoolQuestionList extends LazyFragment {

	private Logger L = LoggerFactory.getLogger(FragmentQuestionPoolQuestionList.class);
	// bolean
	private boolean isInit; // 确保网络数据只加载一次

	/**
	 * Set once the views are looked up; lazyLoad does nothing before that.
	 */
	public boolean isPrepared;// 判断Fragment中的控件是否初始化完成

	// ImageView
	private ImageView animation_loading;

	// Dysso
	private Dysso sso;

	// Context
	private FragmentActivity context;

	// ListView
	private ListView title_lv;

	// ProgressDialog
	private ProgressDialog progressDialog;

	// Adapter
	private QuestionPoolQuestionListAdapter titleAdapter;

	// FrameLayout
	private FrameLayout topLayout;

	// AnimationDrawable
	private AnimationDrawable animationDrawable;

	// View
	private View rootView;
	private View noInternetView;

	// String
	private String titleTotal;

	// Json取出的数据
	private ArrayList<QBTitleItem> titleItemList = new ArrayList<QBTitleItem>();

	// int
	private int qbId;
	private int qbBankid;
	private int uid;

	/**
	 * Handles the question list reply for the first load and for retries.
	 */
	protected HCallback.HCacheCallback qbTitleListCallBack = new HCallback.HCacheCallback() {

		public void onSuccess(CBase call, HResp response, String data) throws Exception {
			dealData(data);
		}

		// Hides the list area and the loading animation and shows the no-network view with a
		// reload handler.
		public void onError(CBase call, String cacheData, Throwable error) throws Exception {
			L.warn("加载题库题目总数列表数据失败");
			animation_loading.setVisibility(View.GONE);
			// 停止帧动画
			animationDrawable.stop();
			topLayout.setVisibility(View.GONE);
			noInternetView.setVisibility(View.VISIBLE);
			NetTools.createInstance().onReload(new NetRecoverListener() {

				@Override
				public void onReload() {
					if (InternetUtil.hasInternet(getActivity())) {
						// Without resetting isInit, loadTitleData would send nothing, because the
						// first request cleared it.
						isInit = true;
						lazyLoad();
					} else {
						Tools.showToast(getActivity(), "当前网络不可用，请检查");
					}
				}
			}, noInternetView);
		};

		// On code 0 the "data" field is parsed into titleItemList; on any other code only the
		// message is shown, and data_list, starting as an empty string rather than null, still
		// passes the null check below.
		public void dealData(String data) {
			String data_list = "";
			Gson gson = new Gson();
			try {
				JSONObject jsonObject_al = new JSONObject(data);
				if (jsonObject_al.getInt("code") == 0) {
					data_list = jsonObject_al.get("data").toString();
				} else {
					String msg = jsonObject_al.get("msg").toString();
					Tools.showToast(context, msg);
				}
				if (data_list != null) {
					titleItemList = gson.fromJson(data_list, new TypeToken<ArrayList<QBTitleItem>>() {
					}.getType());
				}
			} catch (Exception e) {
				L.warn("解析在线答疑数据失败", e);
			}
			// 若没有数据 ，就无法适配
			if (titleItemList != null) {
				// The adapter gets new data only when titleItemList is not null, but it is
				// notified in every case.
				titleAdapter.changeData(titleItemList);
			}

			titleAdapter.notifyDataSetChanged();

			// The loading animation is stopped whatever the outcome of parsing.
			animation_loading.setVisibility(View.GONE);
			// 停止帧动画
			animationDrawable.stop();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras give 0; of these ids only qbBankid goes into the request.
		qbId = getActivity().getIntent().getIntExtra("courseId", 0);
		uid = getActivity().getIntent().getIntExtra("uid", 0);
		qbBankid = getActivity().getIntent().getIntExtra("bankId", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_question_detail_title, container, false);
		}
		// A reused rootView may still sit in an old container. It is removed from that parent so
		// the view can be attached again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// Allows exactly one request for this view creation.
		isInit = true;

		H.CTX = getActivity();
		context = getActivity();
		if (sso == null) {
			sso = Dysso.createInstance(getActivity());
		}
		if (noInternetView == null) {
			noInternetView = rootView.findViewById(R.id.fragment_question_detail_title_no_internet);
		}
		if (topLayout == null) {
			topLayout = (FrameLayout) rootView.findViewById(R.id.fragment_question_detail_title_top);
		}
		if (animation_loading == null) {
			animation_loading = (ImageView) rootView.findViewById(R.id.loading_animation);
		}
		if (animationDrawable == null) {
			// The loading image's drawable must be a frame animation, or this cast throws.
			animationDrawable = (AnimationDrawable) animation_loading.getDrawable();
		}
		// Created once, so a recreated view keeps the adapter and its earlier data.
		if (title_lv == null) {
			title_lv = (ListView) rootView.findViewById(R.id.qd_title_lv);
			titleAdapter = new QuestionPoolQuestionListAdapter(context);
			if (titleItemList != null) {
				titleAdapter.changeData(titleItemList);
			}
			title_lv.setAdapter(titleAdapter);
		}
		// The dialog is created and configured only once.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("数据加载中,请稍等...");
			progressDialog.setIndeterminate(false);
		}
		// 控件初始化完成
		isPrepared = true;

		lazyLoad();

		return rootView;
	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from LazyFragment; both flags must hold before views are used.
		if (!isPrepared || !isVisible) {
			return;
		} else {
			// Restores the list area in case a failed load had hidden it.
			topLayout.setVisibility(View.VISIBLE);
			noInternetView.setVisibility(View.GONE);
			loadTitleData();// 加载网络数据
		}
	}

	private void loadTitleData() {

		// isInit is cleared after the request is sent, so later calls do nothing until the view is
		// recreated or a retry after an error sets it again.
		if (isInit) {
			animation_loading.setVisibility(View.VISIBLE);
			// 开始帧动画
			animationDrawable.start();
			// 获取指定题库的题目列表数据
			H.doGet(Config.getQBTitleURL() + qbBankid + "&token=" + Dysso.getToken(), qbTitleListCallBack);
			// Logs the URL without the token.
			L.info(Config.getQBTitleURL() + qbBankid);
			isInit = false;
		}
	}
}
