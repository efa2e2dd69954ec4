/*
 * Drives the question-bank screens under Robolectric: the detail screen for a bank id, the bank
 * screen it opens for a result, and the exam screen a paper starts. Each test builds activities
 * from intents and then polls with until(), because the screens fill in after requests finish off
 * the test thread. The rows() and text() helpers read list adapters and row views without
 * depending on layout. The main test passes the bank screen's result back to the detail screen
 * itself through receiveResult, which is what lets the detail screen's state change be checked.
 */
package com.dy.rcp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebs.activity.EbsMainActivity;
import com.dy.rcp.R;
import com.dy.testing.Robo;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A question bank: its question types and papers, joining it, and a paper opening the exam. */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankRoboTest {

	/**
	 * JUnit runs this after each test, failed ones included, so Robo.endApp always follows the
	 * setUp below.
	 */
	@After
	public void endApp() throws Exception {
		Robo.endApp();
	}

	/**
	 * Fails the test unless the condition turns true within the limit 8000 given to Robo.waitFor;
	 * used wherever the screen updates asynchronously.
	 */
	static void until(Callable<Boolean> cond) {
		assertTrue(Robo.waitFor(cond, 8000));
	}

	/**
	 * The null check covers the time before the adapter is set, and the exact count keeps a partly
	 * filled list from ending the wait; getCount includes any header or footer the list wraps in.
	 */
	static Callable<Boolean> rows(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n;
			}
		};
	}

	/**
	 * A missing id gives a NullPointerException and a view that is not a TextView a
	 * ClassCastException, either of which fails the test.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Runs before each test, so every test starts with servers up and a new user from Robo.
	 */
	@Before
	public void setUp() throws Exception {
		Robo.servers();
		Robo.newUser();
	}

	@Test
	public void openABankSeeItsQuestionsAndPapersAndJoinIt() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), QuestionPoolDetailActivity.class).putExtra("id", 36);
		final QuestionPoolDetailActivity detail = Robolectric.buildActivity(QuestionPoolDetailActivity.class, it).setup().get();
		// The question-type button turning enabled is the sign that the detail has loaded, so the
		// texts are read only after it.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.qb_title).isEnabled();
			}
		});
		assertEquals("高等数学题库", text(detail.getWindow().getDecorView(), R.id.detailName));
		assertEquals("未参与", text(detail.getWindow().getDecorView(), R.id.hasUserPurchased_tv));

		// 题目: the bank's question types with their counts.
		detail.findViewById(R.id.qb_title).performClick();
		// The button starts the bank screen for a result; bankId 692 comes from the loaded detail,
		// not from the id 36 the detail was launched with.
		ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(12, open.requestCode);
		assertEquals(692, open.intent.getIntExtra("bankId", 0));
		// Built from the captured intent, so the bank screen gets exactly the extras the detail
		// screen sent.
		final QuestionPoolDetailExtendActivity bank = Robolectric.buildActivity(QuestionPoolDetailExtendActivity.class,
				open.intent).setup().get();
		ListView titles = (ListView) bank.findViewById(R.id.qd_title_lv);
		until(rows(titles, 2));
		// getView with a null convertView inflates a fresh row, so the text is what the adapter
		// binds for position 0 whether or not the list was laid out.
		View row = titles.getAdapter().getView(0, null, titles);
		assertEquals("单选题", text(row, R.id.qt_title_text));
		assertEquals("1题", text(row, R.id.qt_title_number));

		// 试卷: one paper; before joining a tap only asks to join.
		bank.findViewById(R.id.qb_test).performClick();
		final ListView papers = (ListView) bank.findViewById(R.id.qb_test_lv);
		until(rows(papers, 1));
		assertEquals("高等数学期末模拟", text(papers.getAdapter().getView(0, null, papers), R.id.qb_test_name));
		// A null view and position 0 reach the list's item click listener; before joining it only
		// shows the toast checked next and starts nothing.
		papers.performItemClick(null, 0, 0);
		assertEquals("请先参与题库", ShadowToast.getTextOfLatestToast());
		final View join = bank.findViewById(R.id.qb_test_gobtn);
		assertEquals(View.VISIBLE, join.getVisibility());
		join.performClick();
		// The join button going to GONE marks the join request finished; the toast and the go icon
		// are checked only after that.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return join.getVisibility() == View.GONE;
			}
		});
		assertEquals("参与课程成功", ShadowToast.getTextOfLatestToast());
		// A freshly inflated row now shows the go icon, so the adapter itself reads the joined
		// state.
		assertEquals(View.VISIBLE, papers.getAdapter().getView(0, null, papers).findViewById(R.id.qb_test_go_ico).getVisibility());

		// Joined, the paper opens the exam with the paper, bank, paper-in-bank and no answer sheet yet.
		papers.performItemClick(null, 0, 0);
		// The exam intent is taken from the shadow's queue of started activities; for aid the
		// default -1 means the assertion of 0 passes only if the extra was put explicitly.
		Intent exam = shadowOf(bank).getNextStartedActivity();
		assertEquals(EbsMainActivity.class.getName(), exam.getComponent().getClassName());
		assertEquals(601, exam.getIntExtra("paperId", 0));
		assertEquals(692, exam.getIntExtra("bankId", 0));
		assertEquals(1324, exam.getIntExtra("p2bId", 0));
		assertEquals(0, exam.getIntExtra("aid", -1));

		// Back: the bank screen reports the join with result code 11, and the detail shows it.
		bank.finish();
		// The result is read from the shadow after finish; with false as the extra's default the
		// check passes only when hasPurchased was put as true.
		assertEquals(11, shadowOf(bank).getResultCode());
		assertTrue(shadowOf(bank).getResultIntent().getBooleanExtra("hasPurchased", false));
		// Activities built separately do not pass results to each other, so the detail's result
		// handling is fed the original request intent, code 11 and the bank's result intent here.
		shadowOf(detail).receiveResult(open.intent, 11, shadowOf(bank).getResultIntent());
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "已参与".equals(text(detail.getWindow().getDecorView(), R.id.hasUserPurchased_tv));
			}
		});
	}

	@Test
	public void anUnknownBankShowsTheServerMessage() {
		// An id the test expects the server not to know, so the detail screen gets an error
		// message instead of a bank.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), QuestionPoolDetailActivity.class).putExtra("id", 99999);
		final QuestionPoolDetailActivity detail = Robolectric.buildActivity(QuestionPoolDetailActivity.class, it).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "请求的数据未找到".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Lets work posted after the toast run, so the loading animation is checked in its final
		// state rather than at the moment the toast appeared.
		Robo.idle(200);
		assertEquals(View.GONE, detail.findViewById(R.id.qb_loading_animation).getVisibility());
	}

	@Test
	public void theImageTimerStopsWithTheScreen() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), QuestionPoolDetailActivity.class).putExtra("id", 36);
		ActivityController<QuestionPoolDetailActivity> c = Robolectric.buildActivity(QuestionPoolDetailActivity.class, it).setup();
		final QuestionPoolDetailActivity detail = c.get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// handler and runnable are read straight from the activity; a pending post of the
				// runnable shows the timer has started.
				return detail.handler.hasCallbacks(detail.runnable);
			}
		});
		// Driving the lifecycle to destroy must remove the pending runnable, otherwise it would
		// keep firing against a destroyed screen.
		c.pause().stop().destroy();
		assertFalse(detail.handler.hasCallbacks(detail.runnable));
	}
}
