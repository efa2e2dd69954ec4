/*
 * Instrumentation tests for the course reviews page in CourseDetailExtendActivity, started for
 * courseId 737. Setup works like FragmentReviewsTest: it gets the reviews fragment at pager
 * position 1, deletes the sign-on token and makes the purchase area visible. testPurchaseCourse
 * taps the buy button, logs in through the LoginActivity that appears, and then clicks the first
 * review row. A second monitor waits for the EbsMainActivity that this click opens and closes it.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.test.ActivityInstrumentationTestCase2;
import android.test.TouchUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dy.ebs.activity.EbsMainActivity;
import com.dy.rcp.R;
import com.dy.rcp.activity.CourseDetailExtendActivity;
import com.dy.rcp.view.adapter.CourseDetailExtendAdapter;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;

public class FragmentReviewsTest1 extends ActivityInstrumentationTestCase2<CourseDetailExtendActivity> {
    private CourseDetailExtendActivity activity;
    private FragmentCourseReviews fragmentreview;
    private ViewPager pager;
    private ListView reviews_lv;
    private Button reviews_buy_btn;
    private View reviews_select_Buy;
    private Dysso sso;
    /**
     * Taken from the view pager in setUp; its instantiateItem gives back the reviews fragment.
     */
    private CourseDetailExtendAdapter fragmentadapter;


    /**
     * Passes the given activity class through; the runner uses the no-argument constructor below.
     */
    public FragmentReviewsTest1(Class<CourseDetailExtendActivity> activityClass) {
        super(activityClass);
    }

    public FragmentReviewsTest1() {
        super(CourseDetailExtendActivity.class);
    }

    public void testActivityTestCaseSetUpProperly() {
        assertNotNull("课程详情类启动成功！", getActivity());
    }

    /**
     * The intent with checkedId and courseId has to be set before getActivity, which launches the
     * activity with it.
     */
    protected void setUp() throws Exception {
        super.setUp();
        Intent intent = new Intent();
        Bundle bundlecheck = new Bundle();
        bundlecheck.putInt("checkedId", 1);
        bundlecheck.putInt("courseId", 737);
        intent.putExtras(bundlecheck);
        setActivityIntent(intent);
        activity = getActivity();
        pager = (ViewPager) activity.findViewById(R.id.cd_ViewPager);
        fragmentadapter = (CourseDetailExtendAdapter) pager.getAdapter();
        fragmentreview = (FragmentCourseReviews) fragmentadapter.instantiateItem(pager, 1);
        initFragmentreview();
    }

    private void initFragmentreview(){
        // This needs the fragment's view to already exist, since the rows and buttons are looked
        // up inside it.
        View rootView = fragmentreview.getView();
        sso = Dysso.createInstance(getActivity());
        // Starts every test logged out, so the buy button goes to the login screen.
        sso.deleteToken();
        reviews_lv = (ListView) rootView.findViewById(R.id.reviews_lv);
        reviews_select_Buy = rootView.findViewById(R.id.reviews_select_Buy);
        // Posted to the UI thread without waiting, so the purchase area may become visible after
        // setUp returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reviews_select_Buy.setVisibility(View.VISIBLE);
            }
        });
        reviews_buy_btn = (Button) rootView.findViewById(R.id.reviews_buy_btn);
    }

    public void testPurchaseCourse() {
        sso.deleteToken();
        //让窗口停留4s
        SystemClock.sleep(4000);
        // Registered before the click so LoginActivity is recorded; passing false still lets it
        // start normally.
        Instrumentation.ActivityMonitor monitor = getInstrumentation().
                addMonitor(LoginActivity.class.getName(), null, false);
        assertNotNull("加入课程按钮不为空", reviews_buy_btn);
        TouchUtils.clickView(this, reviews_buy_btn);
        getInstrumentation().waitForIdleSync();//wait the main thread finished and is idle
        //让窗口停留5s
        SystemClock.sleep(5000);
        //wait for the login activity caught by the monitor
        Activity currentActivity = getInstrumentation().waitForMonitorWithTimeout(monitor, 5);
        assertNotNull(currentActivity);
        final View currentView = currentActivity.findViewById(R.id.usr);
        assertNotNull(currentView);
        // Typed text goes to the focused view, so the username field is focused on the main thread
        // first.
        getInstrumentation().runOnMainSync(new Runnable() {
            public void run() {
                currentView.setFocusable(true);
                currentView.requestFocus();
            }
        });
        TouchUtils.clickView(this, currentView);
        getInstrumentation().sendStringSync("10003");
        View currentView2 = currentActivity.findViewById(R.id.pwd);
        TouchUtils.clickView(this, currentView2);
        getInstrumentation().sendStringSync("<password>");//输入密码
        Button login = (Button)currentActivity.findViewById(R.id.login);
        assertNotNull(login);
        TouchUtils.clickView(this, login);
        //让窗口停留5s
        SystemClock.sleep(5000);
        currentActivity.finish();
        // Registered before the review click so the EbsMainActivity it opens can be caught.
        Instrumentation.ActivityMonitor monitor4EbsMainActivity = getInstrumentation().
                addMonitor(EbsMainActivity.class.getName(), null, false);
        assertNotNull(reviews_lv);
        assertNotNull(reviews_lv.getAdapter());
        assertNotNull(reviews_lv.getAdapter().getItem(0));
        assertNotNull(reviews_lv.getAdapter().getView(0,null,null));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Simulates tapping the first review using a freshly built row view and that row's
                // id.
                reviews_lv.performItemClick(reviews_lv.getAdapter().getView(0,null,null),0,reviews_lv.getAdapter().getItemId(0));
            }
        });

        //让窗口停留5s
        SystemClock.sleep(5000);
        // Uses a 10 ms timeout, so catching EbsMainActivity relies on the five-second sleep before
        // it.
        Activity currentActivity1 = getInstrumentation().waitForMonitorWithTimeout(monitor4EbsMainActivity, 10);
        // Closes the screen opened by the review click, so it does not remain open after the test.
        currentActivity1.finish();
        clearAllResources();
    }


    /**
     * Requests garbage collection twice; the runtime may ignore both requests.
     */
    public void clearAllResources(){
        System.gc();
        Runtime.getRuntime().gc();
    }
}
