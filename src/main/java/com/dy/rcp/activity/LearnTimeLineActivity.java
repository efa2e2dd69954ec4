/*
 * Shows the user's learning timeline for one course. The course id comes from the "courseId"
 * extra. A loading animation starts, and one GET asks for the timeline with that id and the SSO
 * token. The server's reply, or the cached copy when the request fails, is checked for code 0. Its
 * "data" is then parsed with Gson into TimeLineBean and listed through TimeLineAdapter. A tip is
 * shown when the list is empty, and the animation stops only once the list has been set.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.TimeLineBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.TimeLineAdapter;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * (学习时间轴)
 * 
 */
public class LearnTimeLineActivity extends BaseAty {
   private static Logger L = LoggerFactory.getLogger(LearnTimeLineActivity.class);

    private TextView titleText;
    private ImageButton returnBtn;
    private Context context;

    private AnimationDrawable animationDrawable;
    private ImageView animationLoading;// 加载图片
    private View searchImgL;

    private ListView listViewTimeline;
    /**
     * Bundle.getInt returns 0 when the "courseId" key is absent.
     */
    private int courseId;
    private TimeLineBean timeLineBean;
    private ArrayList<TimeLineBean.TimeLine> timeLineList;
    private TextView tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// The theme must be set before super.onCreate. The custom title must be requested before
	// setContentView and assigned after it.
	setTheme(R.style.RcpTheme);
	super.onCreate(savedInstanceState);

	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	setContentView(R.layout.activity_learn_time_line);
	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

	context = this;
	courseId = getIntent().getExtras().getInt("courseId");

	initTitle();
	initView();
	loadTimeLineData();
    }

    private void initTitle() {
	titleText = (TextView) findViewById(R.id.title_text);

	titleText.setText("时间轴");

	returnBtn = (ImageButton) findViewById(R.id.returnBtn);
	returnBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		LearnTimeLineActivity.this.finish();
	    }
	});

	searchImgL = findViewById(R.id.courseList_search);
	// INVISIBLE hides the search button but keeps its space in the title layout.
	searchImgL.setVisibility(View.INVISIBLE);
    }

    private void initView() {
	animationLoading = (ImageView) findViewById(R.id.loading_animation);
	// The layout's image must hold an AnimationDrawable. It keeps running until initData stops it.
	animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
	animationDrawable.start();

	listViewTimeline = (ListView) findViewById(R.id.listView_timeline);

	tip = (TextView) findViewById(R.id.time_line_tip);
	tip.setText("暂无你对该课程的学习记录");
    }

    private void loadTimeLineData() {
	// The course id is appended directly to the configured URL, followed by the token parameter;
	// the logged URL leaves out the token.
	H.doGet(Config.getTimeLineURL() + courseId + "&token="
		+ Dysso.getToken(), cback);
	L.info(Config.getTimeLineURL() + courseId);
    }

    /** 详情服务器返回数据 */
    protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {

	@Override
	public void onSuccess(CBase c, HResp res, String data) throws Exception {
	    if (data != null)
		doCallBreakResult(data);
	}

	@Override
	public void onError(CBase c, String cache, Throwable err)
		throws Exception {
	    if (cache != null)
		doCallBreakResult(cache);
	}
    };

    /**
     * Expects a JSON object with an integer "code". Code 0 passes the "data" string on; any other
     * code shows "msg" as a toast. Parse failures are printed and otherwise ignored.
     */
    private void doCallBreakResult(String t) {
	try {
	    JSONObject jsonobject = new JSONObject(t);
	    int code = jsonobject.getInt("code");
	    if (code == 0) {
		String data = jsonobject.getString("data");
		initData(data);
	    } else {
		Tools.showToast(context, jsonobject.getString("msg"));
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * If Gson throws, timeLineBean keeps its earlier value, which is null on the first call.
     */
    private void initData(String data) {
	if (data != null) {
	    try {
		Gson gson = new Gson();
		timeLineBean = gson.fromJson(data, TimeLineBean.class);
	    } catch (Exception e) {
		L.warn("解析jsons数据失败", e.toString());
	    }
	}

	timeLineList = new ArrayList<TimeLineBean.TimeLine>();
	if (timeLineBean != null) {
	    // getList may return null; the size check below treats null like an empty list and shows
	    // the tip.
	    timeLineList = timeLineBean.getList();
	}
	listViewTimeline.setAdapter(new TimeLineAdapter(this, timeLineList));

	if (timeLineList != null && timeLineList.size() > 0) {
	    tip.setVisibility(View.GONE);
	} else {
	    tip.setVisibility(View.VISIBLE);
	}
	// Reached on every call, so the animation stops whether or not the list has entries.
	animationDrawable.stop();
	animationLoading.setVisibility(View.GONE);
    }
}
