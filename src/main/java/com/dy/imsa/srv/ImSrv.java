/*
 * An Android messaging service built on the library ImSrv base class. Each time the base class
 * connects, it logs in first the device and then the user. The device token comes from an HTTP
 * device registration and is kept in the "dev" preferences, and the user token is kept in the
 * "ims" preferences; an empty user token leads to an anonymous login. Login replies update the
 * ImTask flag set, which broadcasts every change locally, and they sync contact info into the
 * ImDbI groups. Incoming messages are stored and broadcast. Outgoing messages get a local "LOC-"
 * id, are stored, and are sent on the ImThr worker thread. onCreate must run first, because it
 * builds the API URLs, the broadcast manager and the worker thread.
 */
package com.dy.imsa.srv;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;

import com.dy.imsa.R;
import com.dy.imsa.bean.Device;
import com.dy.imsa.bean.Notify;
import com.dy.imsa.bean.Rinfo;
import com.dy.imsa.bean.Waiter;
import com.dy.imsa.msl.MslChatAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.PIS;
import org.cny.awf.net.http.cres.CRes;
import org.cny.awf.util.Util;
import org.cny.jwf.im.Msg;
import org.cny.jwf.netw.bean.Con;
import org.cny.jwf.netw.r.Netw;
import org.cny.jwf.netw.r.NetwRunnable;

public class ImSrv extends org.cny.awf.im.ImSrv {

	/**
	 * Not final, so it can point at a subclass; ImSrvStarter starts whichever class it holds.
	 */
	public static Class<? extends ImSrv> CLS = ImSrv.class;

	/**
	 * Names of the two preference files: "dev" holds the device token and "ims" the user token,
	 * both under the key TOKEN.
	 */
	public static final String DEV = "dev";
	public static final String IMS = "ims";

	/**
	 * Sent on every flag change with the extra TYPE (DONE, UNDO or TON); S carries the affected
	 * bits and is absent for TON.
	 */
	public static final String SRVS_CHANGE = "SRVS_CHANGE";

	/**
	 * NMB follows a contact-info sync, OUR carries the unread count, SME reports a message sent or
	 * failed, and SMP reports upload progress. ULI is the one action this service listens for, and
	 * it carries a user token.
	 */
	public static final String NMB_ACTION = "ON_NMB";
	public static final String OUR_ACTION = "ON_OUR";
	public static final String ULI_ACTION = "ON_ULI";
	public static final String SME_ACTION = "ON_SME";
	public static final String SMP_ACTION = "ON_SMP";

	public static final String UNREAD = "unread";

	public static final String TOKEN = "token";
	public static final String CTYPE = "ctype";
	public static final String APPKEY = "appkey";

	public static final int MT_TEXT = 0;
	public static final int MT_URL = 1;
	public static final int MT_IMG = 2;

	// status flags of the service, kept as a bit set
	public class ImTask {

		/**
		 * isOn(N) tests zero bits, so it is always true, and toString always prints N(true).
		 */
		public static final int N = 0;

		/**
		 * The values are distinct powers of two so they can be combined; for example, REG|DEV_LI
		 * is 6.
		 */
		public static final int CONNECTING = 1;

		public static final int REG = 2;

		public static final int DEV_LI = 4;

		public static final int USR_LI = 8;
		public static final int UNCON = 16;

		/**
		 * Writes happen under the ImTask lock, but isOn reads without it.
		 */
		private int val_ = 0;

		/**
		 * ORs the bits in and leaves the others alone: with val_ at 1 (CONNECTING), done(REG)
		 * makes it 3.
		 */
		public void done(int s) {
			synchronized (this) {
				this.val_ |= s;
				Intent it = new Intent(SRVS_CHANGE);
				it.putExtra("TYPE", "DONE");
				it.putExtra("S", s);
				lbm.sendBroadcast(it);
				L.debug("ImSrv status doing->" + s);
			}
		}

