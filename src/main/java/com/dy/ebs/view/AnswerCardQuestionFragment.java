/*
 * Shows the answer-card list for a paper and lets the user submit answers or jump to the first
 * unanswered question. Submitting posts the answers, token and Paper.ansId; subAnsback reads the
 * reply and, once the server reports "REMARKED", requests explanations with explainBack.
 * explainBack merges analyses and user answers into Paper.questionGrps, switches Paper.Model to
 * ANALYSIS and rebuilds Paper.answerCard. All screen feedback goes through messages to
 * QuestionListActivity.handler: what 1 after the merge, 2 with a toast text in obj, 4 when
 * submitting starts, and 5 after each request ends.
 */
package com.dy.ebs.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.dy.ebs.R;
import com.dy.ebs.activity.QuestionListActivity;
import com.dy.ebs.adapter.AnswerCardQuestionListAdapter;
import com.dy.ebs.bean.Analyze;
import com.dy.ebs.bean.ChkAnalyze;
import com.dy.ebs.bean.Question;
import com.dy.ebs.bean.QuestionGrps;
import com.dy.ebs.bean.UserAnswer;
import com.dy.ebs.config.ConfigForQP;
import com.dy.ebs.util.AnswerUtil;
import com.dy.ebs.util.Paper;
import com.dy.ebs.util.Tools;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * Android lint flags fragments with non-default constructors, which the one-argument constructor
 * here would trigger.
 */
