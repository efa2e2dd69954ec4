/*
 * Robolectric tests that drive the course detail screen and its extend screen against local
 * servers that Robo.servers starts, logging in through Robo where a user is needed. Each test
 * builds an activity from an Intent and polls with await until asynchronous loads reach the views.
 * It then clicks tabs, buttons or list items and checks texts, toasts and the intents the screen
 * starts. setUp clears the saved token before every test and endApp hands teardown to Robo.endApp
 * after it. Tests that break the network change the static Config.Srv_Address and set it back in a
 * finally block, because later tests read the same field.
 */
package com.dy.rcp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebs.activity.EbsMainActivity;
import com.dy.rcp.R;
import com.dy.rcp.cofig.Config;
import com.dy.sso.util.Dysso;
import com.dy.testing.Robo;

import java.util.concurrent.Callable;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.jwf.hook.Hooks;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Course detail: header, intro, evaluations with their filter, discussions; the extend screen and joining rules. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailRoboTest {

	/**
	 * Runs after every test, whether it passed or failed.
	 */
	@After
	public void endApp() throws Exception {
		Robo.endApp();
	}


	/**
	 * Shared by setUp: starts the servers, gives the H http layer the application context, and
	 * deletes the saved sso token so a test is logged out unless it calls Robo.login.
	 */
	static void setUpApp() {
		Robo.servers();
		H.CTX = RuntimeEnvironment.getApplication();
		Dysso.createInstance(RuntimeEnvironment.getApplication()).deleteToken();
	}

	/**
	 * A condition that await polls; ok may throw, so checks can touch views and adapters without
	 * catching anything.
	 */
	interface Cond {
		boolean ok() throws Exception;
	}

	/**
	 * Wraps the Cond in a Callable for Robo.waitFor with a 10000 limit and fails the test unless
	 * waitFor reports true.
	 */
	static void await(final Cond c) {
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return c.ok();
			}
		}, 10000));
	}

	/**
	 * Throws ClassCastException if id is not a TextView and NullPointerException if root does not
	 * hold it.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * setup runs the activity through create, start and resume, so views and first requests exist
	 * when this returns.
	 */
	static <T extends Activity> T build(Class<T> cls, Intent it) {
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/**
	 * Waits until the header name is non-empty, which is the sign that the course answer has
	 * arrived and been bound.
	 */
	static CourseDetailActivity open(int id) {
		final CourseDetailActivity aty = build(CourseDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("id", id));
		await(new Cond() {
			public boolean ok() {
				return text(aty.findViewById(R.id.course_detail_activity_top), R.id.detailName).length() > 0;
			}
		});
		return aty;
	}

	/** The pager page whose view holds id. */
	static View page(Activity aty, int id) {
		ViewGroup pager = (ViewGroup) aty.findViewById(R.id.courseDetailViewPager_f);
		// Only pages the ViewPager has attached are scanned, so this returns null until the page
		// holding id is created; callers therefore poll it inside await.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Gives -1 when the list is missing or a ListView has no adapter yet. A ListView is counted
	 * through its adapter, which includes headers and footers when one wraps it. Any other
	 * ViewGroup is counted by its children.
	 */
	static int rows(final View root, final int listId) {
		View list = root.findViewById(listId);
		if (list instanceof ListView) {
			return ((ListView) list).getAdapter() == null ? -1 : ((ListView) list).getAdapter().getCount();
		}
		return list == null ? -1 : ((ViewGroup) list).getChildCount();
	}

	@Before
	public void setUp() {
		setUpApp();
	}

	@Test
	public void readsHeaderIntroFilteredEvaluationsAndDiscussions() throws Exception {
		// User 10002 has joined course 310, which is why the header shows the joined label and the
		// directory button is enabled.
		Robo.login("10002", "123456");
		final CourseDetailActivity aty = open(310);
		View root = aty.findViewById(R.id.course_detail_activity_top);
		assertEquals("高等数学（上）", text(root, R.id.detailName));
		assertEquals("已参与", text(root, R.id.hasUserPurchased_tv));
		assertTrue(root.findViewById(R.id.directory).isEnabled());
		ViewPager pager = (ViewPager) aty.findViewById(R.id.courseDetailViewPager_f);
		// Page 0 is instantiated directly to reach the intro view; its four children are filled in
		// later, so the count is polled.
		final ViewGroup intro = (ViewGroup) pager.getAdapter().instantiateItem(pager, 0);
		await(new Cond() {
			public boolean ok() {
				return intro.getChildCount() == 4;
			}
		});
		assertEquals("课程简介", text(intro.getChildAt(0), R.id.introduceTitle));

		aty.findViewById(R.id.viewPage_menu_f).findViewById(R.id.pingjia).performClick();
		await(new Cond() {
			public boolean ok() {
				View p = page(aty, R.id.course_comment_listview_list);
				return p != null && rows(p, R.id.course_comment_listview_list) >= 3;
			}
		});
		final ListView comments = (ListView) aty.findViewById(R.id.course_comment_listview_list);
		// Taps the good-evaluation filter. The wait passes only when every row that carries the
		// comment_good_text label shows the good label, and rows without that label, such as
		// footers, are skipped. At least one row is required so that an empty list does not pass.
		page(aty, R.id.course_comment_listview_list).findViewById(R.id.course_comment_listview_good).performClick();
		await(new Cond() {
			public boolean ok() {
				for (int i = 0; i < comments.getAdapter().getCount(); i++) {
					View row = comments.getAdapter().getView(i, null, comments);
					if (row.findViewById(R.id.comment_good_text) != null && !"好评".equals(text(row, R.id.comment_good_text))) {
						return false;
					}
				}
				return comments.getAdapter().getCount() >= 1;
			}
		});

		aty.findViewById(R.id.viewPage_menu_f).findViewById(R.id.taolun).performClick();
		await(new Cond() {
			public boolean ok() {
				View p = page(aty, R.id.discuss_in_detail_discuss_topic_list);
				return p != null && rows(p, R.id.discuss_in_detail_discuss_topic_list) > 0;
			}
		});
		// Other runs add topics to the course, so only the shape is checked: at most four rows, each with its text.
		ViewGroup trends = (ViewGroup) page(aty, R.id.discuss_in_detail_discuss_topic_list).findViewById(
				R.id.discuss_in_detail_discuss_topic_list);
		assertTrue(trends.getChildCount() <= 4);
		View first = trends.getChildAt(0);
		// A row may put its text in either field, so only their combined length is checked.
		assertTrue(text(first, R.id.fragment_cdy_index_poeple_text_content).length()
				+ text(first, R.id.fragment_cdy_index_weibo_people_text).length() > 0);
	}

	@Test
	public void opensDirectoryTestsAndQAndEntersASection() throws Exception {
		Robo.login("10002", "123456");
		CourseDetailActivity detail = open(310);
		// The directory button starts the extend screen for a result. Robolectric does not launch
		// it, so it is built here from the recorded intent.
		detail.findViewById(R.id.directory).performClick();
		Intent it = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(CourseDetailExtendActivity.class.getName(), it.getComponent().getClassName());
		final CourseDetailExtendActivity aty = build(CourseDetailExtendActivity.class, it);
		await(new Cond() {
			public boolean ok() {
				return rows(aty.getWindow().getDecorView(), R.id.directoryListView) == 7;
			}
		});
		assertEquals("进入课程", ((Button) aty.findViewById(R.id.join_course_btn)).getText().toString());
		aty.findViewById(R.id.cd_reviews).performClick();
		await(new Cond() {
			public boolean ok() {
				return rows(aty.getWindow().getDecorView(), R.id.reviews_lv) == 1;
			}
		});
		ListView tests = (ListView) aty.findViewById(R.id.reviews_lv);
		// The first test in the list opens the exam screen with paper 599.
		tests.performItemClick(null, 0, 0);
		Intent exam = shadowOf(aty).getNextStartedActivity();
		assertEquals(EbsMainActivity.class.getName(), exam.getComponent().getClassName());
		assertEquals(599, exam.getIntExtra("paperId", 0));
		aty.findViewById(R.id.cd_ask).performClick();
		await(new Cond() {
			public boolean ok() {
				return rows(aty.getWindow().getDecorView(), R.id.ask_lv) == 2;
			}
		});
		ListView dir = (ListView) aty.findViewById(R.id.directoryListView);
		// Clicking the first directory row opens the study screen on section 1002, carried inside
		// the Course_ID bundle.
		dir.performItemClick(dir.getAdapter().getView(0, null, dir), 0, 0);
		Intent study = shadowOf(aty).getNextStartedActivity();
		assertEquals(CourseContentActivity.class.getName(), study.getComponent().getClassName());
		assertEquals(1002, study.getBundleExtra("Course_ID").getInt("skipId"));
	}

	@Test
	public void alreadyJoinedCountsAsJoinedAndIsReturned() throws Exception {
		Robo.login("10002", "123456");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CourseDetailExtendActivity.class).putExtra("checkedId", 0)
				.putExtra("courseId", 310).putExtra("uid", 10001).putExtra("hasPurchased", false);
		final CourseDetailExtendActivity aty = build(CourseDetailExtendActivity.class, it);
		final Button join = (Button) aty.findViewById(R.id.join_course_btn);
		await(new Cond() {
			public boolean ok() {
				return join.isShown() && "参与课程".equals(join.getText().toString());
			}
		});
		join.performClick();
		await(new Cond() {
			public boolean ok() {
				return "进入课程".equals(join.getText().toString());
			}
		});
		assertEquals("你已经参与过这门课程", toast());
		aty.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(aty).getResultCode());
		assertTrue(shadowOf(aty).getResultIntent().getBooleanExtra("hasPurchased", false));
	}

	@Test
	public void theAuthorCannotJoinOwnCourse() throws Exception {
		// uid 10001 in the intent is the course author, and the test expects this login to be that
		// author. The refusal toast appears and the join panel stays visible.
		Robo.login("teacher", "123456");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CourseDetailExtendActivity.class).putExtra("checkedId", 1)
				.putExtra("courseId", 310).putExtra("uid", 10001).putExtra("hasPurchased", false);
		final CourseDetailExtendActivity aty = build(CourseDetailExtendActivity.class, it);
		await(new Cond() {
			public boolean ok() {
				return aty.findViewById(R.id.reviews_select_Buy).isShown();
			}
		});
		aty.findViewById(R.id.reviews_buy_btn).performClick();
		assertEquals("不允许参与自己的课程", toast());
		assertFalse(aty.findViewById(R.id.reviews_select_Buy).getVisibility() != View.VISIBLE);
	}

	@Test
	public void anUnknownCourseShowsTheServerMessage() {
		final CourseDetailActivity aty = build(CourseDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("id", 99999));
		await(new Cond() {
			public boolean ok() {
				return "请求的数据未找到".equals(toast());
			}
		});
		Robo.idle(200);
		assertEquals(View.GONE, aty.findViewById(R.id.loading_animation).getVisibility());
		assertEquals("", text(aty.findViewById(R.id.course_detail_activity_top), R.id.detailName));
	}

	@Test
	public void sideMenuOpensTheCourseDiscussions() throws Exception {
		Robo.login("10002", "123456");
		final CourseDetailActivity aty = open(310);
		// The menu is a fragment tagged "menu" with four items. The first opens the dynamics
		// screen on page 0 for course 310, passing on that the user has joined.
		aty.findViewById(R.id.menuImg).performClick();
		await(new Cond() {
			public boolean ok() {
				Fragment menu = aty.getSupportFragmentManager().findFragmentByTag("menu");
				return menu != null && menu.getView() != null;
			}
		});
		ListView list = (ListView) aty.getSupportFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.rightPopList);
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent it = shadowOf(aty).getNextStartedActivity();
		assertEquals(CourseDynamicActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(310, it.getIntExtra("courseId", 0));
		assertEquals(0, it.getIntExtra("pageNumber", -1));
		assertTrue(it.getBooleanExtra("hasPurchased", false));
	}

	@Test
	public void evaluationsLoadTheirNextPage() throws Exception {
		// A new user joins course 413, and the test looks up its COMMENT topic and posts 11
		// comments directly to the server. With pages of 10, the first load shows 10 rows plus one
		// footer. The footer is the last adapter position, and clicking it must bring the rest.
		Robo.newUser();
		String token = Dysso.getToken();
		CourseDynamicRoboTest.get("rcp/usr/purchase-course?id=413&token=" + token);
		int tid = CourseDynamicRoboTest.get("dms/listTopic?topic=COMMENT&type=DETAIL&pageNo=1&pageSize=10&searchKey=413&m=C&token=" + token)
				.getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("tid").getAsInt();
		for (int i = 0; i < 11; i++) {
			CourseDynamicRoboTest.get("dms/usr/addComment?topicId=" + tid + "&msg=c" + i + "&token=" + token);
		}
		final CourseDetailActivity aty = open(413);
		aty.findViewById(R.id.viewPage_menu_f).findViewById(R.id.pingjia).performClick();
		final ListView comments = (ListView) aty.findViewById(R.id.course_comment_listview_list);
		await(new Cond() {
			public boolean ok() {
				return ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getCount() == 10;
			}
		});
		HeaderViewListAdapter a = (HeaderViewListAdapter) comments.getAdapter();
		assertEquals(1, a.getFootersCount());
		a.getView(a.getCount() - 1, null, comments).performClick();
		await(new Cond() {
			public boolean ok() {
				return ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getCount() > 10;
			}
		});
	}

	@Test
	public void aFailedJoinOnTheTestsTabClosesItsSpinner() throws Exception {
		// A new user who has not joined opens the tests tab (checkedId 1), where the join panel
		// shows.
		Robo.newUser();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CourseDetailExtendActivity.class).putExtra("checkedId", 1)
				.putExtra("courseId", 310).putExtra("uid", 10001).putExtra("hasPurchased", false);
		final CourseDetailExtendActivity aty = build(CourseDetailExtendActivity.class, it);
		await(new Cond() {
			public boolean ok() {
				return aty.findViewById(R.id.reviews_select_Buy).isShown();
			}
		});
		// From here every request goes to a missing path, so the join click fails. The spinner it
		// opens must be closed once the no-internet view appears.
		Config.Srv_Address = "http://127.0.0.1:18080/none/";
		Dialog spinner;
		try {
			aty.findViewById(R.id.reviews_buy_btn).performClick();
			spinner = ShadowDialog.getLatestDialog();
			assertTrue(spinner.isShowing());
			await(new Cond() {
				public boolean ok() {
					return aty.findViewById(R.id.fragment_course_detail_reviews_no_internet).isShown();
				}
			});
		} finally {
			// Restored before the assertion so a failed check cannot leave later tests pointed at
			// the missing path.
			Config.Srv_Address = "";
		}
		assertFalse(spinner.isShowing());
	}

	@Test
	public void aFailedRealTimeQAndAIsAskedForAgainOnRetry() throws Exception {
		Robo.login("10002", "123456");
		// The online stage answers, then the real-time stage goes to a missing path.
		Hooks.Hookable breakAfterOnline = new Hooks.Hookable() {
			public int onCall(Object[] args) {
				// args[1] is the callback's CBase, whose url identifies the online-stage request.
				if (((CBase) args[1]).url.contains("get-tqe?courseId=310&type=20")) {
					Config.Srv_Address = "http://127.0.0.1:18080/none/";
				}
				return 0;
			}
		};
		Hooks.add(HCallback.HDataCallback.class, breakAfterOnline);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CourseDetailExtendActivity.class).putExtra("checkedId", 2)
				.putExtra("courseId", 310).putExtra("uid", 10001).putExtra("hasPurchased", true);
		final CourseDetailExtendActivity aty = build(CourseDetailExtendActivity.class, it);
		final View retry = aty.findViewById(R.id.fragment_course_detail_ask_no_internet);
		try {
			await(new Cond() {
				public boolean ok() {
					return retry.isShown();
				}
			});
		} finally {
			// The hook and the address are removed before the retry, so the retry reaches the
			// server and both stages fill the list with two rows.
			Hooks.remove(HCallback.HDataCallback.class, breakAfterOnline);
			Config.Srv_Address = "";
		}
		retry.performClick();
		await(new Cond() {
			public boolean ok() {
				return rows(aty.getWindow().getDecorView(), R.id.ask_lv) == 2 && aty.findViewById(R.id.ask_lv).isShown();
			}
		});
	}
}