		/**
		 * Clears only the given bits: with val_ at 14, undo(USR_LI) leaves 6.
		 */
		public void undo(int s) {
			synchronized (this) {
				this.val_ &= ~s;
				Intent it = new Intent(SRVS_CHANGE);
				it.putExtra("TYPE", "UNDO");
				it.putExtra("S", s);
				lbm.sendBroadcast(it);
				L.debug("ImSrv status undoing->" + s);
			}
		}

		/**
		 * Drops every flag at once, as done at the end of a run and before a reconnect.
		 */
		public void toN() {
			synchronized (this) {
				this.val_ = ImTask.N;
				Intent it = new Intent(SRVS_CHANGE);
				it.putExtra("TYPE", "TON");
				lbm.sendBroadcast(it);
				L.debug("ImSrv status to N");
			}
		}

		/**
		 * True only when every requested bit is set: with val_ at 6, isOn(6) is true and isOn(10)
		 * is false.
		 */
		public boolean isOn(int v) {
			return (this.val_ & v) == v;
		}

		@Override
		public String toString() {
			return String.format(Locale.ENGLISH, "N(%b),REG(%b),DEV_LI(%b),USR_LI(%b),VAL(%d)", this.isOn(N), this.isOn(REG), this.isOn(DEV_LI), this.isOn(ImTask.USR_LI), this.val_);
		}
	}

	protected final ImTask srvs = new ImTask();

	public boolean isDone(int v) {
		return this.srvs.isOn(v);
	}

	public ImTask getSrvs() {
		return srvs;
	}

