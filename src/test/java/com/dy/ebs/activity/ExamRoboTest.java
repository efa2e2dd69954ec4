package com.dy.ebs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dy.ebs.R;
import com.dy.ebs.util.Paper;
import com.dy.ebs.view.AnswerCardQuestionFragment;
import com.dy.testing.Robo;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.cny.awf.net.http.HCallback;
import org.cny.jwf.hook.Hooks;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A paper from the question list: answer each kind, the answer card, submit with one left open, the analysis. */
@RunWith(RobolectricTestRunner.class)
public class ExamRoboTest {

	@After
	public void endApp() throws Exception {
		Robo.endApp();
	}


	static void until(Callable<Boolean> cond) {
		assertTrue(Robo.waitFor(cond, 8000));
	}

	/** Lets the screen's delayed work (page moves, dialogs) run. */
	static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static View page(int i) {
		ViewPager vp = QuestionListActivity.choiceViewPager;
		return ((android.support.v4.app.Fragment) vp.getAdapter().instantiateItem(vp, i)).getView();
	}

	static void choose(int page, int option) {
		((RadioGroup) page(page).findViewById(R.id.option_RadioGroup)).getChildAt(option).performClick();
	}

	static void fillBlank(View p, int blank, String text) {
		TextView q = (TextView) p.findViewById(R.id.question_text);
		ClickableSpan[] spans = ((Spanned) q.getText()).getSpans(0, q.getText().length(), ClickableSpan.class);
		spans[blank].onClick(q);
		((EditText) p.findViewById(R.id.answerText)).setText(text);
		p.findViewById(R.id.save).performClick();
	}

	static int background(View p) {
		return ((ColorDrawable) p.findViewById(R.id.questionlayout).getBackground()).getColor();
	}

