/*
 * Shows the learning trace of one course as a three-page ViewPager with a row of dot indicators.
 * onCreate reads the course id, sets up the title bar and a loading animation, then sends a GET
 * whose reply reaches cback. cback passes the fresh body, or the cached body on error, to
 * doCallBreakResult. That method builds the pager on code 0 or shows the server's msg, and stops
 * the loading animation in either case. Swipes and dot clicks both go through setCurDot, which
 * keeps the current page's dot disabled, using the shared field currentIndex.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.LearnTraceViewPagerAdapter;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户学习足迹展示类
 *
 */
public class LearningtraceActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener,View.OnClickListener {
	private final Logger L = LoggerFactory.getLogger(getClass());
	private Context context;
	private TextView titleText;
	private ImageButton returnBtn;
	private View searchImgL;
	private AnimationDrawable animationDrawable;
	private ImageView animationLoading;

	private LinearLayout pointLinearLayout;
	private android.widget.ImageView[] points;
	private int currentIndex;
	private ViewPager viewpager;
	private LearnTraceViewPagerAdapter traceViewPagerAdapter;
	private int courseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated layout
		// uses it.
		setTheme(R.style.RcpTheme); 
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView; the custom title layout can
		// only be installed after the content view is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_learntrace);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		context = this;
		// The starting intent must carry a bundle extra named "Course_ID" holding an int "ID"; if
		// that bundle is absent, this line throws.
		this.courseId = this.getIntent().getBundleExtra("Course_ID").getInt("ID");
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		pointLinearLayout = (LinearLayout)findViewById(R.id.point_lin);
		initTitle();
		initView();
		loadLearnTraceData();
	}
	
	private void initView() {
		animationLoading = (ImageView) findViewById(R.id.loading_animation);
		// The loading view's drawable must be an AnimationDrawable for this cast to work;
		// doCallBreakResult stops it later.
		animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
		animationDrawable.start();
	}

	private void initTitle() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("学习痕迹");
		returnBtn = (ImageButton) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pages are removed from the pager before the activity finishes.
				viewpager.removeAllViews();
				finish();
			}
		});
		searchImgL = findViewById(R.id.courseList_search);
		searchImgL.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 查询用户学习足迹数据
	 */
	private void loadLearnTraceData() {
		// The course id and the SSO token are appended to the configured URL, and the reply is
		// handled by cback. The log line below leaves the token out.
		H.doGet(Config.getLearnTraceURL() + this.courseId + "&token=" + Dysso.getToken(), this.cback);
		L.info(Config.getLearnTraceURL() + this.courseId);
	}


	/**
	 * When both the fresh body and the cache are null, nothing reaches doCallBreakResult, so the
	 * loading animation keeps running.
	 */
	protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			if (data != null) {
				doCallBreakResult(data);
			}
		}

		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			if (cache != null) {
				doCallBreakResult(cache);
			}
		}
	};

	/**
	 * 处理结果
	 * 
	 * @param t
	 */
	private void doCallBreakResult(String t) {
		// The reply is expected to be JSON with an int "code". On 0, the "data" string goes whole
		// to the pager adapter; otherwise "msg" is shown as a toast. Parse failures are only
		// printed.
		try {
			JSONObject jsonobject = new JSONObject(t);
			int code = jsonobject.getInt("code");
			if (code == 0) {
				String data = jsonobject.getString("data");
				initViewPager(data);
			} else {
				Tools.showToast(this.context, jsonobject.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These lines sit outside the try block, so the spinner is stopped and hidden after
		// success, after a server error code and after a parse exception.
		animationDrawable.stop();
		animationLoading.setVisibility(View.GONE);
	}
	
	/**
	 * 初始化Viewpager
	 * @param data
	 */
	private void initViewPager(String data){
		// The adapter gets the raw data string and the course id, and builds the pages from them.
		traceViewPagerAdapter = new LearnTraceViewPagerAdapter(getSupportFragmentManager(), data,this.courseId);
		viewpager.setFocusable(true);
		viewpager.setFocusableInTouchMode(true);
		viewpager.requestFocus();
		viewpager.setAdapter(traceViewPagerAdapter);
		// Registering this activity as the listener lets swipes move the dot through
		// onPageSelected.
		viewpager.setOnPageChangeListener(this);
		initPoint();
	}

	private void initPoint() {
		// The dot count is fixed at three, matching the bounds in setCurView and setCurDot. The
		// first three children of point_lin must be ImageViews.
		points = new android.widget.ImageView[3];

		for (int i = 0; i < points.length; i++) {
			points[i] = (android.widget.ImageView) pointLinearLayout.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setOnClickListener(this);
			// The tag stores the dot's page index, which onClick reads back.
			points[i].setTag(i);
		}

		currentIndex = 0;
		// A disabled dot marks the current page; page 0 is current when the pager first appears.
		points[currentIndex].setEnabled(false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

		setCurDot(position);
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		setCurView(position);
		// If setCurrentItem has already fired onPageSelected, this second setCurDot call returns
		// early, because position now equals currentIndex.
		setCurDot(position);

	}

	private void setCurView(int position) {
		if (position < 0 || position >= 3) {
			return;
		}

		viewpager.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
		// For example, with currentIndex 0 and positon 2, dot 2 is disabled, dot 0 is enabled
		// again, and currentIndex becomes 2. Repeat calls for the current page change nothing.
		if (positon < 0 || positon > 2 || currentIndex == positon) {
			return;
		}

		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);

		currentIndex = positon;
	}
}
