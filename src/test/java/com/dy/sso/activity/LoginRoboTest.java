/*
 * Robolectric tests of the login flow through Dysso, run against the local servers that
 * Robo.servers starts. In a typical test a plain host activity calls sso.login with a Waiter,
 * started() builds the LoginActivity from the intent the host's shadow recorded, and submit()
 * fills the fields and clicks login. Robo.waitFor then runs the main looper until the Waiter's
 * result or a toast shows up. setUp must set H.CTX before Dysso is created, and endApp clears the
 * app-wide statics so that no state crosses from one test to the next. The static helpers started,
 * submit and toast are reused by RegisterRoboTest.
 */
package com.dy.sso.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.dy.ssosdk.R;
import com.dy.testing.Robo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.cny.awf.net.http.H;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginRoboTest {

	/**
	 * Robo.endApp waits for running background tasks and requests, then drops the static IM
	 * service, broadcast manager and hooks. Without it, a login started in one test could finish
	 * during the next one.
	 */
	@After
	public void endApp() throws Exception {
		Robo.endApp();
	}

	/** Records how the login a caller waits on ends. */
	static class Waiter implements SSOListener {
		/**
		 * Stays null until onComplete runs; tests poll it through Robo.waitFor because the reply
		 * arrives on another thread and is delivered through the main looper.
		 */
		SSOHTTP done;
		/**
		 * Only onCancel sets this, so a test can tell a cancelled wait from one that has not ended
		 * yet.
		 */
		boolean canceled;

		public void onComplete(SSOHTTP data) {
			done = data;
		}

		public void onCancel() {
			canceled = true;
		}
	}

	private Activity host;
	private Dysso sso;

	@Before
	public void setUp() {
		Robo.servers();
		// The configured plain Application sets nothing on H, so the test gives the HTTP layer its
		// context itself.
		H.CTX = RuntimeEnvironment.getApplication();
		// setup() takes the host through create, start and resume; its shadow records every intent
		// it starts, which started() reads.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		sso = Dysso.createInstance(host);
	}

	/** The login screen that sso.login started, built from its intent. */
	static LoginActivity started(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so a second call returns the
		// next started screen or null. That is how expiredSessionOpensOneLoginForTwoCallers counts
		// the login screens.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		// The login screen is built from the very intent sso.login sent, so it sees whatever that
		// intent carries.
		return Robolectric.buildActivity(LoginActivity.class, it).setup().get();
	}

	static void submit(final Activity aty, String usr, String pwd) {
		((EditText) aty.findViewById(R.id.usr)).setText(usr);
		((EditText) aty.findViewById(R.id.pwd)).setText(pwd);
		// The click handler runs at once on the test thread; anything that comes back from the
		// network needs the looper to run later, which is why callers use toast or waitFor.
		aty.findViewById(R.id.login).performClick();
	}

	/**
	 * Returns true as soon as the latest toast text equals text within ms of real time. With ms 0,
	 * waitFor still runs the looper and checks at least once, so a toast shown during the click
	 * itself is found.
	 */
	static boolean toast(final String text, long ms) {
		return Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, ms);
	}

	@Test
	public void protectedActionLogsInKeepsTokenAndGoesOn() {
		// Each broadcast adds "action:token", so the number, order and content of the notices can
		// be checked with one string comparison.
		final List<String> told = new ArrayList<String>();
		BroadcastReceiver im = new BroadcastReceiver() {
			public void onReceive(Context c, Intent it) {
				told.add(it.getAction() + ":" + it.getStringExtra("token"));
			}
		};
		LocalBroadcastManager.getInstance(host).registerReceiver(im, new IntentFilter("SSO"));
		// The same receiver also listens for ON_ULI, and the expected list holds a single SSO
		// entry, so any ON_ULI broadcast during this login makes the test fail.
		LocalBroadcastManager.getInstance(host).registerReceiver(im, new IntentFilter("ON_ULI"));
		// Precondition: no session is left over from an earlier test, which endApp in the previous
		// test ensures.
		assertFalse(sso.isSessionValid());
		final Waiter w = new Waiter();
		sso.login(host, w);
		LoginActivity login = started(host);
		assertTrue(login.findViewById(R.id.usr).isFocused());
		submit(login, "10002", "123456");
		// Waits up to 5000 ms of real time, running the main looper every 20 ms, until the
		// Waiter's onComplete has run.
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return w.done != null;
			}
		}, 5000));
		String token = w.done.getToken();
		assertTrue(token.length() > 0);
		assertTrue(login.isFinishing());
		assertEquals(token, Dysso.getToken());
		assertEquals("10002", Dysso.getUsrDataObj().getUsr());
		assertTrue(Dysso.getUid() > 0);
		// the IM service is told once, so it logs in once
		assertEquals("[SSO:" + token + "]", told.toString());
		// kept in the app's preferences, where a restarted process reads it again
		assertEquals(token, RuntimeEnvironment.getApplication().getSharedPreferences("dysso", 0).getString("token", ""));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(login, "10002", "1234567");
		// The refusal comes back asynchronously, so the test waits up to 5 s for the toast.
		assertTrue(toast("用户名或密码错误", 5000));
		assertFalse(login.isFinishing());
		// The failed reply kept no session.
		assertFalse(sso.isSessionValid());
	}

	@Test
	public void emptyUserIsRefusedHere() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(login, "", "123456");
		// Read right after the click without waiting, so the empty user must be refused during the
		// click and before any request is sent.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void expiredSessionOpensOneLoginForTwoCallers() {
		// A login without any Waiter, only to get a valid session that the test can then drop.
		submit(Robolectric.buildActivity(LoginActivity.class).setup().get(), "10002", "123456");
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sso.isSessionValid();
			}
		}, 5000));
		// what a 301 hook does: drop the token, log in again; two hooks do it at once
		Waiter a = new Waiter(), b = new Waiter();
		// The two drop-and-login pairs run back to back without the looper running in between,
		// like two hooks firing at once. The second login must join the first instead of opening
		// its own screen.
		sso.deleteToken();
		sso.login(host, a);
		sso.deleteToken();
		sso.login(host, b);
		assertFalse(sso.isSessionValid());
		Intent it = shadowOf(host).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		// Null here proves that exactly one LoginActivity intent was started for the two callers.
		assertNull(shadowOf(host).getNextStartedActivity());
		// leaving the login screen without logging in ends both waits
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, it).setup();
		login.get().onBackPressed();
		assertTrue(login.get().isFinishing());
		login.pause().stop().destroy();
		// Both Waiters are checked after the screen is destroyed; cancelling the one login ends
		// both waits.
		assertTrue(a.canceled && b.canceled);
	}
}
