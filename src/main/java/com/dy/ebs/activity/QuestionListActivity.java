/*
 * Shows the current paper's questions as pages of a ViewPager and adds an answer card, both as a
 * page and as a popup, from which answers are submitted. Most state is static: the context, the
 * pager, the adapter, the page lists, the popup and the progress dialog. The public static handler
 * uses these fields, so any code can post message codes 1 to 6 to it to rebuild pages, toast,
 * jump, show or hide the progress dialog, or advance a page. onCreate must run first, since the
 * handler relies on the context, the pager and the dialog that it sets.
 */
package com.dy.ebs.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.ebs.R;
import com.dy.ebs.adapter.QuestionListAdapter;
import com.dy.ebs.adapter.RecordGridViewAdapter;
import com.dy.ebs.bean.Question;
import com.dy.ebs.config.ConfigForQP;
import com.dy.ebs.util.AnswerUtil;
import com.dy.ebs.util.Paper;
import com.dy.ebs.util.Paper.MODEL;
import com.dy.ebs.util.Tools;
import com.dy.ebs.view.AnswerCardQuestionFragment;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;

public class QuestionListActivity extends FragmentActivity implements
		OnClickListener {
	private static final String TAG = "QuestionListActivity";
	public static Context context;
	/**
	 * Parallel to allItemList: entry k is the group name of page k, and the adapter receives both
	 * lists.
	 */
	private static List<String> typeList = new ArrayList<String>();
	private static List<Object> allItemList = new ArrayList<Object>();
	public static ViewPager choiceViewPager; // 答题的viewpager
	/**
	 * Message codes: 1 rebuilds all pages from Paper and returns to page 0, 2 toasts msg.obj, 3
	 * jumps to the page in msg.obj, 4 shows the submitting dialog, 5 hides it, 6 moves one page
	 * forward.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The popup is closed first so it does not stay over the rebuilt pages; a fresh
				// adapter is then built on the new lists that initData creates.
				answerPopupWindowDismiss();
				// 刷新页面
				choiceViewPager.removeAllViews();
				initData();
				questionListAdapter = new QuestionListAdapter(
						((FragmentActivity) context)
								.getSupportFragmentManager(), allItemList,
						choiceViewPager, typeList);
				questionListAdapter.notifyDataSetChanged();
				choiceViewPager.setAdapter(questionListAdapter);
				choiceViewPager.setCurrentItem(0);
			}

			// 土丝
			if (msg.what == 2) {
				Tools.showToast(context, msg.obj.toString());
			}
			//页面跳转
			if (msg.what == 3) {
				// msg.obj is parsed as text, so it must hold a decimal page index; anything else
				// throws NumberFormatException here.
				choiceViewPager
						.setCurrentItem(Integer.valueOf(msg.obj.toString()));
			}
			
			//加载中
			if (msg.what == 4) {
				// 弹出提示框
				loadingProgressDialog.setMessage("正在提交中，请稍等.....");
				loadingProgressDialog.show();
			}
			// 取消提示框
			if (msg.what == 5) {
				// 关闭提示框
				loadingProgressDialog.dismiss();
			}
			//切换页面
			if (msg.what == 6) {
				// ViewPager clamps the index, so sending code 6 on the last page leaves the pager
				// where it is.
				choiceViewPager.setCurrentItem(choiceViewPager.getCurrentItem() + 1);
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Taken from the "startAt" intent extra and used as the first page shown.
	 */
	private int start_position = 0; // 页面跳转
	private ImageView return_img, draft_img, submit_img, more_img;
	private View main_choice_view;
	private Chronometer timer;
	private static ProgressDialog loadingProgressDialog;
	private RecordItemBroadcastReceiver itemBroadcastReceiver;

	private void initView() {
		return_img = (ImageView) findViewById(R.id.return_icon);
		draft_img = (ImageView) findViewById(R.id.draft_icon);
		submit_img = (ImageView) findViewById(R.id.submit_icon);
		more_img = (ImageView) findViewById(R.id.more_icon);
		main_choice_view = findViewById(R.id.main_choice_view);
		timer = (Chronometer) findViewById(R.id.chronometer1);// 计时器
		timer.setFormat("%m:%s"); // 设置时间显示格式
		choiceViewPager = (ViewPager) findViewById(R.id.choiceViewPager);

		more_img.setOnClickListener(this);
		draft_img.setOnClickListener(this);
		return_img.setOnClickListener(this);
		choiceViewPager
				.setOnPageChangeListener(new QuestionPageChangeListener());
		submit_img.setOnClickListener(this);
	}

	/**
	 * Flattens Paper.questionGrps into one page list. In answer mode, an answer card page follows
	 * each group because it is added inside the outer loop. For example, groups of 3 and 2
	 * questions give 7 pages in answer mode and 5 otherwise. New lists are made on every call, so
	 * an adapter built earlier keeps the old lists.
	 */
	public static void initData() {
		typeList = new ArrayList<String>();
		allItemList = new ArrayList<Object>();

		typeList.clear();
		allItemList.clear();
		for (int i = 0; i < Paper.questionGrps.size(); i++) {
			List<Question> questions = Paper.questionGrps.get(i).getQuestions();
			for (int j = 0; j < questions.size(); j++) {
				allItemList.add(questions.get(j));
				typeList.add(Paper.questionGrps.get(i).getName());
			}
			Log.i("AAAA", "Paper.Model1 "+Paper.Model);//加入答题卡题目
			if (Paper.Model == MODEL.ANSWER) {
				Log.i("AAAA", "Paper.Model2 "+Paper.Model);//加入答题卡题目
				// Reads choiceViewPager, so initView must have run before initData.
				allItemList.add(new AnswerCardQuestionFragment(choiceViewPager));
				typeList.add("答题卡");
			}
		}

	}

	/**
	 * Lets a caller rerun the full setup with no saved state.
	 */
	public void onCreate() {
		onCreate(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_list);
		context = this;
		// The answer-card popup is built again for this screen and paper.
		answerPopupWindow = null;
		// 如果有跳转，获取跳转的位置
		try {
			Intent intent = getIntent();
			// The extra arrives as a string. A non-numeric value throws inside the try, and the
			// catch then skips all of the setup below.
			if (intent.getStringExtra("startAt") == null) {
				start_position = 0;
			} else {

				start_position = Integer
						.valueOf(intent.getStringExtra("startAt"));
			}
			Log.i(TAG, "startAt ： " + start_position);
			Log.i(TAG, "Paper.Model is " + Paper.Model);
			// The order matters: views first, because initData uses the pager; then the lists,
			// then the dialog that handler code 4 needs, and finally the adapter.
			initView();
			initData();
			initProgress();
			questionListAdapter = new QuestionListAdapter(
					getSupportFragmentManager(), allItemList, choiceViewPager,
					typeList);
			choiceViewPager.setAdapter(questionListAdapter);
			choiceViewPager.setCurrentItem(start_position); // 设置跳转的值
			StartTimer();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Paper.RecordItemBroadcastReceiver);
			itemBroadcastReceiver = new RecordItemBroadcastReceiver();
			// onDestroy unregisters the receiver only if it was created, since a failure earlier
			// in the try leaves the field null.
			registerReceiver(itemBroadcastReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		if (itemBroadcastReceiver != null) {
			unregisterReceiver(itemBroadcastReceiver);
		}
		super.onDestroy();
	}

	private void initProgress() {
		loadingProgressDialog = new ProgressDialog(context);
		loadingProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		loadingProgressDialog.setMessage("正在读取题目中，请稍等.....");// 设置提示信息
		loadingProgressDialog.setIndeterminate(false);// 设置是否不显示具体进度
	}

	/**
	 * Counts the card entries by their isAnswered flag. With 10 entries and 7 answered, it shows
	 * "还有3道题目未完成". An empty card gives 0 == 0 and reports everything as done.
	 */
	public static void showQuestionToast(Context context) {
		int answer_num = 0;
		int unanswer_num = 0;
		for (int i = 0; i < Paper.answerCard.size(); i++) {
			if (Paper.answerCard.get(i).isAnswered) {
				answer_num++;
			} else {
				unanswer_num++;
			}
		}
		String msg;
		if (answer_num == Paper.answerCard.size()) {
			msg = "完成所有题目";
		} else {
			msg = "还有" + unanswer_num + "道题目未完成";
		}
		Tools.showToast(context, msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_icon:
			Tools.showToast(this, "正在建设中");
			break;
		case R.id.draft_icon:
			// 草稿纸
			startActivity(new Intent(this, NotePadActivity.class));
			break;
		case R.id.return_icon:
			finish();
			break;
		// The first tap builds the popup. Later taps dismiss it in getAnswerPopupWindow, set the
		// submit button's visibility for the current mode, and then show it again below.
		case R.id.submit_icon:
			// 显示答题卡
			getAnswerPopupWindow();
			// 设置交卷可用还是不可用
			Log.i(TAG, "submit_icon");
			Log.i(TAG, "submitAnswer");
			// 答题模式下显示交卷按钮
			if (Paper.Model == MODEL.ANSWER) {
				Log.i(TAG, "VISIBLE");
				submitAnswer.setVisibility(View.VISIBLE);
			} else {
				Log.i(TAG, "GONE");
				submitAnswer.setVisibility(View.GONE);
			}
			Log.i(TAG, "submit_icon null");
			answerPopupWindow.showAtLocation(main_choice_view, Gravity.TOP,
					0, 0);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the popup if none exists; otherwise dismisses it and updates the submit button's
	 * visibility.
	 */
	private void getAnswerPopupWindow() {
		if (answerPopupWindow != null) {
			if (submitAnswer != null) {
				// 答题模式下显示交卷按钮
				Log.i(TAG, "submitAnswer");
				if (Paper.Model == MODEL.ANSWER) {
					Log.i(TAG, "VISIBLE");
					submitAnswer.setVisibility(View.VISIBLE);
				} else {
					Log.i(TAG, "GONE");
					submitAnswer.setVisibility(View.GONE);
				}
			}
			answerPopupWindow.dismiss();
		} else {
			initAnswerPopupWindow();
		}
	}

	/**
	 * Static so the handler and the popup's own listeners can close it; does nothing before the
	 * popup is built.
	 */
	private static void answerPopupWindowDismiss() {
		if (answerPopupWindow != null) {
			answerPopupWindow.dismiss();
		}
	}

	private View answerPopupWindowView;
	private ImageView close_card;
	private static PopupWindow answerPopupWindow;
	public static Button submitAnswer;
	private RecordGridViewAdapter recordGridViewAdapter;

	protected void initAnswerPopupWindow() {
		answerPopupWindowView = getLayoutInflater().inflate(
				R.layout.pop_answercard, null, false);
		TextView paperName = (TextView) answerPopupWindowView
				.findViewById(R.id.title_test_card);
		paperName.setText(Paper.paperTitle);
		GridView answercardRecords = (GridView) answerPopupWindowView
				.findViewById(R.id.answercard_records);
		// Lists the records of Paper.answerCard in a grid; a tapped record's abs value is used as
		// the pager index.
		recordGridViewAdapter = new RecordGridViewAdapter(context);
		answercardRecords.setAdapter(recordGridViewAdapter);
		answercardRecords.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				answerPopupWindowDismiss();
				choiceViewPager.setCurrentItem(Paper.answerCard.get(position).abs);
			}
		});
		close_card = (ImageView) answerPopupWindowView
				.findViewById(R.id.close_card);
		close_card.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				answerPopupWindowDismiss();
			}
		});

		submitAnswer = (Button) answerPopupWindowView
				.findViewById(R.id.pop_submit_card);
		// Submitting shows the unanswered count, builds the answer JSON, and sends code 4 so the
		// dialog appears. It then posts the token, the JSON as "a" and Paper.ansId as "aId", with
		// the response going to AnswerCardQuestionFragment.subAnsback.
		submitAnswer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 交卷
				// 提示未完成的题目数量
				showQuestionToast(context);
				// 组装JSON数据
				String answerJSONByAbs = AnswerUtil.GetPostJosn();
				Message go_submit= Message.obtain();
				go_submit.what=4;
				handler.sendMessage(go_submit);
				List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
				nvps.add(new BasicNameValuePair("token", Dysso.getToken()));
				nvps.add(new BasicNameValuePair("a", answerJSONByAbs));
				nvps.add(new BasicNameValuePair("aId", String.valueOf(Paper.ansId)));
				H.doPost(ConfigForQP.subAnswer(), nvps, AnswerCardQuestionFragment.subAnsback);
			}
		});
		// The submit button is shown only in answer mode; in other modes the card serves for
		// navigation only.
		if (Paper.Model == MODEL.ANSWER) {
			Log.i(TAG, "VISIBLE");
			submitAnswer.setVisibility(View.VISIBLE);
		} else {
			Log.i(TAG, "GONE");
			submitAnswer.setVisibility(View.GONE);
		}
		// The popup covers the whole screen; the setters below make it focusable and let it
		// receive touches, including touches outside it.
		answerPopupWindow = new PopupWindow(answerPopupWindowView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		answerPopupWindow.setAnimationStyle(R.style.AnimationFadeTopBottom);
		answerPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.ftransparent));
		answerPopupWindow.setFocusable(true);
		answerPopupWindow.setTouchable(true);
		answerPopupWindow.setOutsideTouchable(true);

	}

	/**
	 * Restarts the count from now, so the elapsed time shown covers only this visit to the screen.
	 */
	public void StartTimer() {
		timer.setBase(SystemClock.elapsedRealtime());
		timer.start();
	}

	/**
	 * Stops the count and returns the elapsed time as currently displayed.
	 */
	public CharSequence StopTimer() {
		timer.stop();
		return timer.getText();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Set on the pager in initView; all three callbacks are empty, so page changes trigger nothing
	 * here.
	 */
	private class QuestionPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

	/**
	 * Static so the handler can replace it when code 1 rebuilds the pages.
	 */
	private static QuestionListAdapter questionListAdapter;

	public class RecordItemBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra must be a numeric string; a missing or non-numeric value throws
			// NumberFormatException. The parsed index is only logged.
			int answerIndex = Integer.valueOf(intent.getStringExtra("answerIndex"));
			Log.i(TAG, "RecordItemBroadcastReceiver : " + answerIndex);
		}
	}

}
