/*
 * Shows the detail screen of one question bank, chosen by the int "id" extra of the launching
 * intent. onCreate builds the views, wires the listeners and requests the course detail with the
 * SSO token. detailCallBack parses the JSON reply into a CourseDetail, fills the header, enables
 * the menu buttons named by its type codes, starts a picture carousel on the first load and copies
 * values into this activity's intent extras. A two-page ViewPager (introduce, comment) is driven
 * by two copies of the tab strip, one inline and one pinned by onScroll, whose colors and cursors
 * are kept in step. Joining runs the enter button, an optional SSO login, the join request and
 * purchaseCallBack, which fetches the detail again; the menu buttons open
 * QuestionPoolDetailExtendActivity for a result that can trigger the same fetch.
 */
package com.dy.rcp.activity;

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
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.CourseDetail;
import com.dy.rcp.bean.MenuInfo;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.CDScrollView;
import com.dy.rcp.view.CDViewPager;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AnimationViewPagerAdapter;
import com.dy.rcp.view.adapter.CourseDetailViewPageAdapter;
import com.dy.rcp.view.adapter.RightPopListAdapter;
import com.dy.rcp.view.fragment.FragmentVPComment;
import com.dy.rcp.view.fragment.FragmentVPIntroduce;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 题库详情
 */
@SuppressWarnings("deprecation")
public class QuestionPoolDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, CDScrollView.OnCDScrollListener, FragmentVPComment.VPUpdateHeigthListener {
    private static Logger L = LoggerFactory.getLogger(QuestionPoolDetailActivity.class);

    private View parentView;

    // 标题栏
    private TextView tittleBarText;
    private android.widget.ImageView backImageView;
    private android.widget.ImageView menuImageView;

    private TextView detailName; // 课程名
    private TextView detailRatingNum; // 收费
    private TextView detailLearns; // 已学人数
    private RatingBar detailRating; // 课程分数
    private TextView hasUserPurchasedTv;

    // viewpage
    private CDViewPager mViewPager;
    private ArrayList<View> course_views;
    /**
     * Static, so it outlives this activity. Each parsed detail sets it from the uid of its first
     * guide name, and it is left unchanged when that list is empty.
     */
    public static int guidId = 0;
    /**
     * Static flag set to true whenever a join reply parses as JSON, whatever its code; nothing in
     * this class resets it.
     */
    public static boolean isfresh = false;

    private CDScrollView verticalScrollView;
    private LinearLayout viewPage_menu_f;
    private LinearLayout top_viewPage_menu;

    private TextView instroduceTv;
    private TextView pingjiaTv;
    private TextView taolunTv;
    private TextView instroduceTv1;
    private TextView pingjiaTv1;
    private TextView taolunTv1;
    private android.widget.ImageView cursor_iv;
    private android.widget.ImageView cursor_iv1;

    private LinearLayout topLayout;
    private View noInternetView;
    private Button title;
    private Button test;
    private Button active;
    private Button ask;
    /**
     * Started in init and stopped on every outcome of a detail load: success, error reply or
     * network failure.
     */
    private AnimationDrawable animationDrawable;
    private ImageView animationLoading;

    public View cartLinearLayout;
    public Button enter;

    /**
     * Picture URLs split from the detail's comma-separated image field. When there are none it
     * holds a single empty string, so the carousel, the dots and the timer always have at least
     * one slot.
     */
    private String[] pics;

    private AnimationViewPagerAdapter image_vpAdapter;
    /**
     * One dot per picture; the disabled dot marks the page that is shown.
     */
    private android.widget.ImageView[] points;
    /**
     * Index of the selected picture and dot, shared by the timer, the carousel page listener and
     * the dot clicks through setCurDot.
     */
    private int currentIndex = 0;
    private ViewPager image_viewPager;

    /**
     * Static load counter. loadDetailHeadData sets it to 1, and the first successful parse builds
     * the carousel and raises it. Later fetches that call H.doGet directly (after joining or after
     * an activity result) therefore leave the carousel and its timer alone.
     */
    private static int LOADTYPE = 1;
    private Context context;

    // 右侧弹出菜单
    private Button yinyin;
    private PopupWindow rightpopupWindow;
    private ListView rightPoplist;
    private RightPopListAdapter rightPopListAdapter;
    private View rightPopupWindow_view;
    private Dysso sso;

