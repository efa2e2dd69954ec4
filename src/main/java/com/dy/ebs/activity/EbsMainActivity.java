/*
 * Loads a paper's question groups from the server, lists them, and opens QuestionListActivity at
 * the chosen group. onCreate reads ids from the launching intent into static Paper fields, then
 * getQuestionGroupHttp either starts an SSO login, whose completion calls it again, or issues a
 * GET. When Paper.ansId is 0 the answer-id request runs first through acback, which stores the
 * returned id and chains the paper request through cback; otherwise cback is used directly. cback
 * parses the paper into Paper's static state and fills the list. A hook on data callbacks starts a
 * new login whenever a response carries code 301.
 */
package com.dy.ebs.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebs.R;
import com.dy.ebs.adapter.QuestionTypeListAdapter;
import com.dy.ebs.bean.PaperInfo;
import com.dy.ebs.bean.QuestionGrps;
import com.dy.ebs.config.ConfigForQP;
import com.dy.ebs.util.Paper;
import com.dy.ebs.util.Tools;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.jwf.hook.Hooks;
import org.json.JSONException;
import org.json.JSONObject;

public class EbsMainActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "EbsMainActivity";
	private TextView paperTitle;
	private ListView questionGroup;
	private ImageView paper_return_icon;
	private String status;
	private ProgressDialog loadingProgressDialog;
	private Dysso sso;
	private Hooks.Hookable tokenHook;
	
	/**
	 * On code 0 it stores data.id in Paper.ansId and reuses the same dialog for the follow-up
	 * paper request; any other code only shows the server message.
	 */
	private HCallback.HCacheCallback acback = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase caller, HResp resp, String asset)
				throws Exception {
			loadingProgressDialog.dismiss();
			try {
				JSONObject http = new JSONObject(asset);
				if (http.getInt("code") == 0) {
					Paper.ansId = http.getJSONObject("data").getInt("id");
					Log.i(TAG,Paper.ansId+"");
					Tools.showToast(EbsMainActivity.this,	"aid:"+Paper.ansId);
					loadingProgressDialog.setMessage("获取试卷中，请稍等.....");
					loadingProgressDialog.show();
					H.doGet(ConfigForQP.GetPaper() + "?&id=" + Paper.paperId
							+ "&bankId=" + Paper.bankId + "&m=C&token="
							+ Dysso.getToken(), cback);
				} else {
					Tools.showToast(EbsMainActivity.this, http.getString("msg"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(CBase caller, String cache, Throwable err)
				throws Exception {
			loadingProgressDialog.dismiss();
			Tools.showToast(EbsMainActivity.this, "网络连接失败，请检查网络后重试");
		}

	};
	

	/**
	 * On code 0, parses data into PaperInfo, sets answer mode, publishes title, groups and a
	 * generated answer card through Paper's static fields, then binds the list. A parse failure
	 * shows a toast and closes the activity, while a non-zero code only shows the message.
	 */
	protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase caller, HResp resp, String asset) throws Exception {
			loadingProgressDialog.dismiss();
			JSONObject http;
			try {
				http = new JSONObject(asset);
				Gson gson = new Gson();
				if(http.getInt("code")==0){
					PaperInfo paperInfo = gson.fromJson(http.getString("data"), PaperInfo.class);
					// Set before the click listener is installed, so convertStartIndex counts one
					// extra slot per group for lists built here.
					Paper.Model = Paper.MODEL.ANSWER;
					Paper.paperTitle= paperInfo.getName();
					paperTitle.setText(Paper.paperTitle);
					List<QuestionGrps> questionGrps = paperInfo.getqParse();
					Paper.questionGrps = questionGrps;
					Paper.answerCard = Paper.makeAnswerCard(questionGrps);
					QuestionTypeListAdapter adapter = new QuestionTypeListAdapter(
							EbsMainActivity.this, questionGrps);
					questionGroup.setAdapter(adapter);
					questionGroup.setOnItemClickListener(new StartDoingPaper());
				}
				else{
					Tools.showToast(EbsMainActivity.this,http.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Tools.showToast(EbsMainActivity.this, "服务器返回试卷数据格式错误");
				finish();
			}
			
		}

		@Override
		public void onError(CBase caller, String cache, Throwable err)
				throws Exception {
			loadingProgressDialog.dismiss();
			Tools.showToast(EbsMainActivity.this, "网络连接失败，请检查网络后重试");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.questiontype);
		H.CTX = this;

		if (sso == null) {
			sso = Dysso.createInstance(this);
		}

		hook();
		extraBundle();
		initView();
		setListener();
		// The dialog must exist before the request starts, because both callbacks dismiss it.
		showProgress();

		getQuestionGroupHttp();
	}

	private void extraBundle() {
		// 取出参数
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras fixed ids are used; since ansId is then non-zero, the answer-id request
		// is skipped and the paper is fetched directly.
		if (bundle == null) {
			Paper.paperId = 599;
			Paper.bankId = 691;
			Paper.p2bId = 1322;
			Paper.ansId = 755;
		} else {
			Paper.paperId = bundle.getInt("paperId");
			Paper.bankId = bundle.getInt("bankId");
			Paper.p2bId = bundle.getInt("p2bId");
			status = bundle.getString("status");		
			Paper.ansId = bundle.getInt("aid");
			Log.i("AAAAA", "paperId:" + Paper.paperId);
			Log.i("AAAAA", "Paper.bankId:" + Paper.bankId);
			Log.i("AAAAA", "Paper.p2bId:" + Paper.p2bId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the hook added in onCreate so later data callbacks no longer reach this
		// activity.
		Hooks.remove(HCallback.HDataCallback.class, tokenHook);
		super.onDestroy();
	}

	private void hook() {
		tokenHook = new Hooks.Hookable() {

			@Override
			public int onCall(Object[] arg0) {

				// The response body is taken from the fourth argument; calls with fewer arguments
				// or non-JSON bodies are ignored, and the hook returns 0 in every case.
				if (arg0.length >= 4) {
					try {
						JSONObject http = new JSONObject(arg0[3].toString());
						if (http.getInt("code") == 301) {
							Log.i(TAG, "token 无效，强行重新登录");
							sso.login(EbsMainActivity.this, new SsoCallBack());
						}
					} catch (JSONException e) {
					}
				}

				return 0;
			}
		};
		Hooks.add(HCallback.HDataCallback.class, tokenHook);
	}

	private class SsoCallBack implements SSOListener {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(SSOHTTP data) {
			Log.i(TAG, "login success");
			// Retries the whole load with the new session, including the answer-id step when ansId
			// is still 0.
			getQuestionGroupHttp();
		}

	}

	private void initView() {
		paperTitle = (TextView) findViewById(R.id.paperTitle);
		questionGroup = (ListView) findViewById(R.id.questionGroup);
		paper_return_icon = (ImageView) findViewById(R.id.paper_return_icon);
	}

	private void setListener() {
		paper_return_icon.setOnClickListener(this);
	}

	private void showProgress() {
		loadingProgressDialog = new ProgressDialog(this);
		loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置为圆圈旋转进度条
		loadingProgressDialog.setMessage("获取作答列表中，请稍等.....");// 设置进度条显示信息
		loadingProgressDialog.setIndeterminate(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.paper_return_icon) {
			finish();
		}
	}
	
	private void getQuestionGroupHttp(){
		if(!sso.isSessionValid()){
			sso.login(EbsMainActivity.this, new SsoCallBack());
		}else {
			loadingProgressDialog.show();
			if (Paper.ansId == 0) {
				Tools.showToast(getApplicationContext(), "aid");
				H.doGet(ConfigForQP.getAid() + "?&bankId=" + Paper.bankId + "&p2bId="
						+ Paper.p2bId + "&pId=" + Paper.paperId + "&token="
						+ Dysso.getToken(), acback);
				
			}else{
				Tools.showToast(getApplicationContext(), "paper");
				H.doGet(ConfigForQP.GetPaper() + "?&id=" + Paper.paperId
						+ "&bankId=" + Paper.bankId + "&m=C&token="
						+ Dysso.getToken(),cback);
			}	
		}
	}
	private class StartDoingPaper implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int startIndex = convertStartIndex(Paper.questionGrps, position);
			Log.i(TAG,"开始答题位置:"+ startIndex);
			Intent intent = new Intent();
			intent.setClass(EbsMainActivity.this, QuestionListActivity.class);
			intent.putExtra("startAt", String.valueOf(startIndex));
			startActivity(intent);
		}

	}
	
	/**
	 * Sums the question counts of the groups before index, plus one per group in answer mode; e.g.
	 * groups of 3 and 4 questions with index 2 give (3+1)+(4+1) = 10, and index 0 gives 0. An
	 * index past the end yields the total for all groups.
	 */
	private int convertStartIndex (List<QuestionGrps> questionGroups, int index){
		Log.i(TAG, index+"");
		int count = 0;
		for (int i =0; i < questionGroups.size();i++){
			if(index == i){
				break;
			}
			count += questionGroups.get(i).getQuestions().size();
			if(Paper.Model == Paper.MODEL.ANSWER){
				count ++;
			}
		}
		return count;
	}
}