@SuppressLint("ValidFragment")
public class AnswerCardQuestionFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "AnswerCardQuestionFragment";
	private ViewPager viewPager;
	private ListView allType_ListView;
	private AnswerCardQuestionListAdapter qtAnsCardListAdapter;
	private Button alltype_submit;
	private View rootView;
	private Button alltype_donext;
	/**
	 * Created and registered in initView on every onCreateView, and unregistered in onDestroyView,
	 * so each view lifetime owns exactly one registration.
	 */
	private RecordItemBroadcastReceiver recordItemBroadcastReceiver;
	
	public AnswerCardQuestionFragment() {
	}

	/**
	 * The system recreates fragments through the empty constructor, so viewPager can be null;
	 * onCreateView fills it in.
	 */
	public AnswerCardQuestionFragment(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once and kept across view recreations; the null parent keeps
		// it detached from any container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.answercard_question, null);
		}
		// A kept rootView may still be attached to the container from an earlier onCreateView.
		// Taking it out of that parent lets the same view be returned again, since a view that
		// already has a parent cannot be added to another.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// A card page the system rebuilt through the empty constructor takes the screen's pager.
		if (viewPager == null) {
			viewPager = QuestionListActivity.choiceViewPager;
		}
		// Widgets are looked up again and a fresh receiver is registered on each call, matching
		// the unregister in onDestroyView.
		initView(rootView);
		qtAnsCardListAdapter = new AnswerCardQuestionListAdapter(getActivity());
		allType_ListView.setAdapter(qtAnsCardListAdapter);
		alltype_submit.setOnClickListener(this);
		alltype_donext.setOnClickListener(this);
		return rootView;
	}

	private void initView(View view) {
		Context context = getActivity();
		allType_ListView = (ListView) view.findViewById(R.id.answercard_alltype_list);
		alltype_submit= (Button) view.findViewById(R.id.alltype_submit);
		alltype_donext= (Button) view.findViewById(R.id.alltype_donext);
		IntentFilter recordIntent = new IntentFilter();
		recordIntent.addAction(Paper.RecordItemBroadcastReceiver);
		recordItemBroadcastReceiver = new RecordItemBroadcastReceiver();
		// Registered on the view's context, which is the same context onDestroyView unregisters
		// from.
		view.getContext().registerReceiver(recordItemBroadcastReceiver, recordIntent);	
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView.getContext().unregisterReceiver(recordItemBroadcastReceiver);
	}
	
	public class RecordItemBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives null, and Integer.valueOf then throws NumberFormatException,
			// so the broadcast is logged and ignored with the list untouched.
			String temp=intent.getStringExtra("answerIndex");
			int answerIndex;
			try {
				answerIndex=Integer.valueOf(temp);
			} catch (NumberFormatException e) {
				Log.w(TAG, "RecordItemBroadcastReceiver : invalid answerIndex "+temp);
				return;
			}
			Log.i(TAG, "RecordItemBroadcastReceiver : "+answerIndex);
			// The adapter is null before the first onCreateView.
			if (qtAnsCardListAdapter != null) {
				// The parsed index only appears in the log; every row is rebuilt from the
				// adapter's data, for example after "3" arrives the whole list refreshes, not row
				// 3.
				qtAnsCardListAdapter.notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
			case R.id.alltype_submit:
				// The answers are serialized before the what-4 message, so the JSON reflects the
				// state at the moment of the click.
				String stuanswer_json = AnswerUtil.GetPostJosn();
				Log.i("AAAAA", stuanswer_json);
				Message go_submit = Message.obtain();
				go_submit.what = 4;
				QuestionListActivity.handler.sendMessage(go_submit);
				// Form fields sent: token, the answer JSON as "a", and the paper answer id as
				// "aId".
				List<BasicNameValuePair> body = new ArrayList<BasicNameValuePair>();
				BasicNameValuePair token = new BasicNameValuePair("token", Dysso.getToken());
				BasicNameValuePair stuanswer = new BasicNameValuePair("a", stuanswer_json);
				BasicNameValuePair ans_id = new BasicNameValuePair("aId", String.valueOf(Paper.ansId));
				body.add(token);
				body.add(stuanswer);
				body.add(ans_id);
				Log.i("AAAAA", "start posting:"+String.valueOf(Paper.ansId));
				// The post is asynchronous; its result arrives only through subAnsback.
				H.doPost(ConfigForQP.subAnswer(), body, subAnsback);				
				break;
			case R.id.alltype_donext:				
				int next_que = -1;
				// Scans the card in order and stops at the first unanswered entry, whose abs is
				// the pager page; for entries 0 and 1 answered and entry 2 unanswered with abs 5,
				// the pager moves to page 5.
				for(int i=0;i<Paper.answerCard.size();i++){
					if(Paper.answerCard.get(i).isAnswered==false){
						next_que = Paper.answerCard.get(i).abs;
						viewPager.setCurrentItem(Paper.answerCard.get(i).abs);
						break;
					}
				}
				// next_que stays -1 only when every entry is answered, or the card is empty.
				if(next_que==-1){
					Tools.showToast(getActivity(), "所有题目已完成");
				}
				break;
			default:
		}

	}
	/**
	 * Static, so it holds no fragment reference and reaches the screen only through the static
	 * handler and Paper state.
	 */
	public static HCallback.HCacheCallback subAnsback = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase base, HResp resp, String cache)
				throws Exception {
			JSONObject obj = new JSONObject(cache);
			Log.i("AAAAA","subAnsback:"+cache);
			// A non-zero code shows the server's msg text, then sends what 5.
			if(obj.getInt("code") != 0){
				Message toastMsg = Message.obtain();
				toastMsg.what = 2;
				toastMsg.obj = obj.getString("msg");
				QuestionListActivity.handler.sendMessage(toastMsg);
				Message dismissMsg = Message.obtain();
        		dismissMsg.what = 5;
        		QuestionListActivity.handler.sendMessage(dismissMsg);
			}
			else{
				// Only "REMARKED" leads on to the explanation request; in that path what 5 is sent
				// later by explainBack instead of here.
				if(obj.getString("data").equals("REMARKED")){
					Log.i("AAAAA", "start request getExplain");
					// The query carries aId, m=C and the token; the leading "?&" is appended
					// directly to the configured URL.
					H.doGet(ConfigForQP.getExplain()+"?&aId="+String.valueOf(Paper.ansId)+"&m="+"C"+"&token="+Dysso.getToken(), explainBack);
				}
				else{
					Message toastMsg = Message.obtain();
					toastMsg.what = 2;
					toastMsg.obj = "答卷正在批改,暂时无法查看解析";
					QuestionListActivity.handler.sendMessage(toastMsg);
					Message dismissMsg = Message.obtain();
	        		dismissMsg.what = 5;
	        		QuestionListActivity.handler.sendMessage(dismissMsg);
				}
				
			}
			
		}

		@Override
		public void onError(CBase base, String cache, Throwable err)
		{
			// Like the non-zero-code path, a network error sends what 2 and then what 5.
			Message toastMsg = Message.obtain();
			toastMsg.what = 2;
			toastMsg.obj = "网络连接失败，请检查网络后重试";
			QuestionListActivity.handler.sendMessage(toastMsg);
			Message dismissMsg = Message.obtain();
			dismissMsg.what = 5;
			QuestionListActivity.handler.sendMessage(dismissMsg);
		}
	};
	public static HCallback.HCacheCallback explainBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase base, HResp resp, String cache)
				throws Exception {
			// what 5 goes out first, so it is sent whether the parsing below succeeds or fails.
			Message dismissMsg = Message.obtain();
    		dismissMsg.what = 5;
    		QuestionListActivity.handler.sendMessage(dismissMsg);
			try {
				JSONObject obj = new JSONObject(cache);
				Gson mGson = new Gson();
				if(obj.getInt("code") == 0){
					// The "data" field is itself a JSON string parsed into ChkAnalyze.
					ChkAnalyze chkExplain = mGson.fromJson(obj.getString("data"), new TypeToken<ChkAnalyze>(){}.getType());
					Paper.Model = Paper.MODEL.ANALYSIS;
					List<QuestionGrps> records = Paper.questionGrps;
					// Each analysis is compared with every question of every group and set on all
					// with the same id, so work grows as analyses times questions.
					for(int j=0;j<chkExplain.getAnalyze().size();j++){
						Analyze analyze = chkExplain.getAnalyze().get(j);
						for (int i=0;i<records.size();i++){

							for(int k=0;k<records.get(i).getQuestions().size();k++){
								Question question = records.get(i).getQuestions().get(k);
								if ( analyze.getId()==question.getId()) {//找到答案 
									records.get(i).getQuestions().get(k).setAnalyze(analyze);
								}
							}						
							}
						}
					// Same matching for user answers, keyed by qId against the question id.
					for(int j=0;j<chkExplain.getAnswer().size();j++){
						UserAnswer userAnswer = chkExplain.getAnswer().get(j);
						for (int i=0;i<records.size();i++){

							for(int k=0;k<records.get(i).getQuestions().size();k++){
								Question question = records.get(i).getQuestions().get(k);
								if ( userAnswer.getqId()==question.getId()) {//找到答案 
									records.get(i).getQuestions().get(k).setAnswers(userAnswer);
								}
							}						
							}
						}
					// Rebuilding the card after both merges lets it reflect the updated questions
					// before what 1 is sent.
					Paper.answerCard = Paper.makeAnswerCard(records);
					Message refreshMsg = Message.obtain();
		    		refreshMsg.what = 1;
		    		QuestionListActivity.handler.sendMessage(refreshMsg);	
		    		}
				else{
					// A non-zero code with an empty msg sends no message at all.
					if(!obj.getString("msg").isEmpty()){
						Message toastMsg = Message.obtain();
			    		toastMsg.what = 2;
			    		toastMsg.obj = obj.getString("msg");
			    		QuestionListActivity.handler.sendMessage(toastMsg);
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message toastMsg = Message.obtain();
	    		toastMsg.what = 2;
	    		toastMsg.obj = "服务器返回试卷数据格式错误";
	    		QuestionListActivity.handler.sendMessage(toastMsg);
			}
		}
		@Override
		public void onError(CBase base, String cache, Throwable err){
			Message toastMsg = Message.obtain();
    		toastMsg.what = 2;
    		toastMsg.obj = "网络连接失败，请检查网络后重试";
    		QuestionListActivity.handler.sendMessage(toastMsg);
    		Message dismissMsg = Message.obtain();
    		dismissMsg.what = 5;
    		QuestionListActivity.handler.sendMessage(dismissMsg);
    	}
	};
	
	
}
