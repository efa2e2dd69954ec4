/*
 * Robolectric tests that follow a user through a course: joining it from the detail page, studying
 * in the content page with its directory popup and notes, writing a rated evaluation with a picked
 * image, marking and sharing a screenshot region, the comment image pager, and the learning trace
 * with its timeline. Each test starts from CourseDetailRoboTest.setUpApp and ends with
 * Robo.endApp. Most tests chain screens by taking the Intent one activity started and building the
 * next activity from it with build. Several tests log in first or read results back from the local
 * server, and they check state that fills in later through await conditions.
 */
package com.dy.rcp.activity;

import static com.dy.ebs.activity.NotePadRoboTest.stroke;
import static com.dy.rcp.activity.CourseDetailRoboTest.await;
import static com.dy.rcp.activity.CourseDetailRoboTest.build;
import static com.dy.rcp.activity.CourseDetailRoboTest.open;
import static com.dy.rcp.activity.CourseDetailRoboTest.page;
import static com.dy.rcp.activity.CourseDetailRoboTest.rows;
import static com.dy.rcp.activity.CourseDetailRoboTest.text;
import static com.dy.rcp.activity.CourseDetailRoboTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dy.ebs.activity.NotePadRoboTest;
import com.dy.ebs.util.ScreenShot;
import com.dy.rcp.R;
import com.dy.rcp.activity.CourseDetailRoboTest.Cond;
import com.dy.rcp.view.ScreenShotBorderView;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.dy.testing.Robo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Joining and studying a course, writing an evaluation, the learning trace. */
@RunWith(RobolectricTestRunner.class)
public class CourseStudyRoboTest {

	@After
	public void endApp() throws Exception {
		Robo.endApp();
	}

	/**
	 * Each test starts from the app state that CourseDetailRoboTest prepares; that class also
	 * supplies open, build, await and the view-reading helpers used below.
	 */
	@Before
	public void setUp() {
		CourseDetailRoboTest.setUpApp();
	}

	@Test
	public void loggedOutJoinAsksForLoginThenJoinsAndEnters() throws Exception {
		// The enter click is expected to start the login screen rather than the study page, so
		// this test relies on no user being logged in at this point.
		final CourseDetailActivity detail = open(753);
		assertEquals("未参与", text(detail.findViewById(R.id.course_detail_activity_top), R.id.hasUserPurchased_tv));
		detail.findViewById(R.id.enter).performClick();
		Intent it = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		// The login screen is built from the exact Intent the detail page started, then given
		// credentials and submitted.
		LoginActivity login = build(LoginActivity.class, it);
		((EditText) login.findViewById(com.dy.ssosdk.R.id.usr)).setText("test");
		((EditText) login.findViewById(com.dy.ssosdk.R.id.pwd)).setText("123456");
		login.findViewById(com.dy.ssosdk.R.id.login).performClick();
		// A one-element array lets the anonymous Cond hand the started Intent back out, since an
		// inner class may only capture final locals.
		final Intent[] study = new Intent[1];
		await(new Cond() {
			public boolean ok() {
				// getNextStartedActivity removes the Intent it returns, so the first non-null
				// result has to be kept here rather than read again after await.
				study[0] = shadowOf(detail).getNextStartedActivity();
				return study[0] != null;
			}
		});
		// After the login the join goes on without another click, and the detail page opens the
		// study page with course id 753 nested in the Course_ID bundle.
		assertEquals(CourseContentActivity.class.getName(), study[0].getComponent().getClassName());
		assertEquals(753, study[0].getBundleExtra("Course_ID").getInt("ID"));
		// The purchase label is checked in its own await instead of straight after the Intent,
		// because it switches to the joined text separately from the study page starting.
		await(new Cond() {
			public boolean ok() {
				return "已参与".equals(text(detail.findViewById(R.id.course_detail_activity_top), R.id.hasUserPurchased_tv));
			}
		});
	}

