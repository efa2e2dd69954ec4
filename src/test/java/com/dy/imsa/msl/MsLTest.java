/*
 * Instrumented test driving the message list and chat screens against the running ImSrv. setUp
 * writes tokens to two preference files. testIm wipes the message database and asks the service to
 * sign in again. run_msl then fills the list with messages to robot senders and exercises refresh,
 * clicks and status display, and run_cview sends text in the chat screen of the returned group.
 * Waiting is done by sleeping in loops until a view has bound the service and its task flags
 * report done.
 */
package com.dy.imsa.msl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.test.ActivityInstrumentationTestCase2;

import com.dy.imsa.ImsActivity;
import com.dy.imsa.MslActivity;
import com.dy.imsa.R;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;

import org.cny.awf.util.Util;
import org.cny.jwf.im.Msg;

/** 消息列表测试. */
public class MsLTest extends ActivityInstrumentationTestCase2<ImsActivity> {

	public MsLTest() {
		super(ImsActivity.class);
	}

	@Override
	protected void setUp() throws Exception {
		// Before each test the "ims" file gets a token and the "dev" file an empty one.
		SharedPreferences sp = getActivity().getSharedPreferences("ims", Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString("token", "abc");
		spe.apply();
		spe = getActivity().getSharedPreferences("dev", Context.MODE_PRIVATE).edit();
		spe.putString("token", "");
		spe.apply();
	}

	/** 等待任务 */
	// SystemClock.sleep: the test runs on the main thread here, and its looper must run while the test waits.
	public static void waits(ImSrv ims, int t) {
		try {
			// Polls every 300 ms until flag t is done; an exception from isDone fails the test as
			// a RuntimeException.
			while (!ims.isDone(t)) {
				SystemClock.sleep(300);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void testIm() throws Throwable {
		// free and loadDb_ around the clears give a new ImDbI instance both before and after the
		// data is wiped.
		ImDbI.free();
		ImDbI db = ImDbI.loadDb_(getActivity());
		db.listMsgG_();
		db.clearMsg("");
		db.clearMsgG();
		ImDbI.free();
		db = ImDbI.loadDb_(getActivity());
		// The service logged in when the app started, before the token was set and the store reset:
		// it signs in again with the token, as after a login.
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("SSO").putExtra("token", "abc"));
		ImDbI.MsgG mg = run_msl(db);
		this.run_cview(db, mg);
	}

	/** 测试消息列表 */
	public ImDbI.MsgG run_msl(ImDbI db) throws Throwable {
		Intent it = new Intent(this.getActivity(), MslActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final MslActivity aty = (MslActivity) getInstrumentation().startActivitySync(it);
		final MsL msl = (MsL) aty.findViewById(R.id.msl_rview);
		// The view sets ims only in onServiceConnected, so this loop waits for the binding before
		// waiting for the login flag.
		while (msl.ims == null) {
			SystemClock.sleep(500);
		}
		waits(msl.ims, ImSrv.ImTask.USR_LI);

		for (int i = 0; i < 20; i++) {
			msl.ims.sms("S-Robot->" + i, 0, ("abc->").getBytes());
		}

		assertEquals(true, msl.registered);
		// Messages may still be arriving after the first 20 sends, so sending goes on once a
		// second until the adapter holds at least 20 groups.
		while (msl.msv_ma.mss.size() < 20) {
			msl.ims.sms("S-Robot->xx", 0, ("abc->").getBytes());
			SystemClock.sleep(1000);
		}

		// refresh and the view calls run on the UI thread because they touch views.
		this.runTestOnUiThread(new Runnable() {
			@Override
			public void run() {
				msl.refresh();
				msl.onClick(null);
				msl.onServiceDisconnected(null);
			}
		});
		SystemClock.sleep(200);
		// A sender's group has type 1 (ImSrv.onMsg).
		ImDbI.MsgG robot = db.find("S-Robot->0", 1);
		assertNotNull(robot);
		SystemClock.sleep(200);
		// Renames the robot group, then adds a message with the next id and passes its id and time
		// to updateMsgG before the list is refreshed.
		db.updateMsgG("S-Robot->0", "ssss", "http://wwss");
		Msg gg = new Msg("abbbc", "S-Robot->0", 0, "abc".getBytes(), 2);
		gg.i = db.nmid();
		db.add(gg);
		db.updateMsgG("S-Robot->0", gg.i, gg.time);

		this.runTestOnUiThread(new Runnable() {
			@Override
			public void run() {
				msl.refresh();
			}
		});
		SystemClock.sleep(1000);

		// test status change.
		final ImSrv.ImTask task = msl.ims.getSrvs();
		this.runTestOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clears flags with undo, then sets them again one call at a time, so showStatus
				// runs with the task in each successive state.
				task.undo(31);
				msl.showStatus(task);

				task.done(1024);
				msl.showStatus(task);

				task.done(0);
				msl.showStatus(task);

				task.done(1);
				msl.showStatus(task);

				task.done(2);
				msl.showStatus(task);

				task.done(16);
				msl.showStatus(task);

				task.done(4);
				msl.showStatus(task);

				task.done(8);
				msl.showStatus(task);
			}
		});

		msl.msv_ma.getItem(0);
		// test end
		SystemClock.sleep(200);
		aty.finish();
		return robot;
	}

	/** 测试会话展示 */
	public void run_cview(ImDbI db, ImDbI.MsgG mg) throws Throwable {
		Context ctx = this.getInstrumentation().getContext();
		Intent it = new Intent(ctx, MslChatAty.class);
		it.putExtra("MG", mg);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.setActivityIntent(it);
		final MslChatAty mca = (MslChatAty) this.getInstrumentation().startActivitySync(it);
		final MslChatView mcv = (MslChatView) mca.findViewById(R.id.msl_chat_rview);

		while (mcv.ims == null) {
			SystemClock.sleep(500);
		}
		waits(mcv.ims, ImSrv.ImTask.USR_LI);
		// Waits until the database holds the user's own record as findMine returns it.
		while (db.findMine() == null) {
			SystemClock.sleep(500);
		}

		for (int i = 0; i < 10; i++) {
			mcv.ims.sms("S-Robot->" + i, 0, ("abc->").getBytes());
		}
		mca.cview.mca.last = 0;

		this.runTestOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 20; i++) {
					mcv.input.setText("testing->02");
					mcv.sendText();
				}
				mcv.input.requestFocus();
			}
		});
		// sendText was called 20 times, so the loop waits until the chat adapter holds at least 20
		// items.
		while (mca.cview.mca.getCount() < 20) {
			SystemClock.sleep(500);
		}

		mca.cview.mca.getItem(0);

		this.runTestOnUiThread(new Runnable() {
			@Override
			@SuppressLint("WrongCall")
			public void run() {
				mcv.input.setText("testing->xx");
				mcv.sendText();
				mcv.onClick(mcv.ib_send);
				mcv.onClick(mcv.ib_add);
				Util.sendTouch(mcv.cls);
				mcv.onMeasure(320, 120);
				// USR_LI is undone around one sendText so sending runs while the user counts as
				// not logged in, and the flag is then set again.
				mcv.ims.getSrvs().undo(ImSrv.ImTask.USR_LI);
				mcv.input.setText("testing->xx");
				mcv.sendText();
				mcv.ims.getSrvs().done(ImSrv.ImTask.USR_LI);
			}
		});

		mca.cview.onServiceDisconnected(null);
		mca.finish();
	}
}
