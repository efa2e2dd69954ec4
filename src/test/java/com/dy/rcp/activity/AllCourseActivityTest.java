/*
 * Instrumentation test of AllCourseActivity that waits on fixed sleeps rather than on the HTTP
 * callback. testAllCourse checks that the list gets an adapter, that a click on the first grid
 * item opens CourseListActivity, and that the back and search icons work, with the last one
 * opening SearchActivity. testOnErrorAllCourse calls the error callback with an empty cache. The
 * views are looked up once in setUp, after getActivity has launched the screen.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.test.ActivityInstrumentationTestCase2;
import android.test.TouchUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dy.rcp.R;
import com.dy.rcp.view.NonScrollGridView;

import org.cny.awf.net.http.HCallback;

public class AllCourseActivityTest extends ActivityInstrumentationTestCase2<AllCourseActivity> {
    private AllCourseActivity allCourseActivity;
    private ListView allCourselistView;
    private ImageView backImageView;
    private ImageView searchImg;

    public AllCourseActivityTest() {
        super(AllCourseActivity.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // getActivity launches the activity, so onCreate and its HTTP request start before each
        // test method runs.
        this.allCourseActivity = getActivity();
        this.allCourselistView = (ListView) this.allCourseActivity.findViewById(R.id.all_course_activity_listView);
        this.backImageView = (ImageView) this.allCourseActivity.findViewById(R.id.backImg);
        this.searchImg = (ImageView) this.allCourseActivity.findViewById(R.id.searchImg);
    }

    public void testAllCourse() {
        super.setActivityIntent(new Intent());
        // The adapter is only set once loadDataAndSetAdapter runs, so the assertion two lines
        // below needs a response or cache within about eight seconds.
        SystemClock.sleep(3000L);
        assertNotNull(this.allCourselistView);
        SystemClock.sleep(5000L);
        assertNotNull(this.allCourselistView.getAdapter());
        // getView and performItemClick touch views, so they are posted to the UI thread; the
        // Runnable runs apart from the test thread, and the later sleep gives it time.
        this.allCourseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds the first group's row fresh with a null convertView and finds the grid
                // inside it; that grid's item 0 is clicked, which must report true.
                View listView_Item = allCourselistView.getAdapter().getView(0, null, allCourselistView);
                assertNotNull(allCourselistView.getAdapter().getItem(0));
                NonScrollGridView nonScrollGridView = (NonScrollGridView) listView_Item.findViewById(R.id.allcourse_listview_item_gridView);
                assertNotNull(nonScrollGridView);
                View gridView_Item = nonScrollGridView.getAdapter().getView(0, null, nonScrollGridView);
                assertNotNull(nonScrollGridView.getAdapter().getItem(0));
                assertNotNull(gridView_Item);
                assertEquals("全部课程 item 是否被点击", true, nonScrollGridView.performItemClick(gridView_Item, 0, 0L));
            }
        });
        // A non-blocking monitor (false) records the CourseListActivity launch without stopping
        // it. The 20 timeout is in milliseconds, so the 5 s sleep does the actual waiting.
        Instrumentation.ActivityMonitor monitor4CourseListActivity = getInstrumentation().addMonitor(CourseListActivity.class.getName(), null, false);
        SystemClock.sleep(5000L);
        Activity currentCourseListActivity = getInstrumentation().waitForMonitorWithTimeout(monitor4CourseListActivity, 20L);
        assertNotNull("currentCourseDetailActivity 不为空", currentCourseListActivity);
        currentCourseListActivity.finish();
        // A real touch on backImg reaches onClick, which finishes AllCourseActivity before the
        // search icon is clicked.
        TouchUtils.clickView(this, this.backImageView);
        this.allCourseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assertEquals("searchImg 是否被点击", true, searchImg.performClick());
            }
        });
        Instrumentation.ActivityMonitor monitor4ClassSearchActivity = getInstrumentation().addMonitor(SearchActivity.class.getName(), null, false);
        SystemClock.sleep(5000L);
        Activity currentClassSearchActivity = getInstrumentation().waitForMonitorWithTimeout(monitor4ClassSearchActivity, 20L);
        assertNotNull("currentClassSearchActivity 不为空", currentClassSearchActivity);
        currentClassSearchActivity.finish();
    }

    public void testOnErrorAllCourse() {
        HCallback.HCacheCallback allCourseCallBack = this.allCourseActivity.allCourseCallBack;
        String cache = "";
        try {
            // The empty string fails onError's guard, so no parsing happens; the test only checks
            // that the call returns without throwing, since any exception is printed, not
            // rethrown.
            allCourseCallBack.onError(null, cache, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SystemClock.sleep(2000L);
        clearAllResources();
    }

    /**
     * Asks for garbage collection twice; System.gc is the same call as Runtime.getRuntime().gc(),
     * and either one is only a request.
     */
    public void clearAllResources() {
        System.gc();
        Runtime.getRuntime().gc();
    }
}