	@Test
	public void aCourseNotYetStartedIsJoinedButNotEntered() throws Exception {
		// Course 404 is the not-yet-started case: the click must end in the toast and must start
		// nothing.
		Robo.login("13900000000", "123456");
		CourseDetailActivity detail = open(404);
		detail.findViewById(R.id.enter).performClick();
		await(new Cond() {
			public boolean ok() {
				return "开课时间还没到".equals(toast());
			}
		});
		// Null means the detail page started no activity at all, so neither the study page nor the
		// login screen opened.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void studyPageJumpsToASectionAndANoteReachesTheDiscussions() throws Exception {
		Robo.login("10002", "123456");
		final CourseDetailActivity detail = open(753);
		// The discussion tab is opened and awaited until its topic list has rows, so that the
		// check at the end of this test has a filled list on the detail page to read.
		detail.findViewById(R.id.viewPage_menu_f).findViewById(R.id.taolun).performClick();
		await(new Cond() {
			public boolean ok() {
				View p = page(detail, R.id.discuss_in_detail_discuss_topic_list);
				return p != null && rows(p, R.id.discuss_in_detail_discuss_topic_list) > 0;
			}
		});
		// The keys ID, courseName and uid match the ones the main screen's course list puts into
		// Course_ID when it opens the study page.
		Bundle b = new Bundle();
		b.putInt("ID", 753);
		b.putString("courseName", "大学英语听说");
		b.putInt("uid", 10008);
		final CourseContentActivity aty = build(CourseContentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CourseContentActivity.class).putExtra("Course_ID", b));
		WebView web = (WebView) aty.findViewById(R.id.course_webView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The web view loads the course content page with the course id and the login token in the
		// query string.
		assertTrue(url, url.startsWith("http://127.0.0.1:18080/rcp/courseContent.html?cid=753&token="));
		// Robolectric's WebView loads nothing by itself, so the client's start and finish
		// callbacks are invoked by hand with the loaded URL.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);

		// The directory lives in the activity's popup window and first lists 2 chapters.
		aty.findViewById(R.id.rela_directory).performClick();
		final ListView dir = (ListView) aty.getPopuWindow().getContentView().findViewById(R.id.chapter_section_listview);
		await(new Cond() {
			public boolean ok() {
				return dir.getAdapter() != null && dir.getAdapter().getCount() == 2;
			}
		});
		// Clicking chapter 0 expands it in place: 2 rows become 4, so that chapter holds 2
		// sections, the first of which now sits at position 1.
		dir.performItemClick(null, 0, 0);
		assertEquals(4, dir.getAdapter().getCount());
		// Clicking that section makes the web view run the page's jump function with section id
		// 1009.
		dir.performItemClick(null, 1, 1);
		assertEquals("javascript:jumpPage(1009)", shadowOf(web).getLastLoadedUrl());

		// System.nanoTime makes the note unique, so the check finds this run's note and not one
		// left over from an earlier run.
		final String note = "听力笔记" + System.nanoTime();
		((EditText) aty.findViewById(R.id.activity_course_content_edit_note)).setText(note);
		aty.findViewById(R.id.activity_course_content_send_note_btn).performClick();
		await(new Cond() {
			public boolean ok() {
				// The note posted from the study page must show up as row 0 of the detail page's
				// discussion list.
				ViewGroup trends = (ViewGroup) detail.findViewById(R.id.discuss_in_detail_discuss_topic_list);
				return trends.getChildCount() > 0 && note.equals(text(trends.getChildAt(0), R.id.fragment_cdy_index_weibo_people_text));
			}
		});
		assertEquals("发送成功", toast());
	}

