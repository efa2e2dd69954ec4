/*
 * Compose screen that returns the typed text to the caller as an activity result with extras
 * "content", "pid" and "tid". The pid and tid it was started with are echoed back, with 0 as the
 * default. The back image finishes without a result, and empty text shows a toast and keeps the
 * screen open.
 */
package com.dy.rcp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.ebs.util.Tools;
import com.dy.rcp.R;

import org.cny.awf.base.BaseAty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublishMsgActivity extends BaseAty implements View.OnClickListener{

	protected static final Logger LOGGER = LoggerFactory.getLogger(PublishMsgActivity.class);
	
	private ImageView backImg;
	private TextView publishText;
	private EditText commentEditText;
	
	private int pid;
	private int tid;
	private ProgressDialog loadingProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.RcpTheme); 
		super.onCreate(savedInstanceState);
		// 自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.publish_msg_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.publishmsg_titlebar);
		
		loadingProgressDialog = new ProgressDialog(this);  
		loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		loadingProgressDialog.setMessage("发送中，请稍等.....");// 设置提示信息
		loadingProgressDialog.setIndeterminate(false);// 设置是否是不明确的模式
		
		// initView must run before setListener, because it assigns backImg and publishText, which
		// setListener dereferences.
		initView();
		
		pid=getIntent().getIntExtra("pid", 0);
		tid=getIntent().getIntExtra("tid", 0);
		
		setListener();
	}
	
	private void initView() {
		initTitleBar();
		commentEditText=(EditText)findViewById(R.id.publish_msg_activity_edittext);
	}
	
	private void setListener(){
		this.backImg.setOnClickListener(this);
		this.publishText.setOnClickListener(this);
	}
	
	private void initTitleBar() {
		backImg = (ImageView) findViewById(R.id.publish_titlebar_backImg);
		backImg.setVisibility(View.VISIBLE);
		publishText = (TextView) findViewById(R.id.publish_titlebar_publish_text);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.publish_titlebar_backImg:
			// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
			finish();
			break;
		case R.id.publish_titlebar_publish_text:
			// Only the empty string is rejected; text made of spaces alone is sent as it is.
			if(commentEditText.getText().toString()!=null&&!commentEditText.getText().toString().equals("")){
				Intent dataIntent=new Intent();
				dataIntent.putExtra("content", commentEditText.getText().toString());
				dataIntent.putExtra("pid", pid);
				dataIntent.putExtra("tid", tid);
				// The caller gets these extras in onActivityResult with RESULT_OK.
				setResult(RESULT_OK, dataIntent);
				finish();
			}else{
				Tools.showToast(this, "您未输入任何内容~");
			}
			break;
		}
	}
	
}
