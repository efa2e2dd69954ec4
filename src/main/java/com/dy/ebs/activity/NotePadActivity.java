/*
 * Hosts a CanvasView with exit, clear, undo, redo and save buttons. Save takes a screenshot
 * through ScreenShot and opens a MypopShare popup. The popup reports the picked app to handler as
 * message 1 with its list index in arg1, and handler closes the popup and sends the screenshot to
 * that app through Share.
 */
package com.dy.ebs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dy.ebs.R;
import com.dy.ebs.util.AppInfo;
import com.dy.ebs.util.MypopShare;
import com.dy.ebs.util.ScreenShot;

import java.io.File;

@SuppressLint("HandlerLeak")
public class NotePadActivity extends Activity implements View.OnClickListener {

	private CanvasView canvasview;
	private ImageView exit;
	private ImageView clear;
	private ImageView undo;
	private ImageView redo;
	private ImageView save;
	private Context context;
	private MypopShare share;
	private ScreenShot screenshot ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏掉标题栏之类的东西
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_layout_note);
		//从底部滑入的动画
		overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
		this.context = this;
		//取到画板
		canvasview = (CanvasView) findViewById(R.id.CanvasView);
		exit = (ImageView) findViewById(R.id.ebs_exit);
		exit.setOnClickListener(this);
		
		clear = (ImageView) findViewById(R.id.clear);
		clear.setOnClickListener(this);
		
		undo = (ImageView) findViewById(R.id.undo);
		undo.setOnClickListener(this);
		redo = (ImageView) findViewById(R.id.redo);
		redo.setOnClickListener(this);
		save = (ImageView) findViewById(R.id.save);
		save.setOnClickListener(this);
		// Both helpers are built only after the layout is set, since the canvas view comes from
		// it.
		screenshot = new ScreenShot(getWindowManager(), canvasview);
		// The handler field is initialized at construction, before onCreate, so the popup receives
		// a non-null handler.
		share = new MypopShare(context, handler);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				share.closeMypop();
				// arg1 indexes the popup's app list, so it has to follow the order of GetAppList.
				Share(share.GetAppList().get(msg.arg1));
				break;
			default:
				break;
			}
		}
	};

	

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.ebs_exit) {
			finish();
		} else if (i == R.id.clear) {
			canvasview.clear();
		} else if (i == R.id.undo) {
			canvasview.undo();
		} else if (i == R.id.redo) {
			canvasview.redo();
		} else if (i == R.id.save) {
			
			// While the popup is open, further save taps neither take another screenshot nor
			// reopen it.
			if(!share.isOpen()){
				screenshot.ShotScreenwithNPG();
				share.openMypop();
			}
		}
	}
	public void Share(AppInfo app) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null app sends nothing. Otherwise the intent targets that app's launcher class
		// directly and attaches the file from the same ScreenShot as a JPEG stream; NEW_TASK is
		// set because startActivity goes through the stored context.
		if (app != null) {
			intent.setComponent(new ComponentName(app.getAppPkgName(), app.getAppLauncherClassName()));
			intent.setType("image/jpeg");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(this.screenshot.getBitmapPath())));
			intent.putExtra(Intent.EXTRA_TEXT, "分享自云平台");
			intent.putExtra(Intent.EXTRA_TITLE, "我的草稿");
			this.context.startActivity(intent);
		}
	}

	public MypopShare getMypopShare(){
		return share;
		
	}
	
	
}
