/*
 * Shows one question topic passed in the intent as a CDyItem, with a header of its details and a
 * pull-to-refresh list of its answers fetched page by page from the server. The list loads through
 * loadWendaData, doOnRefresh and doOnLoadMore, which all go to WendaAnswerCallBack and then
 * loadRADetailData; pageNum, pageSum and currentOperation tie these steps together. Liking and
 * replying go through onClick, isTokenVaild, IsTokenInvalidCallBack (or a fresh login in
 * RADetailSsoCallBack), switchDirect and doRADSwitchWork. A reply comes back in onActivityResult,
 * is shown at once, and is then sent. Both actions report back to the handlers held by RCPApp, and
 * cDyItem is the one source for every count on screen.
 */
package com.dy.rcp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.ebs.util.Tools;
import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.R;
import com.dy.rcp.RCPApp;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.bean.DiscussDetail;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AQListAdapter;
import com.dy.rcp.view.fragment.FragmentCDyIndexAsk;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.bean.SsoDataUsr;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AskandAnswerDetailActivity extends BaseAty implements View.OnClickListener {
    protected final static Logger LOGGER = LoggerFactory.getLogger(AskandAnswerDetailActivity.class);
    /**
     * Values of currentOperation: LOAD_DATA_FINISH marks a load-more in progress and
     * REFRESH_DATA_FINISH a refresh. They decide which pull gesture a response ends and which
     * request a network reload repeats.
     */
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    private static final String TAG = "RADetailActivity";
    private CDyItem cDyItem;
    private TextView userName;
    private TextView answerDate;
    private TextView answerCount;
    private TextView answerContent;
    private TextView answerTitle;
    private TextView answerTag;
    private TextView answerLove;
    private TextView answerComment;
    //上拉刷新
    private Pull2RefreshListView wendaAnswerList;
    private View noInternetView;
    private TextView loveCount;
    private TextView wendaCount;
    private LinearLayout loveLayout;
    private LinearLayout wendaLayout;
    /**
     * Total number of pages, worked out only when page 1 comes back (see getPageSum). It stays 0
     * until then.
     */
    private int pageSum;
    /**
     * Page last requested. It starts at 1, is set back to 1 by every refresh, goes up before each
     * load-more request and steps back when that request fails.
     */
    private int pageNum = 1;
    /**
     * This same list object is handed to the adapter at setup and again after each load. Page 1
     * replaces its contents, later pages are appended, and onActivityResult may insert a local
     * reply at index 0.
     */
    private ArrayList<DiscussDetail> wendaAllList = new ArrayList<DiscussDetail>();
    private AQListAdapter wendaListAdapter;
    //当前操作
    private int currentOperation;
    private int position;
    private View footer;
    /**
     * Total number of answers reported by the server in the "total" field of the last response.
     */
    private int sum;

    private TextView titleText;
    private ImageView backImg;

    private RCPApp shareHandler;
    private FragmentCDyIndexAsk.CourseAskHandler courseAskHandler;
    private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;

    private Dysso sso;
    private ImageView loveLabel;
    private ProgressDialog loadingProgressDialog;
    /**
     * Read from the intent, defaulting to 0. Messages go to courseAskHandler only while it is 0;
     * courseDiscussOneHandler is not gated by it.
     */
    private int CANSENDHANLDER;
    //课程作者id
    private int courseAuthorId;
    //判断当前用户是否已经购买该课程
    private boolean hasPurchased;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window being built.
        setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        //使用自定义标题
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // The custom title feature is requested before setContentView. The title layout is
        // installed right after, and initTitleBar later finds its views in it.
        setContentView(R.layout.ra_detail_activity);
        //自定义标题布局
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);

        H.CTX = this;
        sso = Dysso.createInstance(this);

        loadingProgressDialog = new ProgressDialog(this);//进度条
        loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingProgressDialog.setMessage("数据加载中，请稍等.....");
        loadingProgressDialog.setIndeterminate(false);

        //接受intent传过来的参数
        cDyItem = (CDyItem) getIntent().getSerializableExtra("cDyItem");
        // Not used here except as message.obj in the messages sent to the shared handlers, so
        // those handlers can tell which item this screen shows.
        position = getIntent().getIntExtra("position", 0);

        CANSENDHANLDER = getIntent().getIntExtra("CANSENDHANLDER", 0);
        courseAuthorId = getIntent().getIntExtra("courseAuthorId", 0);
        hasPurchased = getIntent().getBooleanExtra("hasPurchased", false);

        // Order matters here. initView binds the list and bottom-bar views, initWendaPullToRefresh
        // then uses the list, and setData writes into the bar. cDyItem must be non-null, because
        // the header is filled from it directly.
        initView();
        initWendaPullToRefresh();
        setData();
        setListener();//设置监听事件
        //调用共享数据对象
        shareHandler = (RCPApp) getApplication();
        // Either handler may be null. Every send below checks for null first.
        courseAskHandler = shareHandler.getCourseAskHandler();
        courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();

        // The filled or empty heart reflects whether the current user had already liked the topic
        // when the screen opened.
        if (cDyItem.getIsUp()) {
            loveLabel.setImageDrawable(getResources().getDrawable(R.drawable.love_press));
        } else {
            loveLabel.setImageDrawable(getResources().getDrawable(R.drawable.love_normal));
        }

        loadWendaData();//加载问答数据
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //加载问答数据
    private void loadWendaData() {
        // pageNum goes back to 1 so that the response replaces the list. currentOperation is left
        // as it was.
        loadingProgressDialog.show();
        pageNum = 1;
        // The logged URL has the token replaced by "***"; the request on the next line carries the
        // real token.
        Log.i(TAG, "rad URL-->" + Config.getDiscussDetailURL(cDyItem.getTid(), "***", pageNum, "desc"));
        H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(), Dysso.getToken(), pageNum, "desc"), new WendaAnswerCallBack());
    }

    private void setData() {
        loveCount.setText(cDyItem.getUp() + "");
        // The answer count shown is floorsCount minus one, for example floorsCount 5 shows "4".
        wendaCount.setText((cDyItem.getFloorsCount() - 1) + "");
    }

    //判断是否已经登录，token是否过期
    public void isTokenVaild(String token, int OPERATION) {
        // Asks the SSO server whether the token is still accepted. OPERATION is carried through
        // IsTokenInvalidCallBack so that the like (2) or reply (1) can go ahead afterwards.
        loadingProgressDialog.setMessage("请稍等...");
        loadingProgressDialog.show();
        H.doGet(com.dy.sso.config.Config.getSrvAddr() + "sso/api/auth?m=C&token=" + token, new IsTokenInvalidCallBack(OPERATION));
    }

    //判断当前用户是否已经购买该课程
    private void switchDirect(int OPERATION) {
        // The course author is always allowed through. Anyone else needs hasPurchased. For
        // example, with uid equal to courseAuthorId the action runs even when hasPurchased is
        // false. courseAuthorId defaults to 0 when the intent lacks it.
        if (courseAuthorId != Dysso.getUid()) {
            if (!hasPurchased) {
                Tools.showToast(this, "您未参与该课程");
            } else {
                doRADSwitchWork(OPERATION);
            }
        } else {
            doRADSwitchWork(OPERATION);
        }
    }

    //根据操作类型发表问答或点赞
    private void doRADSwitchWork(int OPERATION) {
        // 1 opens the reply screen and 2 sends an UP request for the topic. Any other value does
        // nothing.
        switch (OPERATION) {
            case 1://问答
                directToPublishMsgAty();
                break;
            case 2://点赞
                loadingProgressDialog.setMessage("请稍等...");
                loadingProgressDialog.show();
                Log.i(TAG, "RAD UP URL-->" + Config.UpAndDownURL(cDyItem.getTid(), "UP", "TOPIC", "***"));
                H.doGet(Config.UpAndDownURL(cDyItem.getTid(), "UP", "TOPIC", Dysso.getToken()), upAndDownCallBack);
                break;
            default:
                break;
        }
    }

    //点赞检测回调
    protected HCallback.HCacheCallback upAndDownCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) {
            loadingProgressDialog.dismiss();
            JSONObject obj;
            try {
                obj = new JSONObject(data.toString());
                int code = (Integer) obj.get("code");
                if (code == 0) {
                    loveLabel.setImageDrawable(getResources().getDrawable(R.drawable.love_press));
                    Tools.showToast(AskandAnswerDetailActivity.this, "点赞成功");
                    int lovecountNow = Integer.valueOf(loveCount.getText().toString());
                    loveCount.setText(String.valueOf(lovecountNow + 1));
                    cDyItem.setUp(Integer.valueOf(loveCount.getText().toString()));
                    cDyItem.setIsUp(true);
                    updateHeaderData();

                    // Both handlers receive position as obj: courseAskHandler gets what 1, and
                    // courseDiscussOneHandler gets what -1.
                    if (CANSENDHANLDER == 0 && courseAskHandler != null) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = position;
                        courseAskHandler.sendMessage(message);
                    }

                    if (courseDiscussOneHandler != null) {
                        Message message = new Message();
                        message.what = -1;
                        message.obj = position;
                        courseDiscussOneHandler.sendMessage(message);
                    }
                } else if (1 == code) {
                    Tools.showToast(AskandAnswerDetailActivity.this, "已赞过");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Tools.showToast(AskandAnswerDetailActivity.this, "解析错误" + e.toString());
            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            loadingProgressDialog.dismiss();
            Tools.showToast(AskandAnswerDetailActivity.this, "当前网络不可用，请检查");
        }
    };

    //判断是否已经登录：已经登录，token失效；已经登录，token未失效
    public class IsTokenInvalidCallBack extends HCallback.HCacheCallback {
        /**
         * Holds the requested operation across the asynchronous token check.
         */
        private int OPERATION;

        public IsTokenInvalidCallBack(int OPERATION) {
            this.OPERATION = OPERATION;
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) {
            loadingProgressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                // Only code 1 is treated as an expired token: the user logs in again and the
                // operation resumes in RADetailSsoCallBack. Every other code goes on to the
                // purchase check.
                if (code == 1) {
                    //已经登录
                    Log.i(TAG, "已经登录，token失效");
                    sso.login(AskandAnswerDetailActivity.this, new RADetailSsoCallBack(OPERATION));
                } else {
                    //已经登录
                    Log.i(TAG, "已经登录，token未失效");
                    switchDirect(OPERATION);
                }
            } catch (Exception e) {
                Tools.showToast(AskandAnswerDetailActivity.this, "解析错误" + e.toString());
            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            loadingProgressDialog.dismiss();
            Tools.showToast(AskandAnswerDetailActivity.this, "当前网络不可用，请检查");
        }
    }

    //评论回调
    protected HCallback.HCacheCallback commentCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) {
            loadingProgressDialog.dismiss();
            JSONObject obj;
            try {
                obj = new JSONObject(data.toString());
                int code = (Integer) obj.get("code");
                // On success nothing more is done, because the reply was already added to the list
                // and counts in onActivityResult.
                if (code == 0) {
                    LOGGER.debug("发送评论 请求成功：code=" + code);
                    Log.i(TAG, "发送评论 请求成功：code=" + code);

                    Tools.showToast(AskandAnswerDetailActivity.this, "发送成功");
                } else {
                    LOGGER.debug("发送评论 请求成功：code=" + code);
                    Log.i(TAG, "发送评论 请求失败：code=" + code);
                    Tools.showToast(AskandAnswerDetailActivity.this, "发送失败");
                    // The answer shown and counted ahead of the server's reply is taken back: the
                    // answers and the list reload from the server.
                    loadWendaData();
                    if (CANSENDHANLDER == 0 && courseAskHandler != null) {
                        // Tells the course question list to update, with an empty message of what
                        // 0.
                        courseAskHandler.sendEmptyMessage(0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Tools.showToast(AskandAnswerDetailActivity.this, "解析错误" + e.toString());
            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            loadingProgressDialog.dismiss();
            Tools.showToast(AskandAnswerDetailActivity.this, "当前网络不可用，请检查");
        }
    };

    //加载成功后隐藏上拉刷新状态
    private void loadMoreAndRefreshComplete() {
        // Ends only the gesture that matches currentOperation. With the initial value 0, neither
        // is ended.
        if (currentOperation == LOAD_DATA_FINISH) {
            wendaAnswerList.onLoadMoreComplete();
        }
        if (currentOperation == REFRESH_DATA_FINISH) {
            wendaAnswerList.onRefreshComplete();
        }
    }

    /**
     * A refused or unreadable page ends the pull gesture; a load-more steps back to the page it
     * came from, so the same page is asked for next time.
     */
    private void loadFailed() {
        // For example, a failed load of page 3 leaves pageNum at 2, and a failure on page 1 leaves
        // it at 1.
        if (currentOperation == LOAD_DATA_FINISH && 1 != pageNum) {
            pageNum--;
        }
        loadMoreAndRefreshComplete();
    }

    /**
     * Pages are counted ten answers to a page, rounding up: total 23 gives 3, total 20 gives 2,
     * and total 0 gives 0. It is only recomputed on page 1.
     */
    private void getPageSum() {
        if (1 == pageNum) {
            if (sum % 10 == 0) {
                pageSum = sum / 10;
            } else {
                pageSum = sum / 10 + 1;
            }
        }
    }

    /**
     * Receives every answer-list response. A network error clears the adapter's data, stops
     * load-more, shows the no-network view and registers a reload action on it.
     */
    public class WendaAnswerCallBack extends HCallback.HCacheCallback {
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            loadingProgressDialog.dismiss();
            wendaAnswerList.setCanLoadMore(false);
            loadMoreAndRefreshComplete();
            wendaListAdapter.setRefreshData(null);
            noInternetView.setVisibility(View.VISIBLE);
            // On reload with a connection, the last operation is repeated. A load-more first steps
            // pageNum back because doOnLoadMore raises it again: a failed page 3 sets 2, then asks
            // for 3. The initial load and a refresh both repeat as a refresh.
            NetTools.createInstance().onReload(new NetRecoverListener() {
                @Override
                public void onReload() {
                    if (InternetUtil.hasInternet(AskandAnswerDetailActivity.this)) {
                        if (currentOperation == LOAD_DATA_FINISH) {
                            if (1 != pageNum) {
                                pageNum--;
                            }
                            doOnLoadMore();
                        } else if (currentOperation == REFRESH_DATA_FINISH) {
                            doOnRefresh();
                        } else {
                            doOnRefresh();
                        }
                    } else {
                        Tools.showToast(AskandAnswerDetailActivity.this, "当前网络不可用，请检查");
                    }
                }
            }, noInternetView);
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) {
            loadRADetailData(data);
        }
    }

    /**
     * Parses one page of answers. The "data" object is read before the code is checked, so a reply
     * without it lands in the JSONException branch and loadFailed.
     */
    private void loadRADetailData(String data) {
        loadingProgressDialog.dismiss();
        Log.i(TAG, "data-->" + data);
        Gson gson = new Gson();

        try {
            JSONObject wendaJsonObject = new JSONObject(data.toString());
            JSONObject wendalistJsonObject = (JSONObject) wendaJsonObject.get("data");

            int code = (Integer) wendaJsonObject.get("code");
            if (0 == code) {

                // The topic block is optional. When present, its like and floor counts replace
                // those in cDyItem and every count on screen is redrawn.
                if (wendalistJsonObject.has("topic")) {
                    JSONObject wendaTopicJsonObject = (JSONObject) wendalistJsonObject.get("topic");
                    int upNew = (Integer) wendaTopicJsonObject.get("up");
                    int floorCountNew = (Integer) wendaTopicJsonObject.get("floorsCount");
                    cDyItem.setUp(upNew);
                    cDyItem.setFloorsCount(floorCountNew);
                    updateHeaderData();
                    loveCount.setText(upNew + "");
                    wendaCount.setText((floorCountNew - 1) + "");
                }

                Log.i(TAG, "请求成功");
                ArrayList<DiscussDetail> wendaDataList = gson.fromJson(wendalistJsonObject.get("list").toString(), new TypeToken<ArrayList<DiscussDetail>>() {
                }.getType());
                sum = (Integer) wendalistJsonObject.get("total");

                //计算总页数
                getPageSum();
                //处理page
                if (1 == pageNum) {
                    wendaAllList.clear();
                }
                wendaAllList.addAll(wendaDataList);
                //处理空布局
                if (footer == null) {
                    if (wendaAllList.size() == 0) {
                        footer = LayoutInflater.from(AskandAnswerDetailActivity.this).inflate(R.layout.discuss_detail_list_footer, null);
                        wendaAnswerList.addFooterView(footer);
                    }
                } else if (wendaAllList.size() != 0) {
                    wendaAnswerList.removeFooterView(footer);
                }

                // The adapter is given the list again before notifyDataSetChanged, since the error
                // path may have set its data to null.
                wendaListAdapter.setRefreshData(wendaAllList);
                wendaListAdapter.notifyDataSetChanged();

                // On the last page, load-more is switched off and pageNum is clamped to pageSum.
                // For example, pageSum 3 and pageNum 3 stops further loading. With total 0,
                // pageSum is 0, so pageNum becomes 0 until the next refresh sets it to 1.
                if (pageNum >= pageSum) {
                    wendaAnswerList.setCanLoadMore(false);
                    //pageNum回退
                    pageNum = pageSum;
                } else {
                    wendaAnswerList.setCanLoadMore(true);
                }

                loadMoreAndRefreshComplete();
            } else {
                Log.i(TAG, "请求失败");
                // A nonzero code shows the server's "msg" text and undoes the page step through
                // loadFailed.
                Tools.showToast(AskandAnswerDetailActivity.this, wendaJsonObject.getString("msg"));
                loadFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.showToast(AskandAnswerDetailActivity.this, "解析错误" + e.toString());
            loadFailed();
        }
    }

    /**
     * Inflated without a parent and added as the list header. It must run before setHeaderData or
     * updateHeaderData, because it is what assigns the header TextViews.
     */
    private View initHeaderForListView() {
        View rad_aty_header = LayoutInflater.from(AskandAnswerDetailActivity.this).inflate(R.layout.ra_detail_aty_header, null);
        userName = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_username);
        answerDate = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_date);
        answerCount = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_answer_count);
        answerContent = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_content);
        answerTitle = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_title);
        answerTag = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_tag);
        answerComment = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_comment);
        answerLove = (TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_love);
        setHeaderData(cDyItem);
        return rad_aty_header;
    }

    /**
     * Fills the header from the given item. Both counts use floorsCount minus one, the same rule
     * as the bottom bar.
     */
    private void setHeaderData(CDyItem cDyItem) {
        userName.setText(cDyItem.getUname());
        answerDate.setText(cDyItem.getTime());
        answerCount.setText((cDyItem.getFloorsCount() - 1) + "回答");
        answerContent.setTextColor(getResources().getColor(R.color.dis_text_color_2));//设置颜色
        answerContent.setLineSpacing(10.4f, 1.0f);//设置行间距
        answerContent.setText(cDyItem.getMsg());
        answerTitle.setTextColor(getResources().getColor(R.color.dis_text_color_2));//设置颜色
        answerTitle.setText(cDyItem.getName());
        answerContent.setTextColor(getResources().getColor(R.color.dis_text_color_2));//设置颜色
        answerComment.setText("评论（" + (cDyItem.getFloorsCount() - 1) + "）");
        answerLove.setText("赞（" + cDyItem.getUp() + "）");
        answerTag.setText(cDyItem.getTag());
    }

    private void setListener() {
        backImg.setOnClickListener(this);
        loveLayout.setOnClickListener(this);
        wendaLayout.setOnClickListener(this);
    }

    private void initView() {
        initTitleBar();
        //加载界面
        noInternetView = findViewById(R.id.ra_detail_activity_no_internet);
        wendaAnswerList = (Pull2RefreshListView) findViewById(R.id.ra_detail_activity_wenda_list);
        loveLayout = (LinearLayout) findViewById(R.id.ra_detail_activity_love_layout);
        wendaLayout = (LinearLayout) findViewById(R.id.ra_detail_activity_wenda_layout);
        loveCount = (TextView) findViewById(R.id.ra_detail_activity_love_count);
        wendaCount = (TextView) findViewById(R.id.ra_detail_activity_wenda_count);
        loveLabel = (ImageView) findViewById(R.id.ra_detail_activity_love_label);
    }

    //初始化上拉刷新
    public void initWendaPullToRefresh() {
        // The adapter receives the author id and purchase flag along with the context. The header
        // is added before setAdapter, the order that older ListView versions require.
        wendaListAdapter = new AQListAdapter(AskandAnswerDetailActivity.this, courseAuthorId, hasPurchased);
        View header = initHeaderForListView();
        wendaAnswerList.addHeaderView(header);
        wendaListAdapter.setRefreshData(wendaAllList);
        wendaAnswerList.setAdapter(wendaListAdapter);
        // Load-more starts enabled. loadRADetailData switches it off once the last page is
        // reached.
        wendaAnswerList.setCanLoadMore(true);
        wendaAnswerList.setCanRefresh(true);
        wendaAnswerList.setAutoLoadMore(true);
        wendaAnswerList.setMoveToFirstItemAfterRefresh(false);
        wendaAnswerList.setDoRefreshOnUIChanged(false);
        wendaAnswerList.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doOnRefresh();
            }
        });
        wendaAnswerList.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                doOnLoadMore();
            }
        });

    }

    //加载刷新
    private void doOnRefresh() {
        //隐藏无网络界面
        noInternetView.setVisibility(View.GONE);
        // Load-more is switched back on, because an error or a final page may have disabled it.
        wendaAnswerList.setCanLoadMore(true);
        currentOperation = REFRESH_DATA_FINISH;
        pageNum = 1;
        Log.i(TAG, "onRefresh------->" + Config.getDiscussDetailURL(cDyItem.getTid(), "***", pageNum, "desc"));
        H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(), Dysso.getToken(), pageNum, "desc"), new WendaAnswerCallBack());
    }

    //加载加载更多
    private void doOnLoadMore() {
        //隐藏无网络界面
        noInternetView.setVisibility(View.GONE);
        currentOperation = LOAD_DATA_FINISH;
        // pageNum is raised before the request. loadFailed or the reload path step it back if the
        // page does not arrive.
        pageNum++;
        Log.i(TAG, "onLoadMore--------->" + Config.getDiscussDetailURL(cDyItem.getTid(), "***", pageNum, "desc"));
        H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(), Dysso.getToken(), pageNum, "desc"), new WendaAnswerCallBack());
    }

    private void initTitleBar() {
        titleText = (TextView) findViewById(R.id.tittleBarText);
        titleText.setText("问答详情");//设置标题
        backImg = (ImageView) findViewById(R.id.backImg);
        backImg.setVisibility(View.VISIBLE);//设置返回按钮可见
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity here, and the key is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //按返回键时，退出当前activity
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // The back image leaves OPERATION unused. The like area sets 2 and the reply area sets 1,
        // each only after the local SSO session check passes.
        int OPERATION = 0;
        switch (view.getId()) {
            case R.id.backImg://返回按钮
                finish();
                break;
            case R.id.ra_detail_activity_love_layout://顶
                if (!sso.isSessionValid()) {
                    Tools.showToast(this, "无法点赞，请先登录");
                } else {
                    OPERATION = 2;
                    isTokenVaild(Dysso.getToken(), OPERATION);
                }
                break;
            case R.id.ra_detail_activity_wenda_layout://问答
                if (!sso.isSessionValid()) {
                    Tools.showToast(this, "无法发表问答，请先登录");
                } else {
                    //跳转到发表评论界面

                    OPERATION = 1;
                    isTokenVaild(Dysso.getToken(), OPERATION);

                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request code 1 is the one used by directToPublishMsgAty. The "content" extra holds
            // the reply text.
            if (requestCode == 1) {
                String msg = data.getStringExtra("content");
                int tid = data.getIntExtra("tid", 0);
                int pid = data.getIntExtra("pid", 0);

                SsoDataUsr usr = Dysso.getUsrDataObj();
                DiscussDetail detail = new DiscussDetail();
                detail.setUid(Dysso.getUid());
                detail.setuName(usr.getUsr());

                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sDateFormat.format(new Date());
                detail.setTime(date);
                detail.setMsg(msg);
                //添加问题
                if (wendaAllList.size() == cDyItem.getFloorsCount() - 1) {
                    wendaAllList.add(0, detail);
                }
                //去掉空布局
                if (wendaAllList.size() >= 0 && footer != null) {
                    wendaAnswerList.removeFooterView(footer);
                }
                wendaListAdapter.notifyDataSetChanged();
                // floorsCount is raised before updateHeaderData, so the header and bar show one
                // more answer at once.
                cDyItem.setFloorsCount(cDyItem.getFloorsCount() + 1);
                updateHeaderData();

                //发送评论
                Log.i(TAG, "comm url---->" + Config.getCommentPublishURL(tid, msg, pid, "DISCUSS", "***"));
                // The reply is added to the screen before the server answers. On a refusal
                // commentCallBack reloads the answers, which takes the local entry back. The
                // request uses the topic id from cDyItem with pid 0.
                H.doGet(Config.getCommentPublishURL(cDyItem.getTid(), Uri.encode(msg), 0, "DISCUSS", Dysso.getToken()), commentCallBack);

                // The handlers receive position as obj: courseAskHandler gets what 2, and
                // courseDiscussOneHandler gets what -1, as with a like.
                if (CANSENDHANLDER == 0 && courseAskHandler != null) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = position;
                    courseAskHandler.sendMessage(message);
                }
                if (courseDiscussOneHandler != null) {
                    Message message = new Message();
                    message.what = -1;
                    message.obj = position;
                    courseDiscussOneHandler.sendMessage(message);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //更新头部数据
    private void updateHeaderData() {
        answerComment.setText("评论（" + (cDyItem.getFloorsCount() - 1) + "）");
        answerLove.setText("赞（" + cDyItem.getUp() + "）");
        loveCount.setText(cDyItem.getUp() + "");
        wendaCount.setText((cDyItem.getFloorsCount() - 1) + "");
        answerCount.setText((cDyItem.getFloorsCount() - 1) + "回答");
    }

    //跳转到发布评论界面
    private void directToPublishMsgAty() {
        // Starts the reply screen with request code 1, which onActivityResult checks. The whole
        // item travels along with its id.
        Intent pubCommentIntent = new Intent(AskandAnswerDetailActivity.this, PublishMsgActivity.class);
        pubCommentIntent.putExtra("tid", cDyItem.getTid());//课程问答id
        pubCommentIntent.putExtra("pid", 0);//不是回复别人，就是0
        pubCommentIntent.putExtra("CDyItem", cDyItem);
        startActivityForResult(pubCommentIntent, 1);
    }

    /**
     * Picks up the pending operation after a fresh login. onCancel is empty, so a cancelled login
     * drops the like or reply without a message.
     */
    private class RADetailSsoCallBack implements SSOListener {
        private int OPERATION;

        public RADetailSsoCallBack(int OPERATION) {
            this.OPERATION = OPERATION;
        }

        @Override
        public void onComplete(SSOHTTP data) {
            Log.i(TAG, "当前token---------->" + (data.getToken() != null ? "***" : "null"));
            switchDirect(OPERATION);
        }

        @Override
        public void onCancel() {

        }
    }
}
