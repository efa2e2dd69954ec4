/*
 * Tests for the course dynamics screen and its discussion, question and note detail screens, run
 * against local servers. Helpers seed data by calling the server directly through get and then
 * open screens as the app would. started drains the record of launched activities, open rebuilds
 * the next screen from a parcelled copy of that intent, and reply drives the publish screen and
 * feeds its result back. Lists are read from the pager's current page fragment, rows are rebuilt
 * fresh from the wrapped adapter, and polling helpers wait up to 10000 for server answers. Posted
 * names end in System.nanoTime, so each run finds its own rows among those other runs left.
 */
package com.dy.rcp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.CDyItem;
import com.dy.sso.util.Dysso;
import com.dy.testing.Robo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.Callable;

import org.cny.awf.net.http.H;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Course dynamics: the lists, posting, the detail screens with likes and comments, and who is stopped. */
@RunWith(RobolectricTestRunner.class)
public class CourseDynamicRoboTest {

	@After
	public void endApp() throws Exception {
		Robo.endApp();
	}

	/**
	 * Base address for the direct server calls made by get.
	 */
	static final String SRV = "http://127.0.0.1:18080/";


	@Before
	public void setUp() {
		Robo.servers();
		H.CTX = RuntimeEnvironment.getApplication();
		Dysso.createInstance(RuntimeEnvironment.getApplication()).deleteToken();
	}

	/**
	 * Opens SRV plus url and parses the body as one JSON object. Only ConnectException is retried,
	 * up to 21 attempts 250 apart (about five seconds); on the last one it is rethrown. Other IO
	 * or parse errors fail at once.
	 */
	static JsonObject get(String url) throws Exception {
		// the stand-in servers may still be taking the port over from another test process
		for (int i = 0;; i++) {
			try {
				return new Gson().fromJson(new InputStreamReader(new URL(SRV + url).openStream(), "UTF-8"), JsonObject.class);
			} catch (java.net.ConnectException e) {
				if (i == 20) {
					throw e;
				}
				Thread.sleep(250);
			}
		}
	}

	/** A topic of course 310 posted straight to the server by the user of token; returns its title (also its text). */
	static String topic(String type, String token) throws Exception {
		// The nanoTime suffix makes the name unique, so list lookups by this text match only this
		// post.
		String name = type + System.nanoTime();
		get("dms/usr/addTopic?m=C&key=310&type=" + type + "&name=" + name + "&msg=" + name + "&token=" + token);
		return name;
	}

	static String topic(String type) throws Exception {
		return topic(type, Dysso.getToken());
	}

	/** A topic by another student, 10002. */
	static String others(String type) throws Exception {
		// The token comes from the sign-in answer rather than from Dysso, so the app stays with
		// whichever user it has.
		return topic(type, Robo.signIn("sso/api/login", "10002", "123456").get("token").getAsString());
	}

	static void waitFor(Callable<Boolean> c) {
		assertTrue(Robo.waitFor(c, 10000));
	}

	/** Clicks v and waits for the toast text it brings. */
	static void toast(View v, final String text) {
		// The reset comes first so that an earlier toast with the same text cannot satisfy the
		// wait.
		ShadowToast.reset();
		v.performClick();
		waitToast(text);
	}

	static void waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The course dynamics of course 310 as the study screen opens them, at page. */
	static FragmentActivity dynamics(int page) {
		// page selects the pager tab: the tests use 0 for discussions, 1 for questions and 2 for
		// notes.
		Intent it = new Intent().putExtra("courseId", 310).putExtra("courseName", "高等数学（上）").putExtra("pageNumber", page)
				.putExtra("courseAuthorId", 10001).putExtra("hasPurchased", true);
		return Robolectric.buildActivity(CourseDynamicActivity.class, it).setup().get();
	}

