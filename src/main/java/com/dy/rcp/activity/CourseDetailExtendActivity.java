/*
 * Builds the three tab pages and hands them, with the tabs and the checked tab, to initTabs. The
 * activity then acts as the join listener for all three pages. The menu button opens a
 * FragmentCDMenuDialog with the course id, the current purchase state and the author id. finish
 * always reports RESULT_OK, so every close that goes through finish returns hasPurchased.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.view.fragment.FragmentCDMenuDialog;
import com.dy.rcp.view.fragment.FragmentCourseAQ;
import com.dy.rcp.view.fragment.FragmentCourseDirectory;
import com.dy.rcp.view.fragment.FragmentCourseReviews;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.H;

/**
 * 课程目录、评测、答疑。Opened from CourseDetailActivity with the extras checkedId (the tab to
 * show), courseId, uid (the course author) and hasPurchased. Each tab has the join bar; a join on
 * one tab updates the other two, and the purchase state goes back to the caller as hasPurchased
 * with RESULT_OK.
 */
public class CourseDetailExtendActivity extends ExtendTabsActivity implements
		FragmentCourseDirectory.DirectoryBtnClickListener,
		FragmentCourseReviews.ReviewBtnClickListener,
		FragmentCourseAQ.AskBtnClickListener {
	private FragmentCourseDirectory fragmentDirectory;
	private FragmentCourseReviews fragmentReviews;
	private FragmentCourseAQ fragmentAsk;

	private int courseId;
	private int uid;
	private boolean hasPurchased;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and before the content view is built to
		// take effect.
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView and setFeatureInt after it, or the
		// custom title bar is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.course_detail_extend_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
		H.CTX = this;
		Intent intent = getIntent();
		// Missing extras fall back to 0 for the ids and false for hasPurchased.
		int checkedId = intent.getIntExtra("checkedId", 0);
		courseId = intent.getIntExtra("courseId", 0);
		uid = intent.getIntExtra("uid", 0);
		hasPurchased = intent.getBooleanExtra("hasPurchased", false);

		((TextView) findViewById(R.id.tittleBarText)).setText("课程详情");
		ImageView backImageView = (ImageView) findViewById(R.id.backImg);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.searchImg).setVisibility(View.GONE);
		ImageView menuImageView = (ImageView) findViewById(R.id.menuImg);
		menuImageView.setVisibility(View.VISIBLE);
		menuImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog gets the current hasPurchased, so a join made on a tab is reflected
				// in the menu.
				Bundle bundle = new Bundle();
				bundle.putInt("courseId", courseId);
				bundle.putBoolean("hasPurchased", hasPurchased);
				// The dialog reads the author under the key courseAuthorId, while this activity
				// received it as uid.
				bundle.putInt("courseAuthorId", uid);
				FragmentCDMenuDialog menuDialog = new FragmentCDMenuDialog();
				menuDialog.setArguments(bundle);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				menuDialog.show(ft, "menu");
			}
		});

		// The fragments and the tabs below are listed in the same order: directory, reviews, ask.
		fragmentDirectory = new FragmentCourseDirectory();
		fragmentReviews = new FragmentCourseReviews();
		fragmentAsk = new FragmentCourseAQ();
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(fragmentDirectory);
		fragments.add(fragmentReviews);
		fragments.add(fragmentAsk);
		TextView[] tabs = { (TextView) findViewById(R.id.cd_directory), (TextView) findViewById(R.id.cd_reviews),
				(TextView) findViewById(R.id.cd_ask) };
		initTabs(tabs, R.id.cd_cursor, R.id.cd_ViewPager, fragments, checkedId);
	}

	/**
	 * After a join on one tab: the pages not yet created read the new state from the intent, the
	 * created ones reload.
	 */
	private void purchased(Object from) {
		hasPurchased = true;
		getIntent().putExtra("hasPurchased", true);
		// The page that reported the join is skipped, and so are pages that are not prepared yet.
		if (from != fragmentDirectory && fragmentDirectory.isPrepared) {
			fragmentDirectory.hasPurchased = true;
			fragmentDirectory.updateBuyBtn();
		}
		if (from != fragmentReviews && fragmentReviews.isPrepared) {
			fragmentReviews.hasPurchased = true;
			fragmentReviews.updateBuyBtn();
		}
		// The ask page only gets updateBuyBtn; its hasPurchased field is not set here.
		if (from != fragmentAsk && fragmentAsk.isPrepared) {
			fragmentAsk.updateBuyBtn();
		}
	}

	/**
	 * Each of the three callbacks passes its own page, so purchased can leave that page out.
	 */
	@Override
	public void updateDirectoryBuyBtn() {
		purchased(fragmentDirectory);
	}

	@Override
	public void updateReviewBuyBtn() {
		purchased(fragmentReviews);
	}

	@Override
	public void updateAskBuyBtn() {
		purchased(fragmentAsk);
	}

	@Override
	public void finish() {
		// Setting the result here, just before super.finish, covers every exit path that goes
		// through finish.
		Intent data = new Intent();
		data.putExtra("hasPurchased", hasPurchased);
		setResult(RESULT_OK, data);
		super.finish();
	}
}
