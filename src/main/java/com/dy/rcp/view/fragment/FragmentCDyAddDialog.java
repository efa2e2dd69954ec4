/*
 * Shows a translucent dialog with four actions (note, ask, discussion, post). After login and
 * participation checks, it opens SendAskActivity for the course with the chosen action code.
 * onCreateView points the HTTP library at the activity and builds the SSO helper before initView
 * wires the buttons. Each tap stores an operation code, dismisses the dialog, then gates the
 * launch. A cache-aware HTTP callback can also refresh the purchase flag from a server response
 * and apply the same gate.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.activity.SendAskActivity;
import com.dy.rcp.bean.CourseDetail;
import com.dy.rcp.util.Tools;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName: FragmentCDyAddDialog 
 * @Description: TODO(动态添加弹出层) 
 */
public class FragmentCDyAddDialog extends DialogFragment {
	
	private Context context;
	
	private View rootView;
	private TextView note,ask,taolun,weibo;
	private ImageButton close;
	private Button yincan;
	/**
	 * Action code passed to SendAskActivity. It stays -1 until an action is tapped, and sendIntent
	 * reads whatever was set last.
	 */
	private int operation = -1;
	private int courseId;
	private boolean hasPurchased;
	private int uid;
	private Dysso sso;
	private static Logger L = LoggerFactory.getLogger(FragmentCDyAddDialog.class);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Translucent_NoTitleBar);
		
		if(getArguments()!=null){
			courseId = getArguments().getInt("courseId");
			uid = getArguments().getInt("uid");
			hasPurchased = getArguments().getBoolean("hasPurchased",false);
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		getDialog().getWindow().setWindowAnimations(R.style.animate_cdy_add_dialog);
		
		if(rootView == null){
			rootView = inflater.inflate(R.layout.pop_course_dynamic_add, container,false);
		}
		
		// Sets the HTTP library's static context to the host activity.
		H.CTX = getActivity();
		
		if(context == null){
   			context = getActivity();
   		}
   		
   		if(sso==null){
   			// Created once; it later answers whether the user has a valid session.
   			sso = Dysso.createInstance(context);
   		}
   		
		initView();
		
		return rootView;
	}
	
	
	/**
	 * @Title: initView 
	 * @Description: TODO(初始化控件) 
	 */
	private void initView() {
		if(close == null){
			close = (ImageButton) rootView.findViewById(R.id.course_dynamic_close);
		}
		// The close icon and the hide button share a listener that only dismisses.
		close.setOnClickListener(new CloseOnclickListener());
		if(note == null){
			note = (TextView) rootView.findViewById(R.id.cd_note);
		}
		if(ask == null){
			ask = (TextView) rootView.findViewById(R.id.cd_ask);
		}
		if(taolun==null){
			taolun = (TextView) rootView.findViewById(R.id.cd_taolun);
		}
		if(weibo==null){
			weibo = (TextView) rootView.findViewById(R.id.cd_weibo);
		}
		note.setOnClickListener(new SendOnclickListener());
		ask.setOnClickListener(new SendOnclickListener());
		taolun.setOnClickListener(new SendOnclickListener());
		weibo.setOnClickListener(new SendOnclickListener());
		
		if(yincan==null){
			yincan = (Button) rootView.findViewById(R.id.course_dynamic_yincan);
		}
		yincan.setOnClickListener(new CloseOnclickListener());
	}
	
	public class CloseOnclickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			if(isVisible()){
				dismiss();
			}
		}
	}
	
	public class SendOnclickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			
			// Maps the tapped view to an action code: note 0, ask 1, discussion 2, post 3.
			switch (v.getId()) {
			case R.id.cd_note:
				operation = 0;
				break;
			case R.id.cd_ask:
				operation = 1;
				break;
			case R.id.cd_taolun:
				operation = 2;
				break;
			case R.id.cd_weibo:
				operation = 3;
				break;
			default:
				break;
			}
			
			if(isVisible()){
				dismiss();
			}
			
			// Gate order: no valid session shows a login prompt. If the uid argument equals the
			// signed-in uid, the launch happens with no purchase check. Anyone else gets the
			// launch only when hasPurchased is true, and otherwise sees a not-participating toast.
			if(!sso.isSessionValid()){
				Tools.showToast(getActivity(), "请先登录");
			}else{
				if(uid==Dysso.getUid()){
					sendIntent();
				}else{
					if(!hasPurchased){
						Tools.showToast(context, "您未参与该课程");
					}else{
						sendIntent();
					}
					
				}
			}
		}
	}
	
	protected HCallback.HCacheCallback ishasPurchasedCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);							
		}
		
		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// On failure, the cached body is used only if it exists and is non-empty; otherwise
			// nothing happens.
			if(cache!=null&&!cache.isEmpty()){			
				dealData(cache);
			}
		}

		public void dealData(String data) {
			CourseDetail courseDetail = null;
			Gson gson = new Gson();
			try {
				JSONObject jsonObject_al = new JSONObject(data);
				// Only code 0 is accepted. The data member is re-serialized with toString and
				// bound to CourseDetail by Gson, so {"code":0,"data":{…}} yields a detail and
				// {"code":1} yields none.
				if (jsonObject_al.getInt("code") == 0) {
					// 获取data
					String detailData = jsonObject_al.get("data").toString();
					courseDetail = gson.fromJson(detailData, CourseDetail.class);
				}

			} catch (JSONException e) {
				L.warn("解析课程是否购买数据失败",e);
 			} catch (Exception e) {
 				L.warn("解析课程是否购买数据失败",e);
 			}
			
			// A non-zero code or a body that fails to parse leaves no detail, and nothing is started.
			if (courseDetail == null) {
				return;
			}
			// The server's answer overwrites the flag from the arguments, so later taps use it
			// too.
			hasPurchased = courseDetail.isHasUserPurchased();
			
			//该课程是否购买
			if(uid!=Dysso.getUid()){
				if(!hasPurchased){
					Tools.showToast(context, "您未参与该课程，不能发表动态");
				}else{
					sendIntent();
				}
			}else{
				sendIntent();
			}
		}
	};

	
	/**
	 * Only courseId and operation are passed; the session and purchase checks happen before this
	 * is called.
	 */
	public void sendIntent(){
		Bundle bundle = new Bundle();
		bundle.putInt("courseId", courseId);
		bundle.putInt("operation", operation);
		Intent intent = new Intent();
		intent.setClass(context, SendAskActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
}