	static int cardReceivers() {
		int n = 0;
		for (android.content.BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(Paper.RecordItemBroadcastReceiver))) {
			n += r instanceof AnswerCardQuestionFragment.RecordItemBroadcastReceiver ? 1 : 0;
		}
		return n;
	}

	@Before
	public void setUp() throws Exception {
		Robo.servers();
		Robo.newUser();
	}

	@Test
	public void answerEachKindSubmitWithOneOpenAndSeeTheAnalysis() {
		// The paper row's extras: no answer sheet yet, so one is begun first.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), EbsMainActivity.class).putExtra("paperId", 599)
				.putExtra("bankId", 691).putExtra("p2bId", 1322).putExtra("status", "").putExtra("aid", 0);
		final EbsMainActivity main = Robolectric.buildActivity(EbsMainActivity.class, it).setup().get();
		final ListView groups = (ListView) main.findViewById(R.id.questionGroup);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return groups.getAdapter() != null && groups.getAdapter().getCount() == 4;
			}
		});
		assertTrue(Paper.ansId > 755);
		assertEquals("英语四级模拟卷（一）", ((TextView) main.findViewById(R.id.paperTitle)).getText().toString());
		groups.performItemClick(null, 0, 0);
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals("0", start.getStringExtra("startAt"));
		final QuestionListActivity q = Robolectric.buildActivity(QuestionListActivity.class, start).setup().get();
		ViewPager vp = QuestionListActivity.choiceViewPager;
		// Pages: q1 q2 card | q3 card | q4 card | q5 card.
		assertEquals(9, vp.getAdapter().getCount());
		assertEquals("单选题", ((TextView) page(0).findViewById(R.id.paper_questionType)).getText().toString());

		// Single choice: A is taken and the pager moves on by itself; q2 stays open.
		choose(0, 0);
		later();
		assertEquals(1, vp.getCurrentItem());
		assertEquals("[A]", Paper.answerCard.get(0).answerList.toString());
		// The answer-card page sends on to the first open question, q2.
		vp.setCurrentItem(2);
		page(2).findViewById(R.id.alltype_donext).performClick();
		assertEquals(1, vp.getCurrentItem());

		// Multiple choice A and C; fill-in 12 and 7; true/false B (wrong).
		vp.setCurrentItem(3);
		((RadioGroup) page(3).findViewById(R.id.option_RadioGroup)).getChildAt(0).performClick();
		((RadioGroup) page(3).findViewById(R.id.option_RadioGroup)).getChildAt(2).performClick();
		assertEquals("[A, C]", Paper.answerCard.get(2).answerList.toString());
		vp.setCurrentItem(5);
		fillBlank(page(5), 0, "12");
		fillBlank(page(5), 1, "7");
		assertTrue(((TextView) page(5).findViewById(R.id.question_text)).getText().toString().contains("__12__"));
		assertTrue(Paper.answerCard.get(3).isAnswered);
		vp.setCurrentItem(7);
		choose(7, 1);
		later();

		// The draft button opens the notepad.
		q.findViewById(R.id.draft_icon).performClick();
		assertEquals(NotePadActivity.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());

		// The answer card popup: every question, a tap jumps to it; submit warns of the open one.
		q.findViewById(R.id.submit_icon).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		GridView cards = (GridView) pop.getContentView().findViewById(R.id.answercard_records);
		assertEquals(5, cards.getAdapter().getCount());
		cards.performItemClick(null, 3, 3);
		assertEquals(5, vp.getCurrentItem());
		pop.getContentView().findViewById(R.id.pop_submit_card).performClick();
		assertEquals("还有1道题目未完成", ShadowToast.getTextOfLatestToast());

		// Graded REMARKED: the analysis replaces the paper, without answer-card pages.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return Paper.Model == Paper.MODEL.ANALYSIS && QuestionListActivity.choiceViewPager.getAdapter().getCount() == 5;
			}
		});
		later();
		int right = q.getResources().getColor(R.color.question_correctcolor);
		int wrong = q.getResources().getColor(R.color.question_wrongcolor);
		assertEquals(right, background(page(0)));
		assertEquals(View.VISIBLE, page(0).findViewById(R.id.questionanalysis_layout).getVisibility());
		assertTrue(((TextView) page(0).findViewById(R.id.analysis_text)).getText().toString().contains("apple 意为苹果"));
		assertEquals(wrong, background(page(1)));
		assertEquals("[A]", Paper.answerCard.get(4).ranswerList.toString());
		assertEquals("[B]", Paper.answerCard.get(4).answerList.toString());
		// In the analysis the card of q5 leads to its page, the fifth.
		q.findViewById(R.id.submit_icon).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(View.GONE, pop.getContentView().findViewById(R.id.pop_submit_card).getVisibility());
		((GridView) pop.getContentView().findViewById(R.id.answercard_records)).performItemClick(null, 4, 4);
		assertEquals(4, vp.getCurrentItem());
		assertEquals(wrong, background(page(4)));
		assertEquals(right, background(page(3)));
	}

	@Test
	public void pageBackRecreateFiveGroupsAndLeave() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), EbsMainActivity.class).putExtra("paperId", 599)
				.putExtra("bankId", 691).putExtra("p2bId", 1322).putExtra("status", "").putExtra("aid", 0);
		ActivityController<EbsMainActivity> mc = Robolectric.buildActivity(EbsMainActivity.class, it).setup();
		final ListView groups = (ListView) mc.get().findViewById(R.id.questionGroup);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return groups.getAdapter() != null && groups.getAdapter().getCount() == 4;
			}
		});
		groups.performItemClick(null, 0, 0);
		ActivityController<QuestionListActivity> qc = Robolectric
				.buildActivity(QuestionListActivity.class, shadowOf(mc.get()).getNextStartedActivity()).setup();
		// Paging from the first answer-card page to another and back leaves the receiver of the one on screen.
		ViewPager vp = QuestionListActivity.choiceViewPager;
		vp.setCurrentItem(2, false);
		vp.setCurrentItem(6, false);
		vp.setCurrentItem(2, false);
		later();
		assertEquals(1, cardReceivers());
		// The system rebuilds the screen with its pages.
		qc.recreate();
		later();
		assertEquals("单选题", ((TextView) page(1).findViewById(R.id.paper_questionType)).getText().toString());
		assertEquals(2, QuestionListActivity.choiceViewPager.getCurrentItem());
		page(2).findViewById(R.id.alltype_donext).performClick();
		assertEquals(0, QuestionListActivity.choiceViewPager.getCurrentItem());
		// A paper of five groups: the answer card lists the fifth.
		Paper.questionGrps.add(Paper.questionGrps.get(3));
		ListView card = (ListView) page(2).findViewById(R.id.answercard_alltype_list);
		View row = card.getAdapter().getView(4, null, card);
		assertEquals("判断题", ((TextView) row.findViewById(R.id.qt_title)).getText().toString());
		// Once the paper screen is gone, a 301 answer opens no login from it.
		qc.pause().stop().destroy();
		mc.pause().stop().destroy();
		Hooks.call(HCallback.HDataCallback.class, null, null, null, "{\"code\":301}");
		assertNull(shadowOf(mc.get()).getNextStartedActivity());
	}
}