	@Test
	public void writesAnEvaluationWithAnImage() throws Exception {
		// A fresh user buys course 938 by calling the server's purchase URL with its token;
		// opening the stream sends the request and the body is never read.
		Robo.newUser();
		new URL("http://127.0.0.1:18080/rcp/usr/purchase-course?id=938&token=" + Dysso.getToken()).openStream().close();
		final CourseDetailActivity detail = open(938);
		detail.findViewById(R.id.viewPage_menu_f).findViewById(R.id.pingjia).performClick();
		await(new Cond() {
			public boolean ok() {
				View bar = detail.findViewById(R.id.course_comment_listview_comment_enable_bar);
				return bar != null && bar.getVisibility() == View.VISIBLE;
			}
		});
		// The comment input is started for a result, and this same request Intent is later paired
		// with the input's result when it is delivered back.
		detail.findViewById(R.id.comment_input_start_aty).performClick();
		IntentForResult req = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(CourseCommentInputActivity.class.getName(), req.intent.getComponent().getClassName());
		CourseCommentInputActivity input = build(CourseCommentInputActivity.class, req.intent);
		// sel_middle chooses the middle rating, which the posted comment later shows as its rating
		// label.
		input.findViewById(R.id.course_comment_listview_sel_middle).performClick();
		final GridView grid = (GridView) input.findViewById(R.id.comment_upload_img_listview);
		// Position 0 of the image grid is the add cell; tapping it starts a pick request for an
		// image.
		grid.performItemClick(null, 0, 0);
		IntentForResult pick = shadowOf(input).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A gallery answers with the content Uri of an image in the MediaStore.
		ContentValues media = new ContentValues();
		media.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		media.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// A real 40x30 PNG is written into the new MediaStore row so the activity has an actual
		// image to read and decode from the Uri.
		Uri picked = input.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
		OutputStream out = input.getContentResolver().openOutputStream(picked);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The pick result is delivered by hand; once the image is taken the grid holds the 1
		// picked image plus the add cell, 2 items.
		shadowOf(input).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		await(new Cond() {
			public boolean ok() {
				return grid.getAdapter().getCount() == 2;
			}
		});
		final String msg = "例题讲解很细" + System.nanoTime();
		((EditText) input.findViewById(R.id.comment_content)).setText(msg);
		// Submitting finishes the input screen, and its result code and data are then delivered by
		// hand to the detail page that asked for them.
		input.findViewById(R.id.sub_comment).performClick();
		assertTrue(input.isFinishing());
		shadowOf(detail).receiveResult(req.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		final ListView comments = (ListView) detail.findViewById(R.id.course_comment_listview_list);
		await(new Cond() {
			public boolean ok() {
				// Rows are built with getView and matched by message text, skipping rows without a
				// comment_content view; the matching row must show the middle rating and exactly
				// one image.
				for (int i = 0; i < comments.getAdapter().getCount(); i++) {
					View row = comments.getAdapter().getView(i, null, comments);
					if (row.findViewById(R.id.comment_content) != null && msg.equals(text(row, R.id.comment_content))) {
						return "中评".equals(text(row, R.id.comment_good_text))
								&& ((ViewGroup) row.findViewById(R.id.item_course_comment_img_layout)).getChildCount() == 1;
					}
				}
				return false;
			}
		});
		// Once this user has commented, the evaluation bar is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.course_comment_listview_comment_enable_bar).getVisibility());
		// Tapping the comment's image opens the full picture with an imgUrl under the server's
		// file store, which shows the upload reached the server.
		for (int i = 0; i < comments.getAdapter().getCount(); i++) {
			View row = comments.getAdapter().getView(i, null, comments);
			if (row.findViewById(R.id.comment_content) != null && msg.equals(text(row, R.id.comment_content))) {
				((ViewGroup) row.findViewById(R.id.item_course_comment_img_layout)).getChildAt(0).performClick();
			}
		}
		Intent pic = shadowOf(detail).getNextStartedActivity();
		assertTrue(pic.getStringExtra("imgUrl").startsWith("http://127.0.0.1:18080/fs/"));
		// Building the picture activity only checks that it starts from that Intent.
		build(PicturePlayerActivity.class, pic);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void studyPageScreenshotMarksARegionSavesAndSharesIt() throws Exception {
		Bundle b = new Bundle();
		b.putInt("ID", 753);
		CourseContentActivity study = build(CourseContentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CourseContentActivity.class).putExtra("Course_ID", b));
		((ViewGroup) study.findViewById(R.id.titlelayout)).getChildAt(3).performClick();
		// The click on child 3 of the title layout has to start the screenshot screen and capture
		// the page first.
		Intent it = shadowOf(study).getNextStartedActivity();
		assertEquals(CourseScreenShotActivity.class.getName(), it.getComponent().getClassName());
		View page = study.findViewById(R.id.course_rootview);
		// The capture held by ScreenShot must be exactly the size of the study page's root view.
		Bitmap bg = ScreenShot.getBGBitmap();
		assertEquals(page.getWidth() + "x" + page.getHeight(), bg.getWidth() + "x" + bg.getHeight());

		NotePadRoboTest.sdCardAndAnImageApp();
		CourseScreenShotActivity shot = build(CourseScreenShotActivity.class, it);
		ScreenShotBorderView border = (ScreenShotBorderView) shot.findViewById(R.id.screenshot);
		// The stroke runs from (10, h-60) to (110, h-10) in the border view's own coordinates, a
		// 100 by 50 region near its bottom edge.
		int h = border.getHeight();
		stroke(border, 10, h - 60, 110, h - 10);
		Rect marked = new Rect(10, h - 60, 110, h - 10);
		assertEquals(marked, border.getRect());
		// Undo resets the mark to the whole view, and redo brings the 100x50 rectangle back.
		stroke(shot.findViewById(R.id.layout_undo), 1, 1, 1, 1);
		assertEquals(new Rect(0, 0, border.getWidth(), h), border.getRect());
		stroke(shot.findViewById(R.id.layout_redo), 1, 1, 1, 1);
		assertEquals(marked, border.getRect());

		// Save shows a popup of choices; picking row 0 leads to a share Intent once the main
		// looper has run the queued work.
		stroke(shot.findViewById(R.id.layout_save), 1, 1, 1, 1);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		((ListView) pop.getContentView().findViewById(com.dy.ebs.R.id.list)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent sent = shadowOf(shot).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		Bitmap saved = BitmapFactory.decodeFile(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The shared file holds exactly the marked region, 100 by 50 pixels.
		assertEquals(100 + "x" + 50, saved.getWidth() + "x" + saved.getHeight());
		// The region is cut from the captured page, which lies under the marking view.
		int top = shot.findViewById(R.id.title).getHeight();
		// Worked example: the saved centre (50, 25) maps back to (10+50, h-60+25) = (60, h-35) in
		// the marking view, and the title bar's height moves it down onto the capture.
		assertEquals(bg.getPixel(60, top + h - 35), saved.getPixel(50, 25));
		// Cancel closes the screenshot screen.
		stroke(shot.findViewById(R.id.layout_cancle), 1, 1, 1, 1);
		assertTrue(shot.isFinishing());
	}

	@Test
	public void imagePagerOpensAtTheTappedImageAndClosesOnATap() {
		// Two image URLs with position 1, so the pager must open on the second image.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CourseCommentViewPageActivity.class).putExtra("imgs",
				new String[] { "http://127.0.0.1:18080/fs/img/t1.png", "http://127.0.0.1:18080/fs/img/c310-1.png" }).putExtra("position", 1);
		CourseCommentViewPageActivity aty = build(CourseCommentViewPageActivity.class, it);
		ViewPager pager = (ViewPager) aty.findViewById(R.id.comment_viewpage_layout);
		assertEquals(1, pager.getCurrentItem());
		ViewGroup dots = (ViewGroup) aty.findViewById(R.id.comment_viewpage_point_layout);
		// The dot of the current page is disabled, and the other dots stay enabled.
		assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
		// Tapping the shown page closes the pager.
		pager.getChildAt(0).performClick();
		assertTrue(aty.isFinishing());
	}

	@Test
	public void showsTheLearningTraceAndItsTimeline() throws Exception {
		Robo.login("10002", "123456");
		Bundle b = new Bundle();
		b.putInt("ID", 310);
		// The trace screen for course 310 fills in later; the study time is awaited until it ends
		// with the minutes unit.
		final LearningtraceActivity aty = build(LearningtraceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LearningtraceActivity.class).putExtra("Course_ID", b));
		await(new Cond() {
			public boolean ok() {
				return aty.findViewById(R.id.text_studytime) != null && text(aty.getWindow().getDecorView(), R.id.text_studytime).endsWith("分钟");
			}
		});
		// The trace pager holds 3 pages.
		assertEquals(3, ((ViewPager) aty.findViewById(R.id.viewpager)).getAdapter().getCount());
		aty.findViewById(R.id.image_timeline).performClick();
		// The timeline gets course id 310 as a plain int extra, unlike the Course_ID bundle that
		// opened the trace screen.
		Intent it = shadowOf(aty).getNextStartedActivity();
		assertEquals(310, it.getIntExtra("courseId", 0));
		final LearnTimeLineActivity line = build(LearnTimeLineActivity.class, it);
		await(new Cond() {
			public boolean ok() {
				return rows(line.getWindow().getDecorView(), R.id.listView_timeline) >= 3;
			}
		});
		ListView lv = (ListView) line.findViewById(R.id.listView_timeline);
		// Row 0 joins the chapter title and the section title with four spaces.
		assertEquals("第二章 导数与微分    2.1 导数概念", text(lv.getAdapter().getView(0, null, lv), R.id.text_name));
		// The empty-list tip stays hidden once the timeline has rows.
		assertEquals(View.GONE, line.findViewById(R.id.time_line_tip).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anImageFromAPickerWithoutAFilePathIsNotUploaded() {
		// Native graphics give bitmaps real pixels, which the picked-image handling in this
		// activity reads.
		CourseCommentInputActivity input = build(CourseCommentInputActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CourseCommentInputActivity.class).putExtra("title", "高等数学（上）"));
		GridView grid = (GridView) input.findViewById(R.id.comment_upload_img_listview);
		grid.performItemClick(null, 0, 0);
		IntentForResult pick = shadowOf(input).getNextStartedActivityForResult();
		// A document picker's provider answers with no file-path column.
		Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		// The cursor has only a display-name column, and the BaseCursor wrapper forwards just the
		// calls it needs, so any other column, such as a file path, gets index -1.
		final MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DISPLAY_NAME });
		rows.addRow(new Object[] { "picked.png" });
		shadowOf(input.getContentResolver()).setCursor(doc, new BaseCursor() {
			public boolean moveToFirst() {
				return rows.moveToFirst();
			}

			public int getColumnIndex(String column) {
				return rows.getColumnIndex(column);
			}

			public String getString(int column) {
				return rows.getString(column);
			}

			public void close() {
				rows.close();
			}
		});
		shadowOf(input).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(doc));
		// The failure shows as a toast, and the grid keeps only its add cell, 1 item, so nothing
		// is queued for upload.
		assertEquals("图片读取失败", toast());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void imagePagerOpensWithNoImages() {
		// With an empty image array the dot strip is hidden.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CourseCommentViewPageActivity.class).putExtra("imgs", new String[0]);
		CourseCommentViewPageActivity aty = build(CourseCommentViewPageActivity.class, it);
		assertEquals(View.GONE, aty.findViewById(R.id.comment_viewpage_point_layout).getVisibility());
	}

