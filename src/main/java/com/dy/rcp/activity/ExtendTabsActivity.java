/*
 * Base activity for a tab row over a ViewPager, with a cursor image that slides under the selected
 * tab. A subclass calls initTabs after its layout is set, passing the tab views, the cursor and
 * pager ids, and one fragment per tab. A tab click only moves the pager. The pager's page-selected
 * callback then moves the cursor and recolours the labels. The fields one and currIndex carry the
 * cursor position from one selection to the next.
 */
package com.dy.rcp.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.view.adapter.CourseDetailExtendAdapter;

import java.util.List;

/**
 * The tab bar of CourseDetailExtendActivity and QuestionPoolDetailExtendActivity: three tabs over a
 * pager, a cursor that slides under the current tab, and the current tab's text coloured.
 */
abstract class ExtendTabsActivity extends FragmentActivity implements OnPageChangeListener {
	private ViewPager mViewPager;
	private TextView[] tabs;
	private ImageView cursorIv;
	/**
	 * The page the cursor was last moved to. onPageSelected uses it as the start of the next
	 * slide.
	 */
	private int currIndex = 0;
	/**
	 * Set by initCursor. For example, a 1080-pixel-wide screen gives 360, so page 2 sits at 720.
	 */
	private int one;// 游标移动一格的距离

	/** Puts fragments under tabs (one page each) and shows page current. */
	protected void initTabs(TextView[] tabs, int cursorId, int pagerId, List<Fragment> fragments, int current) {
		this.tabs = tabs;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(new TabClickListener(i));
		}
		cursorIv = (ImageView) findViewById(cursorId);
		// Runs before the pager gets its listener, so one is already set when the first
		// onPageSelected call computes the slide.
		initCursor();

		mViewPager = (ViewPager) findViewById(pagerId);
		mViewPager.setAdapter(new CourseDetailExtendAdapter(getSupportFragmentManager(), fragments));
		// A limit of 2 keeps both neighbours of the middle page alive, so with three pages none is
		// destroyed while switching.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(current);
		// setCurrentItem reports no change for page 0, so the tab state is set here too.
		onPageSelected(mViewPager.getCurrentItem());
	}

	private void initCursor() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division of the screen width, whatever tabs.length is. The cursor is the same
		// width as one step.
		one = dm.widthPixels / 3;
		// The cast needs the cursor's parent to be a LinearLayout. Any other parent throws
		// ClassCastException here.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorIv.getLayoutParams();
		params.width = one;
		cursorIv.setLayoutParams(params);
	}

	private class TabClickListener implements OnClickListener {
		private int index;

		public TabClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Slides from the old tab's offset to the new one. For example, from tab 0 to tab 2 with
		// one = 360 it moves 0 to 720. Fill-after keeps the cursor at the end, because the view
		// itself never moves.
		Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
		// Updated at once so the next selection starts from this page.
		currIndex = position;
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursorIv.startAnimation(animation);
		int checked = getResources().getColor(R.color.title_bg);
		int normal = getResources().getColor(R.color.fontgrey);
		// Only the selected tab gets the title_bg colour; every other tab gets fontgrey.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(position == i ? checked : normal);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
