/*
 * Shows every course grouped under headings and lets the user leave or open search. onCreate sets
 * the theme and custom title bar, finds the views, hooks up the back button and then starts a GET
 * for the all-course URL. The cache-aware callback passes a JSON string, fresh on success or
 * cached on error, to loadDataAndSetAdapter. That method turns it into parallel lists of titles
 * and name/pic maps for the adapter. The back image finishes the screen, and the search image or
 * its layout opens SearchActivity.
 */
package com.dy.rcp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.Content;
import com.dy.rcp.bean.CourseBean;
import com.dy.rcp.bean.Subjects;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.view.adapter.AllCourseListViewAdapter;
import com.dy.rcp.view.fragment.FragmentMainAty;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllCourseActivity extends BaseAty implements View.OnClickListener {
    /**
     * The logger is created under FragmentMainAty's class, so these debug lines appear under that
     * logger's name and not this class's.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(FragmentMainAty.class);
    private AllCourseListViewAdapter allCourseListViewAdapter;
    private ImageView backImageView;
    private ListView listView;
    private ProgressDialog loadingProgressDialog;
    private ImageView searchImg;
    private TextView tittleBarText;
    /**
     * titleList and contentList run in parallel: contentList[i] holds the subjects shown under
     * titleList[i]. Both are only appended to, so each call of loadDataAndSetAdapter adds its
     * groups after those already present.
     */
    private ArrayList<String> titleList = new ArrayList<>();
    private ArrayList<ArrayList<Map<String, String>>> contentList = new ArrayList<>();
    /**
     * Protected, so code in the same package, such as the instrumentation test, can call the
     * callback directly.
     */
    protected HCallback.HCacheCallback allCourseCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase task, HResp t, String objCache) throws Exception {
            AllCourseActivity.LOGGER.debug("allCourseCallBack onSuccess");
            // Parses objCache, not the HResp t, so the list is built from the string the callback
            // passes in.
            AllCourseActivity.this.loadDataAndSetAdapter(objCache);
        }

        @Override
        public void onError(CBase task, String objCache, Throwable err) throws Exception {
            // fall back to cached data when the request fails
            if (objCache != null && !objCache.equals("")) {
                AllCourseActivity.this.loadDataAndSetAdapter(objCache);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and any view inflation, or the window is
        // built with the default theme.
        setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        // Window.FEATURE_CUSTOM_TITLE must be requested before setContentView,
        // and setFeatureInt must come after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.all_course_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
        // H.CTX gets the application context, so it keeps no finished screen alive.
        H.CTX = getApplicationContext();
        // initView must run before setListener, which uses backImageView and would throw on null.
        // The request starts last, so the callback finds listView and the adapter already created.
        initView();
        setListener();
        getAllCourseFromHttp();
    }

    private void setListener() {
        this.backImageView.setOnClickListener(this);
    }

    private void initView() {
        this.listView = (ListView) findViewById(R.id.all_course_activity_listView);
        this.tittleBarText = (TextView) findViewById(R.id.tittleBarText);
        this.tittleBarText.setText("全部课程");
        this.backImageView = (ImageView) findViewById(R.id.backImg);
        this.backImageView.setVisibility(View.VISIBLE);
        this.loadingProgressDialog = new ProgressDialog(this);
        this.loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.loadingProgressDialog.setMessage("数据加载中，请稍等.....");
        this.loadingProgressDialog.setIndeterminate(false);
        this.allCourseListViewAdapter = new AllCourseListViewAdapter(this);
        this.searchImg = (ImageView) findViewById(R.id.searchImg);
        this.searchImg.setVisibility(View.VISIBLE);
        // The search icon and its surrounding layout each get their own listener, so a tap on
        // either one opens SearchActivity.
        findViewById(R.id.searchImg_layout).setOnClickListener(new SearchClickListener());
        this.searchImg.setOnClickListener(new SearchClickListener());
    }

    class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(AllCourseActivity.this, SearchActivity.class);
            AllCourseActivity.this.startActivity(in);
        }
    }

    public void getAllCourseFromHttp() {
        H.doGet(Config.getAllCourseURL(), this.allCourseCallBack);
    }

    /**
     * Expects content and every subjects array to be present; Gson leaves an absent array null,
     * and reading its length then throws. Example: two content entries, the first with three
     * subjects, add two titles and two lists, the first holding three maps keyed "name" and "pic".
     */
    private void loadDataAndSetAdapter(String objCache) {
        Gson gson = new Gson();
        CourseBean courseBean = gson.fromJson(objCache, CourseBean.class);
        Content[] content = courseBean.getContent();
        for (int i = 0; i < content.length; i++) {
            this.titleList.add(content[i].getTop_title());
            Subjects[] subjects = content[i].getSubjects();
            ArrayList<Map<String, String>> conList = new ArrayList<>();
            for (int j = 0; j < subjects.length; j++) {
                Map<String, String> map = new HashMap<>();
                map.put("name", subjects[j].getName());
                map.put("pic", subjects[j].getPic());
                conList.add(map);
            }
            this.contentList.add(conList);
        }
        // refreshData receives the whole accumulated lists, and only then is the adapter attached,
        // so the ListView never shows an empty adapter.
        this.allCourseListViewAdapter.refreshData(this.titleList, this.contentList);
        this.listView.setAdapter(this.allCourseListViewAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only backImg is registered with this listener; any other id returns without action.
        switch (v.getId()) {
            case R.id.backImg:
                finish();
                return;
            default:
                return;
        }
    }
}
