package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.view.fragment.FragmentQuestionPoolAQ;
import com.dy.rcp.view.fragment.FragmentQuestionPoolPaperList;
import com.dy.rcp.view.fragment.FragmentQuestionPoolQuestionList;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.H;

/**
 * 题库题目、试卷、答疑。Opened from QuestionPoolDetailActivity with the extras checkedId (0 title, 1
 * test, 2 active, 3 ask), courseId, bankId, uid (the bank's author) and hasPurchased. The active
 * tab has no page, so it is hidden and checkedId 2 shows the first page. A join on the paper or the
 * Q&A tab updates the other one, and the purchase state goes back to the caller as hasPurchased
 * with result code 11.
 */
public class QuestionPoolDetailExtendActivity extends ExtendTabsActivity implements
		FragmentQuestionPoolPaperList.QBPaperListBtnClickListener,
		FragmentQuestionPoolAQ.QBQaBtnClickListener {
	private FragmentQuestionPoolQuestionList fragmentTitle;
	private FragmentQuestionPoolPaperList fragmentPaper;
	private FragmentQuestionPoolAQ fragmentAsk;

	private boolean hasPurchased;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.qb_detail_extend_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
		H.CTX = this;
		Intent intent = getIntent();
		int checkedId = intent.getIntExtra("checkedId", 0);
		hasPurchased = intent.getBooleanExtra("hasPurchased", false);

		((TextView) findViewById(R.id.tittleBarText)).setText("题库详情");
		ImageView backImageView = (ImageView) findViewById(R.id.backImg);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.searchImg).setVisibility(View.GONE);

		findViewById(R.id.qb_active).setVisibility(View.GONE);

		fragmentTitle = new FragmentQuestionPoolQuestionList();
		fragmentPaper = new FragmentQuestionPoolPaperList();
		fragmentAsk = new FragmentQuestionPoolAQ();
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(fragmentTitle);
		fragments.add(fragmentPaper);
		fragments.add(fragmentAsk);
		TextView[] tabs = { (TextView) findViewById(R.id.qb_title), (TextView) findViewById(R.id.qb_test),
				(TextView) findViewById(R.id.qb_ask) };
		initTabs(tabs, R.id.qb_cursor, R.id.qb_ViewPager, fragments,
				checkedId == 3 ? 2 : checkedId == 1 ? 1 : 0);
	}

	/**
	 * After a join: the fragments read hasPurchased from the intent on their next load; the other
	 * tab, if already created, reloads now.
	 */
	private void purchased(Object from) {
		hasPurchased = true;
		getIntent().putExtra("hasPurchased", true);
		if (from != fragmentPaper && fragmentPaper.isPrepared) {
			fragmentPaper.hasPurchased = true;
			fragmentPaper.loadTitleData();
		}
		if (from != fragmentAsk && fragmentAsk.isPrepared) {
			fragmentAsk.hasPurchased = true;
			fragmentAsk.loadAskData();
		}
	}

	@Override
	public void updatePaperListBuyBtn() {
		purchased(fragmentPaper);
	}

	@Override
	public void updateQABuyBtn() {
		purchased(fragmentAsk);
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("hasPurchased", hasPurchased);
		setResult(11, data);
		super.finish();
	}
}
