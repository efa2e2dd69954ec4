/*
 * Shows one discussion topic in a pull-to-refresh list, with the topic in a header and its
 * comments below, and lets a signed-in user like the topic or reply to it. onCreate reads the
 * Discuss and several flags from the intent, builds the views and asks for page 1. Each page
 * answer goes to a CommentCallBack, which fills the shared commentAllList. The fields pageNum,
 * pageSum and currentOperation decide whether a page replaces or extends that list and which pull
 * gesture to complete. Like and comment clicks pass through a session check, a token check, an
 * optional login and an author/purchase check before doDDSwitchWork acts. After a reply or like,
 * the course handlers from the application object are sent a message carrying the list position.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.ebs.util.Tools;
import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.R;
import com.dy.rcp.RCPApp;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.bean.DiscussDetail;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.DiscussDetailCommentListAdapter;
import com.dy.rcp.view.fragment.FragmentCDyIndexDiscuss;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.bean.SsoDataUsr;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscussDetailActivity extends BaseAty implements View.OnClickListener{
	
	private final static String TAG = "DiscussDetailActivity";
	protected static final Logger LOGGER = LoggerFactory.getLogger(DiscussDetailActivity.class);

	private Pull2RefreshListView commentListView;
	private LinearLayout loveLayout;
	private LinearLayout commentLayout;
	private ImageView loveLabel;
	private TextView commentCountInComLayout;
	private TextView loveCountInComLayout;
	private DiscussDetailCommentListAdapter discussDetailCommentListAdapter;
	
	private View noInternetView;
	private ProgressDialog loadingProgressDialog;
	
	/**
	 * Set to LOAD_DATA_FINISH or REFRESH_DATA_FINISH by the pull gestures and read by the page
	 * callbacks to pick which gesture to complete; loadCommentData does not change it, so before
	 * any gesture it is 0 and nothing is completed.
	 */
	private int currentOperation;
	/**
	 * Read from the intent with default 0; courseDiscussHandler is sent reply, like and failure
	 * messages only when this is 0, while courseDiscussOneHandler is messaged whenever it is
	 * non-null.
	 */
	private int CANSENDHANLDER;
	private RCPApp shareHandler;
	/**
	 * Both handlers come from the application object and may be null, so every send below checks
	 * for null first.
	 */
	private FragmentCDyIndexDiscuss.CourseDiscussHandler courseDiscussHandler;
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
	
	private Discuss discuss;
	
	/**head view for list view Start */
	private View headerForListView;
	private ImageView userIcon;
	private TextView userName;
	private TextView topicTitle;
	private TextView publishData;
	private TextView topicContent;
	private TextView commentCount;
	private TextView loveCount;
	/**head view for list view end*/
	
	private TextView discussTag;
	private TextView discussComment;
	private TextView discussLove;
	private View footer;
	
	/**textView for tittle bar*/
	private TextView tittleBarText;
	
	private ImageView backImageView;
	
	private int currentDirect;
	
	/**
	 * Compared with the signed-in uid in switchDirect: the course author may like or reply without
	 * hasPurchased being true.
	 */
	private int courseAuthorId;
	private boolean hasPurchased;
	/**
	 * Index the opener passed in; it goes back as Message.obj so the receiving handler knows which
	 * entry to update.
	 */
	private int position;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int NORMAL = 12;

	
	private Dysso sso;
	
	/**
	 * pageSum is derived from sum at 10 comments per page; pageNum is 1-based and moves with each
	 * page request.
	 */
	private int pageSum;
	private int pageNum = 1;
	private int sum;
	//接收解析到的数据，将它放在list里面
	private ArrayList<DiscussDetail> commentAllList = new ArrayList<DiscussDetail>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and setFeatureInt must come
		// after it, or the title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.discuss_detail_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
		
		sso =  Dysso.createInstance(this);
		
		loadingProgressDialog = new ProgressDialog(this);
		loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingProgressDialog.setMessage("评论加载中，请稍等.....");
		loadingProgressDialog.setIndeterminate(false);
		
		H.CTX = this;
		Intent intent = getIntent();
		// initView and the header read this object without a null check, so the opener must always
		// supply the "Discuss" extra.
		discuss = (Discuss) intent.getSerializableExtra("Discuss");
		courseAuthorId = intent.getIntExtra("courseAuthorId",0);
		position = intent.getIntExtra("position", 0);
		CANSENDHANLDER = intent.getIntExtra("CANSENDHANLDER", 0);
		hasPurchased = intent.getBooleanExtra("hasPurchased", false);
		
		// initView must run first: it finds commentListView and the bottom-bar count views that
		// the header setup and listeners write to.
		initView();
		
		initCommentPullToRefresh();
		
		shareHandler = (RCPApp) getApplication();
		courseDiscussHandler = shareHandler.getCourseDiscussHandler();
		courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();
		
		setListener();
		
		// These log lines mask the token; the real request in loadCommentData uses
		// Dysso.getToken().
		LOGGER.debug("DiscussDetailURL---->" + Config.getDiscussDetailURL(discuss.getTid(), "***", pageNum, "asc"));
		Log.i(TAG, "DiscussDetailURL->" + Config.getDiscussDetailURL(discuss.getTid(), "***", pageNum, "asc"));
		loadCommentData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * Starts again from page 1 with the spinner shown; both paths of CommentCallBack dismiss it.
	 * It also reloads the list after a reply the server refused.
	 */
	private void loadCommentData(){
		currentDirect = NORMAL;
		pageNum = 1;
		loadingProgressDialog.show();
		H.doGet(Config.getDiscussDetailURL(discuss.getTid(), Dysso.getToken(), pageNum, "asc"), 
				new CommentCallBack());
	}
	
	
	private void initCommentPullToRefresh(){
		// The adapter is built over commentAllList, and the header is added before the adapter is
		// set.
		discussDetailCommentListAdapter = new DiscussDetailCommentListAdapter(this, commentAllList, discuss);
		commentListView.addHeaderView(initHeaderForListView());
		commentListView.setAdapter(discussDetailCommentListAdapter);
		commentListView.setCanLoadMore(true); // 开启加载更多功能
		commentListView.setCanRefresh(true); // 开启刷新功能
		commentListView.setAutoLoadMore(true); // 开启自动加载功能
		commentListView.setMoveToFirstItemAfterRefresh(false); // 刷新完成后不滚动到第一行
		commentListView.setDoRefreshOnUIChanged(false); // 关闭屏幕旋转或者配置发生改变时重新获取数据的功能
		/** 当pull down时才会触发*/
		commentListView
				.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						doOnRefresh();
					}
				});
		
		commentListView
				.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						doOnLoadMore();
					}
				});
	}
	
	/**
	 * refresh
	 */
	private void doOnRefresh(){
		noInternetView.setVisibility(View.GONE);
		commentListView.setCanLoadMore(true);
		currentOperation = REFRESH_DATA_FINISH;
		pageNum = 1;
		Log.i(TAG, "onRefresh----->" + pageNum + "：" + pageSum);
		H.doGet(Config.getDiscussDetailURL(discuss.getTid(), Dysso.getToken(), pageNum, "asc"), 
				new CommentCallBack());
	}
	
	/**
	 * load more
	 */
	private void doOnLoadMore(){
		noInternetView.setVisibility(View.GONE);
		currentOperation = LOAD_DATA_FINISH;
		pageNum++;
		Log.i(TAG, "onLoadMore----->" + pageNum + "：" + pageSum);
		H.doGet(Config.getDiscussDetailURL(discuss.getTid(), Dysso.getToken(), pageNum, "asc"), 
				new CommentCallBack());
	}
	
	private void setListener(){
		loveLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
	}
	
	/**
	 * set data for header of list view
	 * @param discuss
	 */
	private void setDataInHeaderView(Discuss discuss){
		Log.i(TAG, "header discuss--->" + discuss.toString());
		topicTitle.setText(discuss.getName());
		publishData.setText(discuss.getTime());
		topicContent.setText(discuss.getMsg());
		userName.setText(discuss.getUname());
		// The subtraction runs before the string concatenation because the expression is evaluated
		// left to right, so 5 - 1 + "" gives "4".
		commentCount.setText(discuss.getFloorsCount() - 1 + "");
		commentCountInComLayout.setText(discuss.getFloorsCount() - 1 + "");
		loveCountInComLayout.setText(discuss.getUp() + "");
		discussTag.setText(discuss.getTag());
		discussComment.setText("评论（" + (discuss.getFloorsCount() - 1) + "）");
		discussLove.setText("赞（" + discuss.getUp() + "）");
		
	}
	
	private void initView(){
		initTitleBar();
		noInternetView = findViewById(R.id.discuss_detail_activity_no_internet);
		commentListView = (Pull2RefreshListView) findViewById(R.id.discuss_detail_activity_comment_list);
		loveLayout = (LinearLayout) findViewById(R.id.discuss_detail_activity_love_layout);
		commentLayout = (LinearLayout) findViewById(R.id.discuss_detail_activity_comment_layout);
		loveLabel = (ImageView) findViewById(R.id.discuss_detail_activity_love_label);
		commentCountInComLayout = (TextView) findViewById(R.id.discuss_detail_activity_comment_count);
		loveCountInComLayout = (TextView) findViewById(R.id.discuss_detail_activity_love_count);
		// The like icon starts pressed when the topic is already liked by this user.
		if (discuss.isUp()) {
			loveLabel.setImageDrawable(getResources().getDrawable(
					R.drawable.love_press));
		} else {
			loveLabel.setImageDrawable(getResources().getDrawable(
					R.drawable.love_normal));
		}
	}
	 /**
     * 填充Header View
     */
	private View initHeaderForListView(){
		// The header is inflated without a parent; it becomes attached only through addHeaderView.
		headerForListView = LayoutInflater.from(this).inflate(R.layout.discuss_detail_aty_header, null);
		userIcon = (ImageView) headerForListView.findViewById(R.id.discuss_detail_aty_header_user_icon);
		userName = (TextView) headerForListView.findViewById(R.id.discuss_detail_aty_header_username);
		userName.setTextColor(getResources().getColor(
				R.color.dis_detail_username_color));
		publishData = (TextView) headerForListView.findViewById(R.id.discuss_detail_aty_header_publish_data);
		commentCount = (TextView)headerForListView.findViewById(R.id.discuss_detail_aty_header_comment_count);
		loveCount = (TextView)headerForListView.findViewById(R.id.discuss_item_love_count);
		topicTitle = (TextView)headerForListView.findViewById(R.id.discuss_detail_aty_header_topic_title);
		topicTitle.setTextColor(getResources().getColor(R.color.dis_text_color_2));
		topicContent = (TextView)headerForListView.findViewById(R.id.discuss_detail_aty_header_topic_content);
		topicContent.setTextColor(getResources().getColor(R.color.dis_text_color_2));
		// Adds 10.4 pixels between lines and keeps the line-height multiplier at 1.0.
		topicContent.setLineSpacing(10.4f, 1.0f);
		
		discussTag = (TextView)headerForListView.findViewById(R.id.discuss_detail_aty_header_tag);
		discussComment = (TextView)headerForListView.findViewById(R.id.discuss_detail_aty_header_comment);
		discussLove = (TextView)headerForListView.findViewById(R.id.discuss_detail_aty_header_love);
		
		setDataInHeaderView(discuss);
		return headerForListView;
	}
	
	private void initTitleBar(){
		tittleBarText = (TextView)findViewById(R.id.tittleBarText);
		tittleBarText.setText("讨论");
		
		backImageView = (ImageView)findViewById(R.id.backImg);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
	}
	
	
	
	@SuppressLint("SimpleDateFormat") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			// Request code 1 matches startActivityForResult in directToPublishMsgAty. The reply is
			// counted, and shown as below, before the publish request is sent.
			if(requestCode == 1){
				String msg = data.getStringExtra("content");
				int tid = data.getIntExtra("tid", 0);
				int pid = data.getIntExtra("pid", 0);
				
				SsoDataUsr usr = Dysso.getUsrDataObj();
				
				// The reply is built locally from the signed-in user and the current time so it
				// can be shown before the server answers.
				DiscussDetail discussDetail = new DiscussDetail();
				discussDetail.setUid(Dysso.getUid());
				discussDetail.setuName(usr.getUsr());
				SimpleDateFormat sDateFormat    =   new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				String date = sDateFormat.format(new Date()); 
				discussDetail.setTime(date);
				discussDetail.setMsg(msg);

				// The reply is shown at the end only once every page is loaded; otherwise it comes
				// with its page when more is loaded.
				if (commentAllList.size() >= sum) {
					if (commentAllList.size() == 0) {
						commentAllList.add(0, discussDetail);
					}else {
						commentAllList.add(commentAllList.size(), discussDetail);
					}
					// The floor number is the new list size plus one. For example, with 25 loaded
					// comments the reply becomes item 26 with floor 27.
					commentAllList.get(commentAllList.size() - 1).setFloorNo(commentAllList.size() + 1);
				}
				//当评论从无到有的时候，就是该title的显示问题
				if (commentAllList.size() >= 0 && footer != null) {
					commentListView.removeFooterView(footer);
				}
				discussDetailCommentListAdapter.notifyDataSetChanged();
				
				// The local floor count is raised so updateHeaderData shows the new total at once.
				discuss.setFloorsCount(discuss.getFloorsCount() + 1);
				updateHeaderData();

				Log.i(TAG, "comm url---->" + Config.getCommentPublishURL(tid, msg, pid, "DISCUSS", "***"));
				// The message is URI-encoded before it goes into the URL; the server's answer is
				// handled by commentCallBack.
				H.doGet(Config.getCommentPublishURL(discuss.getTid(), Uri.encode(msg), pid, "DISCUSS", Dysso.getToken()), 
						commentCallBack);
				//发送评论数目+1
				if (CANSENDHANLDER == 0 && courseDiscussHandler != null) {
					Message message = new Message();
					message.what = 2;
					message.obj = position;
					courseDiscussHandler.sendMessage(message);
				}
				if (courseDiscussOneHandler != null) {
					Message message = new Message();
					message.obj = position;
					message.what = -1;
					courseDiscussOneHandler.sendMessage(message);
				}
				
			}
		}
		// The superclass is called for every result, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//回复后更新头部评论总数
	private void updateHeaderData(){
		discussComment.setText("评论（" + (discuss.getFloorsCount() - 1) + "）");
		discussLove.setText("赞（" + discuss.getUp() + "）");
		commentCount.setText(discuss.getFloorsCount() - 1 + "");
		commentCountInComLayout.setText(discuss.getFloorsCount() - 1 + "");
		loveCountInComLayout.setText(discuss.getUp() + "");
	}
	
	/**
	 * At most one completion runs, chosen by the last gesture. A reload from loadCommentData
	 * therefore completes the previous gesture type again.
	 */
	private void loadMoreAndRefreshComplete(){
		if(currentOperation == LOAD_DATA_FINISH){
			commentListView.onLoadMoreComplete();
		}
		if(currentOperation == REFRESH_DATA_FINISH){
			commentListView.onRefreshComplete();
		}
	}
	
	/**
	 * A refused or unreadable page ends the pull gesture; a load-more steps back to the page it
	 * came from, so the same page is asked for next time.
	 */
	private void loadFailed(){
		// The guard keeps pageNum at 1 or above, and a failed refresh leaves it unchanged.
		if(currentOperation == LOAD_DATA_FINISH && 1 != pageNum){
			pageNum--;
		}
		loadMoreAndRefreshComplete();
	}
	
	/**
	 * Recomputed only when page 1 arrives, with a ceiling of 10 per page. For example, sum 25
	 * gives 3, sum 20 gives 2 and sum 0 gives 0, which then turns load-more off.
	 */
	private void getPageSum(){
		if(1 == pageNum){
			if(sum % 10 == 0){
				pageSum = sum / 10;
			}else{
				pageSum = sum / 10 + 1;
			}
		}
	}
	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity here, and the key event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onClick(View v) {
		// Both bottom-bar actions need a valid session. OPERATION 1 means reply and 2 means like,
		// and the value is carried through the token check and login to doDDSwitchWork.
		switch (v.getId()) {
		case R.id.discuss_detail_activity_love_layout:
			if (sso.isSessionValid()) {
				final int OPERATION = 2;
				isTokenVaild(Dysso.getToken(), OPERATION);
			} else {
				Tools.showToast(DiscussDetailActivity.this, "无法点赞，请先登录");
			}
			break;
		case R.id.discuss_detail_activity_comment_layout:
			if (sso.isSessionValid()) {
				final int OPERATION = 1;
				isTokenVaild(Dysso.getToken(), OPERATION);
			} else {
				Tools.showToast(DiscussDetailActivity.this, "无法评论，请先登录");
			}
			break;
		case R.id.backImg:
			this.finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 跳转至发布评论页面
	 */
	private void directToPublishMsgAty(){
		// pid is always 0 here. Request code 1 brings the written text back to onActivityResult.
		Intent pubCommentIntent = new Intent(this, PublishMsgActivity.class);
		pubCommentIntent.putExtra("keyword", "DISCUSS");
		pubCommentIntent.putExtra("tid", discuss.getTid());
		pubCommentIntent.putExtra("pid", 0);
		pubCommentIntent.putExtra("Discuss", discuss);
		startActivityForResult(pubCommentIntent, 1);
	}
	
	/**
	 * 校验token是否有效，有效后再执行对应操作
	 * @param token
	 * @param OPERATION
	 */
	public void isTokenVaild(String token, final int OPERATION) {
		// The spinner stays up until IsTokenInvalidCallBack dismisses it on success or error.
		loadingProgressDialog.setMessage("请稍等...");
		loadingProgressDialog.show();
		H.doGet(com.dy.sso.config.Config.getSrvAddr() + "sso/api/auth?m=C&token="
				+ token, new IsTokenInvalidCallBack(OPERATION));
	}

	/**
	 * 判断作者和登录情况，决定跳转到哪个页面或不跳转
	 * @param OPERATION
	 */
	private void switchDirect(final int OPERATION) {
		// The author always goes on. Anyone else needs hasPurchased, which defaults to false when
		// the intent lacks it.
		if (courseAuthorId == Dysso.getUid()) {
			doDDSwitchWork(OPERATION);
		} else {
			if (!hasPurchased) {
				Tools.showToast(DiscussDetailActivity.this,
						"您未参与该课程");
			} else {
				doDDSwitchWork(OPERATION);
			}
		}
	}
	
	/**
	 * 进行最终跳转。
	 * @param OPERATION
	 */
	private void doDDSwitchWork(final int OPERATION){
		switch (OPERATION) {
		case 1:
			//确定是发布评论aty
			directToPublishMsgAty();
			break;
		case 2:
			//确定是点赞事件
			loadingProgressDialog.setMessage("请稍等...");
			loadingProgressDialog.show();
			Log.i(TAG, "UP URL-->" + Config.UpAndDownURL(discuss.getTid(), "UP", "TOPIC", "***"));
			H.doGet(Config.UpAndDownURL(discuss.getTid(), "UP", "TOPIC", Dysso.getToken()), 
					upAndDownCallBack);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * UP AND DOWN CALLBACK
	 */
	protected HCallback.HCacheCallback upAndDownCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase p, HResp res, String data) {
			loadUpAndDownData(data);
		}

		@Override
		public void onError(CBase p, String cache, Throwable err) throws Exception {
			loadingProgressDialog.dismiss();
			Tools.showToast(DiscussDetailActivity.this, "当前网络不可用，请检查");
		}

		private void loadUpAndDownData(String data) {
			loadingProgressDialog.dismiss();
			Log.i(TAG, "UP data-->" + data);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(data.toString());
				int code = (Integer) jsonObject.get("code");
				Log.i(TAG, "code----------->" + code);
				if (0 == code) {
					//赞进行
					loveLabel.setImageDrawable(getResources().getDrawable(R.drawable.love_press));
					Tools.showToast(DiscussDetailActivity.this, "点赞成功");
					// The new count is read back from the bottom-bar text and raised by one. For
					// example, "7" becomes 8, which is then stored in discuss, and the topic is
					// marked as liked.
					int lovecountNow = Integer.valueOf(loveCountInComLayout.getText().toString());
					Log.i(TAG, "lovecountNow--->" + lovecountNow);
					loveCountInComLayout.setText((lovecountNow + 1) + "");
					discuss.setUp(Integer.valueOf(loveCountInComLayout.getText().toString()));
					discuss.setUp(true);
					updateHeaderData();
					// Clearing the listener stops further like taps on this screen after a
					// success.
					loveLayout.setOnClickListener(null);
					Log.i(TAG, "position----->" + position);
					if (CANSENDHANLDER == 0 && courseDiscussHandler != null) {
						Message message = new Message();
						message.what = 1;
						message.obj = position;
						courseDiscussHandler.sendMessage(message);
					}
					if (courseDiscussOneHandler != null) {
						Message message = new Message();
						message.obj = position;
						message.what = -1;
						courseDiscussOneHandler.sendMessage(message);
					}
				} else if (1 == code) {
					Tools.showToast(DiscussDetailActivity.this, "已赞过");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Tools.showToast(DiscussDetailActivity.this, "解析错误"+ e.toString());
			}
		}
	};
	
	/**
	 * Handles the answer to a published reply. On a non-zero code, the list reloads from the
	 * server and courseDiscussHandler gets an empty message 0 when CANSENDHANLDER is 0.
	 */
	protected HCallback.HCacheCallback commentCallBack = new HCallback.HCacheCallback() {
		
		@Override
		public void onSuccess(CBase p, HResp res, String data) {
			loadingProgressDialog.dismiss();
			
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(data.toString());
				int code = (Integer) jsonObject.get("code");
				if(0 == code){
					LOGGER.debug("发送评论 请求成功：code=" + code);
					Tools.showToast(DiscussDetailActivity.this, "发送成功");
				}else{
					// The reply shown and counted ahead of the server's answer is taken back: the
					// comments and the list reload from the server.
					Tools.showToast(DiscussDetailActivity.this, "发送失败");
					loadCommentData();
					if (CANSENDHANLDER == 0 && courseDiscussHandler != null) {
						courseDiscussHandler.sendEmptyMessage(0);
					}
					LOGGER.debug("发送评论 请求成功：code=" + code + " ： " + jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Tools.showToast(DiscussDetailActivity.this, "解析错误"+ e.toString());
			}
		}
		
		@Override
		public void onError(CBase p, String cache, Throwable err) throws Exception {
			loadingProgressDialog.dismiss();
			Tools.showToast(DiscussDetailActivity.this, "当前网络不可用，请检查");
		}
	};
	
	/**
	 * A new instance is made for each page request, so no per-request state is kept in it.
	 */
	public class CommentCallBack extends HCallback.HCacheCallback{

		@Override
		public void onError(CBase p, String cache, Throwable err) throws Exception {
			loadingProgressDialog.dismiss();
			// On a network error, load-more stops, the open gesture ends, the adapter loses its
			// data and the no-connection view appears until a reload.
			commentListView.setCanLoadMore(false);
			loadMoreAndRefreshComplete();
			discussDetailCommentListAdapter.setRefreshData(null);
			noInternetView.setVisibility(View.VISIBLE);
			NetTools.createInstance().onReload(
					new NetRecoverListener() {
						@Override
						public void onReload() {
							if (InternetUtil
									.hasInternet(DiscussDetailActivity.this)) {
								// A failed load-more has already raised pageNum. Lowering it first
								// means doOnLoadMore asks for the same page again; for example, 3
								// goes to 2 and then back to 3.
								if (currentOperation == LOAD_DATA_FINISH) {
									if (1 != pageNum) {
										pageNum = pageNum - 1;
									}
									doOnLoadMore();
								}else if(currentOperation == REFRESH_DATA_FINISH){
									doOnRefresh();
								}else{
									doOnRefresh();
								}
							} else {
								Tools.showToast(
										DiscussDetailActivity.this,
										"当前网络不可用，请检查");
							}
						}
					}, noInternetView);
		}

		@Override
		public void onSuccess(CBase p, HResp res, String data) throws Exception {
			loadingProgressDialog.dismiss();
			loadDiscussDetailData(data);
		}
		
		/**
		 * Reads data.list into DiscussDetail items, updates the topic counts when data.topic is
		 * present, and then reads data.total as sum.
		 */
		private void loadDiscussDetailData(String data){
			LOGGER.debug("data--------->" + data);
			Gson gson = new Gson();
			JSONObject ddlistJsonObject;
			try {
				JSONObject ddJsonObject = new JSONObject(data.toString());
				ddlistJsonObject = (JSONObject) ddJsonObject.get("data");
				if((Integer)ddJsonObject.get("code") == 0){
					LOGGER.debug("discussList 请求成功："+ddJsonObject.get("code"));
					LinkedList<DiscussDetail> ddDataList = gson.fromJson(ddlistJsonObject.get("list").toString(), new TypeToken<LinkedList<DiscussDetail>>(){}.getType());
					if (ddlistJsonObject.has("topic")) {
						JSONObject ddTopicJsonObject = (JSONObject) ddlistJsonObject.get("topic");
						int upNew = (Integer)ddTopicJsonObject.get("up");
						int floorCountNew =  (Integer)ddTopicJsonObject.get("floorsCount");
						discuss.setUp(upNew);
						discuss.setFloorsCount(floorCountNew);
						updateHeaderData();
						loveCountInComLayout.setText(upNew + "");
						commentCountInComLayout.setText((floorCountNew - 1) + "");
					} 
					sum = (Integer)ddlistJsonObject.get("total");
					getPageSum();
					// Page 1 replaces the list, and later pages are appended to it.
					if(1 == pageNum){
						commentAllList.clear();
					}
					commentAllList.addAll(ddDataList);
					discussDetailCommentListAdapter.setRefreshData(commentAllList);
					discussDetailCommentListAdapter.notifyDataSetChanged();
					// footer keeps its reference after removal, so it is inflated at most once per
					// activity. It is shown only when the first successful result is empty.
					if (footer == null) {
						if(commentAllList.size() == 0){
							footer = LayoutInflater.from(DiscussDetailActivity.this).inflate(R.layout.discuss_detail_list_footer, null);
							commentListView.addFooterView(footer);
						}
					}else if (commentAllList.size() != 0) {
						commentListView.removeFooterView(footer);
					}
					
					// Load-more turns off on the last page. For example, with pageSum 3 it turns
					// off once page 3 arrives.
					if(pageNum >= pageSum){
						commentListView.setCanLoadMore(false);
					}else{
						commentListView.setCanLoadMore(true);
					}
					loadMoreAndRefreshComplete();
				}else{
					LOGGER.debug("discuss 请求失败："+ddJsonObject.get("code"));
					loadFailed();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Tools.showToast(DiscussDetailActivity.this, "解析错误"+ e.toString());
				loadFailed();
			}
		}
	}
	
	/**
	 * A code of 1 means the token has expired, and this starts a login that resumes the same
	 * OPERATION. Any other code goes straight to switchDirect.
	 */
	public class IsTokenInvalidCallBack extends HCallback.HCacheCallback {
		
		private int OPERATION;
		
		public IsTokenInvalidCallBack(int OPERATION) {
			this.OPERATION = OPERATION;
		}
		
		@Override
		public void onSuccess(CBase p, HResp res, String data) {
			loadingProgressDialog.dismiss();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(data);
				int code = jsonObject.getInt("code");
				if (1 == code) {
					//token is invalid
					Log.i(TAG, "已经登录，token失效");
					sso.login(DiscussDetailActivity.this, new DiscussDetailSsoCallBack(OPERATION));
				} else {
					//token is valid
					Log.i(TAG, "已经登录，token未失效");
					switchDirect(OPERATION);
				}

			} catch (Exception e) {
				Tools.showToast(DiscussDetailActivity.this, "解析错误"+ e.toString());
			}
		}

		@Override
		public void onError(CBase p, String cache, Throwable err) throws Exception {
			loadingProgressDialog.dismiss();
			Tools.showToast(DiscussDetailActivity.this, "当前网络不可用，请检查");
		}
	}
	
	/**
	 * After a successful login, the operation the user chose runs again. A cancelled login does
	 * nothing, so that operation is dropped.
	 */
	private class DiscussDetailSsoCallBack implements SSOListener {
		private int OPERATION;
		
		public DiscussDetailSsoCallBack(int OPERATION) {
			this.OPERATION = OPERATION;
		}
		
		@Override
		public void onComplete(SSOHTTP data) {
			Log.i(TAG, "当前token---------->***");
			// 登录成功后继续执行对应操作
			switchDirect(OPERATION);
		}

		@Override
		public void onCancel() {
			
		}

	}
}