	public void storeDevToken(String token) {
		SharedPreferences sp = this.getSharedPreferences(DEV, Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString(TOKEN, token);
		spe.apply();
	}

	/**
	 * Returns "" when nothing is stored, which doDevLi takes to mean the device is not registered.
	 */
	public String loadDevToken() {
		SharedPreferences sp = this.getSharedPreferences(DEV, Context.MODE_PRIVATE);
		return sp.getString(TOKEN, "");
	}

	public void storeUsrToken(String token) {
		ImSrv.storeUsrToken_(this, token);
	}

	/**
	 * Static so that code holding any Context can set the token without a bound service.
	 */
	public static void storeUsrToken_(Context ctx, String token) {
		SharedPreferences sp = ctx.getSharedPreferences(IMS, Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString(TOKEN, token);
		spe.apply();
	}

	public String loadUsrToken() {
		return ImSrv.loadUsrToken_(this);
	}

	public static String loadUsrToken_(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(IMS, Context.MODE_PRIVATE);
		return sp.getString(TOKEN, "");
	}

	/**
	 * Clears the local groups and messages and logs out a logged-in user. Any failure there is
	 * swallowed, so the new login is still tried. The logout runs before the new token is stored,
	 * so it uses the old token; passing "" ends in an anonymous login.
	 */
	public void relogin(String token) {
		try {
			this.Db().clearMsgG();
			this.Db().clearMsg("");
			if (this.srvs.isOn(ImTask.USR_LI)) {
				this.doUsrLo();
			}
		} catch (Exception e) {
		}
		try {
			this.doUsrLi(token);
		} catch (Exception e) {
			this.L.debug("relogin error:{}", e.getMessage());
		}
	}

	/**
	 * Merges a contact-info list into groups of the given type. A non-zero code or a null list
	 * only logs a warning and sends no NMB broadcast. Each entry is added when unknown, otherwise
	 * its alias and image are updated; three entries with one already known log a(2),u(1).
	 */
	protected class SyncRinfoBack extends CRes.HResCallbackL<Rinfo> {

		int type;

		public SyncRinfoBack(int type) {
			super(Rinfo.class);
			this.type = type;
		}

		@Override
		public void onSuccess(CBase c, HResp res, CRes<List<Rinfo>> data) throws Exception {
			if (data.code != 0 || data.data == null) {
				L.warn("load rinfo err:{}", data);
				return;
			}
			ImDbI db = Db();
			int added = 0, updated = 0;
			for (Rinfo ri : data.data) {
				if (db.find(ri.r, this.type) == null) {
					db.addMsgG(ri.toMsg(this.type));
					added++;
				} else {
					db.updateMsgG(ri.r, ri.alias, ri.img);
					updated++;
				}
			}
			L.debug("sync a({}),u({}) rinfo for type {}", added, updated, this.type);
			ImSrv.this.doNmbBroadcast();
		}

		@Override
		public void onError(CBase c, CRes<List<Rinfo>> cache, Throwable err) throws Exception {
			L.warn("sync rinfo err:", err.getMessage());
		}

	}

	/**
	 * Picks one waiter at random and reuses its group, creating it if needed. The callback gets 0
	 * with the group, or 1 with the response (non-zero code, null or empty list) or with the
	 * error.
	 */
	protected class WaiterCallback extends CRes.HResCallbackL<Waiter> {

		org.cny.jwf.util.Callback cback;

		public WaiterCallback(org.cny.jwf.util.Callback cback) {
			super(Waiter.class);
			this.cback = cback;
		}

		@Override
		public void onSuccess(CBase c, HResp res, CRes<List<Waiter>> data) throws Exception {
			if (data.code != 0 || data.data == null || data.data.isEmpty()) {
				this.cback.onCallback(1, data);
				return;
			}
			int idx = new Random().nextInt(data.data.size());
			Waiter wt = data.data.get(idx);
			ImDbI.MsgG mg = ImSrv.this.Db().find(wt.uuid, ImDbI.MSG_T_N);
			if (mg == null) {// create the MsgG for the waiter if not exists
				mg = new ImDbI.MsgG(wt.uuid, wt.alias, null, wt.img, ImDbI.MSG_T_N, new Date().getTime(), 0);
				ImSrv.this.Db().addMsgG(mg);
			}
			this.cback.onCallback(0, mg);
		}

		@Override
		public void onError(CBase c, CRes<List<Waiter>> cache, Throwable err) throws Exception {
			this.cback.onCallback(1, err);
		}

	}

	/**
	 * Full endpoint URLs, built in onCreate from the manifest metadata of the service.
	 */
	protected String anmli_api;
	protected String reg_api;
	protected String rinfo_api;
	protected String uload_api;
	protected String waiter_api;

	protected String appkey;

	protected LocalBroadcastManager lbm;

	@Override
	public void onCreate() {
		super.onCreate();
		// retry is a field of the base class, set here before any connection starts.
		this.retry = 8000;
		this.reg_api = info.metaData.getString("SRV-D") + "/pub/api/regDevice";
		this.rinfo_api = info.metaData.getString("SRV-D") + "/usr/api/listRinfo";
		this.uload_api = info.metaData.getString("SRV-U") + "/get-grp-info";
		this.anmli_api = info.metaData.getString("SRV-SSO") + "/sso/api/anonymousLogin";
		this.waiter_api = info.metaData.getString("SRV-I") + "/client-srv-list";
		this.appkey = info.metaData.getString("appkey");
		this.lbm = LocalBroadcastManager.getInstance(this);
		// Lets other components log a user in by sending ULI with a token extra.
		this.lbm.registerReceiver(this.usr_logined, new IntentFilter(ULI_ACTION));
		// The worker's handler is created only once this thread is running its Looper.
		this.thr.start();
	}

	@Override
	public void begCon(NetwRunnable nr) throws Exception {
		super.begCon(nr);
		// Set only after the base class has begun the connection.
		this.srvs.done(ImTask.CONNECTING);
	}

	@Override
	public void endRun() {
		super.endRun();
		this.srvs.toN();
	}

	@Override
	public void onCon(NetwRunnable nr, Netw nw) throws Exception {
		// Every new connection logs in again, first as the device and then as the user.
		this.doLi();
	}

	@Override
	public void onErr(NetwRunnable nr, Throwable e) {
		this.L.debug("ImSrv onErr->{}", e.getMessage());
	}

	@Override
	public void onRecon() {
		// Flags are cleared before the base class reconnects, so no login state survives the
		// reconnect.
		this.srvs.toN();
		super.onRecon();
	}

	protected void doLi() throws Exception {
		this.doDevLi();
		this.doUsrLi();
	}

	/**
	 * Without a token, registration runs, and its success stores the token and calls back here to
	 * log in. REG is set as soon as the login request goes out, while DEV_LI waits for the
	 * server's reply in onLi. The number 10 marks device requests and 20 user requests, both here
	 * and in onLi and onLo.
	 */
	public void doDevLi() throws Exception {
		if (this.loadDevToken().isEmpty()) {
			this.doReg();
		} else {
			this.doLoginOrLogout(this.loadDevToken(), 10, true);
			this.srvs.done(ImTask.REG);
		}
	}

	public void doDevLo() throws Exception {
		this.doLoginOrLogout(this.loadDevToken(), 10, false);
	}

	/**
	 * An empty token leads to an anonymous login, whose callback stores the returned token and
	 * comes back here.
	 */
	public void doUsrLi() throws Exception {
		String token = this.loadUsrToken();
		if (token.isEmpty()) {
			this.doAnonymousLi();
		} else {
			this.doLoginOrLogout(token, 20, true);
		}
	}

	public void doAnonymousLi() {
		H.doGet(this.anmli_api, this.do_anonymous_cback);
	}

	protected HCallback.HDataCallback do_anonymous_cback = new HCallback.GDataCallback<Map<String, Object>>(Map.class) {

		@Override
		public void onSuccess(CBase c, HResp res, Map<String, Object> data) throws Exception {
			// Gson reads JSON numbers in an untyped Map as Double, hence the cast before intValue.
			Double code = (Double) data.get("code");
			if (code.intValue() != 0) {
				ImSrv.this.L.warn("doAnonymousLi err:{}", data.toString());
			} else {
				String token = ((Map) data.get("data")).get("token").toString();
				ImSrv.this.doUsrLi(token);
			}
		}

		@Override
		public void onError(CBase c, Throwable err) throws Exception {
			ImSrv.this.L.warn("doAnonymousLi resp err:{}", err.getMessage());
		}
	};

	public void doUsrLo() throws Exception {
		this.doLoginOrLogout(this.loadUsrToken(), 20, false);
	}

	public void doUsrLi(String token) throws Exception {
		this.storeUsrToken(token);
		// Stores the token first. The value sent is the one read back from preferences; an empty
		// one logs in as a guest.
		this.doUsrLi();
	}

	/**
	 * With an empty token nothing is sent and false is returned; otherwise ctype, token and appkey
	 * go to the base li or lo and the result is true.
	 */
	private boolean doLoginOrLogout(String token, int type, boolean login) throws Exception {
		boolean result = false;
		if (!token.isEmpty()) {
			Map<String, Object> kvs = new HashMap<String, Object>();
			kvs.put(CTYPE, type);
			kvs.put(TOKEN, token);
			kvs.put(APPKEY, this.appkey);
			if (login) {
				this.L.debug("do login by type({}),appkey({})", type, this.appkey);
				this.li(kvs);
			} else {
				this.L.debug("do logout by type({}),appkey({})", type, this.appkey);
				this.lo(kvs);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Reads the stored token again, so a retry that fires after a successful registration sends
	 * nothing.
	 */
	protected void doReg() {
		String token = this.getSharedPreferences(DEV, Context.MODE_PRIVATE).getString(TOKEN, "");
		if (token.isEmpty()) {
			// Sends the device description from Util.ListInfo as JSON under "dat", with the
			// platform and the appkey.
			Args.V args = Args.A("type", "Android").A("_hc_", "NO").J("dat", Util.ListInfo(this)).A(APPKEY, this.appkey);
			H.doPost(this.reg_api, args, this.reg_b);
		}
	}

	protected HCallback.HDataCallback reg_b = new HCallback.GDataCallback<Device.Res>(Device.Res.class) {
		// One callback object serves every registration, so the backoff count carries across calls
		// until a success resets it.
		int attempts = 1;

		@Override
		public void onSuccess(CBase c, HResp res, Device.Res data) throws Exception {
			// A non-zero code is retried in the same way as a transport error.
			if (data.code != 0) {
				ImSrv.this.L.warn("register device err:{} ", data.err);
				this.retry();
			} else {
				this.attempts = 1;
				SharedPreferences sp = ImSrv.this.getSharedPreferences(DEV, Context.MODE_PRIVATE);
				SharedPreferences.Editor spe = sp.edit();
				// The returned device id becomes the stored device token, and doDevLi then logs in
				// with it.
				spe.putString(TOKEN, data.data.id);
				spe.apply();
				ImSrv.this.doDevLi();
			}
		}

		@Override
		public void onError(CBase c, Throwable err) throws Exception {
			ImSrv.this.L.warn("register device err:{} ", err.getMessage());
			this.retry();
		}

		// retry later, waiting a bit longer on each attempt
		private void retry() {
			// Delays grow by 500 ms per failure: 500, 1000, 1500 ms and so on.
			ImSrv.mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ImSrv.this.doReg();
				}
			}, this.attempts * 500);
			ImSrv.this.L.warn("retry register device after {} ms ", this.attempts * 500);
			this.attempts++;
		}
	};

	/**
	 * Calls the base ur and only logs a failure.
	 */
	protected void doUr() {
		try {
			this.ur();
		} catch (Exception e) {
			this.L.warn("doUr err:{}", e.getMessage());
		}
	}

	/**
	 * Handles login replies for both the device (10) and the user (20); failures other than a
	 * refused user token are only logged.
	 */
	@Override
	protected void onLi(NetwRunnable nr, Con.Res m) {
		if (m.code != 0) {
			this.L.error("login error>{}", m.err);
			// a user token the server refuses is dropped, and the user logs in as a guest
			if (m.res != null && m.res.c == 20 && !this.loadUsrToken().isEmpty()) {
				// relogin("") stores an empty token, so doUsrLi falls back to an anonymous login.
				this.relogin("");
			}
			return;
		}
		switch (m.res.c) {
		case 10: {
			this.srvs.done(ImTask.DEV_LI);
			this.L.debug("device login success");
		}
			break;
		case 20: {
			this.srvs.done(ImTask.USR_LI);
			// Groups are kept on a reconnect of the same user and cleared when another user logs in.
			if (this.Db().findMine() != null && !this.Db().findMine().id_g.equals(m.res.r)) {
				this.Db().clearMsgG();
			}
			this.L.debug("user login success");
			ImDbI.MsgG mine = this.Db().findMine();
			if (mine == null) {
				// The user's own group is created with a placeholder alias, and its real info is
				// then fetched with self=1 into the MSG_T_MINE type.
				ImDbI.MsgG mg = new ImDbI.MsgG(m.res.r, "用户", null, null, ImDbI.MSG_T_MINE, new Date().getTime(), 1);
				this.Db().addMsgG(mg);
				H.doGet(this.rinfo_api, Args.A("self", "1").A(TOKEN, this.loadUsrToken()).A("_hc_", "NO"), new SyncRinfoBack(ImDbI.MSG_T_MINE));
				// sms and sms_f take the sender id from mine, so they need a user login to have
				// succeeded.
				this.mine = mg;
			} else {
				this.mine = mine;
			}
			// Refreshes the contact list after every user login, whether or not the own group
			// existed.
			this.syncRinfo();
		}
			break;
		}
	}

	/**
	 * A failed logout is only logged, and the flags stay as they were.
	 */
	@Override
	protected void onLo(NetwRunnable nr, Con.Res m) {
		if (m.code != 0) {
			this.L.error("logout error:{}", m.err);
			return;
		}
		switch (m.res.c) {
		case 10:
			this.L.debug("device logout success");
			this.srvs.undo(ImTask.DEV_LI);
			break;
		case 20:
			this.L.debug("user logout success");
			this.srvs.undo(ImTask.USR_LI);
			this.Db().clearMsgG();// clear mg.
			break;
		}
	}

	@Override
	public IBinder onBind(Intent it) {
		// checkStart runs before the binder is returned; the binder hands the caller this service
		// instance directly.
		this.checkStart();
		return new ImBinder();
	}

	@Override
	public void onMsg(Msg m) {
		// A message with no receiver is dropped before anything is stored.
		if (m.r == null || m.r.length < 1) {
			this.L.warn("recieve invalid message:{}", m.toString());
			return;
		}
		this.L.debug("receive message:{}", m.toString());
		ImDbI dbv = this.Db();
		// The message is stored before any group is looked up, so it is kept even if the group
		// handling fails.
		dbv.add(m);
		boolean loaded = true;
		ImDbI.MsgG gg = dbv.find(m.s, ImDbI.MSG_T_N);
		// loaded turns false when the conversation's group (the sender's, or the a-field group's
		// when they differ) is unknown; the new group already holds the message. The message is
		// then stored and broadcast, and the new group's info waits for SyncRinfoBack's NMB
		// broadcast.
		if (gg == null) {// unknown sender, add it and load its info
			gg = new ImDbI.MsgG(m.s, "用户", m.i, null, ImDbI.MSG_T_N, new Date().getTime(), 1);
			dbv.addMsgG(gg);
			// Fetches the sender's info with tr set to its id; the reply merges it into MSG_T_N
			// groups.
			H.doGet(this.rinfo_api, Args.A("tr", m.s).A("m", "C").A(TOKEN, this.loadUsrToken()).A("_hc_", "NO"), new SyncRinfoBack(ImDbI.MSG_T_N));
			loaded = false;
		}
		// When a differs from s, the a group becomes the conversation and loaded is worked out
		// from it alone. For s="u1" (unknown) and a="g1" (known), u1 is still created and fetched,
		// but g1 is then updated, because loaded becomes true again.
		if (!m.s.equals(m.a)) {
			gg = dbv.find(m.a, ImDbI.MSG_T_N);
			loaded = gg != null;
			if (gg == null) {
				gg = new ImDbI.MsgG(m.a, "匿名用户", m.i, null, ImDbI.MSG_T_N, new Date().getTime(), 1);
				dbv.addMsgG(gg);
				H.doGet(this.rinfo_api, Args.A("tr", m.a).A("m", "C").A(TOKEN, this.loadUsrToken()).A("_hc_", "NO"), new SyncRinfoBack(ImDbI.MSG_T_N));
				loaded = false;
			}
		}
		if (loaded) {
			// Moves the known group's last message id and time forward.
			dbv.updateMsgG(gg.id_g, m.i, new Date().getTime());
		}
		this.doBroadcast(m);
	}

	protected void doNmbBroadcast() {
		this.lbm.sendBroadcast(new Intent(NMB_ACTION));
	}

	/**
	 * Sends two broadcasts: a general one, and one named after the first receiver, such as
	 * "ON_SME-u1" for r[0]="u1", so one chat screen can listen for its own peer alone.
	 */
	protected void doSmeBroadcast(Msg m) {
		Intent it = new Intent(SME_ACTION);
		it.putExtra("msg", m);
		this.lbm.sendBroadcast(it);
		Intent it1 = new Intent(SME_ACTION + "-" + m.r[0]);
		it1.putExtra("msg", m);
		this.lbm.sendBroadcast(it1);
	}

	/**
	 * Upload progress goes only to the per-receiver progress action. rate is whatever the upload
	 * callback reports.
	 */
	protected void doSmpBroadcast(Msg m, float rate) {
		Intent it = new Intent(SMP_ACTION + "-" + m.r[0]);
		it.putExtra("msg", m);
		it.putExtra("rate", rate);
		this.lbm.sendBroadcast(it);
	}

	public void doUnreadBroadcase(int unreadCount) {
		Intent it = new Intent(OUR_ACTION);
		it.putExtra(UNREAD, unreadCount);
		this.lbm.sendBroadcast(it);
	}

	@Override
	protected Notification createNotify(Msg m) {
		NotificationCompat.Builder ncb = new NotificationCompat.Builder(this);
		int unread = this.sumUnread();
		this.execBuilder(ncb, m, unread);
		this.doUnreadBroadcase(unread);
		return ncb.build();
	}

	protected void execBuilder(NotificationCompat.Builder ncb, Msg m, int unread) {
		Bitmap btm = BitmapFactory.decodeResource(ImSrv.this.getResources(), this.notifyLargeIcon());
		ncb.setSmallIcon(this.notifySmallIcon());
		ncb.setLargeIcon(btm);
		ncb.setContentTitle("你有" + unread + "新的消息");
		// Server notices carry JSON with an HTML title and content; if parsing fails, the raw text
		// is shown under the count title.
		if (m.t == MslChatAdapter.SRV_NOTIFY) {
			try {
				Notify notify = Notify.fromJson(new String(m.c));
				ncb.setContentTitle(Html.fromHtml(notify.title));
				ncb.setContentText(Html.fromHtml(notify.content));
			} catch (Exception e) {
				e.printStackTrace();
				ncb.setContentText(new String(m.c));
			}
		} else {
			ncb.setContentText(new String(m.c));
		}
		ncb.setTicker("您有新消息");
		ncb.setNumber(unread);
		ncb.setLargeIcon(btm);
		ncb.setAutoCancel(true);
		Intent mit = new Intent(Intent.ACTION_MAIN);
		mit.addCategory(Intent.CATEGORY_LAUNCHER);
		// Tapping the notification opens localAtyName in this package; the default empty name must
		// be overridden for it to find an activity.
		mit.setComponent(new ComponentName(ImSrv.this.getPackageName(), this.localAtyName()));
		mit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pit = PendingIntent.getActivity(this, 0, mit, 0);
		ncb.setContentIntent(pit);
	}

	/**
	 * Subclasses return the class name of the activity that notifications open.
	 */
	protected String localAtyName() {
		return "";
	}

	protected int notifySmallIcon() {
		return R.drawable.ic_launcher;
	}

	protected int notifyLargeIcon() {
		return R.drawable.ic_launcher;
	}

	public int sumUnread_() throws Exception {
		return this.Db().sumNoReadMsg().intValue();
	}

	/**
	 * Falls back to 1 if counting fails, so a notification still shows a count.
	 */
	public int sumUnread() {
		int i = 1;
		try {
			i = this.sumUnread_();
		} catch (Exception e) {
		}
		return i;
	}

	@Override
	public ImDbI Db() {
		// Loads the database helper through ImDbI.loadDb_ on every call.
		return ImDbI.loadDb_(this);
	}

	public String sms(String r, String text) {
		Message msg = new Message();
		// mine must already be set by a user login. The number 8 is the last argument of the Msg
		// constructor, and the worker later updates the message with 16 or 32.
		Msg m = new Msg(this.mine.id_g, r, MT_TEXT, text.getBytes(), 8);
		// The local id is returned to the caller and is the key that the worker updates after
		// sending.
		m.i = "LOC-" + this.Db().nmid();
		this.Db().add(m);
		this.Db().updateMsgG(r, m.i, m.time);
		msg.obj = m;
		// The Message keeps its default what of 0, which the worker treats as a send.
		this.thr.handler.sendMessage(msg);
		return m.i;
	}

	public String sms_f(String r, String file) {
		// Until the upload finishes, the message holds the local file path as text content.
		Msg m = new Msg(this.mine.id_g, r, MT_TEXT, file.getBytes(), 8);
		m.i = "LOC-" + this.Db().nmid();
		this.Db().add(m);
		this.Db().updateMsgG(r, m.i, m.time);
		// The message is stored locally first. On upload success the returned URL is handed to the
		// worker to send; on failure its status is set to 32 and it is broadcast as SME.
		H.doPost(this.uload_api, Args.A(TOKEN, this.loadUsrToken()), PIS.create("file", "file", new File(file)), new UploadCallback(m));
		return m.i;
	}

	/**
	 * Handles the upload result for one pending message; the content reaches the worker only after
	 * the server returns a URL.
	 */
	public class UploadCallback extends CRes.HResCallbackN<String> {
		Msg m;

		public UploadCallback(Msg m) {
			this.m = m;
		}

		@Override
		protected Type createToken() throws Exception {
			// Gson needs the full generic type CRes<String>, which erasure would otherwise lose.
			return new TypeToken<CRes<String>>() {
			}.getType();
		}

		@Override
		public void onProcess(CBase c, PIS pis, float rate) {
			ImSrv.this.doSmpBroadcast(this.m, rate);
		}

		@Override
		public void onSuccess(CBase c, HResp res, CRes<String> data) throws Exception {
			if (data.code == 0) {
				// Turns the message into a URL message whose content is the returned address
				// before it is queued for sending.
				this.m.t = MT_URL;
				this.m.c = data.data.getBytes();
				Message msg = new Message();
				msg.obj = this.m;
				ImSrv.this.thr.handler.sendMessage(msg);
			} else {
				ImSrv.this.Db().update(this.m.i, 32);
				ImSrv.this.doSmeBroadcast(this.m);
			}
		}

		@Override
		public void onError(CBase c, CRes<String> cache, Throwable err) throws Exception {
			ImSrv.this.Db().update(this.m.i, 32);
			ImSrv.this.doSmeBroadcast(this.m);
		}
	}

	public void syncRinfo() {
		// Fetches the whole contact list for the current user token and merges it into MSG_T_N
		// groups.
		H.doGet(this.rinfo_api, Args.A(TOKEN, this.loadUsrToken()), new SyncRinfoBack(ImDbI.MSG_T_N));
	}

	/**
	 * The merge and the NMB broadcast happen in super first, and then the first returned entry's
	 * group is reported: 0 with the group, or 1 with a text when the list is empty or the group
	 * cannot be found.
	 */
	public void startChat(long uid, org.cny.jwf.util.Callback loaded) {
		Args.V args = Args.A(TOKEN, this.loadUsrToken()).A("tuid", uid).A("_hc_", "CN");
		H.doGet(ImSrv.this.rinfo_api, args, new SyncRinfoBack(ImDbI.MSG_T_N) {

			@Override
			public void onSuccess(CBase c, HResp res, CRes<List<Rinfo>> data) throws Exception {
				super.onSuccess(c, res, data);
				if (data.data == null || data.data.isEmpty()) {
					loaded.onCallback(1, "data is null");
					return;
				}
				ImDbI.MsgG mg = ImSrv.this.Db().find(data.data.get(0).r, ImDbI.MSG_T_N);
				if (mg == null) {
					loaded.onCallback(1, "MsgG not found by R:" + data.data.get(0).r);
				} else {
					loaded.onCallback(0, mg);
				}
			}
		});
	}

	public void callWaiter(org.cny.jwf.util.Callback loaded) {
		H.doGet(this.waiter_api, new WaiterCallback(loaded));
	}

	protected BroadcastReceiver usr_logined = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent it) {
			String token = it.getStringExtra(TOKEN);
			// A null or empty token is ignored, so this broadcast can only log in a real user,
			// never switch to an anonymous one.
			if (!Util.isNullOrEmpty(token)) {
				try {
					ImSrv.this.doUsrLi(token);
				} catch (Exception e) {
					ImSrv.this.L.warn("user login err:", e.getMessage());
				}
			}
		}
	};