    private Bundle bundle;
    /**
     * Read from the launching intent and appended to every detail and join URL.
     */
    public int course_id;
    /**
     * Bank id from the last parsed detail; it stays 0 until a parse succeeds and is passed on to
     * the extend activity.
     */
    public int qb_bankId;
    public String courseName;
    /**
     * Author uid from the detail, compared with the logged-in uid to refuse joining one's own
     * bank.
     */
    public int courseAuthorId;

    private ProgressDialog progressDialog;

    /**
     * Set from the detail, from a join reply or from the extend activity's result. It drives the
     * enter button and cart visibility and is forwarded to the extend activity.
     */
    public boolean hasPurchased = false;
    private int bmpW;
    private FragmentVPComment fragmentEvaluate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView. setFeatureInt
        // afterwards fills that title area with the title bar layout whose views init looks up.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.qb_detail_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
        // The HTTP helper's shared context is set to the application before any request is made.
        H.CTX = getApplicationContext();
        context = this;
        hasPurchased = false;
        // The launching intent is expected to carry extras with an int "id"; a missing key reads
        // as 0.
        bundle = getIntent().getExtras();
        course_id = bundle.getInt("id");
        // Later replaced in loadDetailHeadData by an instance made from the application context.
        sso = Dysso.createInstance(context);
        // init must run before initListener because the listeners attach to the views it looks up.
        // Both must run before the load so that the callbacks find their views.
        init();
        initListener();
        // 加载课程详情头部界面
        loadDetailHeadData();
    }

    /**
     * offSet is the gap between a tab cell's edge and its cursor; currIndex is the page the cursor
     * sits under and the start of the next slide; one is the width of one tab cell, the distance
     * the cursor moves per page.
     */
    private int offSet = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int one;

    /**
     * Looks up every view, builds the pager, starts the loading animation and prepares the
     * progress dialog; it does no network work.
     */
    public void init() {
        // 没有网络时无法显示页面
        noInternetView = findViewById(R.id.qb_detail_activity_no_internet);
        topLayout = (LinearLayout) findViewById(R.id.qb_detail_activity_top);

        parentView = findViewById(R.id.qb_main_view);
        verticalScrollView = (CDScrollView) findViewById(R.id.qb_parent_scrollView);
        verticalScrollView.setOnScrollListener(this);
        viewPage_menu_f = (LinearLayout) findViewById(R.id.qb_viewPage_menu_f);
        top_viewPage_menu = (LinearLayout) findViewById(R.id.qb_top_viewPage_menu);
        mViewPager = (CDViewPager) findViewById(R.id.qb_courseDetailViewPager_f);
        FragmentVPIntroduce fragmentIntroduce = new FragmentVPIntroduce();
        fragmentEvaluate = new FragmentVPComment();
        // The fragment order fixes the page indices that the tab listeners and changeBg use: 0 is
        // introduce, 1 is comment.
        List<Fragment> listFragment = new ArrayList<Fragment>();
        listFragment.add(fragmentIntroduce);
        listFragment.add(fragmentEvaluate);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(new CourseDetailViewPageAdapter(super.getSupportFragmentManager(), listFragment));
        mViewPager.setCurrentItem(0);

        tittleBarText = (TextView) findViewById(R.id.tittleBarText);
        tittleBarText.setText("题库详情");
        backImageView = (android.widget.ImageView) findViewById(R.id.backImg);
        backImageView.setVisibility(View.VISIBLE);
        menuImageView = (android.widget.ImageView) findViewById(R.id.menuImg);
        menuImageView.setVisibility(View.GONE);

        animationLoading = (ImageView) findViewById(R.id.qb_loading_animation);
        // The loading view's drawable is expected to be an AnimationDrawable; the cast throws
        // otherwise.
        animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
        animationDrawable.start();

        detailName = (TextView) findViewById(R.id.detailName);
        detailRatingNum = (TextView) findViewById(R.id.detailRatingNum);
        detailLearns = (TextView) findViewById(R.id.detailLearns);
        detailRating = (RatingBar) findViewById(R.id.detailRating);
        hasUserPurchasedTv = (TextView) findViewById(R.id.hasUserPurchased_tv);

        // 课程内容主页图标显示
        instroduceTv = (TextView) viewPage_menu_f.findViewById(R.id.instroduce);
        // Both strips contain views with the same ids, so each copy is looked up inside its own
        // parent.
        pingjiaTv = (TextView) viewPage_menu_f.findViewById(R.id.pingjia);
        taolunTv = (TextView) viewPage_menu_f.findViewById(R.id.taolun);
        // Hiding discussion in both strips leaves two visible tabs, which is what the half-width
        // math in init_cursor assumes.
        taolunTv.setVisibility(View.GONE); // 隐藏讨论标签

        instroduceTv1 = (TextView) top_viewPage_menu.findViewById(R.id.instroduce);
        pingjiaTv1 = (TextView) top_viewPage_menu.findViewById(R.id.pingjia);
        taolunTv1 = (TextView) top_viewPage_menu.findViewById(R.id.taolun);
        taolunTv1.setVisibility(View.GONE);

        cursor_iv = (android.widget.ImageView) viewPage_menu_f.findViewById(R.id.cursor);
        cursor_iv1 = (android.widget.ImageView) top_viewPage_menu.findViewById(R.id.cursor);
        instroduceTv.setTextColor(getResources().getColor(R.color.title_bg)); // 默认显示课程标题颜色
        init_cursor();

        title = (Button) findViewById(R.id.qb_title);
        test = (Button) findViewById(R.id.qb_test);
        active = (Button) findViewById(R.id.qb_active);
        ask = (Button) findViewById(R.id.qb_ask);

        cartLinearLayout = findViewById(R.id.qb_cartLinearLayout);
        enter = (Button) findViewById(R.id.qb_enter);

        image_viewPager = (ViewPager) findViewById(R.id.cd_vp);

        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("数据加载中,请稍等...");
        progressDialog.setIndeterminate(false);
    }

    /**
     * Places both cursors under the first tab. padd is 80dp in pixels, rounded; at density 3 it is
     * 240. On a 1080px screen each of the two tabs gets (1080-240)/2 = 420px. With a 60px cursor
     * bitmap, offSet is (420-60)/2 = 180, so the left margin is 240/2+180 = 300 and one = 180*2+60
     * = 420, one tab width.
     */
    private void init_cursor() {
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.meitu).getWidth();

        // 修正图片位置
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int padd = (int) (80 * density + 0.5f);
        int screenW = dm.widthPixels;
        offSet = (((screenW - padd) / 2) - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(screenW, 0);

        one = offSet * 2 + bmpW;
        LinearLayout.LayoutParams imagParam;
        imagParam = (LinearLayout.LayoutParams) cursor_iv.getLayoutParams();
        imagParam.setMargins(padd / 2 + offSet, 0, 0, 0);
        cursor_iv.setLayoutParams(imagParam);

        imagParam = (LinearLayout.LayoutParams) cursor_iv1.getLayoutParams();
        imagParam.setMargins(padd / 2 + offSet, 0, 0, 0);
        cursor_iv1.setLayoutParams(imagParam);
    }

    private void initListener() {
        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The popup is rebuilt on every tap and shown from the top of the root view.
        menuImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                initLeftPopuptWindow();
                rightpopupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
            }
        });

        // Index 2 belongs to the discussion tab, which is hidden in both strips.
        instroduceTv.setOnClickListener(new ViewPagerOnClickListener(0));
        pingjiaTv.setOnClickListener(new ViewPagerOnClickListener(1));
        taolunTv.setOnClickListener(new ViewPagerOnClickListener(2));

        instroduceTv1.setOnClickListener(new ViewPagerOnClickListener(0));
        pingjiaTv1.setOnClickListener(new ViewPagerOnClickListener(1));
        taolunTv1.setOnClickListener(new ViewPagerOnClickListener(2));

        enter.setOnClickListener(menulistener);
        // The listener runs after every layout pass, not only the first. A layout pass puts the
        // pinned strip back at its layout position, and this call moves it again.
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // 添加一个全局的OnGlobalLayoutListener对象，保证Activity在启动时会自动执行滚动监听器，从而对按钮的位置进行初始化
            @Override
            public void onGlobalLayout() {
                onScroll(verticalScrollView.getScrollY());
            }
        });
        title.setOnClickListener(menulistener);
        test.setOnClickListener(menulistener);
        active.setOnClickListener(menulistener);
        ask.setOnClickListener(menulistener);
    }

    /**
     * Shows the content and hides the no-network view before requesting, so a retry from the error
     * view restores the normal screen. Resetting LOADTYPE to 1 makes the next successful parse
     * build the carousel.
     */
    public void loadDetailHeadData() {
        topLayout.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        sso = Dysso.createInstance(getApplication());
        LOADTYPE = 1;
        H.doGet(Config.getCourseDetailURL() + course_id + "&token=" + Dysso.getToken(), detailCallBack);
        L.info(Config.getCourseDetailURL() + course_id + "&token=" + Dysso.getToken());
    }

    /**
     * Handles every detail request, including the fetches made after joining and after the extend
     * activity returns.
     */
    protected HCallback.HCacheCallback detailCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dealData(data);
        }

        // On a network failure the content is swapped for the no-network view. NetTools' reload
        // hook retries through loadDetailHeadData only when InternetUtil reports a connection and
        // shows a toast otherwise. The cached body passed here is not used.
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            topLayout.setVisibility(View.GONE);
            noInternetView.setVisibility(View.VISIBLE);
            NetTools.createInstance().onReload(new NetRecoverListener() {
                @Override
                public void onReload() {
                    if (InternetUtil.hasInternet(QuestionPoolDetailActivity.this)) {
                        loadDetailHeadData();
                    } else {
                        Tools.showToast(QuestionPoolDetailActivity.this, "当前网络不可用，请检查");
                    }
                }
            }, noInternetView);
        }

        /**
         * 处理数据
         */
        public void dealData(String data) {
            // Reads the reply envelope with "code", "data" and "msg"; only code 0 yields a data
            // object to deserialize.
            CourseDetail courseDetail = null;

            Gson gson = new Gson();
            String detailData = null;
            try {
                JSONObject jsonObject_al = new JSONObject(data);
                if (jsonObject_al.getInt("code") == 0) {
                    detailData = jsonObject_al.get("data").toString();
                } else {
                    // When code is not 0, the message is shown and detailData stays null. Gson
                    // returns null for null input, so courseDetail stays null and the check below
                    // ends the load.
                    String msg = jsonObject_al.get("msg").toString();
                    Tools.showToast(context, msg);
                }
                courseDetail = gson.fromJson(detailData, CourseDetail.class);
                courseAuthorId = courseDetail.getUser();

                // 课程评价获取指导教师id
                if (courseDetail.getGuideNames().size() > 0) {
                    // The guide uid is a string parsed with Integer.valueOf. A non-numeric value
                    // throws into the catch, with courseDetail and courseAuthorId already set but
                    // guidId unchanged.
                    guidId = Integer.valueOf(courseDetail.getGuideNames().get(0).getUid());
                    L.info("guidId is " + guidId);
                }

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
            // 解析图像链接
            try {
                // Example: "a.png,b.png" gives two entries; an empty field gives one empty entry,
                // which initImageData shows as the placeholder background.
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

            // Each type code is parsed with Integer.parseInt outside any try, so the codes must be
            // numeric strings.
            if (courseDetail.getAllType() != null && courseDetail.getAllType().length > 0) {
                for (String typeString : courseDetail.getAllType()) {
                    changeMenuBg(Integer.parseInt(typeString));
                }
            }

            // 解析题库编号
            qb_bankId = courseDetail.getBankId();
            // 保证只调用一次initImageData()
            if (LOADTYPE == 1) {
                // The timer is posted only here, 2000 ms after the carousel exists, because run
                // reads pics and points.
                initImageData();
                // 图片播放
                handler.postDelayed(runnable, 2000);
                LOADTYPE++;
            }

            // 保存课程名字
            courseName = courseDetail.getName();
            detailName.setText(courseDetail.getName());
            // The price is shown wrapped in parentheses.
            detailRatingNum.setText("(" + courseDetail.getTeachPrice() + ")");
            detailLearns.setText(String.valueOf(courseDetail.getJoinCnt()) + "人学习");
            detailRating.setRating(courseDetail.getScore());
            hasPurchased = courseDetail.isHasUserPurchased();
            String purchasedText = courseDetail.isHasUserPurchased() ? "已参与" : "未参与";
            hasUserPurchasedTv.setText(purchasedText);
            // The enter button and cart are hidden once the user has joined and shown otherwise,
            // so a fetch after joining removes them.
            enter.setVisibility(courseDetail.isHasUserPurchased() ? View.GONE : View.VISIBLE);
            cartLinearLayout.setVisibility(courseDetail.isHasUserPurchased() ? View.GONE : View.VISIBLE);
            progressDialog.dismiss();
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();

            // 加载下方介绍与评价页数据
            loadCDIntroduceData();
        }
    };

    /**
     * Maps the clicked button to a page code for the extend activity: title 0, test 1, active 2,
     * ask 3. Enter maps to 6 and joins instead. An unlisted id keeps 0. Request code 12 pairs with
     * the check in onActivityResult.
     */
    View.OnClickListener menulistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int checkedId = 0;
            switch (v.getId()) {
            case R.id.qb_title:
                checkedId = 0;
                break;
            case R.id.qb_test:
                checkedId = 1;
                break;
            case R.id.qb_active:
                checkedId = 2;
                break;
            case R.id.qb_ask:
                checkedId = 3;
                break;
            case R.id.qb_enter:
                checkedId = 6;
                break;
            }
            if (checkedId == 6) {
                enterCourse();
            } else {
                Bundle bundlecheckid = new Bundle();
                bundlecheckid.putInt("checkedId", checkedId);
                bundlecheckid.putInt("courseId", course_id);
                bundlecheckid.putInt("bankId", qb_bankId);
                bundlecheckid.putInt("uid", courseAuthorId);
                bundlecheckid.putBoolean("hasPurchased", hasPurchased);

                Intent intent = new Intent();
                intent.setClass(QuestionPoolDetailActivity.this, QuestionPoolDetailExtendActivity.class);
                intent.putExtras(bundlecheckid);
                startActivityForResult(intent, 12);
            }
        }

        /**
         * 进入课程学习
         */
        private void enterCourse() {
            // Without a valid session, login runs first, and Token.onComplete repeats the author
            // check and join request afterwards. With a session, both happen at once. Joining
            // one's own bank is refused locally by comparing the author uid with Dysso.getUid().
            if (!sso.isSessionValid()) {
                // Token is abstract but declares no abstract methods, so an empty anonymous
                // subclass is enough to create one.
                sso.login(QuestionPoolDetailActivity.this, new Token() {
                });
            } else {
                if (courseAuthorId == Dysso.getUid()) {
                    Tools.showToast(context, "不允许参与自己的题库");
                } else {
                    H.doGet(Config.getJoinCourseDirectoryURL() + course_id + "&token=" + Dysso.getToken(), purchaseCallBack);
                }
            }
        }
    };

    /**
     * 参与课程回调函数
     */
    protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            // Falls back to a non-empty cached body, which is parsed like a fresh reply; otherwise
            // only a warning is logged and no state changes.
            if (cache != null && !cache.isEmpty()) {
                dealData(cache);
            } else {
                L.warn("参与课程失败");
            }
        }

        // Code 0 means joined. Any other code counts as joined only when the message equals the
        // exact already-joined text, so that check depends on the server's wording. In both cases
        // the detail is requested again, so the header, the enter button and the cart follow the
        // server.
        public void dealData(String data) {
            try {
                JSONObject jsonObject_al = new JSONObject(data);
                // Set before the code check; only a JSON parse failure skips it.
                isfresh = true;
                if (jsonObject_al.getInt("code") == 0) {
                    hasPurchased = true;
                    Tools.showToast(context, "参与题库成功");
                } else {
                    String msg = jsonObject_al.get("msg").toString();
                    hasPurchased = msg.equals("你已经参与过这门课程") ? true : false;
                    Tools.showToast(context, msg);
                }
                H.doGet(Config.getCourseDetailURL() + course_id + "&token=" + Dysso.getToken(), detailCallBack);
            } catch (JSONException e) {
                L.warn("参与题库失败", e);
            }
        }
    };

    /**
     * Stores courseName, uid, hasPurchased and pics as extras on this activity's own intent, where
     * anything reading getIntent() later can find them. When the comment page is not yet prepared,
     * nothing else is triggered here.
     */
    private void loadCDIntroduceData() {
        getIntent().putExtra("courseName", courseName);
        getIntent().putExtra("uid", courseAuthorId);
        getIntent().putExtra("hasPurchased", hasPurchased);
        getIntent().putExtra("pics", pics);
        L.info("call here------------------------------");

        // 评价页已准备好时立即刷新
        if (fragmentEvaluate != null && fragmentEvaluate.isPrepared) {
            fragmentEvaluate.lazyLoad();
        }

        // 课程内容界面主要颜色设置成标题色
        instroduceTv.setTextColor(getResources().getColor(R.color.title_bg));
    }

    /**
     * For one type code, enables a menu button and switches it to its checked icon and grey text:
     * 70 title, 60 test, 50 active, 20 and 25 both ask. Other codes change nothing. setBounds is
     * required because setCompoundDrawables draws nothing for a drawable without bounds.
     */
    public void changeMenuBg(int type) {
        switch (type) {
        case 70:
            Drawable drawable_title = getResources().getDrawable(R.drawable.icon_title_checked);
            drawable_title.setBounds(0, 0, drawable_title.getMinimumWidth(), drawable_title.getMinimumHeight());
            title.setCompoundDrawables(null, drawable_title, null, null);
            title.setTextColor(getResources().getColor(R.color.fontgrey));
            title.setEnabled(true);
            break;
        case 60:
            Drawable drawable_test = getResources().getDrawable(R.drawable.icon_test_checked);
            drawable_test.setBounds(0, 0, drawable_test.getMinimumWidth(), drawable_test.getMinimumHeight());
            test.setCompoundDrawables(null, drawable_test, null, null);
            test.setTextColor(getResources().getColor(R.color.fontgrey));
            test.setEnabled(true);
            break;
        case 50:
            Drawable drawable_active = getResources().getDrawable(R.drawable.icon_active_checked);
            drawable_active.setBounds(0, 0, drawable_active.getMinimumWidth(), drawable_active.getMinimumHeight());
            active.setCompoundDrawables(null, drawable_active, null, null);
            active.setTextColor(getResources().getColor(R.color.fontgrey));
            active.setEnabled(true);
            break;
        case 20:
            Drawable drawable_ask1 = getResources().getDrawable(R.drawable.icon_ask_checked);
            drawable_ask1.setBounds(0, 0, drawable_ask1.getMinimumWidth(), drawable_ask1.getMinimumHeight());
            ask.setCompoundDrawables(null, drawable_ask1, null, null);
            ask.setTextColor(getResources().getColor(R.color.fontgrey));
            ask.setEnabled(true);
            break;
        case 25:
            Drawable drawable_ask2 = getResources().getDrawable(R.drawable.icon_ask_checked);
            drawable_ask2.setBounds(0, 0, drawable_ask2.getMinimumWidth(), drawable_ask2.getMinimumHeight());
            ask.setCompoundDrawables(null, drawable_ask2, null, null);
            ask.setTextColor(getResources().getColor(R.color.fontgrey));
            ask.setEnabled(true);
            break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the carousel runnable runs
     * on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Advances one picture with wrap-around: with 3 pictures, currentIndex 1 goes to 2 and 2 goes
     * to 0. It reposts itself every 2000 ms until onDestroy removes it. With one picture it keeps
     * selecting index 0, which setCurDot ignores.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            int maxPicNum = pics.length;
            point_index = currentIndex;
            if (point_index < maxPicNum - 1) {
                point_index++;
            } else {
                point_index = 0;
            }
            setCurView(point_index);
            setCurDot(point_index);
            handler.postDelayed(this, 2000);// 2秒后切换下一张
        }
    };

    /**
     * Builds a fresh full-screen popup with four fixed menu entries on each call; tapping the
     * shaded button dismisses it. The focus and touch settings, together with the transparent
     * background, let the popup take input and be closed by touches outside it.
     */
    protected void initLeftPopuptWindow() {
        // 获取自定义布局文件.xml的视图
        rightPopupWindow_view = getLayoutInflater().inflate(R.layout.pop_right_menu, null, false);
        rightPoplist = (ListView) rightPopupWindow_view.findViewById(R.id.rightPopList);
        ArrayList<MenuInfo> keyList = new ArrayList<MenuInfo>();
        keyList.add(new MenuInfo(R.drawable.course_discuss, "课程讨论"));
        keyList.add(new MenuInfo(R.drawable.course_ask, "课程问答"));
        keyList.add(new MenuInfo(R.drawable.course_note, "课程笔记"));
        keyList.add(new MenuInfo(R.drawable.course_evaluation, "课程评价"));
        rightPopListAdapter = new RightPopListAdapter(context, keyList);
        rightPoplist.setAdapter(rightPopListAdapter);

        // 阴影部分
        yinyin = (Button) rightPopupWindow_view.findViewById(R.id.yinyin_right_menu);
        // 阴影部分添加监听器
        yinyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightpopupWindow != null) {
                    rightpopupWindow.dismiss();
                }
            }
        });

        // 创建一个PopupWindow
        // 参数1:contentView 指定PopupWindow的内容
        // 参数2:width 指定PopupWindow的width
        // 参数3:height 指定PopupWindow的height
        rightpopupWindow = new PopupWindow(rightPopupWindow_view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, false);

        // 设置PopupWindow的动画
        rightpopupWindow.setAnimationStyle(R.style.AnimationFadeRight);

        // 设置PopupWindow的背景
        rightpopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.ftransparent));
        // 设置PopupWindow可获得焦点
        rightpopupWindow.setFocusable(true);
        // 设置PopupWindow是否能响应触摸事件
        rightpopupWindow.setTouchable(true);
        rightpopupWindow.setOutsideTouchable(true);

        // 为PopupWindow设置onDismissListener事件监听器
        rightpopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.info("onActivityResult call back requestCode:" + requestCode + "   resultCode:" + resultCode);
        if (resultCode == 11 && requestCode == 12) {
            if (data != null) {
                L.info("new......." + data.getBooleanExtra("hasPurchased", false));
                L.info("before......." + hasPurchased);

                if (data.getBooleanExtra("hasPurchased", false) != hasPurchased) {
                    H.doGet(Config.getCourseDetailURL() + course_id + "&token=" + Dysso.getToken(), detailCallBack);
                }
                hasPurchased = data.getBooleanExtra("hasPurchased", false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the carousel timer, which would otherwise repost itself for good.
        handler.removeCallbacks(runnable);
    }

    /**
     * Colors the tab at the given index with the title color in both strips and greys the rest;
     * indices outside 0 to 2 change nothing. Updating both strips together keeps the pinned copy
     * matching the inline one.
     */
    public void changeBg(int index) {
        switch (index) {
        case 0:
            instroduceTv.setTextColor(getResources().getColor(R.color.title_bg));
            pingjiaTv.setTextColor(getResources().getColor(R.color.fontgrey));
            taolunTv.setTextColor(getResources().getColor(R.color.fontgrey));
            instroduceTv1.setTextColor(getResources().getColor(R.color.title_bg));
            pingjiaTv1.setTextColor(getResources().getColor(R.color.fontgrey));
            taolunTv1.setTextColor(getResources().getColor(R.color.fontgrey));
            break;
        case 1:
            instroduceTv.setTextColor(getResources().getColor(R.color.fontgrey));
            pingjiaTv.setTextColor(getResources().getColor(R.color.title_bg));
            taolunTv.setTextColor(getResources().getColor(R.color.fontgrey));
            instroduceTv1.setTextColor(getResources().getColor(R.color.fontgrey));
            pingjiaTv1.setTextColor(getResources().getColor(R.color.title_bg));
            taolunTv1.setTextColor(getResources().getColor(R.color.fontgrey));
            break;
        case 2:
            instroduceTv.setTextColor(getResources().getColor(R.color.fontgrey));
            pingjiaTv.setTextColor(getResources().getColor(R.color.fontgrey));
            taolunTv.setTextColor(getResources().getColor(R.color.title_bg));
            instroduceTv1.setTextColor(getResources().getColor(R.color.fontgrey));
            pingjiaTv1.setTextColor(getResources().getColor(R.color.fontgrey));
            taolunTv1.setTextColor(getResources().getColor(R.color.title_bg));
            break;
        default:
            break;
        }
    }

    /**
     * Builds one image view per entry of pics. Non-empty entries load their URL and empty ones
     * show the placeholder background. Swiping updates the dot through setCurDot.
     */
    private void initImageData() {
        course_views = new ArrayList<View>();
        // 定义布局参数
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        for (int i = 0; i < pics.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(R.drawable.noram_detail_bg);
            iv.setLayoutParams(mParams);
            iv.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
            if (pics[i] != null && !pics[i].isEmpty()) {
                iv.setUrl(pics[i]);
            } else {
                iv.setImageResource(R.drawable.noram_detail_bg);
            }
            course_views.add(iv);
        }
        image_vpAdapter = new AnimationViewPagerAdapter(course_views);
        image_viewPager.setAdapter(image_vpAdapter);
        image_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurDot(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // 初始化小点
        initPoint();
    }

    /**
     * Adds one dot per picture and reads them back by child index, so the dot layout must start
     * empty for points[i] to be dot i. Each dot's tag holds its index, which its click handler
     * uses to jump. The row is hidden when there is only one picture, and dot 0 starts disabled as
     * the selected one.
     */
    private void initPoint() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.cd_vp_point_layout);
        points = new android.widget.ImageView[pics.length];
        // 动态生成小点,并添加到线性布局中
        for (int i = 0; i < pics.length; i++) {
            // 设置线性布局的参数
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 创建线性布局中的成员
            android.widget.ImageView point_view = new android.widget.ImageView(this);
            point_view.setPadding(10, 5, 10, 5);
            point_view.setClickable(true);
            // 设置小点在线性布局中垂直居中
            llp.gravity = Gravity.CENTER_VERTICAL;
            point_view.setImageDrawable(getResources().getDrawable(R.drawable.point));
            linearLayout.addView(point_view, llp);
        }
        // 设置每个点的点击监听器和tag的值
        for (int i = 0; i < pics.length; i++) {
            points[i] = (android.widget.ImageView) linearLayout.getChildAt(i);
            points[i].setEnabled(true);
            points[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    setCurView(position);
                    setCurDot(position);
                }
            });
            points[i].setTag(i);
        }
        if (pics.length > 1) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
        // 设置小点选中和不选中的样式
        currentIndex = 0;
        points[currentIndex].setEnabled(false);
    }

    private int point_index = 0;

    /**
     * 设置当前的视图
     */
    private void setCurView(int position) {
        // Positions outside pics are ignored; the adapter has the same length because one view is
        // built per entry.
        if (position < 0 || position > pics.length - 1) {
            return;
        }
        image_viewPager.setCurrentItem(position);
    }

    /**
     * 设置当前的下标点
     */
    private void setCurDot(int positon) {
        // Returning when the position equals currentIndex is needed: otherwise the two setEnabled
        // calls would hit the same dot and leave it enabled, so no dot would be marked.
        if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
            return;
        }
        points[positon].setEnabled(false);
        points[currentIndex].setEnabled(true);
        currentIndex = positon;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Slides both cursors from the old page's offset to the new one. Going from page 0 to 1 moves
     * from 0 to one pixels (420 in the init_cursor example). fillAfter keeps the cursor at the end
     * point because the animation does not move the view's layout.
     */
    @Override
    public void onPageSelected(int arg0) {
        Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
        currIndex = arg0;
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursor_iv.startAnimation(animation);
        cursor_iv1.startAnimation(animation);
        changeBg(currIndex);
    }

    /**
     * Each tab label gets one of these, bound to its page index. Setting the current item also
     * fires onPageSelected when the page changes, which slides the cursors.
     */
    private class ViewPagerOnClickListener implements View.OnClickListener {
        private int index = 0;

        public ViewPagerOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {

            mViewPager.setCurrentItem(index);
            changeBg(index); // 设置视图选中背景
        }

    }

    @Override
    public void onScroll(int scrollY) {
        // 让顶部菜单停留在滚动位置与原菜单位置中较低处
        int mBuyLayout2ParentTop = Math.max(scrollY, viewPage_menu_f.getTop());
        top_viewPage_menu.layout(0, mBuyLayout2ParentTop, top_viewPage_menu.getWidth(), mBuyLayout2ParentTop + top_viewPage_menu.getHeight());
    }

    /**
     * 获取右侧menu
     */
    public PopupWindow getPopuWindow() {
        return rightpopupWindow;
    }

    /**
     * SSO listener used when joining requires a login first. onComplete repeats the own-bank check
     * and the join request; cancelling does nothing.
     */
    public abstract class Token implements SSOListener {
        public Token() {
        }

        @Override
        public void onComplete(SSOHTTP data) {
            if (courseAuthorId == Dysso.getUid()) {
                Tools.showToast(context, "不允许参与自己的题库");
            } else {
                H.doGet(Config.getJoinCourseDirectoryURL() + course_id + "&token=" + Dysso.getToken(), purchaseCallBack);
            }
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * 记录当前viewpage高度
     */
    @Override
    public void updateHeight(int height) {
        L.info("update height:" + height);
    }

    @Override
    public void scrollToTop() {
    }

}
