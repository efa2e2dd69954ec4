/*
 * Instrumentation tests for the course reviews page inside CourseDetailExtendActivity, started
 * with the extras checkedId=1 and courseId=84. setUp gets the reviews fragment from the second
 * page of the view pager, deletes the single sign-on token so the user counts as logged out, and
 * makes the purchase area visible. testPurchaseCourse taps the buy button, fills in the login
 * screen that appears, and then clicks the first review. testMore expands and collapses a review's
 * description. The remaining tests call the fragment's network callbacks' onError directly with
 * sample JSON or an empty string. Fixed sleeps give each step time to happen, and every test ends
 * by asking for garbage collection.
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

import com.dy.rcp.R;
import com.dy.rcp.activity.CourseDetailExtendActivity;
import com.dy.rcp.view.adapter.CourseDetailExtendAdapter;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.HCallback;

public class FragmentReviewsTest extends ActivityInstrumentationTestCase2<CourseDetailExtendActivity> {
    private CourseDetailExtendActivity activity;
    private FragmentCourseReviews fragmentreview;
    private ViewPager pager;
    private ListView reviews_lv;
    private Button reviews_buy_btn;
    private View reviews_select_Buy;
    private View more_course_reviews_describe;
    private View course_reviews_describe_shouqi;
    private Dysso sso;
    private CourseDetailExtendAdapter fragmentadapter;
    /**
     * Cached in setUp; testMore uses it to run code on the main thread and wait for idle.
     */
    private Instrumentation mInstrumentation;



    public FragmentReviewsTest(Class<CourseDetailExtendActivity> activityClass) {
        super(activityClass);
    }

    /**
     * The test runner creates the case through this no-argument constructor, which fixes the
     * activity class under test.
     */
    public FragmentReviewsTest() {
        super(CourseDetailExtendActivity.class);
    }

    /**
     * getActivity starts the activity with the intent set in setUp if it is not already running,
     * so a non-null result means it launched.
     */
    public void testActivityTestCaseSetUpProperly() {
        assertNotNull("课程详情类启动成功！", getActivity());
    }

    protected void setUp() throws Exception {
        super.setUp();
        mInstrumentation = getInstrumentation();
        Intent intent = new Intent();
        Bundle bundlecheck = new Bundle();
        bundlecheck.putInt("checkedId", 1);
        bundlecheck.putInt("courseId", 84);
        intent.putExtras(bundlecheck);
        // The intent has to be set before the first getActivity call, because that call launches
        // the activity; otherwise the course extras would be missing.
        setActivityIntent(intent);
        activity = getActivity();
        pager = (ViewPager) activity.findViewById(R.id.cd_ViewPager);
        fragmentadapter = (CourseDetailExtendAdapter) pager.getAdapter();
        // instantiateItem returns the fragment for pager position 1, and the cast assumes that
        // page holds FragmentCourseReviews.
        fragmentreview = (FragmentCourseReviews) fragmentadapter.instantiateItem(pager, 1);
        initFragmentreview();
    }

    private void initFragmentreview(){
        // This needs the fragment's view to already exist; findViewById is called on it right
        // below.
        View rootView = fragmentreview.getView();
        sso = Dysso.createInstance(getActivity());
        // Deleting the token makes the buy button take the login path in testPurchaseCourse.
        sso.deleteToken();
        reviews_lv = (ListView) rootView.findViewById(R.id.reviews_lv);
        reviews_select_Buy = rootView.findViewById(R.id.reviews_select_Buy);
        // Views may only be changed on the UI thread. runOnUiThread does not wait, so the
        // visibility change can happen after setUp returns.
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
        // The monitor is added before the click so the LoginActivity launch is caught; passing
        // false lets the activity actually start instead of being blocked.
        Instrumentation.ActivityMonitor monitor = getInstrumentation().
                addMonitor(LoginActivity.class.getName(), null, false);
        assertNotNull("加入课程按钮不为空", reviews_buy_btn);
        TouchUtils.clickView(this, reviews_buy_btn);
        getInstrumentation().waitForIdleSync();//wait the main thread finished and is idle
        //让窗口停留5s
        SystemClock.sleep(5000);
        //wait for the login activity caught by the monitor
        Activity currentActivity = getInstrumentation().waitForMonitorWithTimeout(monitor, 5);
        // waitForMonitorWithTimeout takes milliseconds, so finding the activity depends on the
        // five-second sleep before it.
        assertNotNull(currentActivity);
        final View currentView = currentActivity.findViewById(R.id.usr);
        assertNotNull(currentView);
        // Focus is set on the main thread before typing, because sendStringSync delivers key
        // events to whichever view has focus.
        getInstrumentation().runOnMainSync(new Runnable() {
            public void run() {
                currentView.setFocusable(true);
                currentView.requestFocus();
            }
        });
        // The fixed account id is typed into the username field.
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
        // After the login screen closes, the first review row must exist before the item click is
        // simulated.
        assertNotNull(reviews_lv);
        assertNotNull(reviews_lv.getAdapter());
        assertNotNull(reviews_lv.getAdapter().getItem(0));
        assertNotNull(reviews_lv.getAdapter().getView(0, null, null));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The click passes a freshly built row view for position 0, not a view taken from
                // the list itself.
                reviews_lv.performItemClick(reviews_lv.getAdapter().getView(0,null,null),0,reviews_lv.getAdapter().getItemId(0));
            }
        });
        activity.finish();
        clearAllResources();
    }

    public void testMore() {
        //让窗口停留2s
        SystemClock.sleep(2000);
        assertNotNull(reviews_lv);
        assertNotNull(reviews_lv.getAdapter().getView(0,null,null));
        // getView(0, null, null) builds a new row each time, so the "more" view found here and the
        // collapse view found below come from separate rows.
        more_course_reviews_describe =  reviews_lv.getAdapter().getView(0,null,null).findViewById(R.id.more_course_reviews_describe);
        assertNotNull(more_course_reviews_describe);
        mInstrumentation.runOnMainSync(new Runnable() {
            @Override
            public void run() {
                more_course_reviews_describe.performClick();
            }
        });
        mInstrumentation.waitForIdleSync();//wait the main thread finished and is idle

        assertNotNull(reviews_lv.getAdapter().getView(0,null,null));
        course_reviews_describe_shouqi =  reviews_lv.getAdapter().getView(0,null,null).findViewById(R.id.course_reviews_describe_shouqi);
        assertNotNull(course_reviews_describe_shouqi);
        mInstrumentation.runOnMainSync(new Runnable() {
            @Override
            public void run() {
                course_reviews_describe_shouqi.performClick();
            }
        });
        mInstrumentation.waitForIdleSync();//wait the main thread finished and is idle
        clearAllResources();
    }

    public void testPurchaseError() {
        // The callback is read as a field of the fragment; the test works because it is in the
        // same package.
        HCallback.HCacheCallback purchaseCallBack=fragmentreview.purchaseCallBack;
        String cache="{\"code\":0,\"data\":{\"allType\":[\"20\",\"25\",\"40\",\"10\",\"50\"]},\"msg\":\"\"}";
        try {
            // Exceptions are only printed, so a throw inside onError does not fail this test.
            purchaseCallBack.onError(null, cache, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //让窗口停留2s
        SystemClock.sleep(2000);
        clearAllResources();
    }

    public void testPurchaseError1() {
        HCallback.HCacheCallback purchaseCallBack=fragmentreview.purchaseCallBack;
        // Same as testPurchaseError but with an empty cache string.
        String cache="";
        try {
            purchaseCallBack.onError(null, cache, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //让窗口停留2s
        SystemClock.sleep(2000);
        clearAllResources();
    }

    public void testCourseReviews(){
        // Sends the same sample JSON as testPurchaseError to the reviews-loading callback instead.
        HCallback.HCacheCallback courseReviewsCallBack=fragmentreview.courseReviewsCallBack;
        String cache="{\"code\":0,\"data\":{\"allType\":[\"20\",\"25\",\"40\",\"10\",\"50\"]},\"msg\":\"\"}";
        try {
            courseReviewsCallBack.onError(null, cache, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //让窗口停留2s
        SystemClock.sleep(2000);
        clearAllResources();
    }

    public void testCourseAskOnline1(){
        // Sends an empty cache string to the reviews-loading callback.
        HCallback.HCacheCallback courseReviewsCallBack=fragmentreview.courseReviewsCallBack;
        String  cache="";
        try {
            courseReviewsCallBack.onError(null, cache, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //让窗口停留2s
        SystemClock.sleep(2000);
        clearAllResources();
    }
   /**
    * Both calls only request a collection; neither guarantees that one runs.
    */
   public void clearAllResources(){
       System.gc();
       Runtime.getRuntime().gc();
   }
}