	@Test
	public void studyPageNoteWithReservedCharactersArrivesWhole() throws Exception {
		Robo.login("10002", "123456");
		Bundle b = new Bundle();
		b.putInt("ID", 753);
		CourseContentActivity aty = build(CourseContentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CourseContentActivity.class).putExtra("Course_ID", b));
		// The note mixes &, =, spaces and +, which all have meaning in a form or query string;
		// nanoTime keeps it unique.
		String note = "a&b=c d+e " + System.nanoTime();
		((EditText) aty.findViewById(R.id.activity_course_content_edit_note)).setText(note);
		aty.findViewById(R.id.activity_course_content_send_note_btn).performClick();
		await(new Cond() {
			public boolean ok() {
				return "发送成功".equals(toast());
			}
		});
		// The server's note list for course 753 is read back directly, and its first entry must
		// equal the note character for character.
		JsonObject notes = JsonParser.parseReader(new InputStreamReader(
				new URL("http://127.0.0.1:18080/dms/listTopic?searchKey=753&topic=NOTE").openStream(), "UTF-8")).getAsJsonObject();
		assertEquals(note, notes.getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("msg").getAsString());
	}

	@Test
	public void studyPageDirectoryOpensWithASkipIdBeforeAnyDirectory() {
		// Course 99999 with a skipId: the directory is opened before any directory has loaded, and
		// the popup must still show.
		Bundle b = new Bundle();
		b.putInt("ID", 99999);
		b.putInt("skipId", 1009);
		CourseContentActivity aty = build(CourseContentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CourseContentActivity.class).putExtra("Course_ID", b));
		aty.findViewById(R.id.rela_directory).performClick();
		assertTrue(aty.getPopuWindow().isShowing());
	}
}
