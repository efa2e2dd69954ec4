/*
 * Shows a question pool's papers in a list and lets the user join the pool. onCreate reads the
 * course id, owner uid and bank id from the host activity's intent. onCreateView builds or reuses
 * the views, wires the join button and list taps, then sets isPrepared and calls lazyLoad.
 * lazyLoad resets hasPurchased from the intent and calls loadTitleData, whose reply
 * qbTestListCallBack parses into testItemList; it then refreshes the adapter and chooses between
 * the join button and the empty tip. A join reply goes to purchaseCallBack, which updates
 * hasPurchased, notifies the host and reloads the list; a failed list load shows the no-network
 * view, whose reload runs lazyLoad again.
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

import com.dy.ebs.activity.EbsMainActivity;
import com.dy.ebs.util.Tools;
import com.dy.rcp.R;
import com.dy.rcp.activity.QuestionPoolDetailActivity;
import com.dy.rcp.bean.QBTestItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.QuestionPoolPaperListAdapter;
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
 * 题库详情试卷列表页面
 */
public class FragmentQuestionPoolPaperList extends LazyFragment {

	private Logger L = LoggerFactory.getLogger(FragmentQuestionPoolPaperList.class);

	// bolean
	private boolean isInit; // 是否首次加载网络数据

	/**
	 * Starts from the intent extra "hasPurchased" (default false) in lazyLoad and is changed by
	 * purchaseCallBack; it decides whether list taps open a paper, whether the join button shows,
	 * and what the adapter is given.
	 */
	public boolean hasPurchased; // 是否参与过该课程

	/**
	 * Set at the end of onCreateView; until then lazyLoad returns at once, so it never touches
	 * views that are not looked up yet.
	 */
	public boolean isPrepared;// 判断Fragment中的控件是否初始化完成

	// ImageView
	private ImageView animation_loading;

	// Dysso
	private Dysso sso;

	// Context
	private FragmentActivity context;

	// ListView
	private ListView test_lv;

	// ProgressDialog
	private ProgressDialog progressDialog;

	// Adapter
	private QuestionPoolPaperListAdapter testAdapter;

	// TextView
	private TextView qbTip;

	// LinearLayout
	private LinearLayout topLayout;

	// Button
	private Button qb_test_gobtn;

	// AnimationDrawable
	private AnimationDrawable animationDrawable;

	// View
	private View rootView;
	private View noInternetView;

	// Json取出的数据
	private ArrayList<QBTestItem> testItemList = new ArrayList<QBTestItem>();

	// int
	private int qbId;
	/**
	 * Passed on as "bankId" when a paper is opened.
	 */
	private int qbBankid;
	/**
	 * Owner id of the pool; a join is refused when it equals the logged-in uid from Dysso.
	 */
	private int uid;

	/**
	 * Handles the reply to the join request sent from the join button or from Token.onComplete.
	 */
	protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {

		public void onSuccess(CBase call, HResp response, String data) throws Exception {
			dealData(data);
		}

		public void onError(CBase call, String cacheData, Throwable error) throws Exception {
			Tools.showToast(getActivity(), "参与课程失败");
		};

		// Code 0 means joined; any other code shows the server message and sets hasPurchased only
		// when that message is exactly the "already joined" text, so code 1 with that text still
		// counts as joined and still updates the host's button.
		public void dealData(String data) {
			try {
				JSONObject jsonObject_al = new JSONObject(data);
				if (jsonObject_al.getInt("code") == 0) {
					Tools.showToast(context, "参与课程成功");
					hasPurchased = true;
				} else {
					String msg = jsonObject_al.get("msg").toString();
					hasPurchased = msg.equals("你已经参与过这门课程") ? true : false;
					Tools.showToast(context, msg);
				}
				// Set on every reply that parses, joined or not; the host is notified only when it
				// implements QBPaperListBtnClickListener.
				QuestionPoolDetailActivity.isfresh = true;
				if (hasPurchased && getActivity() instanceof QBPaperListBtnClickListener) {
					((QBPaperListBtnClickListener) getActivity()).updatePaperListBuyBtn();
				}
			} catch (JSONException e) {
				L.warn("参与课程失败", e);
			}
			// Both steps run even when the reply was not valid JSON; the list is requested again
			// so the adapter is rebuilt with the new hasPurchased.
			progressDialog.dismiss();
			// 再次更新题库试卷列表
			loadTitleData();
		}
	};

