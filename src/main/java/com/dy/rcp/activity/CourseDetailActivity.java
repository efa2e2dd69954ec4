/*
 * Shows one course's detail screen. onCreate reads the course id, builds a three-page fragment
 * pager and the header views, then requests the course detail over HTTP. detailCallBack fills the
 * header, purchase state and menu buttons from the reply, passes data to the fragments through the
 * intent extras, and starts an image carousel that a Handler advances every 2 seconds. Joining
 * goes through an sso login when needed, then purchaseCallBack, which re-requests the detail and
 * opens the course content once its start time has passed. onScroll keeps a pinned copy of the tab
 * menu in line with its in-content twin.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dy.ebs.util.Tools;
import com.dy.rcp.R;
import com.dy.rcp.bean.CourseDetail;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ImageTools;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.view.CDScrollView;
import com.dy.rcp.view.CDScrollView.OnCDScrollListener;
import com.dy.rcp.view.CDViewPager;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AnimationViewPagerAdapter;
import com.dy.rcp.view.adapter.CourseDetailViewPageAdapter;
import com.dy.rcp.view.fragment.FragmentCDMenuDialog;
import com.dy.rcp.view.fragment.FragmentVPComment;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.rcp.view.fragment.FragmentVPIntroduce;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback.HCacheCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens to the tab pager's page changes, the CDScrollView's scroll offset and the comment
 * fragment's height and scroll requests.
 */
