package com.dy.sso.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.sso.activity.LoginActivity;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.bean.SsoDataUsr;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.H;

/**
 * 单点登录. The token and the user of the sign-on server are kept in SharedPreferences, so they
 * outlive the process; getToken/getUid/getUsrDataObj read them from there each time.
 * login opens LoginActivity once and keeps every listener that waits on it.
 */
public class Dysso {

	private static final String PREFS = "dysso";

	/** One instance per application. */
	private static Dysso sso;

	private final Context ctx;

	/** The listeners waiting on the open login screen, or null while none is open. */
	private List<SSOListener> waiting;

	private Dysso(Context ctx) {
		this.ctx = ctx;
	}

	public static synchronized Dysso createInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sso == null || sso.ctx != app) {
			sso = new Dysso(app);
		}
		return sso;
	}

	/**
	 * A session is valid while a token is stored; the server check is sso/api/auth.
	 */
	public boolean isSessionValid() {
		return getToken().length() > 0;
	}

	/**
	 * Opens the login screen and tells l how it ends. While a login screen opened here is still
	 * up, a further call only adds its listener to that one.
	 */
	public void login(Activity aty, SSOListener l) {
		synchronized (this) {
			if (waiting != null) {
				waiting.add(l);
				return;
			}
			waiting = new ArrayList<SSOListener>();
			waiting.add(l);
		}
		aty.startActivity(new Intent(aty, LoginActivity.class));
	}

	public void deleteToken() {
		prefs().edit().clear().commit();
	}

	public static String getToken() {
		SharedPreferences sp = prefs();
		return sp == null ? "" : sp.getString("token", "");
	}

	public static int getUid() {
		SSOHTTP data = stored();
		return data == null ? 0 : data.getUid();
	}

	public static SsoDataUsr getUsrDataObj() {
		SSOHTTP data = stored();
		return data == null ? null : data.getUsr();
	}

	/**
	 * Called by LoginActivity on a successful login: stores the token and the user, tells the IM
	 * service the user's token (local broadcast "SSO", which the app's IM service logs in again
	 * with; a second broadcast would make it log in twice), then the waiting listeners.
	 */
	public static void logined(Context context, SSOHTTP data) {
		Dysso d = createInstance(context);
		prefs().edit().putString("token", data.getToken()).putString("data", new Gson().toJson(data)).commit();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(d.ctx);
		lbm.sendBroadcast(new Intent("SSO").putExtra("token", data.getToken()));
		for (SSOListener l : d.done()) {
			l.onComplete(data);
		}
	}

	/**
	 * Called when the login screen is closed without a login.
	 */
	public static void canceled(Context context) {
		for (SSOListener l : createInstance(context).done()) {
			l.onCancel();
		}
	}

	private synchronized List<SSOListener> done() {
		List<SSOListener> ls = waiting == null ? new ArrayList<SSOListener>() : waiting;
		waiting = null;
		return ls;
	}

	private static SSOHTTP stored() {
		SharedPreferences sp = prefs();
		String data = sp == null ? null : sp.getString("data", null);
		return data == null ? null : new Gson().fromJson(data, SSOHTTP.class);
	}

	private static SharedPreferences prefs() {
		Context c = sso != null ? sso.ctx : H.CTX;
		return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