	/** The list on the page the pager shows. */
	static ListView list(FragmentActivity aty) {
		// FragmentPagerAdapter tags each page "android:switcher:" plus the pager id, a colon and
		// the position. The result is null while the page fragment or its view does not exist yet.
		Fragment index = aty.getSupportFragmentManager().findFragmentById(R.id.course_dyn_fragmentactivity);
		int page = ((ViewPager) aty.findViewById(R.id.cdy_ViewPager)).getCurrentItem();
		Fragment f = index.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.cdy_ViewPager + ":" + page);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.course_dynamic_index_discuss_list);
	}

	/**
	 * Depth-first search for a TextView whose text contains text. An empty text therefore matches
	 * any row with a TextView, which is how waitRow(dyn, "") gets the first row.
	 */
	static boolean has(View v, String text) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString().contains(text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (has(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A fresh row of the shown list that contains text, or null. */
	static View row(FragmentActivity aty, String text) {
		ListView lv = list(aty);
		if (lv == null || !(lv.getAdapter() instanceof HeaderViewListAdapter)) {
			return null;
		}
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		for (int p = 0; p < a.getCount(); p++) {
			View v = a.getView(p, null, lv);
			if (has(v, text)) {
				return v;
			}
		}
		return null;
	}

	static View waitRow(final FragmentActivity aty, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(aty, text) != null;
			}
		});
		// The row is built again because the one found while polling was not kept.
		return row(aty, text);
	}

	static void waitText(final FragmentActivity aty, final String rowText, final int id, final String value) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View r = row(aty, rowText);
				return r != null && ((TextView) r.findViewById(id)).getText().toString().equals(value);
			}
		});
	}

	/** The intent of the activity started last (the started lists are emptied). */
	static Intent started(Activity from) {
		Intent last = null;
		// Keeps the last intent started for a result and then empties the plain started queue as
		// well, so an old intent cannot be picked up by a later call. Returns null when nothing
		// was started for a result.
		for (IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null;) {
			last = i.intent;
		}
		while (shadowOf(from).getNextStartedActivity() != null) {
		}
		return last;
	}

	/** Builds the activity given by it, through a Parcel as between two screens on a device, so the extras are copies. */
	static <T extends Activity> T open(Intent it, Class<T> cls) {
		// Fails when the intent targets another class, and throws when it is null.
		assertEquals(cls.getName(), it.getComponent().getClassName());
		Parcel p = Parcel.obtain();
		it.writeToParcel(p, 0);
		// Rewinds the parcel so createFromParcel reads from the start what writeToParcel wrote.
		p.setDataPosition(0);
		return Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(p)).setup().get();
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		return open(started(from), cls);
	}

	/** Types text into the reply box the detail screen opened, sends it and hands the result back. */
	static void reply(final Activity detail, String text) {
		// The detail screen may start the publisher only after an asynchronous check, so the test
		// waits for the launch to be recorded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(detail).peekNextStartedActivityForResult() != null;
			}
		});
		Intent asked = started(detail);
		PublishMsgActivity pub = open(asked, PublishMsgActivity.class);
		((EditText) pub.findViewById(R.id.publish_msg_activity_edittext)).setText(text);
		pub.findViewById(R.id.publish_titlebar_publish_text).performClick();
		// A finishing publisher means it accepted the text. Toasts are reset before the result is
		// delivered, so a following waitToast sees only what the detail screen shows for the send.
		assertTrue(pub.isFinishing());
		ShadowToast.reset();
		// Delivers the publisher's result to the detail screen under the request code of the
		// intent it started.
		shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, shadowOf(pub).getResultIntent());
	}

	/** Opens the add dialog of the dynamics screen and taps the kind with id. */
	static void add(FragmentActivity dyn, int id) {
		dyn.findViewById(R.id.course_dynamic_add_linear).performClick();
		// The short idle lets the dialog fragment commit before it is looked up by tag.
		Robo.idle(100);
		DialogFragment d = (DialogFragment) dyn.getSupportFragmentManager().findFragmentByTag("FragmentCDyAddDialog");
		d.getView().findViewById(id).performClick();
	}

	@Test
	public void opensFromTheCourseMenuAndTheStudyScreen() throws Exception {
		// No user is logged in here; both posts come from 10002.
		String question = others("QUESTION"), discussion = others("DISCUSS");
		Intent it = new Intent().putExtra("id", 310);
		final CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, it).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.detailName)).getText().length() > 0;
			}
		});
		detail.findViewById(R.id.menuImg).performClick();
		Robo.idle(100);
		DialogFragment menu = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("menu");
		ListView items = (ListView) menu.getView().findViewById(R.id.rightPopList);
		// Menu item 1 opens the dynamics screen on its questions tab.
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		FragmentActivity asks = next(detail, CourseDynamicActivity.class);
		assertEquals(1, ((ViewPager) asks.findViewById(R.id.cdy_ViewPager)).getCurrentItem());
		waitRow(asks, question);

		Bundle course = new Bundle();
		course.putInt("ID", 310);
		course.putString("courseName", "高等数学（上）");
		course.putInt("uid", 10001);
		// The bundle carries the study screen's own extras, from which its dynamics entry builds
		// the intent and the course title.
		Activity study = Robolectric.buildActivity(CourseContentActivity.class, new Intent().putExtra("Course_ID", course)).setup().get();
		study.findViewById(R.id.rela_dynamic).performClick();
		FragmentActivity dyn = next(study, CourseDynamicActivity.class);
		assertEquals("高等数学（上）", ((TextView) dyn.findViewById(R.id.course_dynamic_title)).getText().toString());
		waitRow(dyn, discussion);
	}

	@Test
	public void switchesTabsAndAllOrMine() throws Exception {
		Robo.login("13900000000", "123456");
		final String theirs = others("DISCUSS"), theirQ = others("QUESTION");
		String mine = topic("DISCUSS"), mineQ = topic("QUESTION"), note = topic("NOTE");
		final FragmentActivity dyn = dynamics(0);
		waitRow(dyn, mine);
		waitRow(dyn, theirs);
		dyn.findViewById(R.id.cdy_note).performClick();
		waitRow(dyn, note);
		dyn.findViewById(R.id.cdy_taolun).performClick();
		// With the mine filter, other users' discussions must leave the list while the user's own
		// stay.
		dyn.findViewById(R.id.course_dynamic_mine).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(dyn, theirs) == null;
			}
		});
		waitRow(dyn, mine);
		dyn.findViewById(R.id.cdy_ask).performClick();
		waitRow(dyn, mineQ);
		// The mine filter carries over to the questions tab; the all-people button brings others'
		// questions back.
		assertNull(row(dyn, theirQ));
		dyn.findViewById(R.id.course_dynamic_all_people).performClick();
		waitRow(dyn, theirQ);
	}

	@Test
	public void postsAQuestionWithTagsADiscussionAndANote() throws Exception {
		Robo.login("13900000000", "123456");
		FragmentActivity dyn = dynamics(1);
		add(dyn, R.id.cd_ask);
		SendAskActivity ask = next(dyn, SendAskActivity.class);
		String title = "Q" + System.nanoTime();
		((EditText) ask.findViewById(R.id.send_ask_activity_discuss_sendTitle)).setText(title);
		((EditText) ask.findViewById(R.id.send_ask_activity_discuss_sendContent)).setText("链式法则怎么用？");
		ask.findViewById(R.id.send_ask_activity_discuss_tag).performClick();
		Intent asked = started(ask);
		EditTagActivity tags = open(asked, EditTagActivity.class);
		// Each tag goes into the last chip EditText and is ended by the appended comma; the next
		// tag is again typed into the last child.
		for (String t : new String[] { "导数", "极限" }) {
			ViewGroup chips = (ViewGroup) tags.findViewById(R.id.edit_tag_content);
			EditText edit = (EditText) chips.getChildAt(chips.getChildCount() - 1);
			edit.setText(t);
			edit.append(",");
		}
		tags.findViewById(R.id.edit_tag_save).performClick();
		// The tag screen's result is delivered by hand with its TAG_RESULT_C code. The tags come
		// back joined by a comma and a space and are shown under the question in the list.
		shadowOf(ask).receiveResult(asked, EditTagActivity.TAG_RESULT_C, shadowOf(tags).getResultIntent());
		assertEquals("导数, 极限", ((TextView) ask.findViewById(R.id.send_ask_activity_discuss_tag)).getText().toString());
		toast(ask.findViewById(R.id.publish_titlebar_publish_text), "发送成功");
		assertTrue(ask.isFinishing());
		View q = waitRow(dyn, title);
		assertEquals("导数, 极限", ((TextView) q.findViewById(R.id.fragment_cdy_index_content_text)).getText().toString());

		// a discussion (title and content), then a note (content only)
		int[][] kinds = { { R.id.cdy_taolun, R.id.cd_taolun, 2 }, { R.id.cdy_note, R.id.cd_note, 0 } };
		for (int[] k : kinds) {
			dyn.findViewById(k[0]).performClick();
			add(dyn, k[1]);
			SendAskActivity send = next(dyn, SendAskActivity.class);
			assertEquals(k[2], send.getIntent().getIntExtra("operation", -1));
			String text = "T" + System.nanoTime();
			if (k[2] == 2) {
				((EditText) send.findViewById(R.id.send_ask_activity_discuss_sendTitle)).setText(text);
			}
			((EditText) send.findViewById(k[2] == 2 ? R.id.send_ask_activity_discuss_sendContent : R.id.send_ask_activity_ask_sendContent)).setText(text);
			toast(send.findViewById(R.id.publish_titlebar_publish_text), "发送成功");
			waitRow(dyn, text);
		}
	}

	@Test
	public void discussionLikeCommentAndReplyShowInTheList() throws Exception {
		Robo.login("13900000000", "123456");
		String name = topic("DISCUSS");
		FragmentActivity dyn = dynamics(0);
		waitRow(dyn, name).findViewById(R.id.fragment_cdy_index_discuss_replyCount_linear).performClick();
		final DiscussDetailActivity detail = next(dyn, DiscussDetailActivity.class);
		toast(detail.findViewById(R.id.discuss_detail_activity_love_layout), "点赞成功");
		// Liking in the detail screen must update the like count on the same row of the dynamics
		// list.
		waitText(dyn, name, R.id.fragment_cdy_index_loveCount, "1");

		detail.findViewById(R.id.discuss_detail_activity_comment_layout).performClick();
		reply(detail, "第一条评论");
		waitToast("发送成功");
		waitText(dyn, name, R.id.fragment_cdy_index_replyCount, "1");

		waitRow(dyn, name).findViewById(R.id.fragment_cdy_index_discuss_replyCount_linear).performClick();
		final DiscussDetailActivity again = next(dyn, DiscussDetailActivity.class);
		final ListView comments = (ListView) again.findViewById(R.id.discuss_detail_activity_comment_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getCount() == 1;
			}
		});
		ListAdapter rows = ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter();
		rows.getView(0, null, comments).findViewById(R.id.discuss_detail_item_comment_icon).performClick();
		reply(again, "回复这条评论");
		waitToast("发送成功");
		// Finds the topic id by matching names among the user's own discussions; the last match
		// wins and 0 is kept when none matches. The reply is then read back from the first
		// comment's replies on the server.
		JsonObject topics = get("dms/listTopic?topic=DISCUSS&type=LIST&pageNo=1&pageSize=50&searchKey=310&mine=1&token=" + Dysso.getToken());
		int tid = 0;
		for (com.google.gson.JsonElement t : topics.getAsJsonObject("data").getAsJsonArray("list")) {
			tid = t.getAsJsonObject().get("name").getAsString().equals(name) ? t.getAsJsonObject().get("tid").getAsInt() : tid;
		}
		JsonObject top = get("dms/listComment?type=LIST&pageNo=1&pageSize=10&topicId=" + tid).getAsJsonObject("data");
		int cid = top.getAsJsonArray("list").get(0).getAsJsonObject().get("tid").getAsInt();
		JsonObject replies = get("dms/listComment?type=DETAIL&pageNo=1&pageSize=10&topicId=" + tid + "&commentId=" + cid).getAsJsonObject("data");
		assertEquals("回复这条评论", replies.getAsJsonArray("list").get(0).getAsJsonObject().get("msg").getAsString());
	}

	@Test
	public void questionLikedTwiceAndAnswered() throws Exception {
		Robo.login("13900000000", "123456");
		String name = topic("QUESTION");
		FragmentActivity dyn = dynamics(1);
		waitRow(dyn, name).findViewById(R.id.fragment_cdy_index_replyCount_linear).performClick();
		AskandAnswerDetailActivity detail = next(dyn, AskandAnswerDetailActivity.class);
		toast(detail.findViewById(R.id.ra_detail_activity_love_layout), "点赞成功");
		waitText(dyn, name, R.id.fragment_cdy_index_loveCount, "1");
		// A second like on the same question gives the already-liked toast instead.
		toast(detail.findViewById(R.id.ra_detail_activity_love_layout), "已赞过");
		detail.findViewById(R.id.ra_detail_activity_wenda_layout).performClick();
		reply(detail, "用链式法则");
		waitToast("发送成功");
		waitText(dyn, name, R.id.fragment_cdy_index_replyCount, "1");
		// The detail screen's answer count also rises to 1 after the reply.
		assertEquals("1", ((TextView) detail.findViewById(R.id.ra_detail_activity_wenda_count)).getText().toString());
	}

	@Test
	public void noteLikedAndCommented() throws Exception {
		Robo.login("13900000000", "123456");
		String name = topic("NOTE");
		FragmentActivity dyn = dynamics(2);
		// Liking from the list row marks the note as liked, so the detail screen then reports it
		// as already liked.
		toast(waitRow(dyn, name).findViewById(R.id.fragment_cdy_index_weibo_love_linear), "点赞成功");
		waitText(dyn, name, R.id.fragment_cdy_index_weibo_love, "1");
		waitRow(dyn, name).findViewById(R.id.fragment_cdy_index_weibo_comments_linear).performClick();
		WeiboNoteDetailActivity detail = next(dyn, WeiboNoteDetailActivity.class);
		assertEquals("笔记详情", ((TextView) detail.findViewById(R.id.tittleBarText)).getText().toString());
		toast(detail.findViewById(R.id.weibo_detail_activity_love_layout), "已赞过");
		detail.findViewById(R.id.weibo_detail_activity_comment_layout).performClick();
		reply(detail, "记下了");
		waitText(dyn, name, R.id.fragment_cdy_index_weibo_comments, "1");
		waitText(dyn, name, R.id.fragment_cdy_index_weibo_love, "1");
	}

	@Test
	public void aLoggedOutOrNotJoinedUserIsStopped() throws Exception {
		// Logged out: the add dialog shows the login toast and starts nothing, and a like on the
		// first row is refused.
		FragmentActivity dyn = dynamics(0);
		add(dyn, R.id.cd_note);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(dyn).peekNextStartedActivity());
		waitRow(dyn, "").findViewById(R.id.fragment_cdy_index_discuss_loveCount_linear).performClick();
		assertEquals("未登录,不能赞", ShadowToast.getTextOfLatestToast());

		Robo.login("test", "123456");
		// User test is logged in without the hasPurchased extra. Posting and commenting are both
		// refused with the not-joined toast.
		Intent it = new Intent().putExtra("courseId", 310).putExtra("pageNumber", 0).putExtra("courseAuthorId", 10001);
		FragmentActivity stranger = Robolectric.buildActivity(CourseDynamicActivity.class, it).setup().get();
		add(stranger, R.id.cd_taolun);
		assertEquals("您未参与该课程", ShadowToast.getTextOfLatestToast());
		waitRow(stranger, "").findViewById(R.id.fragment_cdy_index_discuss_replyCount_linear).performClick();
		DiscussDetailActivity detail = next(stranger, DiscussDetailActivity.class);
		toast(detail.findViewById(R.id.discuss_detail_activity_comment_layout), "您未参与该课程");
	}

	@Test
	public void aReusedAnswerRowShowsTheBestMarkOnlyForTheAcceptedAnswer() throws Exception {
		Robo.login("13900000000", "123456");
		get("dms/usr/addComment?topicId=5019&msg=A" + System.nanoTime() + "&token=" + Dysso.getToken());
		CDyItem question = new CDyItem();
		question.setTid(5019);
		question.setType("QUESTION");
		question.setIsUp(false);
		Activity detail = Robolectric.buildActivity(AskandAnswerDetailActivity.class, new Intent().putExtra("cDyItem", question)).setup().get();
		final ListView answers = (ListView) detail.findViewById(R.id.ra_detail_activity_wenda_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((HeaderViewListAdapter) answers.getAdapter()).getWrappedAdapter().getCount() >= 2;
			}
		});
		ListAdapter rows = ((HeaderViewListAdapter) answers.getAdapter()).getWrappedAdapter();
		View best = null;
		int other = 0;
		for (int p = 0; p < rows.getCount(); p++) {
			View v = rows.getView(p, null, answers);
			if (v.findViewById(R.id.ra_detail_item_best_icon).getVisibility() == View.VISIBLE) {
				best = v;
			} else {
				other = p;
			}
		}
		assertTrue(best != null);
		// The accepted answer's row is handed back as the recycled view for another position, and
		// the best icon must then be hidden. When several rows are not accepted, other is the last
		// of them.
		assertEquals(View.GONE, rows.getView(other, best, answers).findViewById(R.id.ra_detail_item_best_icon).getVisibility());
	}

	@Test
	public void aTagTypedWithItsCommaInOneEditKeepsItsWord() {
		EditTagActivity tags = Robolectric.buildActivity(EditTagActivity.class, new Intent().putExtra("tag", "")).setup().get();
		ViewGroup chips = (ViewGroup) tags.findViewById(R.id.edit_tag_content);
		((EditText) chips.getChildAt(0)).setText("导数,");
		// A word typed together with its comma in one edit is kept without the comma.
		assertEquals("导数", ((TextView) chips.getChildAt(0)).getText().toString());
	}

	@Test
	public void postsTextWithReservedCharactersAndTellsAnUnreadableAnswer() throws Exception {
		Robo.login("13900000000", "123456");
		FragmentActivity dyn = dynamics(1);
		add(dyn, R.id.cd_ask);
		SendAskActivity ask = next(dyn, SendAskActivity.class);
		// A body that is not JSON, passed straight to the send callback, gives the failure toast.
		ask.new SendCallBack(1).onSuccess(null, null, "服务器错误");
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		// The title, content and tag contain +, & and #; they must reach the server and come back
		// unchanged in the list.
		String title = "Q" + System.nanoTime() + " C++ & Java #1";
		((EditText) ask.findViewById(R.id.send_ask_activity_discuss_sendTitle)).setText(title);
		((EditText) ask.findViewById(R.id.send_ask_activity_discuss_sendContent)).setText("a+b=c & d");
		((TextView) ask.findViewById(R.id.send_ask_activity_discuss_tag)).setText("C&C++");
		toast(ask.findViewById(R.id.publish_titlebar_publish_text), "发送成功");
		assertEquals("C&C++", ((TextView) waitRow(dyn, title).findViewById(R.id.fragment_cdy_index_content_text)).getText().toString());

		dyn.findViewById(R.id.cdy_note).performClick();
		add(dyn, R.id.cd_note);
		SendAskActivity note = next(dyn, SendAskActivity.class);
		String text = "N" + System.nanoTime() + " 1+1=2 & #3";
		((EditText) note.findViewById(R.id.send_ask_activity_ask_sendContent)).setText(text);
		toast(note.findViewById(R.id.publish_titlebar_publish_text), "发送成功");
		waitRow(dyn, text);
	}

	@Test
	public void discussionReplyRefusedIsTakenBackAndOneBeforeTheLastPageComesWithIt() throws Exception {
		Robo.login("13900000000", "123456");
		String name = topic("DISCUSS");
		JsonObject topics = get("dms/listTopic?topic=DISCUSS&type=LIST&pageNo=1&pageSize=50&searchKey=310&mine=1&token=" + Dysso.getToken());
		int tid = 0;
		for (com.google.gson.JsonElement t : topics.getAsJsonObject("data").getAsJsonArray("list")) {
			tid = t.getAsJsonObject().get("name").getAsString().equals(name) ? t.getAsJsonObject().get("tid").getAsInt() : tid;
		}
		// Eleven comments with pages of 10 means the first load of the detail screen shows 10
		// rows.
		for (int i = 0; i < 11; i++) {
			get("dms/usr/addComment?topicId=" + tid + "&msg=c" + i + "&pid=0&type=DISCUSS&m=C&token=" + Dysso.getToken());
		}
		FragmentActivity dyn = dynamics(0);
		waitRow(dyn, name).findViewById(R.id.fragment_cdy_index_discuss_replyCount_linear).performClick();
		final DiscussDetailActivity detail = next(dyn, DiscussDetailActivity.class);
		final ListView comments = (ListView) detail.findViewById(R.id.discuss_detail_activity_comment_list);
		waitCount(comments, 10);

		// a reply of blanks is refused: the screen and the list count it no more
		detail.findViewById(R.id.discuss_detail_activity_comment_layout).performClick();
		reply(detail, "   ");
		waitToast("发送失败");
		// A blank reply is refused, and both the list row and the detail screen keep the count at
		// 11.
		waitText(dyn, name, R.id.fragment_cdy_index_replyCount, "11");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.discuss_detail_activity_comment_count)).getText().toString().equals("11");
			}
		});

		// a reply while the second page is unloaded comes once, with that page, and whole
		detail.findViewById(R.id.discuss_detail_activity_comment_layout).performClick();
		reply(detail, "第十二条 1+1 & 2");
		waitToast("发送成功");
		more(comments).performClick();
		waitCount(comments, 12);
		// The reply sent before page two was loaded must arrive with that page, once, as row index
		// 11, with its text intact.
		assertTrue(has(((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getView(11, null, comments), "第十二条 1+1 & 2"));
	}

	@Test
	public void detailScreensEndLoadingMoreWhenAPageIsRefused() {
		// The same JSON supplies a topic that the server does not have, bound to each detail
		// screen's bean type. The test expects each screen's load-more to end when that page is
		// refused.
		String gone = "{\"tid\":999999,\"isUp\":false,\"floorsCount\":1}";
		Intent it = new Intent().putExtra("Discuss", new Gson().fromJson(gone, com.dy.rcp.bean.Discuss.class))
				.putExtra("cDyItem", new Gson().fromJson(gone, com.dy.rcp.bean.CDyItem.class))
				.putExtra("weibo", new Gson().fromJson(gone, com.dy.rcp.bean.CDyItem.class));
		loadMore(Robolectric.buildActivity(DiscussDetailActivity.class, it).setup().get(), R.id.discuss_detail_activity_comment_list);
		loadMore(Robolectric.buildActivity(AskandAnswerDetailActivity.class, it).setup().get(), R.id.ra_detail_activity_wenda_list);
		loadMore(Robolectric.buildActivity(WeiboNoteDetailActivity.class, it).setup().get(), R.id.weibo_detail_activity_weibo_list);
	}

	static void waitCount(final ListView lv, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == n;
			}
		});
	}

	/** The load-more footer of a pull-to-refresh list. */
	static View more(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Footers occupy the last getFootersCount adapter positions. The first footer holding the
		// load_more view is returned, or null if none does.
		for (int p = a.getCount() - ((HeaderViewListAdapter) a).getFootersCount(); p < a.getCount(); p++) {
			View v = a.getView(p, null, lv);
			if (v.findViewById(com.dy.pulltorefresh.R.id.load_more) != null) {
				return v;
			}
		}
		return null;
	}

	/** Once the first page of the list with id is answered, taps load-more and waits for the footer to stop loading. */
	static void loadMore(Activity aty, int id) {
		// The latest dialog is taken to be the first page's loading spinner, and the test waits
		// for it to close. The footer must show its loading label at once on click and return to
		// its idle label when the answer ends.
		final android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
		final View more = more((ListView) aty.findViewById(id));
		more.performClick();
		assertEquals("正在加载…", ((TextView) more.findViewById(com.dy.pulltorefresh.R.id.load_more)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) more.findViewById(com.dy.pulltorefresh.R.id.load_more)).getText().toString().equals("加载更多");
			}
		});
	}
}
