/*
 * Shows a course's dynamic pages in a single container and lets the user post through an add
 * dialog. onCreate reads the extras, sets up the custom title bar and adds FragmentCDyIndex as the
 * first page. The add button passes courseId, hasPurchased and the author id to
 * FragmentCDyAddDialog.
 */
package com.dy.rcp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.view.fragment.FragmentCDyAddDialog;
import com.dy.rcp.view.fragment.FragmentCDyIndex;

import org.cny.awf.net.http.H;

/**
 * 功能描述:课程动态(讨论、问答、笔记)<br>
 * 收到 courseId, courseName, pageNumber(0 讨论/1 问答/2 笔记), courseAuthorId, hasPurchased
 */
public class CourseDynamicActivity extends FragmentActivity {

	private int courseId;
	private int courseAuthorId;
	private boolean hasPurchased;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.course_dynamic_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.course_dynamic_item_titlebar);
		H.CTX = this;

		// Missing extras fall back to 0 and false.
		courseId = getIntent().getIntExtra("courseId", 0);
		courseAuthorId = getIntent().getIntExtra("courseAuthorId", 0);
		hasPurchased = getIntent().getBooleanExtra("hasPurchased", false);

		String courseName = getIntent().getStringExtra("courseName");
		TextView title = (TextView) findViewById(R.id.course_dynamic_title);
		// Without a courseName extra, the title keeps the text from the layout.
		if (courseName != null) {
			title.setText(courseName);
		}
		ImageView backImg = (ImageView) findViewById(R.id.ask_backImg);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.course_dynamic_add_linear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});

		// On recreation the fragment manager restores the existing fragment itself, so adding
		// another would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.course_dyn_fragmentactivity, new FragmentCDyIndex()).commit();
		}
	}

	/**
	 * 发表动态的弹出层；它用 uid 读课程作者
	 */
	private void showAddDialog() {
		Bundle args = new Bundle();
		args.putInt("courseId", courseId);
		args.putInt("uid", courseAuthorId);
		args.putBoolean("hasPurchased", hasPurchased);
		FragmentCDyAddDialog dialog = new FragmentCDyAddDialog();
		dialog.setArguments(args);
		dialog.show(getSupportFragmentManager(), "FragmentCDyAddDialog");
	}
}