	public class ImBinder extends Binder {
		public ImSrv im() {
			return ImSrv.this;
		}
	}

	/**
	 * Schedules registration retries.
	 */
	protected static Handler mainHandler = new Handler();

	/**
	 * The current user's own group, set after each successful user login.
	 */
	protected ImDbI.MsgG mine;

	/**
	 * Runs every send on one thread, in the order queued. Both sms and UploadCallback post with
	 * what 0.
	 */
	protected ImThr thr = new ImThr() {

		@Override
		public void handleMessage(Message m) {
			// Only what 0 and 1 send the message. Every message is then marked with status 16, or 32
			// when sending fails, and broadcast as SME.
			Msg msg = (Msg) m.obj;
			try {
				switch (m.what) {
				case 0:
				case 1: {
					ImSrv.this.sms(msg.r, msg.t, msg.c);
				}
					break;
				}
				// Reached after a send and also for any other what value, which is marked 16
				// without sending.
				ImSrv.this.Db().update(msg.i, 16);
				ImSrv.this.doSmeBroadcast(msg);
			} catch (Exception e) {
				ImSrv.this.L.error("sending message err:", e);
				ImSrv.this.Db().update(msg.i, 32);
				ImSrv.this.doSmeBroadcast(msg);
			}
		}
	};

}