public class CourseDetailActivity extends FragmentActivity implements
		OnPageChangeListener, OnCDScrollListener,
		FragmentVPComment.VPUpdateHeigthListener {
	/**
	 * Receives the current purchase state; init assigns fragmentCommunication to it, so that
	 * fragment gets every purchase update.
	 */
	public interface UpdateCommmunicationListener {
		public void updateCommmunicationStatus(boolean hasPurchased);
	}

	/**
	 * SSO login listener used by enterCourse; it declares no abstract method, so it is created as
	 * an empty anonymous subclass, and after login it repeats the author check and join request.
	 */
	public abstract class Token implements SSOListener {

		@Override
		public void onComplete(SSOHTTP data) {
			// The course author may not join their own course; this compares the author id from
			// the detail reply with the logged-in uid.
			if (courseAuthorId == Dysso.getUid()) {
				Tools.showToast(context, "不允许参与自己的课程");
				return;
			} else {
				// The course id and current token are appended to the join URL, and the reply goes
				// to purchaseCallBack.
				H.doGet(
						Config.getJoinCourseDirectoryURL() + courseId
								+ "&token=" + Dysso.getToken(), purchaseCallBack);
			}
		}

		@Override
		public void onCancel() {

		}
	}

	private final String TAG = "CourseDetailActivity";
	private Logger L = LoggerFactory.getLogger(CourseDetailActivity.class);
	private CDViewPager mViewPager;
	private View itemTabbar;
	private UpdateCommmunicationListener updateCommmunication;
	private FragmentVPComment fragmentEvaluate;
	private FragmentVPCommunication fragmentCommunication;
	private TextView instroduceTv;
	private TextView pingjiaTv;
	private TextView taolunTv;
	private TextView instroduceTv1;
	private TextView pingjiaTv1;
	private TextView taolunTv1;
	private android.widget.ImageView cursorIv;
	private android.widget.ImageView cursorIv1;

	/**
	 * bmpW, offSet and one are all set by init_cursor and used by onPageSelected to slide the tab
	 * cursor.
	 */
	private int bmpW;// 动画图片宽度
	private int offSet = 0;// 动画图片偏移量
	/**
	 * Tab pager page (0 introduce, 1 comment, 2 communication); onPageSelected animates the cursor
	 * from this index to the new one.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Carousel page whose dot is disabled; setCurDot and the runnable read and move it.
	 */
	private int currentIndex = 0;// 当前courseViews编号
	private int pointIndex = 0;
	private int one = 0; // 单个水滴移动的距离
	private Bundle bundle;
	public int courseId;
	private boolean isSlide;
	public String courseName;
	public int courseAuthorId;
	public boolean hasPurchased;
	public View cartLinearLayout;
	public Button enter;
	private Context context;
	private Button directory;
	private Button reviews;
	private Button teach;
	private Button active;
	private Button ask;
	private android.widget.ImageView menuImageView;
	private android.widget.ImageView backImageView;
	private TextView tittleBarText;// 标题
	private ImageView animationLoading;

	private TextView detailName;
	private TextView startTime;
	private String starttime;

	private TextView detailRatingNum;
	private TextView detailLearns;
	private RatingBar detailRating;

	private ProgressDialog progressDialog;
	private TextView hasUserPurchasedTv;

	private LinearLayout detailTopLayout;
	private View noIntenetView;
	private CDScrollView verticalScrollView;
	private LinearLayout viewPageMenuByF;
	private LinearLayout topViewPageMenu;
	private AnimationDrawable animationDrawable;
	private View parentView;

	// 轮播
	private ViewPager imageViewPager;
	private ArrayList<View> courseViews;
	private AnimationViewPagerAdapter imageVpAdapter;
	private android.widget.ImageView[] points; // 点
	private String[] pics;
	private View courseDetailLHead;

	private Dysso sso;
	/**
	 * 1 means the carousel has not been built for this load; dealData builds it and then
	 * increments this. Only loadDetailHeadData sets it back to 1, so the detail reloads issued
	 * after joining skip the carousel.
	 */
	private int LOADTYPE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the window, and
		// requestWindowFeature must come before setContentView, because Android rejects feature
		// requests once content is added.
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.course_detail_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.item_titlebar);
		// Stores the application in H's static CTX field; each new instance sets it again.
		H.CTX = getApplicationContext();
		this.context = this;
		// The extras must carry the int "id"; "slide" is optional and defaults to false.
		bundle = this.getIntent().getExtras();
		courseId = bundle.getInt("id");
		isSlide = bundle.getBoolean("slide", false);
		sso = Dysso.createInstance(context);
		// init must run first, because initListener and the callbacks use the views it finds. The
		// detail request is asynchronous, so chooseComment runs before any reply arrives.
		init();
		initListener();
		loadDetailHeadData();
		chooseComment();
	}

	/**
	 * When opened with "slide", switches to the comment page and scrolls by 22dp plus the head and
	 * tab bar heights. For example, density 2 gives (int)(44 + 0.5) = 44 px, and a 300 px head
	 * with a 96 px tab bar gives 440. The heights are measured values, so they count only after a
	 * layout pass; scrollToTop calls this again.
	 */
	private void chooseComment() {
		if (isSlide) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			int mySkillsViewScollTo = (int) (22 * density + 0.5f);
			int hei = mySkillsViewScollTo + courseDetailLHead.getMeasuredHeight()
					+ itemTabbar.getMeasuredHeight();
			if (mViewPager != null) {
				mViewPager.setCurrentItem(1);
			}
			if (verticalScrollView != null) {
				verticalScrollView.scrollTo(0, hei);
			}
		}
	}

	/**
	 * The fragment order fixes the page indices 0, 1 and 2 that ViewPagerOnClickListener, changeBg
	 * and chooseComment rely on.
	 */
	public void init() {
		detailTopLayout = (LinearLayout) findViewById(R.id.course_detail_activity_top);
		noIntenetView = findViewById(R.id.course_detail_activity_no_internet);

		itemTabbar = findViewById(R.id.courseDetailL_item_tabbar);
		courseDetailLHead = findViewById(R.id.courseDetailL_head);
		parentView = findViewById(R.id.course_main_view);
		verticalScrollView = (CDScrollView) findViewById(R.id.parent_scrollView);
		verticalScrollView.setOnScrollListener(this);
		viewPageMenuByF = (LinearLayout) findViewById(R.id.viewPage_menu_f);
		topViewPageMenu = (LinearLayout) findViewById(R.id.top_viewPage_menu);

		mViewPager = (CDViewPager) findViewById(R.id.courseDetailViewPager_f);
		FragmentVPIntroduce fragmentIntroduce = new FragmentVPIntroduce();
		fragmentEvaluate = new FragmentVPComment();
		fragmentCommunication = new FragmentVPCommunication();
		updateCommmunication = fragmentCommunication;
		List<Fragment> listFragment = new ArrayList<Fragment>();
		listFragment.add(fragmentIntroduce);
		listFragment.add(fragmentEvaluate);
		listFragment.add(fragmentCommunication);
		mViewPager.setAdapter(new CourseDetailViewPageAdapter(
				getSupportFragmentManager(), listFragment));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(this);
		tittleBarText = (TextView) findViewById(R.id.tittleBarText);
		tittleBarText.setText("课程详情");

		backImageView = (android.widget.ImageView) findViewById(R.id.backImg);
		backImageView.setVisibility(View.VISIBLE);

		menuImageView = (android.widget.ImageView) findViewById(R.id.menuImg);
		menuImageView.setVisibility(View.VISIBLE);
		animationLoading = (ImageView) findViewById(R.id.loading_animation);
		// The loading image's drawable must be an AnimationDrawable; it keeps spinning until the
		// detail reply or error stops it.
		animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
		animationDrawable.start();

		detailName = (TextView) findViewById(R.id.detailName);

		startTime = (TextView) findViewById(R.id.course_start_time);
		startTime.setVisibility(View.VISIBLE);

		detailRatingNum = (TextView) findViewById(R.id.detailRatingNum);
		detailLearns = (TextView) findViewById(R.id.detailLearns);
		detailRating = (RatingBar) findViewById(R.id.detailRating);
		hasUserPurchasedTv = (TextView) findViewById(R.id.hasUserPurchased_tv);

		// The same ids are looked up in both menu copies, so each tab has two TextViews and two
		// cursors kept in step.
		instroduceTv = (TextView) viewPageMenuByF.findViewById(R.id.instroduce);
		pingjiaTv = (TextView) viewPageMenuByF.findViewById(R.id.pingjia);
		taolunTv = (TextView) viewPageMenuByF.findViewById(R.id.taolun);
		instroduceTv1 = (TextView) topViewPageMenu.findViewById(R.id.instroduce);
		pingjiaTv1 = (TextView) topViewPageMenu.findViewById(R.id.pingjia);
		taolunTv1 = (TextView) topViewPageMenu.findViewById(R.id.taolun);

		cursorIv = (android.widget.ImageView) viewPageMenuByF.findViewById(R.id.cursor);
		cursorIv1 = (android.widget.ImageView) topViewPageMenu.findViewById(R.id.cursor);
		init_cursor();

		directory = (Button) findViewById(R.id.directory);
		reviews = (Button) findViewById(R.id.reviews);
		teach = (Button) findViewById(R.id.teach);
		active = (Button) findViewById(R.id.active);
		ask = (Button) findViewById(R.id.ask);

		cartLinearLayout = findViewById(R.id.cartLinearLayout);
		enter = (Button) findViewById(R.id.enter);

		imageViewPager = (ViewPager) findViewById(R.id.cd_vp);

		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("数据加载中,请稍等...");
		progressDialog.setIndeterminate(false);

	}

	/**
	 * Centres the cursor under the first of three tabs that share the screen width minus 80dp. For
	 * example, 1080 px width at density 3 gives padd 240; with bmpW 60, offSet = ((840 / 3) - 60)
	 * / 2 = 110, one = 280 (one tab width), and the left margin = 120 + 110 = 230.
	 */
	private void init_cursor() {
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.meitu)
				.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int padd = (int) (80 * density + 0.5f);
		int screenW = dm.widthPixels;
		offSet = ((screenW - padd) / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(screenW, 0);
		one = offSet * 2 + bmpW;

		LinearLayout.LayoutParams imagParam = (LinearLayout.LayoutParams) cursorIv
				.getLayoutParams();
		imagParam.setMargins(padd / 2 + offSet, 0, 0, 0);
		cursorIv.setLayoutParams(imagParam);

		LinearLayout.LayoutParams imagParam1 = (LinearLayout.LayoutParams) cursorIv1
				.getLayoutParams();
		imagParam1.setMargins(padd / 2 + offSet, 0, 0, 0);
		cursorIv1.setLayoutParams(imagParam1);
	}

	private void initListener() {
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		menuImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putInt("courseId", courseId);
				bundle.putBoolean("hasPurchased", hasPurchased);
				bundle.putInt("courseAuthorId", courseAuthorId);
				FragmentCDMenuDialog menuDialog = new FragmentCDMenuDialog();
				menuDialog.setArguments(bundle);
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				menuDialog.show(ft, "menu");
			}
		});
		instroduceTv.setOnClickListener(new ViewPagerOnClickListener(0));
		pingjiaTv.setOnClickListener(new ViewPagerOnClickListener(1));
		taolunTv.setOnClickListener(new ViewPagerOnClickListener(2));

		instroduceTv1.setOnClickListener(new ViewPagerOnClickListener(0));
		pingjiaTv1.setOnClickListener(new ViewPagerOnClickListener(1));
		taolunTv1.setOnClickListener(new ViewPagerOnClickListener(2));

		enter.setOnClickListener(menulistener);

		// A layout pass puts topViewPageMenu back where the layout placed it, so onScroll is
		// reapplied after every global layout to keep it pinned.
		parentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						onScroll(verticalScrollView.getScrollY());
					}
				});

		directory.setOnClickListener(menulistener);
		reviews.setOnClickListener(menulistener);
		teach.setOnClickListener(menulistener);
		active.setOnClickListener(menulistener);
		ask.setOnClickListener(menulistener);

	}

	/**
	 * Maps the clicked button to a checkedId for CourseDetailExtendActivity: directory 0, reviews
	 * 1, ask 2. teach and active fall through with 0. enter maps to 6, which joins the course
	 * instead.
	 */
	OnClickListener menulistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = 0;
			switch (v.getId()) {
			case R.id.directory:
				id = 0;
				break;
			case R.id.reviews:
				id = 1;
				break;
			case R.id.ask:
				id = 2;
				break;
			case R.id.enter:
				id = 6;
				break;
			}
			if (id != 6) {
				Bundle bundlecheckid = new Bundle();
				bundlecheckid.putInt("checkedId", id);
				bundlecheckid.putInt("courseId", courseId);
				bundlecheckid.putInt("uid", courseAuthorId);
				bundlecheckid.putBoolean("hasPurchased", hasPurchased);
				Intent intent = new Intent();
				intent.setClass(CourseDetailActivity.this,
						CourseDetailExtendActivity.class);
				intent.putExtras(bundlecheckid);
				// Request code 101 is the one onActivityResult checks for an updated purchase
				// state.
				startActivityForResult(intent, 101);
			}else{
				enterCourse();
			}

		}

		// With a valid session it checks the author and sends the join request at once; otherwise
		// it logs in first, and Token.onComplete performs the same steps.
		private void enterCourse() {
			if (sso.isSessionValid()) {
				if (courseAuthorId == Dysso.getUid()) {
					Tools.showToast(context, "不允许参与自己的课程");
				} else {
					H.doGet(Config.getJoinCourseDirectoryURL() + courseId
							+ "&token=" + Dysso.getToken(), purchaseCallBack);
				}
			} else {
				sso.login(CourseDetailActivity.this, new Token() {
				});
			}
		}
	};
	/**
	 * Handles the course detail reply; every detail request in this activity, including reloads
	 * after joining, lands here.
	 */
	protected HCacheCallback detailCallBack = new HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			// On failure it swaps the header for the no-network view and registers a reload on it,
			// which retries only when InternetUtil reports a connection.
			animationLoading.setVisibility(View.GONE);
			animationDrawable.stop();
			detailTopLayout.setVisibility(View.GONE);
			noIntenetView.setVisibility(View.VISIBLE);
			NetTools.createInstance().onReload(new NetRecoverListener() {

				@Override
				public void onReload() {
					if (InternetUtil.hasInternet(CourseDetailActivity.this)) {
						loadDetailHeadData();
					} else {
						Tools.showToast(CourseDetailActivity.this, "当前网络不可用，请检查");
					}
				}
			}, noIntenetView);
		}

		// Expects JSON with "code", "data" and "msg". Only code 0 yields data, which is turned
		// back into a string and mapped by Gson to CourseDetail. Any other code toasts msg, so no
		// detail results and the method returns at the null check.
		public void dealData(String data) {

			CourseDetail courseDetail = null;
			Gson gson = new Gson();
			try {
				String detailData = null;
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.getInt("code") == 0) {
					detailData = jsonObject.get("data").toString();
				} else {
					String msg = jsonObject.get("msg").toString();
					Tools.showToast(context, msg);
				}
				L.info("detailData is " + detailData);
				courseDetail = gson.fromJson(detailData, CourseDetail.class);
				courseAuthorId = courseDetail.getUser();
				Log.i(TAG, "courseAuthorId------>" + courseAuthorId);
			} catch (JSONException e) {
				L.warn("解析课程头部数据失败", e);
			} catch (Exception e) {
				L.warn("解析课程详情返回的json数据失败", e);
			}
			// Without a detail (an error reply) nothing below can be shown.
			if (courseDetail == null) {
				animationLoading.setVisibility(View.GONE);
				animationDrawable.stop();
				return;
			}
			try {
				// Cover images arrive as one comma-separated string, so "a.jpg,b.jpg" gives two
				// carousel pages. A missing string gives one empty entry, which shows a single
				// placeholder page.
				if (courseDetail.getImgs() != null) {
					if (courseDetail.getImgs().split(",") != null) {
						pics = courseDetail.getImgs().split(",");
					}
				} else {
					pics = new String[] { "" };
				}
			} catch (Exception e) {
				L.warn("返回的课程详情的课程封面图片有误", e);
				pics = new String[] { "" };
			}

			// Each type entry must be an integer string; changeMenuBg enables the button matching
			// each known code.
			if (courseDetail.getAllType() != null
					&& courseDetail.getAllType().length > 0) {
				for (String typeString : courseDetail.getAllType()) {
					changeMenuBg(Integer.parseInt(typeString));
				}
			}
			detailName.setText(courseDetail.getName());
			courseName = courseDetail.getName();

			// 开课时间处理
			starttime = courseDetail.getStartTime();
			// starttime is expected as "yyyy-MM-dd HH:mm:ss"; only the date part is shown, and the
			// all-zero date "0000-00-00" hides the field.
			if (starttime.split(" ") == null
					|| starttime.split(" ")[0].equals("0000-00-00")) {
				startTime.setVisibility(View.GONE);
			} else {
				startTime.setText(starttime.split(" ")[0]);
			}
			// 选课价格处理
			detailRatingNum.setText("(" + courseDetail.getTeachPrice() + ")");
			detailLearns.setText(courseDetail.getJoinCnt() + "人学习");
			detailRating.setRating(courseDetail.getScore());
			String purchasedText;
			if (courseDetail.isHasUserPurchased()) {
				purchasedText = "已参与";
			} else {
				purchasedText = "未参与";
			}
			hasUserPurchasedTv.setText(purchasedText);
			// The enter button and cart bar are shown only while the user has not joined.
			enter.setVisibility(courseDetail.isHasUserPurchased() ? View.GONE
					: View.VISIBLE);
			cartLinearLayout
					.setVisibility(courseDetail.isHasUserPurchased() ? View.GONE
							: View.VISIBLE);
			hasPurchased = courseDetail.isHasUserPurchased();

			progressDialog.dismiss();

			// 加载完头部数据，就着手加载指导数据
			animationLoading.setVisibility(View.GONE);
			animationDrawable.stop();

			// The intro data and purchase state are pushed on every reply, but the carousel is
			// built and its timer started only on the first reply after loadDetailHeadData.
			loadCDIntroduceData();
			if (LOADTYPE == 1) {
				initImageData();
				// 2s 轮播一次循环
				handler.postDelayed(runnable, 2000);
				LOADTYPE++;
			}
		}

	};

	/**
	 * Handles the join reply; the outcome is always forwarded to the communication fragment at the
	 * end.
	 */
	protected HCacheCallback purchaseCallBack = new HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			Tools.showToast(getApplicationContext(), "网络请求失败，请检查网络后重试");
		}

		public void dealData(String data) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				// On success it re-requests the detail so the buttons and status text update, then
				// tries to open the content. If the JSON fails to parse, hasPurchased keeps its
				// old value.
				if (jsonObject.getInt("code") == 0) {
					hasPurchased = true;
					Tools.showToast(context, "参与课程成功");

					// reload purchase status
					H.doGet(
							Config.getCourseDetailURL() + courseId + "&token="
									+ Dysso.getToken(), detailCallBack);
					openContentIfStarted();
				} else {
					String msg = jsonObject.get("msg").toString();
					joinRefused(msg);
				}
			} catch (JSONException e) {
				L.warn("参与课程失败", e);
			}

			updateCommmunication.updateCommmunicationStatus(hasPurchased);

		}

		// The exact server message for an already-joined course is treated like success: it
		// reloads the detail and tries to open the content. Any other message is only toasted.
		private void joinRefused(String msg) {
			if (!msg.equals("你已经参与过这门课程")) {
				Tools.showToast(context, msg);
				return;
			}

			// 已经参与过的课程，再次点击，就加载一遍面板
			// reload purchase status
			H.doGet(
					Config.getCourseDetailURL() + courseId + "&token="
							+ Dysso.getToken(), detailCallBack);
			openContentIfStarted();
		}

		@SuppressLint("SimpleDateFormat")
		private void openContentIfStarted() {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar current_cal = Calendar.getInstance(); // 当前时间
			Calendar start_cal = Calendar.getInstance(); // 授课时间

			try {
				start_cal.setTime(sf.parse(starttime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 授课时间 < 当前时间
			if (start_cal.getTimeInMillis() < current_cal.getTimeInMillis()) {

				Intent it = new Intent(CourseDetailActivity.this,
						CourseContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ID", courseId);
				bundle.putString("courseName", courseName);
				bundle.putInt("uid", courseAuthorId);
				// The content screen gets a nested bundle under "Course_ID" holding "ID",
				// "courseName" and "uid".
				it.putExtra("Course_ID", bundle);
				startActivity(it);
			} else {
				Tools.showToast(context, "开课时间还没到");
			}

		}

	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the carousel timer, which would otherwise repost itself for good.
		handler.removeCallbacks(runnable);
	}

	/**
	 * 在这个CourseDetailActivity中加载头部数据
	 */
	public void loadDetailHeadData() {
		// Resets the views from the no-network state and sets LOADTYPE to 1 so the next detail
		// reply builds the carousel.
		detailTopLayout.setVisibility(View.VISIBLE);
		noIntenetView.setVisibility(View.GONE);
		sso = Dysso.createInstance(getApplication());
		LOADTYPE = 1;
		H.doGet(Config.getCourseDetailURL() + courseId + "&token="
				+ Dysso.getToken(), detailCallBack);
	}

	/**
	 * 加载主体部分
	 */
	private void loadCDIntroduceData() {
		// Stores the course name, author id, purchase state and image list in this activity's
		// intent, where code holding the activity can read them.
		getIntent().putExtra("courseName", courseName);
		getIntent().putExtra("uid", courseAuthorId);
		getIntent().putExtra("hasPurchased", hasPurchased);
		getIntent().putExtra("pics", pics);
		L.info("call here------------------------------");
		// The comment fragment is loaded only once it reports isPrepared.
		if (fragmentEvaluate != null && fragmentEvaluate.isPrepared) {
			fragmentEvaluate.lazyLoad();
		}
		instroduceTv.setTextColor(getResources().getColor(R.color.title_bg));
		updateCommmunication.updateCommmunicationStatus(hasPurchased);
	}

	/**
	 * 根据课程获取到的标志
	 * 
	 * @param type
	 */
	public void changeMenuBg(int type) {
		// Server type codes pick a button: 40 directory, 30 reviews, and both 20 and 25 the ask
		// button; other codes change nothing. setCompoundDrawables needs bounds, so each icon gets
		// its own minimum size.
		switch (type) {
		case 40: // 目录
			Drawable drawable_directory = getResources().getDrawable(
					R.drawable.icon_directory_checked);
			drawable_directory.setBounds(0, 0,
					drawable_directory.getMinimumWidth(),
					drawable_directory.getMinimumHeight());
			directory
					.setCompoundDrawables(null, drawable_directory, null, null);
			directory.setTextColor(getResources().getColor(R.color.fontgrey));
			directory.setEnabled(true);
			break;
		case 30: // 评论
			Drawable drawable_reviews = getResources().getDrawable(
					R.drawable.icon_reviews_checked);
			drawable_reviews.setBounds(0, 0,
					drawable_reviews.getMinimumWidth(),
					drawable_reviews.getMinimumHeight());
			reviews.setCompoundDrawables(null, drawable_reviews, null, null);
			reviews.setTextColor(getResources().getColor(R.color.fontgrey));
			reviews.setEnabled(true);
			break;
		case 20: // 互动
			Drawable drawable_ask1 = getResources().getDrawable(
					R.drawable.icon_ask_checked);
			drawable_ask1.setBounds(0, 0, drawable_ask1.getMinimumWidth(),
					drawable_ask1.getMinimumHeight());
			ask.setCompoundDrawables(null, drawable_ask1, null, null);
			ask.setTextColor(getResources().getColor(R.color.fontgrey));
			ask.setEnabled(true);
			break;
		case 25: // 答疑
			Drawable drawable_ask2 = getResources().getDrawable(
					R.drawable.icon_ask_checked);
			drawable_ask2.setBounds(0, 0, drawable_ask2.getMinimumWidth(),
					drawable_ask2.getMinimumHeight());
			ask.setCompoundDrawables(null, drawable_ask2, null, null);
			ask.setTextColor(getResources().getColor(R.color.fontgrey));
			ask.setEnabled(true);
			break;
		}
	}

	/**
	 * Highlights the tab at index in both menu copies and greys the other two; an index outside 0
	 * to 2 changes nothing.
	 */
	public void changeBg(int index) {
		switch (index) {
		case 0:
			instroduceTv.setTextColor(getResources().getColor(R.color.title_bg));
			pingjiaTv.setTextColor(getResources().getColor(R.color.fontgrey));
			taolunTv.setTextColor(getResources().getColor(R.color.fontgrey));
			instroduceTv1
					.setTextColor(getResources().getColor(R.color.title_bg));
			pingjiaTv1.setTextColor(getResources().getColor(R.color.fontgrey));
			taolunTv1.setTextColor(getResources().getColor(R.color.fontgrey));
			break;
		case 1:
			instroduceTv
					.setTextColor(getResources().getColor(R.color.fontgrey));
			pingjiaTv.setTextColor(getResources().getColor(R.color.title_bg));
			taolunTv.setTextColor(getResources().getColor(R.color.fontgrey));
			instroduceTv1.setTextColor(getResources().getColor(R.color.fontgrey));
			pingjiaTv1.setTextColor(getResources().getColor(R.color.title_bg));
			taolunTv1.setTextColor(getResources().getColor(R.color.fontgrey));
			break;
		case 2:
			instroduceTv
					.setTextColor(getResources().getColor(R.color.fontgrey));
			pingjiaTv.setTextColor(getResources().getColor(R.color.fontgrey));
			taolunTv.setTextColor(getResources().getColor(R.color.title_bg));
			instroduceTv1.setTextColor(getResources().getColor(R.color.fontgrey));
			pingjiaTv1.setTextColor(getResources().getColor(R.color.fontgrey));
			taolunTv1.setTextColor(getResources().getColor(R.color.title_bg));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.info("onActivityResult call back requestCode:" + requestCode
				+ "   resultCode:" + resultCode);
		// Only a RESULT_OK from request 101 counts. A missing extra reads as false, and the detail
		// is re-requested only when the returned state differs from the current one.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			if (data != null) {
				L.info("new......." + data.getBooleanExtra("hasPurchased", false));
				L.info("before......." + hasPurchased);
				if (data.getBooleanExtra("hasPurchased", false) != hasPurchased) {
					H.doGet(
							Config.getCourseDetailURL() + courseId + "&token="
									+ Dysso.getToken(), detailCallBack);
				}
				hasPurchased = data.getBooleanExtra("hasPurchased", false);
			}

		}
	}

	/**
	 * Builds one ImageView per pics entry; non-empty entries load the URL that ImageTools derives,
	 * and empty ones show the placeholder.
	 */
	private void initImageData() {
		courseViews = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.noram_detail_bg);
			iv.setLayoutParams(mParams);
			iv.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			if (pics[i] != null && !"".equals(pics[i])) {
				iv.setUrl(ImageTools.DetailHeaderImageSize(pics[i]));
			} else {
				iv.setImageResource(R.drawable.noram_detail_bg);
			}
			courseViews.add(iv);
		}
		imageVpAdapter = new AnimationViewPagerAdapter(courseViews);
		imageViewPager.setAdapter(imageVpAdapter);

		imageViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// 在onPageSelected的时候，修改选点的状态
				setCurDot(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		initPoint();
	}

	/**
	 * Adds one dot per image, then reads the first pics.length children back as the dots. Each
	 * dot's tag is its index, so a click moves both the page and the dot. The dots are hidden when
	 * there is only one image, and the disabled dot marks the current page.
	 */
	private void initPoint() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.cd_vp_point_layout);
		points = new android.widget.ImageView[pics.length];

		// 添加图片点
		for (int i = 0; i < pics.length; i++) {
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			android.widget.ImageView point_view = new android.widget.ImageView(this);
			point_view.setPadding(10, 5, 10, 5);
			point_view.setClickable(true);
			llp.gravity = Gravity.CENTER_VERTICAL;
			point_view.setImageDrawable(getResources().getDrawable(
					R.drawable.point));
			linearLayout.addView(point_view, llp);
		}

		for (int i = 0; i < pics.length; i++) {

			points[i] = (android.widget.ImageView) linearLayout.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					/**
					 * 每次点击index 不一样，得到的position也就不一样了
					 */
					int position = (Integer) view.getTag();
					setCurView(position);
					setCurDot(position);
				}
			});
			// 为点赋上标记
			points[i].setTag(i);
		}

		if (pics.length > 1) {
			linearLayout.setVisibility(View.VISIBLE);
		} else {
			linearLayout.setVisibility(View.GONE);
		}

		currentIndex = 0;
		points[currentIndex].setEnabled(false);
	}

	// view 改变
	private void setCurView(int position) {
		// Ignores positions outside 0 to pics.length - 1.
		if (position < 0 || position > pics.length - 1) {
			return;
		}
		imageViewPager.setCurrentItem(position);
	}

	// 选点 改变
	private void setCurDot(int positon) {
		// Ignores out-of-range positions and the current one; otherwise it disables the new dot
		// and re-enables the old one.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}
		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);
		currentIndex = positon;
	}

	/**
	 * 轮播图每 2s 自动切换到下一张
	 */
	Handler handler = new Handler();
	/**
	 * Advances one page and wraps to the start, so with 3 images it runs 0, 1, 2, 0. It starts
	 * from currentIndex, so a manual swipe or dot click moves the starting point too.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			pointIndex = currentIndex;
			// 0位置开始，到1……0
			if (pointIndex < pics.length - 1) {
				pointIndex++;
			} else {
				pointIndex = 0;
			}

			/**
			 * 改变viewPager view
			 */
			setCurView(pointIndex);
			/**
			 * 修改选点状态
			 */
			setCurDot(pointIndex);
			// handler自带方法实现循环
			handler.postDelayed(this, 2000);
		}
	};

	/**
	 * ViewPager 页面切换 根据页面设置背景
	 */
	@Override
	public void onPageSelected(int arg0) {
		// Slides both cursors by whole tab widths. With one = 280, moving from page 0 to page 2
		// animates x from 0 to 560. fillAfter keeps them at the end position, since the animation
		// does not move the views' layout.
		Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
		currIndex = arg0;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursorIv.startAnimation(animation);
		cursorIv1.startAnimation(animation);
		changeBg(currIndex);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onScroll(int scrollY) {
		// The pinned menu sits at the in-content menu's top until scrollY passes it, then follows
		// the scroll offset. For example, with that top at 500, scrollY 200 gives 500 and scrollY
		// 800 gives 800.
		int mBuyLayout2ParentTop = Math.max(scrollY, viewPageMenuByF.getTop());
		topViewPageMenu.layout(0, mBuyLayout2ParentTop, topViewPageMenu.getWidth(), mBuyLayout2ParentTop + topViewPageMenu.getHeight());
	}

	/**
	 * 课程详情课程指导里面的文字，布局的改变
	 * 
	 */
	private class ViewPagerOnClickListener implements OnClickListener {
		private int index = 0;

		public ViewPagerOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
			changeBg(index);
		}
	};

	@Override
	public void updateHeight(int height) {
		L.info("update height:" + height);
	}

	@Override
	public void scrollToTop() {
		chooseComment();
	}
}