	/**
	 * Handles the paper list reply; it is used for the first load, for reloads after a join, and
	 * for retries.
	 */
	protected HCallback.HCacheCallback qbTestListCallBack = new HCallback.HCacheCallback() {

		public void onSuccess(CBase call, HResp response, String data) throws Exception {
			dealData(data);
		}

		// Replaces the list area with the no-network view. Because isInit is not set again here, a
		// retry sends the request without showing the loading animation, unless the view was
		// recreated in between.
		public void onError(CBase call, String cacheData, Throwable error) throws Exception {
			L.warn("加载题库题目总数数据失败");
			animation_loading.setVisibility(View.GONE);
			// 停止帧动画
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
		};

		// On code 0 the "data" field is parsed into testItemList; on any other code only the
		// message is shown and the previous list stays, as it does when parsing throws.
		public void dealData(String data) {
			String data_list = null;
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
					testItemList = gson.fromJson(data_list, new TypeToken<ArrayList<QBTestItem>>() {
					}.getType());
				}
			} catch (Exception e) {
				L.warn("解析题库详情试卷数据失败", e);
			}
			// 若没有数据 ，就无法适配
			if (testItemList != null) {
				// The null check covers a reply whose data parses to null; the adapter is notified
				// either way.
				testAdapter.changeData(testItemList, hasPurchased);
			}
			testAdapter.notifyDataSetChanged();

