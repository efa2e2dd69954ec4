/*
 * Shows one discussion item, a weibo or a note, passed in by Intent, with a header of its counts,
 * and pages its comments from the server into a pull-to-refresh list. onCreate reads the extras,
 * builds the title bar, header and list, then asks for page 1. The first load, refresh, load-more
 * and reconnect all answer through listCb, which reads the shared curPageNum and currentOperation
 * to decide whether to replace the list, append to it or step the page back. A comment written in
 * PublishMsgActivity is shown and counted at once and then posted. A like is sent and its answer
 * handled in upDownCb. After a comment or a successful like, position goes to the Handlers held by
 * RCPApp.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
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
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.bean.DiscussDetail;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.NoteListDetailAdapter;
import com.dy.rcp.view.fragment.FragmentCDyIndexWeibo;
import com.dy.rcp.view.fragment.FragmentCourseNote;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.sso.bean.SsoDataUsr;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the click listener for the back image and for the forward, like and comment bars;
 * server answers arrive in the three HCacheCallback fields at the end.
 */
public class WeiboNoteDetailActivity extends BaseAty implements
		View.OnClickListener {

	private final static String TAG = "WeiboDetailActivity";

	private Logger logger = LoggerFactory.getLogger(getClass()); // 日志
	private Pull2RefreshListView noteDetailListView; // 微博列表View
	private View noInternetView; // 无网络提示View

	private LinearLayout forwardLayout; // 转发Layout
	private LinearLayout loveLayout; // 点赞Layout
	private LinearLayout commentLayout; // 评论Layout
	/**
	 * Any value other than 0 gives the note title and the NOTE post type, but the note handler is
	 * only messaged when the value is exactly 1.
	 */
	private int type; // Weibo类型 0：Weibo 1：Note
	private int position;// listItem位置
	/**
	 * Compared with Dysso.getUid(): commenting and liking are allowed when hasPurchased is true or
	 * this uid is the logged-in user's.
	 */
	private int uid; // 用户uid
	private boolean hasPurchased; // 是否购买
	/**
	 * Read from the Intent with default 0; it gates only the weibo and note handlers, never
	 * courseDiscussOneHandler.
	 */
	private int CANSENDHANLDER; // 为0时才向微博/笔记Handler发消息

	/**
	 * NORMAL (12) marks the first load: loadMoreAndRefreshComplete then does nothing, and onReload
	 * treats it like a refresh.
	 */
	private int currentOperation; // 当前操作 ，加载-10，刷新-11

	/**
	 * Page 1 replaces the list in listCb; any later page is appended.
	 */
	private int curPageNum = 1; // 当前页码

	private int pageSize = 10; // 页大小

	private FragmentCourseNote.CourseNoteHandler courseNoteHandler;
	private FragmentCDyIndexWeibo.CourseWeiboHandler courseWeiboHandler;
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;

	/**
	 * Inflated once, when a successful load leaves the list empty; later non-empty loads and new
	 * comments take it off the list view, but the field stays set.
	 */
	private View footer;

	private CDyItem cDyItem; // 课程讨论
	/**
	 * Handed to the adapter by setRefreshData, so changes here show after notifyDataSetChanged;
	 * new comments go in at index 0.
	 */
	private List<DiscussDetail> noteDataArrayList = new ArrayList<DiscussDetail>(); // 笔记列表

	private static final int LOAD_DATA_FINISH = 10; // 上拉加载
	private static final int REFRESH_DATA_FINISH = 11; // 下拉刷新
	private static final int NORMAL = 12; // 正常

	private RCPApp shareHandler; // 消息Handler

	private TextView userName;
	private TextView date;
	private TextView weiboContent;
	private TextView commentCount;
	private TextView loveCount;
	private TextView forwardCount;
	private ImageView loveIcon;

	private View headerForListView;

	private ProgressDialog loadingProgressDialog;

	// 头部标题
	private TextView tittleBarText;

	// titlebar 返回按钮
	private ImageView backImageView;

	private Dysso sso;

	private NoteListDetailAdapter noteListDetailAdapter;

	/**
	 * Shows the spinner that both listCb callbacks dismiss, and resets to page 1 with NORMAL so a
	 * success replaces the list; run at start and after a refused comment.
	 */
	private void loadWeiboNoteData() {
		loadingProgressDialog.show();
		currentOperation = NORMAL;
		curPageNum = 1;
		H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(), Dysso.getToken(),
				curPageNum, "desc"), listCb);
	}

	/**
	 * The header is built from cDyItem, so this must run after onCreate reads the extras; it is
	 * added before setAdapter, the order older ListView versions required.
	 */
	private void initWendaPullToRefresh() {
		Log.i("AAAAA", "initWendaPullToRefresh");
		noteListDetailAdapter = new NoteListDetailAdapter(getApplicationContext());
		View header = initHeaderForListView();
		noteDetailListView.addHeaderView(header);
		noteDetailListView.setAdapter(noteListDetailAdapter);
		noteDetailListView.setCanLoadMore(true);
		noteDetailListView.setCanRefresh(true);
		noteDetailListView.setAutoLoadMore(true);

		noteDetailListView.setMoveToFirstItemAfterRefresh(false);
		noteDetailListView.setDoRefreshOnUIChanged(false);
		noteDetailListView
				.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						doOnRefresh();
					}
				});

		noteDetailListView
				.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						doOnLoadMore();
					}
				});
	}

	/**
	 * The page number goes up before the request; loadFailed and the reload listener step it back
	 * if the page does not arrive.
	 */
	private void doOnLoadMore() {
		noInternetView.setVisibility(View.GONE);
		curPageNum++;
		currentOperation = LOAD_DATA_FINISH;
		H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(),
				Dysso.getToken(), curPageNum, "desc"), listCb);
	}

	/**
	 * Loading more is turned back on because a previous last page may have turned it off.
	 */
	private void doOnRefresh() {
		noInternetView.setVisibility(View.GONE);
		noteDetailListView.setCanLoadMore(true); // 将加载更多打开
		curPageNum = 1;
		currentOperation = REFRESH_DATA_FINISH;// 下拉刷新
		H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(),
				Dysso.getToken(), curPageNum, "desc"), listCb);
	}

	private void setListener() {
		forwardLayout.setOnClickListener(this);
		loveLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
	}

	/**
	 * initTitleBar reads type, so this must run after type is taken from the Intent.
	 */
	private void initView() {
		initTitleBar();
		noInternetView=findViewById(R.id.weibo_detail_activity_no_internet);
		noteDetailListView = ((Pull2RefreshListView) findViewById(R.id.weibo_detail_activity_weibo_list));

		forwardLayout = (LinearLayout) findViewById(R.id.weibo_detail_activity_forward_layout);

		loveLayout = (LinearLayout) findViewById(R.id.weibo_detail_activity_love_layout);

		commentLayout = (LinearLayout) findViewById(R.id.weibo_detail_activity_comment_layout);
		loveIcon = (ImageView) findViewById(R.id.weibo_detail_activity_love_label);
	}

	/**
	 * The views found here are the ones updateHeaderData writes to, so that method must not run
	 * before this one.
	 */
	private View initHeaderForListView() {
		headerForListView = LayoutInflater.from(this).inflate(
				R.layout.weibo_detail_aty_header, null);

		userName = (TextView) headerForListView
				.findViewById(R.id.weibo_detail_aty_header_username);
		date = (TextView) headerForListView
				.findViewById(R.id.weibo_detail_aty_header_date);
		weiboContent = (TextView) headerForListView
				.findViewById(R.id.weibo_detail_aty_header_content);
		commentCount = (TextView) headerForListView
				.findViewById(R.id.weibo_detail_aty_header_comment_count);
		loveCount = (TextView) headerForListView
				.findViewById(R.id.weibo_detail_aty_header_love_count);
		forwardCount = (TextView) headerForListView
				.findViewById(R.id.weibo_detail_aty_header_forward_count);

		setHeaderData(cDyItem);
		return headerForListView;
	}

	private void updateHeaderData() {
		commentCount
				.setText(String.valueOf(cDyItem.getFloorsCount()-1));
		loveCount
				.setText(String.valueOf(cDyItem.getUp()));
	}

	private void setHeaderData(CDyItem cDyItem) {
		userName.setText(cDyItem.getUname());
		date.setText(cDyItem.getTime());

		weiboContent.setText(cDyItem.getMsg());
		commentCount
				.setText(String.valueOf(cDyItem.getFloorsCount()-1));

		loveCount
				.setText(String.valueOf(cDyItem.getUp()));
		// The forward count is always shown as 0 here; nothing updates it.
		forwardCount.setText("0");
	}

	private void initTitleBar() {
		tittleBarText = (TextView) findViewById(R.id.tittleBarText);
		if (type == 0) {
			tittleBarText.setText("微博详情");
		} else {
			tittleBarText.setText("笔记详情");
		}
		backImageView = (ImageView) findViewById(R.id.backImg);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
	}

	/**
	 * 停止刷新操作
	 */
	private void loadMoreAndRefreshComplete() {
		if (currentOperation == LOAD_DATA_FINISH)
			noteDetailListView.onLoadMoreComplete();
		if (currentOperation == REFRESH_DATA_FINISH)
			noteDetailListView.onRefreshComplete();
	}

	/**
	 * A refused or unreadable page ends the pull gesture; a load-more steps back to the page it
	 * came from, so the same page is asked for next time.
	 */
	private void loadFailed() {
		// The page never drops below 1: after a failed page 3, curPageNum goes to 2, while 1 stays
		// 1.
		if (currentOperation == LOAD_DATA_FINISH && 1 != curPageNum) {
			curPageNum--;
		}
		loadMoreAndRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The comment branch checks network, then session, then purchase or ownership; each failed
		// check shows a toast and returns before PublishMsgActivity starts.
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.weibo_detail_activity_forward_layout:
			Tools.showToast(getApplicationContext(), "转发~");
			break;
		case R.id.weibo_detail_activity_comment_layout:
			if (!InternetUtil.hasInternet(this)) {
				Tools.showToast(this, "当前网络不可用，请检查");
				return;
			} else {
				if (sso.isSessionValid() == false) {
					Tools.showToast(this, "无法评论，请先登录");
					return;
				} else {
					if (!hasPurchased
							&& uid != Dysso.getUid()) {
						Tools.showToast(getApplicationContext(), "请先参与课程");
						return;
					}
				}

			}
			intent = new Intent();
			intent.setClass(getApplicationContext(), PublishMsgActivity.class);
			intent.putExtra("tid", cDyItem.getTid());
			intent.putExtra("pid", 0);
			// Request code 1 is the one onActivityResult acts on; pid 0 is sent as the parent.
			startActivityForResult(intent, 1);
			break;

		case R.id.weibo_detail_activity_love_layout:
			// Unlike commenting, liking has no network check; an offline request ends in
			// upDownCb's onError.
			if (sso.isSessionValid() == false) {
				Tools.showToast(this, "无法点赞，请先登录");
				return;
			} else {
				if (!hasPurchased
						&& uid != Dysso.getUid()) {
					Tools.showToast(getApplicationContext(), "请先参与课程");
					return;
				}
			}

			// The icon turns to pressed before the server answers; the count itself only changes
			// in upDownCb when the code is 0.
			loveIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.love_press));
			H.doGet(
					Config.UpAndDownURL(cDyItem.getTid(), "UP", "TOPIC",
							Dysso.getToken()), upDownCb);
			break;

		default:
			break;
		}

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or a cancelled result skips straight to super.
		if (resultCode == RESULT_OK && requestCode == 1) {
			String msg = data.getStringExtra("content");
			// tid and pid fall back to 0 when PublishMsgActivity does not return them.
			int tid = data.getIntExtra("tid", 0);
			int pid = data.getIntExtra("pid", 0);
			// 发表评论
			SsoDataUsr usr = Dysso.getUsrDataObj();
			DiscussDetail detail = new DiscussDetail();
			detail.setUid(Dysso.getUid());
			detail.setuName(usr.getUsr());
			// The comment's time is the device's local time, in the same text form the header date
			// is set from.
			detail.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date()));
			detail.setMsg(msg);

			// The comment is shown at the top and counted before the post is sent. A refused post
			// reloads the comments in addComCb, which removes it.
			noteDataArrayList.add(0, detail);

			// 代码逻辑：每回复一条评论，楼层数+1
			cDyItem.setFloorsCount(cDyItem.getFloorsCount() + 1);

			updateHeaderData();

			if (noteDataArrayList.size() >= 0 && footer != null) {
				// A new comment means the list is no longer empty, so the empty-list footer comes
				// off.
				noteDetailListView.removeFooterView(footer); // 移除listView底部的footer
			}

			noteListDetailAdapter.notifyDataSetChanged();

			String ptype;

			if (type == 0) {
				ptype = "WEIBO";
			} else {
				ptype = "NOTE";
			}

			// The message text goes into the URL, so it is encoded with Uri.encode first.
			H.doPost(
					Config.getCommentPublishURL(tid, Uri.encode(msg), pid, ptype,
							Dysso.getToken()), addComCb);

			Message message = new Message();

			// what 2 marks a new comment here, and what 1 marks a like in upDownCb; obj is the
			// position given in the Intent.
			message.what = 2;
			message.obj = position;

			if (CANSENDHANLDER == 0) {
				if (courseWeiboHandler != null && type == 0) {
					courseWeiboHandler.sendMessage(message);
				}
				if (courseNoteHandler != null && type == 1) {
					courseNoteHandler.sendMessage(message);
				}
			}

			// 是否有讨论页的Handler
			if (courseDiscussOneHandler != null) {
				Message msg1 = new Message();
				// The discuss handler gets what -1 both for comments and for likes.
				msg1.what = -1;
				msg1.obj = position;
				courseDiscussOneHandler.sendMessage(msg1);
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate, and requestWindowFeature must come before
		// setContentView or Android throws.
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.weibo_detail_activity);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.item_titlebar);
		sso = Dysso.createInstance(getApplicationContext());
		// 初始H
		H.CTX = this;
		loadingProgressDialog = new ProgressDialog(this);
		loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingProgressDialog.setMessage("数据加载中，请稍等.....");
		loadingProgressDialog.setIndeterminate(false);

		// 从Intent获取数据
		type = getIntent().getIntExtra("type", 0);
		position = getIntent().getIntExtra("position", 0);
		// cDyItem must be present: the header and every request dereference it.
		cDyItem = (CDyItem) getIntent().getSerializableExtra("weibo");
		uid = getIntent().getIntExtra("uid", 0);
		CANSENDHANLDER = getIntent().getIntExtra("CANSENDHANLDER", 0);
		hasPurchased = getIntent().getBooleanExtra("hasPurchased", false);

		initView();
		initWendaPullToRefresh();

		// Any of these three Handlers may be null; each send below checks first.
		shareHandler = (RCPApp) getApplication();

		// 获取Fragment 微博或笔记的 Handler
		courseNoteHandler = shareHandler.getCourseNoteHandler();
		courseWeiboHandler = shareHandler.getWeiboHandler();
		// 获取讨论页的Handler
		courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();

		setListener();
		// 判断该微博是否赞过
		if (cDyItem.getIsUp()) {
			loveIcon
					.setImageDrawable(getResources().getDrawable(R.drawable.love_press));
		} else {
			loveIcon
					.setImageDrawable(getResources().getDrawable(R.drawable.love_normal));
		}

		// The first page is asked for last, once the list, header and listeners exist.
		loadWeiboNoteData(); // 加载微博笔记列表
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 加载微博笔记列表
	private HCallback.HCacheCallback listCb = new HCallback.HCacheCallback() {
		// On failure, loading more is turned off, the adapter is given null, and the no-network
		// view shows with a reload hook.
		@Override
		public void onError(CBase cBase, String cache, Throwable err)
				throws Exception {
			loadingProgressDialog.dismiss();
			noteDetailListView.setCanLoadMore(false);
			loadMoreAndRefreshComplete();
			noteListDetailAdapter.setRefreshData(null);
			noInternetView.setVisibility(View.VISIBLE);
			// 重连
			NetTools.createInstance().onReload(new NetRecoverListener() {
				@Override
				public void onReload() {
					if (InternetUtil.hasInternet(WeiboNoteDetailActivity.this)) {
						// For a load-more, the page steps back first because doOnLoadMore adds one
						// again: a failed page 3 becomes 2, and page 3 is asked for again.
						if (currentOperation == LOAD_DATA_FINISH) {
							if (1 != curPageNum) {
								curPageNum = curPageNum - 1;
							}
							doOnLoadMore();

						} else if (currentOperation == REFRESH_DATA_FINISH) {
							doOnRefresh();
						} else {
							// The first load (NORMAL) also retries as a refresh of page 1.
							doOnRefresh();
						}
					} else {
						Tools.showToast(WeiboNoteDetailActivity.this,
								"当前网络不可用，请检查");
					}

				}
			}, noInternetView);

		}

		@Override
		public void onSuccess(CBase cBase, HResp res, String resp)
				throws Exception {
			loadingProgressDialog.dismiss();
			Gson gson = new Gson();
			JSONObject wenda_JsonObject;
			// A body that isn't JSON, a nonzero code or missing fields leave the list unchanged and
			// end the pull gesture.
			try {
				wenda_JsonObject = new JSONObject(resp);
			} catch (Exception e) {
				loadFailed();
				return;
			}
			try {
				JSONObject wendalist_JsonObject = (JSONObject) wenda_JsonObject
						.get("data");

				// A code that is not an Integer throws ClassCastException, which the outer catch
				// turns into loadFailed.
				int code = (Integer) wenda_JsonObject.get("code");

				if (code == 0) {
					Log.i(TAG, "请求成功");
					List<DiscussDetail> wendaDataList = gson.fromJson(
							wendalist_JsonObject.get("list").toString(),
							new TypeToken<List<DiscussDetail>>() {
							}.getType());

					int total = wendalist_JsonObject.getInt("total");

					// Page 1 comes from the first load or a refresh, so the old entries are
					// dropped; later pages are appended.
					if (curPageNum == 1) {
						noteDataArrayList.clear();
					}

					noteDataArrayList.addAll(wendaDataList);
					// With no footer yet, one is added only if the list is empty; with one already
					// made, any entries remove it.
					if (footer == null) { // 尚未添加footer
						if (noteDataArrayList.size() == 0) {
							footer = LayoutInflater.from(
									WeiboNoteDetailActivity.this).inflate(
									R.layout.discuss_detail_list_footer, null);
							noteDetailListView.addFooterView(footer);// 添加listView底部的footer
						}
					} else if (noteDataArrayList.size() != 0) {
						noteDetailListView.removeFooterView(footer); // 移除listView底部的footer
					}

					// Every page holds pageSize (10) items. For example, page 2 with a total of 20
					// gives 20 >= 20, so loading more is turned off; with a total of 30 it stays
					// on.
					if ((curPageNum * pageSize) >= total) {
						noteDetailListView.setCanLoadMore(false);
					} else {
						noteDetailListView.setCanLoadMore(true);
					}

					// The adapter gets the same list object, so later inserts in onActivityResult
					// show through it too.
					noteListDetailAdapter.setRefreshData(noteDataArrayList);
					noteListDetailAdapter.notifyDataSetChanged();

					loadMoreAndRefreshComplete();
				} else {
					loadFailed();
				}
			} catch (Exception e) {
				loadFailed();
			}

		}
	};

	// 提交评论
	protected HCallback.HCacheCallback addComCb = new HCallback.HCacheCallback() {

		@Override
		public void onError(CBase cBase, String cache, Throwable err)
				throws Exception {
			// On a network error only a toast shows; the comment already added and counted stays.
			Tools.showToast(getApplicationContext(), "当前网络不可用，请检查");
		}

		@Override
		public void onSuccess(CBase cBase, HResp res, String resp)
				throws Exception {
			Log.i("AAAAA", "评价成功");
			logger.info("评价:" + resp);
			// A body that isn't JSON throws out of onSuccess, since nothing here catches it.
			if (0 != new JSONObject(resp).getInt("code")) {
				// The comment shown and counted ahead of the server's answer is taken back: the
				// comments and the list reload from the server.
				Tools.showToast(WeiboNoteDetailActivity.this, "发送失败");
				loadWeiboNoteData();
				// The weibo or note handler gets an empty message 0 so the fragment can bring its
				// item back in line with the server.
				if (CANSENDHANLDER == 0) {
					if (courseWeiboHandler != null && type == 0) {
						courseWeiboHandler.sendEmptyMessage(0);
					}
					if (courseNoteHandler != null && type == 1) {
						courseNoteHandler.sendEmptyMessage(0);
					}
				}
			}
		}
	};

	// 点赞
	protected HCallback.HCacheCallback upDownCb = new HCallback.HCacheCallback() {
		@Override
		public void onError(CBase cBase, String cache, Throwable err)
				throws Exception {
			Tools.showToast(getApplicationContext(), "当前网络不可用，请检查");
		}

		@Override
		public void onSuccess(CBase cBase, HResp res, String resp)
				throws Exception {
			Log.i("AAAAA", "点赞成功");
			// Code 1 means the item was already liked; code 0 counts the like; any other code does
			// nothing.
			JSONObject json = new JSONObject(resp.toString());
			int code = (Integer) json.get("code");
			if (1 == code) {
				Tools.showToast(WeiboNoteDetailActivity.this, "已赞过");
			} else if (code == 0) {
				// The like count goes up by one locally and not from the server's answer, so the
				// header shows getUp() plus one.
				cDyItem.setUp(cDyItem.getUp()+1);
				updateHeaderData();
				Tools.showToast(WeiboNoteDetailActivity.this, "点赞成功");
				Message message = new Message();

				// what 1 tells the weibo or note fragment about a like at this position; the same
				// CANSENDHANLDER gate applies as for comments.
				message.what = 1;
				message.obj = position;

				if (CANSENDHANLDER == 0) {
					if (courseWeiboHandler != null && type == 0) {
						courseWeiboHandler.sendMessage(message);
					}
					if (courseNoteHandler != null && type == 1) {
						courseNoteHandler.sendMessage(message);
					}
				}

				// 是否有讨论页的Handler
				if (courseDiscussOneHandler != null) {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = position;
					courseDiscussOneHandler.sendMessage(msg);
				}

			}

		}
	};
}
