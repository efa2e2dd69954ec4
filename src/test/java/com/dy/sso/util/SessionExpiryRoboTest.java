/*
 * Builds two MainActivity screens, logs in through LoginActivity and waits until Dysso holds a
 * valid session. It then empties the application's queue of started intents and sends a request
 * carrying a token the server no longer knows. The test waits until the session is dropped, then
 * checks the application's queue for exactly one new LoginActivity and an empty token. The
 * application's shadow is used because the login screen may be started from either main screen.
 */
package com.dy.sso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dy.rcp.activity.MainActivity;
import com.dy.rcp.cofig.Config;
import com.dy.sso.activity.LoginActivity;
import com.dy.ssosdk.R;
import com.dy.testing.Robo;

import java.util.concurrent.Callable;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Session expiry: a code-301 reply reaches MainActivity's hook, which drops the token and opens the login. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryRoboTest {

	@After
	public void endApp() throws Exception {
		Robo.endApp();
	}


	@Before
	public void setUp() {
		Robo.servers();
	}

	@Test
	public void expiredTokenReplyOpensOneLoginForTwoMainScreens() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second main screen that is set up but not kept; its only role is to exist, which makes
		// a second login screen possible if both screens reacted.
		Robolectric.buildActivity(MainActivity.class).setup();
		LoginActivity la = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) la.findViewById(R.id.usr)).setText("10002");
		((EditText) la.findViewById(R.id.pwd)).setText("123456");
		la.findViewById(R.id.login).performClick();
		// Used only to read the session state; it is created after the click, and the reply is not
		// waited for until the next line.
		final Dysso sso = Dysso.createInstance(main);
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sso.isSessionValid();
			}
		}, 5000));
		// The empty loop removes every intent started so far, so the later checks see only what
		// the expiry reply starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}

		// a request with a token the server no longer knows
		H.doGet(Config.getCourseMineURL("expired", 1, 10), new HCallback.HCacheCallback() {
			public void onSuccess(CBase c, HResp res, String data) {
			}

			public void onError(CBase c, String cache, Throwable err) {
			}
		});
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !sso.isSessionValid();
			}
		}, 5000));
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		// Null proves that only one login screen was started, even though two main screens exist.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(Dysso.getToken().length() > 0);
	}
}