			// Joined: the join button is hidden and the tip shows only for an empty list. Not
			// joined: an empty list hides the button and shows the tip, otherwise the button
			// shows, e.g. 3 papers and not joined gives a visible join button.
			if (hasPurchased) {
				qb_test_gobtn.setVisibility(View.GONE);
				if (testItemList == null || testItemList.size() <= 0) {
					qbTip.setVisibility(View.VISIBLE);
				} else {
					qbTip.setVisibility(View.GONE);
				}
			} else {
				if (testItemList == null || testItemList.size() <= 0) {
					qb_test_gobtn.setVisibility(View.GONE);
					qbTip.setVisibility(View.VISIBLE);
				} else {
					qb_test_gobtn.setVisibility(View.VISIBLE);
				}
			}
			// The loading animation is stopped whatever the outcome of parsing.
			animation_loading.setVisibility(View.GONE);
			// 停止帧动画
			animationDrawable.stop();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0; qbId goes into both the list and the join URLs.
		qbId = getActivity().getIntent().getIntExtra("courseId", 0);
		uid = getActivity().getIntent().getIntExtra("uid", 0);
		qbBankid = getActivity().getIntent().getIntExtra("bankId", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// rootView is reused across view recreation. A view can have only one parent, so it is
		// removed from the old parent before returning it.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_qb_detail_test, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// Set on every view creation so the next loadTitleData shows the loading animation.
		isInit = true;

		// H gets this activity as its context before any request is sent from here.
		H.CTX = getActivity();
		context = getActivity();
		if (sso == null) {
			sso = Dysso.createInstance(getActivity());
		}
		if (noInternetView == null) {
			noInternetView = rootView.findViewById(R.id.fragment_qb_detail_test_no_internet);
		}
		if (topLayout == null) {
			topLayout = (LinearLayout) rootView.findViewById(R.id.fragment_qb_detail_test_top);
		}
		if (animation_loading == null) {
			animation_loading = (ImageView) rootView.findViewById(R.id.loading_animation);
		}
		if (animationDrawable == null) {
			// The loading image's drawable must be a frame animation, or this cast throws.
			animationDrawable = (AnimationDrawable) animation_loading.getDrawable();
		}
		if (qb_test_gobtn == null) {
			qb_test_gobtn = (Button) rootView.findViewById(R.id.qb_test_gobtn);
		}
		// The join button stays hidden until a list reply decides whether to show it.
		qb_test_gobtn.setVisibility(View.GONE);
		qb_test_gobtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a valid session the user logs in first; Token.onComplete then repeats
				// the owner check and the join request.
				if (!sso.isSessionValid()) {
					sso.login(context, new Token() {
					});
				} else {
					if (uid == Dysso.getUid()) {
						Tools.showToast(context, "不允许参与自己的题库");
					} else {
						H.doGet(
								Config.getJoinCourseDirectoryURL() + qbId + "&token=" + Dysso.getToken(), purchaseCallBack);
					}
				}
			}
		});
		// The list and adapter are created only once, so a recreated view keeps the earlier data.
		if (test_lv == null) {
			test_lv = (ListView) rootView.findViewById(R.id.qb_test_lv);
			testAdapter = new QuestionPoolPaperListAdapter(context);
			if (testItemList != null) {
				testAdapter.changeData(testItemList, hasPurchased);
				testAdapter.notifyDataSetChanged();
			}
			test_lv.setAdapter(testAdapter);
		}
		test_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A tap shows a hint when the user has not joined. A joined tap opens the paper,
				// with the user's latest answer sheet (aid 0 when there is none yet).
				if (!hasPurchased) {
					Tools.showToast(context, "请先参与题库");
				} else {
					// Assumes row positions match the order of testItemList.
					QBTestItem item = testItemList.get(position);
					Intent intent = new Intent(context, EbsMainActivity.class);
					intent.putExtra("paperId", item.getId());
					intent.putExtra("bankId", qbBankid);
					intent.putExtra("p2bId", item.getP2bId());
					intent.putExtra("status", item.getStatus());
					intent.putExtra("aid", item.getAid());
					startActivity(intent);
				}
			}
		});
		if (qbTip == null) {
			qbTip = (TextView) rootView.findViewById(R.id.qb_tip);
		}
		// The tip stays hidden until a load ends with no papers.
		qbTip.setText("该题库没有试卷");
		qbTip.setVisibility(View.GONE);
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("数据加载中,请稍等...");
		progressDialog.setIndeterminate(false);

		// 控件初始化完成
		isPrepared = true;

		lazyLoad();

		return rootView;
	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from LazyFragment; both flags must hold before any view is touched.
		if (!isPrepared || !isVisible) {
			return;
		} else {
			// Restores the list area in case a failed load had hidden it; hasPurchased is then
			// read again from the intent each time, so a value set by a join is replaced by the
			// extra.
			topLayout.setVisibility(View.VISIBLE);
			noInternetView.setVisibility(View.GONE);
			// 获取是否参与过该课程的状态
			hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
			loadTitleData();// 加载网络数据
		}
	}

	/**
	 * Called from lazyLoad and after a join; isInit only decides whether the loading animation
	 * starts, since both branches send the same request.
	 */
	public void loadTitleData() {

		if (isInit) {
			animation_loading.setVisibility(View.VISIBLE);
			// 开始帧动画
			animationDrawable.start();
			// 获取指定课程的题库试卷列表数据
			H.doGet(Config.getQBTestURL() + qbId + "&token=" + Dysso.getToken(), qbTestListCallBack);
			// Logs the URL without the token.
			L.info(Config.getQBTestURL() + qbId);
			isInit = false;
		} else {
			// 获取指定课程的题库试卷列表数据
			H.doGet(Config.getQBTestURL() + qbId + "&token=" + Dysso.getToken(), qbTestListCallBack);
		}
	}

	/**
	 * Implemented by the host activity to update its own buy button after a join is confirmed.
	 */
	public interface QBPaperListBtnClickListener {
		void updatePaperListBuyBtn();
	}

	/**
	 * Used as an anonymous instance after login; onComplete does the same owner check as the join
	 * button, and a cancelled login does nothing.
	 */
	public abstract class Token implements SSOListener {

		@Override
		public void onComplete(SSOHTTP data) {
			if (uid == Dysso.getUid()) {
				Tools.showToast(context, "不允许参与自己的题库");
			} else {
				H.doGet(
						Config.getJoinCourseDirectoryURL() + qbId + "&token=" + Dysso.getToken(), purchaseCallBack);
			}
		}

		@Override
		public void onCancel() {
		}
	}
}
