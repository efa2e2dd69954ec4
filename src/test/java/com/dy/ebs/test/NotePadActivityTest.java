/*
 * Instrumentation tests that drive NotePadActivity through its real UI. They draw strokes and use
 * undo, redo and clear, open the share popup from save and pick a target, and capture a background
 * bitmap before pressing exit. setUp looks up the toolbar views again for each test, and the
 * sleeps give the UI time to react between clicks.
 */
package com.dy.ebs.test;

import android.os.SystemClock;
import android.test.ActivityInstrumentationTestCase2;
import android.test.TouchUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dy.ebs.R;
import com.dy.ebs.activity.CanvasView;
import com.dy.ebs.activity.NotePadActivity;
import com.dy.ebs.util.MypopShare;
import com.dy.ebs.util.ScreenShot;

public class NotePadActivityTest extends ActivityInstrumentationTestCase2<NotePadActivity>{

	private NotePadActivity activity;
	private CanvasView canvasview;
	private ImageView exit;
	private ImageView clear;
	private ImageView undo;
	private ImageView redo;
	private ImageView save;
	private MypopShare share;
	private ListView listview;
	private View close;
	public NotePadActivityTest(Class<NotePadActivity> activityClass) {
		super(activityClass);
	}
	/**
	 * The JUnit 3 runner creates the test through this no-argument constructor.
	 */
	public NotePadActivityTest() {
		super(NotePadActivity.class);
	}

	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		activity= getActivity();
		canvasview= (CanvasView) activity.findViewById(R.id.CanvasView);
		exit= (ImageView) activity.findViewById(R.id.ebs_exit);
		clear= (ImageView) activity.findViewById(R.id.clear);
		undo= (ImageView) activity.findViewById(R.id.undo);
		redo= (ImageView) activity.findViewById(R.id.redo);
		save= (ImageView) activity.findViewById(R.id.save);
	}
	public void testCanvasView(){
		assertNotNull("canvasView null",canvasview);
		assertNotNull("clear null",clear);
		assertNotNull("undo null",undo);
		assertNotNull("redo null",redo);
		// drag takes fromX, toX, fromY, toY, so this stroke runs from (200,200) to (300,300) in
		// one step; the next two run from (300,300) to (200,400) and from (200,400) to (300,500).
		TouchUtils.drag(this, 200, 300, 200, 300, 1);
		TouchUtils.drag(this, 300, 200, 300, 400, 1);
		TouchUtils.drag(this, 200, 300, 400, 500, 1);
		TouchUtils.clickView(this,undo);
		SystemClock.sleep(1000);
		TouchUtils.clickView(this,redo);
		SystemClock.sleep(1000);
		TouchUtils.clickView(this,clear);
		SystemClock.sleep(1000);
		// Exercises undo directly after a clear.
		TouchUtils.clickView(this,undo);
		SystemClock.sleep(1000);
	}
	
	public void testSaveandExit(){
		assertNotNull("save null",save);
		TouchUtils.clickView(this,save);
		SystemClock.sleep(2000);
		share=activity.getMypopShare();
		assertNotNull("share null",share);
		close=share.getPopupWindow().getContentView().findViewById(R.id.close);
		listview=(ListView) share.getPopupWindow().getContentView().findViewById(R.id.list);
		assertNotNull("close null",close);
		assertNotNull("listview null",listview);
		// Closing the popup and pressing save again reopens it, so the list is on screen for the
		// row click.
		TouchUtils.clickView(this,close);
		TouchUtils.clickView(this,save);
		// Child index 1 needs at least two visible share rows.
		assertEquals(true,listview.getCount()>1);
		TouchUtils.clickView(this,listview.getChildAt(1));
		SystemClock.sleep(2000);
		this.sendKeys(new int[]{KeyEvent.KEYCODE_BACK});
	}
	public void testScreenshot(){
		View view=new View(activity);
		ScreenShot.ShotBGBitmap(100, 100, view);
		ScreenShot.getBGBitmap();
		assertNotNull("exit null",exit);
		TouchUtils.clickView(this,exit);
	}
}
